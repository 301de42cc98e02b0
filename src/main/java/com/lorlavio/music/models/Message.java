package com.lorlavio.music.models;

/**
 * One message of a chat, as getMessages lists it and as the chat screen shows it.
 */
public class Message {

    public static final String SENT_BY_ME = "me";
    public static final String SENT_BY_BOT = "bot";

    private String message;
    private String sent_by;
    // Marks a reply that just arrived, so the adapter types it out once; never read from JSON.
    private transient boolean isNew;

    public Message(String message, String sentBy) {
        this.message = message;
        this.sent_by = sentBy;
    }

    public String getMessage() {
        return message;
    }

    public String getSentBy() {
        return sent_by;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
