package com.talverel.akilliokul360.base;

/**
 * One line of a message thread. isMe is true for the parent's own messages.
 */
public class ChatMessage {

    private long id;
    private boolean isMe;
    private String message;
    private String date;

    public void setId(long id) {
        this.id = id;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
