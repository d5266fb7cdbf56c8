/*
 * One-to-one chat screen that merges messages from a local database with live messages from a
 * bound ChatService and writes new messages to Firebase Realtime Database. onCreate works out both
 * user ids, builds chatKey from them in numeric order and prepares a reversed RecyclerView.
 * onStart binds ChatService; only once it connects are stored messages loaded and live listening
 * started from lastMessageId. sendMessage pushes each message under MESSAGE/chatKey, writes
 * RECENTCHAT summaries for both users, stores it locally, shows it at the top and adds a copy to
 * queue/tasks. Attachments come back from a gallery screen and are sent as image messages, and a
 * popup menu reports the other user to a web service.
 */
package com.garvirio.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvirio.R;
import com.garvirio.adapters.ChatAdapter;
import com.garvirio.adapters.listeners.ChatMessageListener;
import com.garvirio.adapters.listeners.ItemPositionListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.ChatMessage;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements ItemPositionListener {
    /**
     * Both ids are parsed as long in onCreate, so they must hold numeric strings.
     */
    String myUserId, otherUserId;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; onStop only unbinds when
     * it is set.
     */
    boolean connected = false;
    /**
     * Kept newest first: index 0 is the latest message, and both sent and live messages are
     * inserted there.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Lower numeric id, underscore, higher id: users 42 and 7 give "7_42" on both devices, so both
     * sides address the same MESSAGE node.
     */
    String chatKey = "";
    String userName;
    /**
     * Id of the newest stored message, set by loadMessages and passed to listenChatMessages; stays
     * empty when nothing is stored.
     */
    String lastMessageId = "";
    @Bind(R.id.rcChat)
    RecyclerView rcChat;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.ivMore)
    ImageView ivMore;
    @Bind(R.id.ivAttach)
    ImageView ivAttach;
    @Bind(R.id.ivSend)
    ImageView ivSend;
    @Bind(R.id.etChat)
    EditText etChat;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    LinearLayoutManager layoutManager;

    ChatAdapter adapter;
    ChatManager chatConnection;
    ChatService chatService;
    Designer designer;
    /**
     * isBrowser is true when no designer login is saved; userType is the type of the other party,
     * not of this user.
     */
    boolean isBrowser = false;
    String userType = "designer";
    DesignerLoginModel loginModel;
    /**
     * Timestamp from getDeletedTimeStamp; live messages at or before it are not shown.
     */
    long lastSyncTime = 0;
    @OnClick(R.id.ivAttach)
    void onAttachClick(){
        Intent intent = new Intent(this, ShareGallaryActivity.class);
        // Sends the other user's id when this user is a browser or is chatting with a designer;
        // otherwise (a designer chatting with a browser) sends this user's own id. Request code
        // 200 is matched in onActivityResult.
        intent.putExtra("designerId", isBrowser || userType.equals("designer") ? otherUserId : myUserId);
        intent.putExtra("isFromChat", true);
        startActivityForResult(intent, 200);
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {


        public void onServiceConnected(ComponentName name, IBinder service) {
            chatService=((ChatService.LocalBinder)service).getService();
            chatConnection=chatService.getChatManager();
            // A live message is shown only if it is newer than lastSyncTime and, when the list is
            // not empty, its id differs from the newest message's id; the id check compares
            // against index 0 alone. Each shown message is marked read locally and clears the
            // remote unread count, because the user is looking at it.
            chatConnection.setChatListener(new ChatMessageListener() {
                @Override
                public void onMessage(ChatMessage msg) {
                    if (msg == null)
                        return;
                    Logger.log("myLog", "onmessage received:");
                    if (messages.size() > 0 && !messages.get(0).getMessageId().equals(msg.getMessageId())
                            && msg.getTimeStamp() > lastSyncTime) {
                        messages.add(0, msg);
                        adapter.notifyItemInserted(0);
                        layoutManager.scrollToPosition(0);
                        clearUnreadCount();
                        DatabaseHelper.getInstance(ChatActivity.this).markMessageRead(msg.getMessageId());
                    } else if (messages.size() == 0 && msg.getTimeStamp() > lastSyncTime) {
                        messages.add(0, msg);
                        adapter.notifyItemInserted(0);
                        layoutManager.scrollToPosition(0);
                        clearUnreadCount();
                        DatabaseHelper.getInstance(ChatActivity.this).markMessageRead(msg.getMessageId());
                    }
                }
            });
            // loadMessages must run before listenChatMessages, because it sets lastMessageId,
            // which tells the listener where to start.
            clearUnreadCount();
            loadMessages();
            chatConnection.listenChatMessages(myUserId, otherUserId, chatKey, lastMessageId);
            connected = true;

        }

        public void onServiceDisconnected(ComponentName className) {
            connected = false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only those for this chat.
        notificationManager.cancelAll();
        loginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");

        String profilePic = "";
        // No saved designer login means the user is a browser, so the identity comes from the
        // stored browser login; profilePic may be replaced below by the other party's picture.
        if (loginModel == null) {
            BrowserLoginModel browserModel = AppPreferences.getInstance(this).getBrowserLogin();
            myUserId = browserModel.browserId;
            userName = browserModel.profileName;
            profilePic = browserModel.imageThumb;
            isBrowser = true;
        } else {
            isBrowser = false;
            myUserId = loginModel.getId() + "";
            userName = loginModel.getProfile_Name();
        }
        // The other party comes from a Designer extra, else from a ChatMessage extra, else falls
        // back to this user's own id with type "browser", which makes chatKey "5_5" for id 5.
        if (getIntent().hasExtra("designer")) {
            designer = (Designer) getIntent().getSerializableExtra("designer");
            if (designer != null) {
                otherUserId = designer.getUser_id() + "";
                tvTitle.setText(designer.getUser_name());
                userType = "designer";
                profilePic= designer.getUser_image();
                Logger.log("myLog","profilepic::"+profilePic);
            }
        } else if (getIntent().hasExtra("message")) {
            ChatMessage msg = getIntent().getParcelableExtra("message");
            otherUserId = msg.getOtherUserId();
            userType = msg.getOtherUserType();
            if (!TextUtils.isEmpty(msg.getOtherUserName())) {
                tvTitle.setText(msg.getOtherUserName());
            } else if (!TextUtils.isEmpty(msg.getName())) {
                tvTitle.setText(msg.getName());
            }
            profilePic=msg.getProfilePic();
        } else {
            otherUserId = myUserId;
            userType = "browser";
        }
        if (Long.parseLong(myUserId) < Long.parseLong(otherUserId))
            chatKey = myUserId + "_" + otherUserId;
        else
            chatKey = otherUserId + "_" + myUserId;
        // lastSyncTime and the message list both come from the local database for this chatKey;
        // the list here is only used for the check below, and loadMessages reads it again later.
        lastSyncTime = DatabaseHelper.getInstance(this).getDeletedTimeStamp(myUserId, otherUserId, chatKey);
        ArrayList<ChatMessage> msgs = DatabaseHelper.getInstance(this).getMessagesSinceDeletion(myUserId, otherUserId, chatKey);
        if (msgs == null) msgs = new ArrayList<>();
        // With at most one stored message and lastSyncTime no greater than 10000, the local
        // messages for this chatKey are deleted and a sync toast is shown.
        if (msgs.size() <= 1 && lastSyncTime <= (1000 * 10)) {
            Toast.makeText(this, getString(R.string.sync_chat), Toast.LENGTH_SHORT).show();
         DatabaseHelper.getInstance(this).deleteMessagesByUserKey(chatKey);
        }

        layoutManager = new LinearLayoutManager(this);
        // Messages from the other user are marked read before anything is displayed.
        DatabaseHelper.getInstance(this).markMessagesReadBySender(otherUserId);
        // The adapter starts with the still-empty list; loadMessages later supplies the stored
        // messages through setMessages.
        adapter = new ChatAdapter(this, myUserId, profilePic,messages, this);
        // Reverse layout puts index 0 at the bottom, so the newest-first list reads oldest to
        // newest from top to bottom.
        layoutManager.setReverseLayout(true);
        rcChat.setLayoutManager(layoutManager);
        rcChat.setAdapter(adapter);

        etChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick(R.id.iv_back)
    void onBackClick() {
        onBackPressed();
    }

    /**
     * isMessage 1 treats message as text; any other value treats it as an image URL. For an image
     * "u", Firebase gets message "Image" and imageurl "u", while the local ChatMessage gets an
     * empty message and "u" as its last argument.
     */
    private void sendMessage(String message, String type, int isMessage) {

        ChatMessage chatMessage=new ChatMessage(myUserId,otherUserId,(isMessage==1?message:""),userName
                ,System.currentTimeMillis(),type,chatKey,(isMessage==1?"":message));
        Logger.log("myLog", "time seconds::" + System.currentTimeMillis());

        // push() creates a unique child key on the client, and that key becomes the messageId of
        // both the Firebase and local copies, which lets the live listener match them by id.
        DatabaseReference node = FirebaseDatabase.getInstance().getReference().child("MESSAGE").child(chatKey).push();

        String key = node.getKey();
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("name", userName);
        messageMap.put("message",  (isMessage == 1 ? message : "Image"));
        messageMap.put("imageurl", (isMessage == 1 ? "" : message));
        messageMap.put("messageId", key);
        messageMap.put("senderId", myUserId + "");
        messageMap.put("userKey", chatKey);
        messageMap.put("otherUserId", myUserId + "");
        messageMap.put("receiverId", otherUserId + "");

        // ServerValue.TIMESTAMP is filled in by the server, while the local copy gets the device
        // clock time below, so the two timestamps can differ slightly.
        messageMap.put("timeStamp", ServerValue.TIMESTAMP);
        messageMap.put("type", type);
        chatMessage.setMessageId(key);
        Task<Void> task=  node.setValue(messageMap);
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
        Map<String, Object> recentMyMap = new HashMap<>();
        recentMyMap.put("name", userName);
        recentMyMap.put("message", (isMessage == 1 ? message : "Image"));
        recentMyMap.put("imageurl", (isMessage == 1 ? "" : message));
        recentMyMap.put("messageId", key);
        recentMyMap.put("otherUserId", otherUserId + "");
        recentMyMap.put("senderId", myUserId + "");
        recentMyMap.put("receiverId", otherUserId + "");
        recentMyMap.put("timeStamp", ServerValue.TIMESTAMP);
        recentMyMap.put("isdeleted", "0");
        recentMyMap.put("type", type);

        // setValue replaces this user's whole RECENTCHAT entry, dropping any other fields stored
        // there.
        DatabaseReference recentMyChat_ref = FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(myUserId).child(otherUserId);
        recentMyChat_ref.setValue(recentMyMap);

        Map<String, Object> recentOtherMap = new HashMap<>();
        recentOtherMap.put("name", userName);
        recentOtherMap.put("message",  (isMessage == 1 ? message : "Image"));
        recentOtherMap.put("imageurl", (isMessage == 1 ? "" : message));
        recentOtherMap.put("messageId", key);
        recentOtherMap.put("otherUserId", myUserId + "");
        recentOtherMap.put("senderId", myUserId + "");
        recentOtherMap.put("receiverId", otherUserId + "");
        recentOtherMap.put("timeStamp", ServerValue.TIMESTAMP);
        recentOtherMap.put("type", type);
        recentOtherMap.put("isdeleted", "0");

        DatabaseReference recentOtherChat_ref= FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(otherUserId).child(myUserId);
        // updateChildren keeps the other user's existing fields, such as the unread count, which
        // incrementUnreadCount then raises by one.
        recentOtherChat_ref.updateChildren(recentOtherMap);
        chatMessage.setTimeStamp(System.currentTimeMillis());
        DatabaseHelper.getInstance(ChatActivity.this).insertChatMessage(chatMessage, 0);
        // The message is shown right away from the local copy, before Firebase confirms the write.
        messages.add(0, chatMessage);
        adapter.notifyItemInserted(0);
        rcChat.scrollToPosition(0);
        if (isMessage==1) {
            etChat.setText("");
        }
        incrementUnreadCount();
        // The same map written under MESSAGE is also pushed as a new entry under queue/tasks.
        DatabaseReference queueNode = FirebaseDatabase.getInstance().getReference().child("queue").child("tasks").push();
        Task<Void> queueTask=  queueNode.setValue(messageMap);
        queueTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
        queueTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @OnClick(R.id.ivSend)
    void onSendClick() {

        String message = etChat.getText().toString().trim();
        // Input is trimmed, and an empty or whitespace-only message is ignored.
        if (TextUtils.isEmpty(message)) return;
        sendMessage(message, "text", 1);

    }

    @OnClick(R.id.ivMore)
    void onMoreClick() {
        Logger.log("myLog", "clicked");
        PopupMenu popup = new PopupMenu(this, ivMore);

        popup.getMenuInflater()
                .inflate(R.menu.menu_empty, popup.getMenu());
        // The single item gets id 0, which the click listener below checks.
        popup.getMenu().add(0, 0, 0, getString(R.string.report_user));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    showReportDialog();
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent chatIntent=new Intent(this,ChatService.class);
        // BIND_AUTO_CREATE starts ChatService if needed; the chat only loads once
        // onServiceConnected runs.
        bindService(chatIntent,serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // connected is only set in onServiceConnected, so a stop before the connection arrives
        // skips the unbind.
        if (connected) {
            if(chatConnection!=null)
            chatConnection.removeChatListener();
            unbindService(serviceConnection);
            connected = false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed again here as well, since onStop only removes it while
        // connected.
        if(chatConnection!=null)
        chatConnection.removeChatListener();
    }

    /**
     * Replaces the whole list from the local database, takes lastMessageId from index 0, the
     * newest entry, and hands the list to the adapter.
     */
    void loadMessages() {
        messages = DatabaseHelper.getInstance(this).getMessagesSinceDeletion(myUserId, otherUserId, chatKey);
        if (messages == null) messages = new ArrayList<>();
        if (messages.size() > 0) {
            messages = DatabaseHelper.getInstance(this).getMessagesSinceDeletion(myUserId, otherUserId, chatKey);
            lastMessageId = messages.get(0).getMessageId();
        }
        adapter.setMessages(messages);
        if (messages.size() > 0)
            layoutManager.scrollToPosition(0);
    }

    void reportUser(String msg) {

        RequestParams params = new RequestParams();
        params.put("user_id", otherUserId);
        params.put("reported_by", myUserId);
        params.put("message", msg);
        WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.report_user, requestCallback);
    }

    /**
     * Callback for the report request: shows a progress dialog for the life of the request, and
     * onSuccess only parses the response and shows nothing.
     */
    private ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(ChatActivity.this, cancelable);
        }

        @Override
        public void showConnectionError(Context context) {
            super.showConnectionError(context);
        }

        @Override
        public void onSuccess(String response, ApiRequest requestCode) {
            try {
                new JSONObject(response).has("status");
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(String response, ApiRequest requestCode) {
        }

    };

    @Override
    public void onPositionChanged(int pos) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text of the message at pos; an image message stored locally has an empty
        // text, so copying it gives an empty clip.
        ClipData clip = ClipData.newPlainText("label", messages.get(pos).getMessage());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Message Copied.", Toast.LENGTH_SHORT).show();
    }

    void showReportDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText inputText = new EditText(this);

        alert.setMessage("");
        alert.setTitle(R.string.report_user);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        inputText.setPadding((int) AppUtils.dpToPx(getResources(), 15), 0, (int) AppUtils.dpToPx(getResources(), 15), 0);
        inputText.setLayoutParams(params);
        inputText.setMinLines(3);
        inputText.setMaxLines(3);
        inputText.setGravity(Gravity.TOP | Gravity.LEFT);
        inputText.setHint(getString(R.string.enter_text));

        alert.setView(inputText);

        // The positive button gets a null listener here and its real listener only after show(),
        // because getButton returns the button only once the dialog is shown. This lets an empty
        // report keep the dialog open.
        alert.setPositiveButton(R.string.send, null);

        alert.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        final AlertDialog dialog = alert.create();

        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank, trimmed text is sent; otherwise a toast is shown and the dialog
                // stays open.
                if (inputText.getText().toString().trim().length() > 0) {
                    dialog.dismiss();
                    reportUser(inputText.getText().toString().trim());
                } else {
                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.empty_report_message), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    private void incrementUnreadCount() {
        DatabaseReference recentOtherChat_ref = FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(otherUserId).child(myUserId);

        // The transaction reads the other user's RECENTCHAT entry as a ChatMessage and adds one to
        // its unread count; when there is no data it commits unchanged, so no entry is created.
        recentOtherChat_ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                ChatMessage chatMessage = mutableData.getValue(ChatMessage.class);

                if (chatMessage == null) {
                    return Transaction.success(mutableData);
                }

                chatMessage.setUnreadCount(chatMessage.getUnreadCount() + 1);

                // Set value and report transaction success
                mutableData.setValue(chatMessage);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }

    private void clearUnreadCount() {
        DatabaseReference recentMyChat_ref = FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(myUserId).child(otherUserId);
        recentMyChat_ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                ChatMessage chatMessage = mutableData.getValue(ChatMessage.class);

                // No write is made when the entry is absent or its count is already 0.
                if (chatMessage == null || chatMessage.getUnreadCount() == 0) {
                    return Transaction.success(mutableData);
                }
                chatMessage.setUnreadCount(0);

                // Set value and report transaction success
                mutableData.setValue(chatMessage);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned image path is sent as its own image message with isMessage 2, in list
        // order.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            ArrayList<String> images=data.getStringArrayListExtra("images");
            if(images!=null){
                for (int i=0;i<images.size();i++){
                    sendMessage(images.get(i),"image",2);
                }
            }

        }
    }
}
