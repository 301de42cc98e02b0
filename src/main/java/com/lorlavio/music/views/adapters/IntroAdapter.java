/*
 * Fills intro pages from two parallel string arrays, titles and subtitles, taking the entry at
 * each adapter position, and picks a fixed picture by position. The page count is set to two
 * rather than read from the arrays, so both arrays need at least two entries.
 */
package com.lorlavio.music.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.R;

public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.ItemViewHolder> {

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_intro, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // Both arrays are indexed by the same position, so entry i of the titles pairs with entry
        // i of the subtitles; a shorter array throws ArrayIndexOutOfBoundsException.
        String title = context.getResources().getStringArray(R.array.intro_titles)[position];
        String subTitle = context.getResources().getStringArray(R.array.intro_subs)[position];

        holder.tvTitle.setText(title);
        holder.tvSubTitle.setText(subTitle);

        switch (position) {
            case 0:
                holder.imgImage.setImageResource(R.drawable.pic_intro_0);
                break;
            case 1:
                holder.imgImage.setImageResource(R.drawable.pic_intro_1);
                break;
            case 2:
                holder.imgImage.setImageResource(R.drawable.pic_intro_2);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // This fixed count limits the positions passed to onBindViewHolder to 0 and 1.
        return 2;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvSubTitle;
        ImageView imgImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            imgImage = itemView.findViewById(R.id.imgImage);
        }
    }
}
