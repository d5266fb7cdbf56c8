/*
 * Lists recent chat conversations, one row per other user, and keeps them current while shown.
 * onCreateView checks whether anyone is signed in, either a designer model under "app_data" or a
 * browser login. It then sets up the list and a left-swipe gesture, clears this app's
 * notifications, and for a signed-in user binds ChatService. Once the service connects, two
 * listeners on its ChatManager merge incoming messages and profile updates into the shared
 * messages list. onStart reloads that list from the local database and hands it to the adapter. A
 * swipe marks the conversation deleted under RECENTCHAT/me/other in Firebase, and the snackbar's
 * UNDO writes it back as not deleted.
 */
package com.garvirio.ui.fragments;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.NotificationUsersAdapter;
import com.garvirio.adapters.listeners.ChatMessageListener;
import com.garvirio.adapters.listeners.ChatUserListener;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.ChatMessage;
import com.garvirio.model.ChatUser;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationMessageFragment extends BaseFragment implements ItemClickListener {

    @Bind(R.id.rcUsers)
    RecyclerView rcusers;
    LinearLayoutManager layoutManager;
    /**
     * Replaced wholesale in onStart by the database list, then changed in place by the listeners
     * and by swipes. Indexes into this list are used as adapter positions in every notify call.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();
    ChatService chatService;
    /**
     * Set only in onServiceConnected, and cleared on disconnect or after unbinding.
     */
    boolean serviceBound = false;
    NotificationUsersAdapter usersAdapter;
    ChatManager chatSessionManager;
    /**
     * Key of the signed-in user under RECENTCHAT: the browser id for a browser login, otherwise
     * the designer id as text. Stays null when nobody is signed in.
     */
    String currentUserId;
    @Bind(R.id.txtNoUsers)
    TextView txtNoUsers;
    /**
     * Reused for every swipe background and icon draw.
     */
    private Paint paint = new Paint();
    /**
     * The last swiped row, kept so UNDO and updateDeletedStatus can read its other user id, unread
     * count and deletion time. A later swipe overwrites it.
     */
    ChatMessage removedMessage = null;
    /**
     * True when a designer or browser login exists; decides whether the chat service is bound.
     */
    boolean hasUser = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Checked by onDestroyView() to decide whether to unbind and detach the listeners.
            serviceBound = true;
            // Bound to ChatService: take the service from its binder
            ChatService.LocalBinder localBinder = (ChatService.LocalBinder) service;
            chatService = localBinder.getService();
            Logger.debug("myLog", "service conncted");
            chatSessionManager = chatService.getChatManager();
            // An incoming message replaces the row for the same other user and keeps that row's
            // name, type and picture. If no row matches, it goes on top under its own name. For
            // example, with rows [A, B], a message from B replaces index 1, while one from C gives
            // [C, A, B] and notifies an insert at 0.
            chatSessionManager.setRecentListener(new ChatMessageListener() {
                @Override
                public void onMessage(ChatMessage message) {
                    try {
                        // Messages that have no other user id are ignored.
                        if (message != null && !TextUtils.isEmpty(message.getOtherUserId())) {
                            boolean isExist = false;
                            int index = 0;
                            for (ChatMessage msg : messages) {
                                if (msg.getOtherUserId().equals(message.getOtherUserId())) {
                                    message.setOtherUserName(msg.getOtherUserName());
                                    message.setOtherUserType(msg.getOtherUserType());
                                    message.setProfilePic(msg.getProfilePic());
                                    messages.set(index, message);
                                    usersAdapter.notifyItemChanged(index);
                                    isExist = true;
                                    break;
                                }
                                index++;
                            }
                            if (!isExist) {
                                message.setOtherUserName(message.getName());
                                messages.add(0, message);
                                usersAdapter.notifyItemInserted(0);
                            }
                            if (messages.size() > 0) {
                                txtNoUsers.setVisibility(View.GONE);
                            } else {
                                txtNoUsers.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Profile updates only change an existing row. The medium image url is preferred, with
            // the full image url as fallback when it is empty. A user with no row is ignored.
            chatSessionManager.setUserListener(new ChatUserListener() {
                @Override
                public void onUser(ChatUser user) {
                    if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                        int index = 0;
                        for (ChatMessage msg : messages) {
                            if (msg.getOtherUserId().equals(user.getUserId())) {
                                msg.setImageurl(!TextUtils.isEmpty(user.getImageUrlMedium()) ? user.getImageUrlMedium() : user.getImageUrl());
                                msg.setOtherUserType(user.getType());
                                msg.setOtherUserName(user.getName());
                                messages.set(index, msg);
                                usersAdapter.notifyItemChanged(index);
                                txtNoUsers.setVisibility(View.GONE);
                                break;
                            }
                            index++;
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is reset here; the listeners stay registered on the manager.
            serviceBound = false;
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding and detaching both listeners stops the ChatManager from calling into this
        // fragment's released views. An exception skips the remaining steps and leaves the flag
        // set.
        if (serviceBound) {
            try {
                activity.unbindService(serviceConnection);
                chatSessionManager.clearUserListener();
                chatSessionManager.clearRecentListener();
                serviceBound = false;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reload happens before the visibility check, so the label matches the database
        // content. The listeners then work on this new list, because they read the field.
        loadMessages();
        if (messages.size() == 0) {
            txtNoUsers.setVisibility(View.VISIBLE);
        } else {
            txtNoUsers.setVisibility(View.GONE);
        }
        usersAdapter.setMessages(messages);

    }

    private void loadMessages() {
        // Replaces the field with a new list. This runs in onStart, after onCreateView, so the
        // size check in onCreateView sees the earlier list, which is empty on first creation.
        messages = DatabaseHelper.getInstance(activity).getChatList();
    }

    @Override
    public void onItemClick(int position) {
        // position must be within messages. The whole ChatMessage for that row travels in the
        // "message" extra.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("message", messages.get(position));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View result = layoutInflater.inflate(R.layout.fragment_chat_user_list, viewGroup, false);
        ButterKnife.bind(this, result);
        DesignerLoginModel model = AppUtils.loadObject(activity, DesignerLoginModel.class, "app_data");
        hasUser = false;
        // A stored designer model takes precedence over a browser login when currentUserId is
        // chosen below.
        if (model == null) {
            if (AppPreferences.getInstance(activity).getBrowserLogin() != null) {
                hasUser = true;
            }
        } else {
            hasUser = true;
        }
        layoutManager = new LinearLayoutManager(activity);
        rcusers.setLayoutManager(layoutManager);
        usersAdapter = new NotificationUsersAdapter(activity, this);
        rcusers.setAdapter(usersAdapter);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of this app's posted notifications each time the view is created.
        notificationManager.cancelAll();
        if (hasUser) {
            Intent serviceIntent = new Intent(activity, ChatService.class);
            // BIND_AUTO_CREATE starts the service if needed. The listeners are attached later, in
            // onServiceConnected.
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            if (messages.size() == 0) {
                txtNoUsers.setVisibility(View.VISIBLE);
            }
            // Reached only when hasUser is true, so a null model means the browser login found
            // above exists.
            if (model == null)
                currentUserId = AppPreferences.getInstance(activity).getBrowserLogin().browserId;
            else
                currentUserId = model.getId() + "";
        } else {
            txtNoUsers.setVisibility(View.VISIBLE);
        }
        // Change animations are turned off so the listeners' frequent notifyItemChanged calls do
        // not crossfade rows. The cast expects the default item animator.
        SimpleItemAnimator animator = (SimpleItemAnimator) rcusers.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // Zero drag directions disable moving; only a left swipe is handled.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                //Remove swiped item from list and notify the RecyclerView
                final int position = viewHolder.getAdapterPosition();
                // The row is saved before removal so that UNDO and the Firebase write can still
                // read it.
                removedMessage = messages.get(position);
                usersAdapter.notifyItemRemoved(position);
                messages.remove(position);
                if (messages.size() == 0) {
                    txtNoUsers.setVisibility(View.VISIBLE);
                } else {
                    txtNoUsers.setVisibility(View.GONE);
                }
                // Writes isdeleted "1" with a server timestamp and sets the conversation's unread
                // count to 0.
                updateDeletedStatus(currentUserId, removedMessage.getOtherUserId(), 0, 1);
                Snackbar snackbar = Snackbar.make(rcusers, "Your conversation has been removed", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Writes isdeleted "0" and restores the saved unread count and
                        // deletedTimeStamp in Firebase.
                        updateDeletedStatus(currentUserId, removedMessage.getOtherUserId(), removedMessage.getUnreadCount(), 0);
                        txtNoUsers.setVisibility(View.GONE);
                    }
                });
                snackbar.show();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While swiping, draw a red background with a delete icon behind the item
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    // The icon box is a square one third of the row height, inset that much from
                    // the top, bottom and right edge. For a 90 px row, it spans from 60 to 30 px
                    // left of the right edge and sits 30 px from top and bottom.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    paint.setColor(Color.parseColor("#D32F2F"));
                    // dX is negative on a left swipe, so the rectangle runs from the moved item's
                    // right edge to the row's original right edge.
                    RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(NotificationMessageFragment.this.getResources(), android.R.drawable.ic_menu_delete);
                    RectF icon_dest = new RectF((float) itemView.getRight() - (2 * width), (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    // Clipping to the revealed strip keeps the icon hidden until the swipe
                    // uncovers it.
                    c.clipRect(background);
                    c.drawBitmap(icon, null, icon_dest, paint);
                    c.restore();
                }
                // The default drawing, which moves the row, runs after the background so the row
                // is painted on top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rcusers);
        return result;
    }

    /**
     * Status 1 marks the conversation deleted with a server-side timestamp. Any other status
     * restores the timestamp saved in removedMessage, or 0 when none is saved. isdeleted is stored
     * as text, for example "1", and the unread count is then written by a separate transaction.
     */
    private void updateDeletedStatus(String myUserId, String otherUserId, int unreadCount, int status) {

        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put("isdeleted", status + "");
        if (status == 1) {
            taskMap.put("deletedTimeStamp", ServerValue.TIMESTAMP);
        } else {
            taskMap.put("deletedTimeStamp", (removedMessage != null ? removedMessage.getDeletedTimeStamp() : 0L));
        }
        // updateChildren merges only these two keys at RECENTCHAT/myUserId/otherUserId; the node's
        // other fields stay as they are.
        FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(myUserId).child(otherUserId).updateChildren(taskMap);
        updateUnreadCount(myUserId, otherUserId, unreadCount);
    }

    private void updateUnreadCount(String myUserId, String otherUserId, final int unreadCount) {
        // Read-modify-write on the whole recent-chat node. Firebase may run doTransaction more
        // than once if the node changes concurrently. An absent node is returned unchanged, so no
        // entry is created.
        FirebaseDatabase.getInstance().getReference().child("RECENTCHAT").child(myUserId).child(otherUserId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                ChatMessage msg = mutableData.getValue(ChatMessage.class);
                if (msg == null) {
                    return Transaction.success(mutableData);
                }
                msg.setUnreadCount(unreadCount);
                Logger.debug("myLog", "transacion::" + msg.getUnreadCount());
                mutableData.setValue(msg);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot snapshot) {
                Logger.debug("myLog", "onComplete::" + databaseError + "::" + committed);
            }
        });
    }

}
