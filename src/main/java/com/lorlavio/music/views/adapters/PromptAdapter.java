/*
 * Lists the prompt texts of one category as plain rows; tapping a row opens ChatActivity with that
 * text as the "message" extra. init picks the category's string array by name and replaces the
 * list contents in place.
 */
package com.lorlavio.music.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.music.R;
import com.lorlavio.music.views.activities.ChatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PromptAdapter extends ArrayAdapter<String> {

    /**
     * The same list object is handed to ArrayAdapter, which reads its items from it, so clearing
     * and refilling titles changes what getItem returns.
     */
    private final ArrayList<String> titles;

    public PromptAdapter(Context context, ArrayList<String> resource) {
        super(context, R.layout.adapter_prompt, resource);
        this.titles = resource;
    }

    public void init(Context context, int category) {
        String key = context.getResources().getStringArray(R.array.keys)[category];
        // The array name is the category key plus "_messages", so key "k" gives "k_messages"; if
        // no such array exists getIdentifier returns 0 and getStringArray throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(key + "_messages", "array", context.getPackageName());
        String[] items = context.getResources().getStringArray(resourceId);

        titles.clear();
        titles.addAll(Arrays.asList(items));

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row stores its ViewHolder as the view's tag; a recycled row reuses that tag, and
        // fill rebinds its text and click target for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_prompt, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            holder.fill(position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.fill(position);
        }

        return convertView;
    }

    private class ViewHolder {
        private final TextView tvTitle;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
        }

        void fill(int position) {
            String item = getItem(position);
            tvTitle.setText(item);
            // The listener is set again on every fill so a recycled row opens the item it now
            // shows.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChatActivity(item);
                }
            });
        }

        void openChatActivity(String text) {
            Intent intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("message", text);
            getContext().startActivity(intent);
        }
    }

}
