/*
 * Shows a list of chats as RecyclerView rows with each chat's name, and reports taps to the
 * ChatListener given at construction. A plain tap calls onItemSelect, while a long press or a tap
 * on the row's more icon calls onItemLongSelect with the row's current position, which the caller
 * can pass back to removeChat to drop that chat.
 */
package com.lorlavio.music.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.R;
import com.lorlavio.music.models.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ItemViewHolder> {

    private final List<Chat> chats;
    private ChatListener listener;

    public ChatAdapter(List<Chat> chats, ChatListener listener) {
        this.listener = listener;
        // Keeps its own copy of the caller's list, so later changes to that list never reach the
        // adapter; only removeChat changes the contents.
        this.chats = new ArrayList<>();
        this.chats.addAll(chats);
    }

    /**
     * Removes by list index, which equals the adapter position because there are no extra rows.
     * notifyDataSetChanged rebinds every visible row, so positions reported later match the
     * shortened list. An index out of range throws IndexOutOfBoundsException.
     */
    public void removeChat(int position) {
        chats.remove(position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chat, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Chat chat = chats.get(position);

        holder.tvMessage.setText(chat.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelect(chat);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getAdapterPosition is read at press time rather than captured at bind time, so
                // it stays correct after earlier rows are removed.
                listener.onItemLongSelect(chat, holder.getAdapterPosition());
                // Returning true consumes the long press, so lifting the finger does not also fire
                // the click listener above.
                return true;
            }
        });

        holder.imgShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more icon reports the same callback as a long press, giving the same action
                // without holding the row.
                listener.onItemLongSelect(chat, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage;
        ImageView imgShowMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            imgShowMore = itemView.findViewById(R.id.imgShowMore);
        }
    }

    public interface ChatListener {
        void onItemSelect(Chat chat);
        void onItemLongSelect(Chat chat, int position);
    }
}
