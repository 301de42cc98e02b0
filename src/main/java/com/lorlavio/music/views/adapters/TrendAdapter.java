/*
 * Shows trending prompt texts as rows with a use button, sending the prompt string to
 * TrendListener when either the row or its button is tapped.
 */
package com.lorlavio.music.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.R;

import java.util.ArrayList;
import java.util.List;

public class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.ItemViewHolder> {

    private final List<String> prompts;
    private TrendListener listener;

    public TrendAdapter(List<String> prompts, TrendListener listener) {
        this.listener = listener;
        // Own copy of the caller's list; only removePrompt changes it afterwards.
        this.prompts = new ArrayList<>();
        this.prompts.addAll(prompts);
    }

    /**
     * Only the removed row is animated out; later rows shift without rebinding, which works
     * because each row's listeners hold its prompt string rather than a position. An out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public void removePrompt(int position) {
        prompts.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_trend, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String prompt = prompts.get(position);

        holder.tvMessage.setText(prompt);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect(prompt);
            }
        });
        // The button repeats the row's action, so both targets send the same prompt.
        holder.btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect(prompt);
            }
        });

    }

    @Override
    public int getItemCount() {
        return prompts.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage;
        Button btnUse;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            btnUse = itemView.findViewById(R.id.btnUse);
        }
    }

    public interface TrendListener {
        void onItemSelect(String prompt);
    }
}
