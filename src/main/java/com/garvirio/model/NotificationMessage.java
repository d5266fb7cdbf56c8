/*
 * A notification message whose id, content, timestamp and title map to JSON keys through Gson
 * annotations, plus two plain public status fields. Identity is the id alone: equals and hashCode
 * both use it, so collections treat two messages with the same id as one. getClone and the copy
 * constructor give a separate instance that can be changed without touching the source.
 */
package com.garvirio.model;

import com.google.gson.annotations.SerializedName;

public class NotificationMessage {
    @SerializedName("id")
    private long id = 0;
    @SerializedName("content")
    private String content = "";
    @SerializedName("timestamp")
    private long timeStamp = 0;
    @SerializedName("title")
    private String title = "";
    public int message_status = 0;
    public String user_status = "";

    public NotificationMessage(long id, String content, long timeStamp) {
        this.id = id;
        this.content = content;
        this.timeStamp = timeStamp;

    }

    /**
     * Two messages are equal when their ids match, whatever their content or timestamps. List
     * lookups such as contains or indexOf, and hash sets and maps, therefore match by id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NotificationMessage) {
            NotificationMessage notificationMessage = (NotificationMessage) o;
            return getId() == notificationMessage.getId();
        } else {
            // Object.equals is true only for the same reference, and o is not a
            // NotificationMessage here, so this returns false, including for null.
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Built from the id alone, matching equals: messages with equal ids get equal hashes.
        return Long.valueOf(getId()).hashCode();
    }

    public NotificationMessage getClone() {
        return new NotificationMessage(this);
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NotificationMessage() {

    }

    /**
     * Copies id, content, timestamp and both status fields but not title, so a copy's title is ""
     * whatever the source held.
     */
    public NotificationMessage(NotificationMessage notificationMessage) {
        this.id = notificationMessage.id;
        this.content = notificationMessage.content;
        this.timeStamp = notificationMessage.timeStamp;
        user_status = notificationMessage.user_status;
        message_status = notificationMessage.message_status;
    }
}
