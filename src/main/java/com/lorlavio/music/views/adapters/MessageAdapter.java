/*
 * Shows a conversation as a RecyclerView with one header row at adapter position 0 followed by the
 * messages, so list index i sits at adapter position i + 1. Each message's sender picks its
 * layout: the local user's messages use one holder, all others the bot holder. A bot message
 * flagged new is typed out character by character on a Handler, scrolling to the end on each step
 * and calling onFinishPrinting when done. Bot rows can copy their text to the clipboard.
 */
package com.lorlavio.music.views.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.R;
import com.lorlavio.music.Utils;
import com.lorlavio.music.models.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AdapterListener listener;

    /**
     * View types
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ME = 1;
    private static final int TYPE_BOT = 2;

    private final List<Message> messageList;

    /**
     * State
     */
    private final RecyclerView rcContent;
    /**
     * Typing state shared by every animation; each call to addTextCharByChar resets it, so two
     * animations running at once would share one index.
     */
    int index = 0;
    /**
     * Delay in milliseconds before the next typed character; addTextCharByChar resets it to 35 and
     * lowers it to 25, then 10, as longer texts progress.
     */
    int delayMillis = 35;

    public MessageAdapter(RecyclerView rcContent, AdapterListener listener) {
        this.rcContent = rcContent;
        this.listener = listener;
        this.messageList = new ArrayList<>();
    }

    public void addMessage(Message message) {
        messageList.add(message);
        // After the add, the list size equals the new row's adapter position because of the
        // header; adding to two messages gives size 3, and the new row sits at position 3.
        notifyItemInserted(messageList.size());
    }

    public void addMessages(List<Message> messages) {
        messageList.addAll(messages);
        notifyDataSetChanged();
    }

    public void removeMessage(int position) {
        messageList.remove(position);
        // Shifted by one for the header row: list index 2 is adapter position 3.
        notifyItemRemoved(position + 1);
    }

    public int size() {
        return messageList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ME:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_me, parent, false);
                return new MeViewHolder(view1);
            case TYPE_BOT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_bot, parent, false);
                return new BotViewHolder(view);
            default:
            case TYPE_HEADER:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_chat, parent, false);
                return new HeaderViewHolder(view0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position reads the list at position - 1.
        if (position == 0) return TYPE_HEADER;
        Message message = messageList.get(position - 1);
        if (message.getSentBy().equals(Message.SENT_BY_ME)) {
            return TYPE_ME;
        } else {
            return TYPE_BOT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ME:
                Message meMessage = messageList.get(position - 1);
                MeViewHolder meViewHolder = (MeViewHolder) holder;
                meViewHolder.tvMessage.setText(meMessage.getMessage());
                break;
            case TYPE_BOT:
                Message message = messageList.get(position - 1);
                BotViewHolder botViewHolder = (BotViewHolder) holder;

                // The flag is cleared as soon as typing starts, so a later rebind, such as after
                // scrolling away and back, sets the full text instead of typing it again.
                if (message.isNew()) {
                    botViewHolder.tvMessage.setText("");
                    addTextCharByChar(message.getMessage(), botViewHolder.tvMessage);
                    message.setNew(false);
                } else {
                    botViewHolder.tvMessage.setText(message.getMessage());
                }

                // The lambda captures this bind's message, so a recycled holder copies the text it
                // currently shows.
                botViewHolder.imgCopy.setOnClickListener(v -> copyMessage(v.getContext(), message.getMessage()));
                break;
            case TYPE_HEADER:
                break;
        }
    }

    /**
     * Reposts one Runnable on a Handler bound to the calling thread's Looper, the main thread when
     * called from binding. Each run shows the prefix array[0..index], advances index, then
     * schedules the next run or finishes.
     */
    private void addTextCharByChar(final String text, final TextView textView) {
        delayMillis = 35;
        index = 0;

        final char[] array = text.toCharArray();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //set characters
                String intermediate = "";

                for (int i = 0; i <= index; i++) {
                    intermediate = intermediate.concat(String.valueOf(array[i]));
                }

                textView.setText(intermediate);

                //set characters delay
                index++;
                // Pacing by characters typed: up to index 100 at 35 ms, below 200 at 25 ms, below
                // 350 at 10 ms; at index 350 the whole text is shown at once and typing stops. A
                // 5-character text ends after five runs, when index reaches 5.
                if (index < array.length) {
                    if (index <= 100) {
                        handler.postDelayed(this, delayMillis);
                    } else if (index < 200) {
                        delayMillis = 25;
                        handler.postDelayed(this, delayMillis);
                    } else if (index < 350) {
                        delayMillis = 10;
                        handler.postDelayed(this, delayMillis);
                    } else {
                        textView.setText(text);
                        listener.onFinishPrinting();
                    }
                } else {
                    listener.onFinishPrinting();
                }

                // Every tick scrolls to the last adapter row, then after layout moves that row so
                // its bottom lines up with the list's bottom.
                final int lastItemPosition = getItemCount() - 1;
                final LinearLayoutManager layoutManager = (LinearLayoutManager) rcContent.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(lastItemPosition, 0);
                rcContent.post(new Runnable() {
                    @Override
                    public void run() {
                        View lastChild = layoutManager.findViewByPosition(lastItemPosition);
                        if (lastChild != null) {
                            // Offset from the list top: with a 1000 px list and a 300 px last row,
                            // the row's top goes to 700 px so its bottom touches the list's
                            // bottom.
                            int bottom = rcContent.getMeasuredHeight() - lastChild.getMeasuredHeight();
                            layoutManager.scrollToPositionWithOffset(lastItemPosition, bottom);
                        }
                    }
                });

            }
        }, delayMillis);
    }

    private void copyMessage(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("message", text);
        clipboardManager.setPrimaryClip(clipData);
        Utils.toast(context, context.getString(R.string.clipboard_message));
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty message list still shows the header.
        return messageList.size() + 1;
    }

    /**
     * Listener
     */

    public interface AdapterListener {
        void onFinishPrinting();
    }

    /**
     * View holders
     */

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BotViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage;
        ImageView imgCopy;

        public BotViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            imgCopy = itemView.findViewById(R.id.imgCopy);
        }
    }

    public static class MeViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage;

        public MeViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
        }
    }

}
