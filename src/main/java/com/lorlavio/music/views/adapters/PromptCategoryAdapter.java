/*
 * Shows the categories from a string array as rows with an icon and a title, showing the selected
 * row at full opacity and the rest at half. The categories and keys arrays are parallel: each
 * position's key selects its icon drawable by name. A tap reports the position to CategoryListener
 * and then moves the selection; setSelectedPosition moves it without calling the listener.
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

public class PromptCategoryAdapter extends RecyclerView.Adapter<PromptCategoryAdapter.ItemViewHolder> {

    private final String[] categories;
    private int selectedPosition = 0;
    private final CategoryListener listener;

    public PromptCategoryAdapter(Context context, CategoryListener listener) {
        this.categories = context.getResources().getStringArray(R.array.categories);
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_prompt_category, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        String category = categories[position];
        String[] keys = context.getResources().getStringArray(R.array.keys);
        // Looks up a drawable named "ic_prompt_cat_" plus the key at the same position, so keys
        // needs at least as many entries as categories; if no drawable has that name,
        // getIdentifier returns 0.
        int resId = context.getResources().getIdentifier("ic_prompt_cat_" + keys[position], "drawable", context.getPackageName());

        holder.imgImage.setImageResource(resId);
        holder.tvTitle.setText(category);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect(holder.getAdapterPosition());
                // notifyDataSetChanged then rebinds every row, so the previously selected row is
                // dimmed and the tapped one shown at full opacity.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        // Alpha is set on every bind because a recycled row keeps whatever value it had before.
        if (position == selectedPosition) {
            holder.itemView.setAlpha(1);
        } else {
            holder.itemView.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView imgImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgImage = itemView.findViewById(R.id.imgImage);
        }
    }

    public interface CategoryListener {
        void onItemSelect(int category);
    }
}
