/*
 * Keeps chat data in sync with Firebase Realtime Database. A listener on RECENTCHAT/<userId>
 * copies each recent-chat entry into the local DatabaseHelper store, passes it to a registered UI
 * listener and fetches the other user's profile. When an incoming message arrives and no
 * conversation is open, it also posts one grouped inbox notification built from the stored unread
 * rows. A second listener on MESSAGE/<key> streams the open conversation into the store and to the
 * chat listener. Both paths share userId, activeChatId and lastMessageId, and presence times are
 * written under USER_INOUT.
 */
package com.garvirio.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ChatMessageListener;
import com.garvirio.adapters.listeners.ChatUserListener;
import com.garvirio.adapters.listeners.IntValueListener;
import com.garvirio.util2.Logger;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.firebase.MessagingService;
import com.garvirio.model.ChatMessage;
import com.garvirio.model.ChatUser;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.ui.activity.NotificationMessageActivity;
import com.garvirio.ui.activity.SplashActivity;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatManager {
    /**
     * Holds the first ChatManager built, whether through getInstance or the public constructor;
     * later constructor calls leave it unchanged.
     */
    private static ChatManager instance;
    private final Context context;
    ChatMessageListener recentListener;
    ChatUserListener userListener;
    ChatMessageListener chatListener;
    IntValueListener unreadListener;
    DatabaseReference messagesRoot;
    DatabaseReference recentChatQuery;
    DatabaseReference messageQuery;
    DatabaseReference recentChatsRoot;
    String chatKey;
    /**
     * Holds the id of the conversation streamed by listenChatMessages, or empty when none is open.
     * Recent-chat events post a notification only while it is empty. Both remove methods clear it,
     * and so does a message that arrives while no chat listener is set.
     */
    String activeChatId="";
    /**
     * userId is set by listenRecentMessage and is also read by the message stream's listener.
     * lastMessageId holds the message id of the last recent-chat event handled, so a repeat of the
     * same id is not notified twice.
     */
    String userId,lastMessageId="";
    /**
     * Holds the attached child listeners, so that re-subscribing or the remove methods can detach
     * each one from its query before another is attached.
     */
    ChildEventListener messageEventListener;
    ChildEventListener recentEventListener;

    /**
     * Builds the notification from the local store, not from the triggering event. It takes every
     * unread row for userId, and the store's unread count decides the summary and which screen a
     * tap opens.
     */
    void showChatNotification(){
        Logger.debug("myLog","prepareNotification");
        // On Android O and later a post needs an existing channel, so the channels are created
        // before the builder below refers to chatChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MessagingService.createNotificationChannels(context);

        }
        ArrayList<ChatMessage>messages= DatabaseHelper.getInstance(context).getUnreadMessages(userId);
        int count= DatabaseHelper.getInstance(context).getUnreadCount(userId);
        String appName =context.getString(R.string.app_name);
        String summary,name =appName;
        ArrayList<String>messageLines=new ArrayList<>();
        ArrayList<String> senders=new ArrayList<>();
        // With no unread rows nothing is posted, so an event whose message was not stored as
        // unread shows no notification.
        if(messages.size()>0){
            for (ChatMessage message:messages){
                // Senders are de-duplicated here so the summary counts conversations rather than
                // messages.
                if(!senders.contains(message.getSenderId())){
                    senders.add(message.getSenderId());
                }
                // Each line is inserted at index 0, which reverses the order the store returned.
                // Image messages show the word Image instead of their body.
                messageLines.add(0,message.getName()+": "+(message.getType()!=null&&message.getType().equalsIgnoreCase("image")?"Image":message.getMessage()));
            }
            // Example: a count of 3 from two different senders gives "3 messages from 2
            // conversations". With one sender and a count of 1 the summary is "1 message".
            if(senders.size()>1) {
                summary=count+" messages from "+senders.size()+" conversations";
            }else{
                summary=count+" "+(count==1?"message":"messages");
            }

            Intent intent;
            if(count==1){
                intent=new Intent(context, ChatActivity.class);
                intent.putExtra("message",messages.get(0));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With one unread message the title is the other user's name, or the sender's name
                // when that is empty. Otherwise it stays the app name.
                name=TextUtils.isEmpty(messages.get(0).getOtherUserName())?messages.get(0).getName():messages.get(0).getOtherUserName();
            }else if(count>1){
                intent=new Intent(context, NotificationMessageActivity.class);
                intent.putExtra("chat",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }else{
                intent=new Intent(context,SplashActivity.class);
            }
            showNotification(messageLines,summary,name,intent );


        }
    }

    /**
     * Binds the RECENTCHAT root that listenRecentMessage subscribes under, and registers this
     * object as the shared instance only if none exists yet.
     */
    public ChatManager(Context context){
        this.context=context;
        if(instance==null){
            instance=this;
        }
        Logger.debug("myLog","init firebase manager");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        recentChatsRoot = database.getReference("RECENTCHAT");
    }

    /**
     * Drops the chat listener. If a message stream is attached, it also detaches the stream and
     * empties activeChatId, which lets recent-chat notifications show again. Any exception here is
     * ignored.
     */
    public void removeChatListener(){
        try {
            chatListener=null;
            Logger.debug("myLog","removeChatListener called");
            if(messageEventListener!=null){
                activeChatId="";
                Logger.debug("myLog","removeChatListener called removed::::::");
                messageQuery.removeEventListener(messageEventListener);
                messageEventListener=null;
            }
        }catch (Exception e){

        }

    }

    public void clearUnreadListener(){
        unreadListener=null;
    }

    /**
     * Detaches the recent-chat subscription if one is attached. Like removeChatListener, it also
     * resets activeChatId to empty.
     */
    public void removeRecentListener(){
        recentListener=null;
        Logger.debug("myLog","removeChatListener called");
        if(recentEventListener!=null){
            activeChatId="";
            Logger.debug("myLog","removeChatListener called removed::::::");
            recentChatQuery.removeEventListener(recentEventListener);
            recentEventListener=null;
        }
    }

    /**
     * Subscribes to the given user's recent-chat list. Calling it again replaces the earlier
     * subscription.
     */
    public void observeRecentChats(String userId){
        listenRecentMessage(userId);
    }

    public void clearRecentListener(){
        recentListener =null;
    }

    /**
     * Creates the shared manager on first use. Later calls ignore their context argument and
     * return the existing one.
     */
    public static ChatManager getInstance(Context context) {
        if (null == instance) {
            instance = new ChatManager(context);
        }

        return instance;
    }

    /**
     * Any earlier subscription is detached first, so only one recent-chat listener is attached at
     * a time. Firebase then calls onChildAdded once for each existing child and for each later
     * addition, and calls onChildChanged when a child is overwritten.
     */
    private void listenRecentMessage(String userId) {
        this.userId=userId;
        Logger.debug("myLog","listenRecentMessage called");
        if(recentEventListener!=null){
            recentChatQuery.removeEventListener(recentEventListener);
            recentEventListener=null;
        }

        recentChatQuery=recentChatsRoot.child(this.userId);
        ChildEventListener childListener=new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                // Entries without otherUserId are skipped entirely, including the profile fetch
                // below.
                if(!TextUtils.isEmpty(chatMessage.getOtherUserId())) {

                    try {
                        // The store is written first because showChatNotification reads unread
                        // rows back from it and must see this message.
                        DatabaseHelper.getInstance(context).upsertChatList(userId, chatMessage);

                        // Chats whose other user is the current user stay in the chat list but are
                        // not stored as messages. The unread flag comes from the entry's own
                        // unreadCount: 1 when it is above zero.
                        if(!chatMessage.getOtherUserId().equals(userId)) {
                            DatabaseHelper.getInstance(context).insertChatMessage(chatMessage, chatMessage.getUnreadCount() > 0 ? 1 : 0);
                        }
                        // The UI receives the entry only when it is not marked deleted ("1") and
                        // is not a chat with oneself.
                        if(recentListener!=null&&!chatMessage.getIsdeleted().equals("1")&&!chatMessage.getOtherUserId().equals(userId)){
                            recentListener.onMessage(chatMessage);
                        }
                        // A notification is posted only when all of these hold: the message id
                        // differs from the last one handled (or there is none yet), someone else
                        // sent it, no conversation is open, and it is not deleted. Example: a new
                        // message from another user with activeChatId empty notifies once, and a
                        // repeat of the same id right after does not. The unread listener is then
                        // called with 0, not with a count.
                        if((TextUtils.isEmpty(lastMessageId)||!lastMessageId.equalsIgnoreCase(chatMessage.getMessageId()))&&userId!=null&&!userId.equals(chatMessage.getSenderId())&&TextUtils.isEmpty(activeChatId)&&!chatMessage.getIsdeleted().equals("1")) {
                            showChatNotification();
                            if(unreadListener!=null){
                                unreadListener.onValue(0);
                            }
                        }
                        // The id is recorded even when nothing was posted, so the next event is
                        // compared against this one.
                        lastMessageId=chatMessage.getMessageId();
                    } catch (Exception e) {

                    }
                    // This sits outside the try, so the profile is fetched even if the store
                    // writes above threw.
                    loadUser(chatMessage.getOtherUserId());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                if(!TextUtils.isEmpty(chatMessage.getOtherUserId())) {
                    Logger.debug("myLog","childchanged timestamp:"+chatMessage.getTimeStamp());
                    DatabaseHelper.getInstance(context).upsertChatList(userId, chatMessage);
                    // Unlike onChildAdded, the unread flag here depends on the sender: 1 when
                    // someone else sent it, 0 for the user's own message. The row is written even
                    // for a chat with oneself, and this handler does not fetch the profile.
                    int unread = !userId.equals(chatMessage.getSenderId()) ? 1 : 0;
                    DatabaseHelper.getInstance(context).insertChatMessage(chatMessage,unread);
                    if(recentListener!=null&&!chatMessage.getIsdeleted().equals("1")&&!chatMessage.getOtherUserId().equals(userId)){
                        recentListener.onMessage(chatMessage);
                    }

                    Logger.debug("myLog","user id is::"+userId);
                    if((TextUtils.isEmpty(lastMessageId)||!lastMessageId.equalsIgnoreCase(chatMessage.getMessageId()))&&userId!=null&&!userId.equals(chatMessage.getSenderId())&&TextUtils.isEmpty(activeChatId)&&!chatMessage.getIsdeleted().equals("1")) {
                        showChatNotification();
                        if(unreadListener!=null){
                            unreadListener.onValue(0);
                        }
                    }
                    lastMessageId=chatMessage.getMessageId();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        recentChatQuery.addChildEventListener(childListener);
        recentEventListener=childListener;
    }

    public void clearUserListener(){
        userListener=null;
    }

    /**
     * Deletes the whole USER_INOUT/<id> node, including both intime and outtime.
     */
    public void removeUserOnline(String id){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userInOutRoot = database.getReference("USER_INOUT");
        userInOutRoot.child(id).removeValue();
    }

    public void setUserListener(ChatUserListener userListener) {
        this.userListener = userListener;
    }

    public void setUnreadListener(IntValueListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public void setRecentListener(ChatMessageListener recentListener) {
        this.recentListener = recentListener;
    }

    /**
     * Reads USERS/<id> once. A node without a non-empty userId is ignored. Otherwise the profile
     * is saved to the local store before userListener, if one is set, receives it.
     */
    public void loadUser(String id){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userRoots = database.getReference("USERS");
        DatabaseReference userRef = userRoots.child(id);
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node is read as a string map, and its keys are case-sensitive: ImageUrl,
                // ImageUrlMedium and Type are capitalised, while name and userId are not.
                HashMap<String,String>userMap= (HashMap<String, String>) dataSnapshot.getValue();
                if (userMap != null&&!TextUtils.isEmpty(userMap.get("userId"))) {
                    ChatUser chatUser=new ChatUser();
                    chatUser.setImageUrl(userMap.get("ImageUrl"));
                    chatUser.setImageUrlMedium(userMap.get("ImageUrlMedium"));
                    chatUser.setName(userMap.get("name"));
                    chatUser.setType(userMap.get("Type"));
                    chatUser.setUserId(userMap.get("userId"));
                    DatabaseHelper.getInstance(context).updateChatUser(chatUser);
                    if(userListener!=null){
                        userListener.onUser(chatUser);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * updateChildren changes only intime and keeps any stored outtime. ServerValue.TIMESTAMP is
     * filled in by the Firebase server, not by the device clock.
     */
    public void setUserInTime(String id){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userInOutRoot = database.getReference("USER_INOUT");
        HashMap<String,Object>values=new HashMap<>();
        values.put("intime",ServerValue.TIMESTAMP);
        userInOutRoot.child(id).updateChildren(values);
    }

    /**
     * Sets only outtime to the server's time, leaving intime as it is.
     */
    public void setUserOutTime(String id){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userInOutRoot = database.getReference("USER_INOUT");
        HashMap<String,Object>values=new HashMap<>();
        values.put("outtime",ServerValue.TIMESTAMP);
        userInOutRoot.child(id).updateChildren(values);
    }

    /**
     * Switches the live message stream to MESSAGE/<key>, detaching the previous stream first.
     * Storing chatId in activeChatId silences recent-chat notifications while this chat is open.
     * chatId is used for nothing else here.
     */
    public void listenChatMessages(String activeUser, String chatId, String key, String lastMessageTime){

        this.activeChatId =chatId;
        if(messagesRoot==null){
            messagesRoot= FirebaseDatabase.getInstance().getReference("MESSAGE");
        }
        if(messageEventListener!=null){
            messageQuery.removeEventListener(messageEventListener);
            messageEventListener=null;
        }
        messageQuery=messagesRoot.child(key);
        Query newMessageQuery;
        // With lastMessageTime set, children are read in key order starting at that key, so the
        // value has to match the message keys' format. startAt is inclusive, so the message at
        // that key is delivered again. Without it, only the last 50 children load.
        if(!TextUtils.isEmpty(lastMessageTime)) {
            newMessageQuery = messageQuery.orderByKey().startAt(lastMessageTime);
        }else {
            newMessageQuery=messageQuery.limitToLast(50);
        }
        ChildEventListener childListener=new ChildEventListener() {
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                ChatMessage chatMessage = snapshot.getValue(ChatMessage.class);
                if(chatMessage.getSenderId()!=null) {
                    try {
                        // userId is the field set by listenRecentMessage. A message sent by
                        // someone else is stored as unread (1), and the user's own message as read
                        // (0).
                        int unread = !userId.equals(chatMessage.getSenderId()) ? 1 : 0;
                        // A result above zero counts as a newly stored row and is always
                        // forwarded. Otherwise the message is forwarded only when activeUser did
                        // not send it. Example: a replayed message from activeUser that is already
                        // stored is not forwarded again.
                        if (DatabaseHelper.getInstance(context).insertChatMessage(chatMessage,unread)>0) {
                            if (chatListener != null)
                                chatListener.onMessage(chatMessage);
                            else {
                                // With no chat listener registered, the chat is treated as closed
                                // and activeChatId is emptied so notifications resume, though the
                                // stream stays attached.
                                chatKey = "";
                                activeChatId = "";
                            }
                        } else {
                            if(!chatMessage.getSenderId().equals(activeUser)) {
                                if (chatListener != null)
                                    chatListener.onMessage(chatMessage);
                                else {
                                    chatKey = "";
                                    activeChatId = "";
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        newMessageQuery.addChildEventListener(childListener);
        messageEventListener=childListener;
    }

    public void setChatListener(ChatMessageListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Posts with the fixed notification id 10 and request code 5. Each new chat notification
     * replaces the previous one, and FLAG_UPDATE_CURRENT puts the new intent's extras into the
     * existing PendingIntent.
     */
    private void showNotification(ArrayList<String> messageLines, String summary, String name, Intent intent) {
        final Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);
        Notification.InboxStyle style = new Notification.InboxStyle();
        for (int i=0;i<messageLines.size();i++) {
            style.addLine(messageLines.get(i));
        }

        style.setSummaryText(summary);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder;
                // On O and later the builder is tied to the chat channel, and that channel's
                // settings decide sound and importance there. Before O, the setSound and
                // setPriority calls below decide them.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context,MessagingService.chatChannelId);
        }else {
            notificationBuilder = new Notification.Builder(context);
        }

        notificationBuilder.setSmallIcon(R.drawable.notification_statusbar_icon)
                .setLargeIcon(picture)
                .setContentTitle(name)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentText(summary)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setStyle(style);
        // The message category is only available from Lollipop, so older versions post without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(10, notificationBuilder.build());
        }catch (Exception e){

        }

    }

}
