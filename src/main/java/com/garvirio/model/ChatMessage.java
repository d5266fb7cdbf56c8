/*
 * Represents one chat message, written to and read from the Firebase Realtime Database and passed
 * between Android components as a Parcelable. Fields tagged @PropertyName form the stored record.
 * The @Exclude fields hold local display state such as the other user's name, unread count and
 * deletion marks, which are filled through setters. The sending constructor stamps timeStamp with
 * the server placeholder, so getTimeStamp reads 0 until the message is read back from the
 * database. The parcel carries every field except timeStamp, so a parcelled copy also reports 0.
 */
package com.garvirio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

public class ChatMessage implements Parcelable {

    //Database Data
    @PropertyName("senderId")
    String senderId;

    @PropertyName("receiverId")
    String receiverId;

    @PropertyName("message")
    String message;

    @PropertyName("messageId")
    String messageId;

    /**
     * Declared as Object so it can hold the ServerValue.TIMESTAMP placeholder map while writing,
     * and the server's Long once read back. Public, so that the mapper writes this field as it is
     * rather than the value of getTimeStamp.
     */
    @PropertyName("timeStamp")
    public Object timeStamp;

    @PropertyName("type")
    String type;

    @PropertyName("otherUserId")
    String otherUserId;

    @PropertyName("name")
    String name;

    @PropertyName("imageurl")
    String imageurl;

    /**
     * Excluded fields from here on are never written to or read from the database; they exist only
     * in memory and in the parcel.
     */
    @Exclude
    String userKey;

    @Exclude
    String otherUserName;

    @Exclude
    String otherUserType;

    @Exclude
    String profilePic;

    /**
     * unreadCount and deletedTimeStamp are primitives, so they read 0 until set; isdeleted is a
     * string and is null until set.
     */
    @Exclude
    int unreadCount;

    @Exclude
    long deletedTimeStamp;

    @Exclude
    String isdeleted;

    /**
     * Builds an outgoing message. otherUserId is copied from receiverId, and timeStamp becomes the
     * ServerValue.TIMESTAMP placeholder that the server replaces with its own clock on write.
     * messageId, the excluded display fields and unreadCount are left unset.
     */
    public ChatMessage(String senderId, String receiverId, String message, String name,long time, String type, String userKey,String imageurl) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.name = name;
        this.timeStamp =  ServerValue.TIMESTAMP;
        this.otherUserId = receiverId;
        this.type = type;
        this.userKey = userKey;
        this.imageurl = imageurl;
    }

    /**
     * No-argument constructor the database mapper uses before filling fields from a snapshot.
     */
    public ChatMessage() {
    }

    public long getDeletedTimeStamp() {
        return deletedTimeStamp;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getIsdeleted() {
        return isdeleted;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getName() {
        return name;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public String getOtherUserType() {
        return otherUserType;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * Returns a real time only once the value is a Long. A freshly built message still holds the
     * placeholder map and reports 0, and so does a null value. Excluded, so the mapper does not
     * write that 0.
     */
    @Exclude
    public Long getTimeStamp() {
        if (timeStamp instanceof Long) {
            return (Long)timeStamp;
        } else {
            return 0L;
        }
    }

    public String getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setDeletedTimeStamp(long deletedTimeStamp) {
        this.deletedTimeStamp = deletedTimeStamp;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public void setOtherUserType(String otherUserType) {
        this.otherUserType = otherUserType;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Takes Object so both the placeholder map and a Long read back can be stored; getTimeStamp
     * only reports the Long.
     */
    public void setTimeStamp(Object timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Debug text; timeStamp prints as the raw Object, so an unsent message shows the placeholder
     * map.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "senderId='" + senderId + '\'' +
                ", receiverId='" + receiverId + '\'' +
                ", message='" + message + '\'' +
                ", messageId='" + messageId + '\'' +
                ", time=" + timeStamp +
                ", messageType='" + type + '\'' +
                ", otherUserId='" + otherUserId + '\'' +
                ", name='" + name + '\'' +
                ", imageURL='" + imageurl + '\'' +
                ", userKey='" + userKey + '\'' +
                ", otherUserName='" + otherUserName + '\'' +
                ", otherUserType='" + otherUserType + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", unReadCount=" + unreadCount +
                '}';
    }

    /**
     * Reads fields in the same order writeToParcel writes them; timeStamp is not in the parcel and
     * stays null here.
     */
    protected ChatMessage(Parcel in) {
        senderId = in.readString();
        receiverId = in.readString();
        message = in.readString();
        messageId = in.readString();
        type = in.readString();
        otherUserId = in.readString();
        name = in.readString();
        imageurl = in.readString();
        userKey = in.readString();
        otherUserName = in.readString();
        otherUserType = in.readString();
        profilePic = in.readString();
        unreadCount = in.readInt();
        deletedTimeStamp = in.readLong();
        isdeleted = in.readString();
    }

    /**
     * Any field added here must be read at the same place in the Parcel constructor, or every
     * later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeString(receiverId);
        dest.writeString(message);
        dest.writeString(messageId);
        dest.writeString(type);
        dest.writeString(otherUserId);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(userKey);
        dest.writeString(otherUserName);
        dest.writeString(otherUserType);
        dest.writeString(profilePic);
        dest.writeInt(unreadCount);
        dest.writeLong(deletedTimeStamp);
        dest.writeString(isdeleted);
    }

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild messages from a parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
