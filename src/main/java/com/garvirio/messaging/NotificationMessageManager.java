/*
 * Tracks notification messages for the two user types and shows the unread last message in a
 * dialog. On creation the in-memory list for each type is filled from the database.
 * fetchMessagesFromServer asks the server for each type's first page, then updates the database,
 * those lists, and the stored last message and count. addMessage stores a message raised locally
 * and tells the static listener. showPendingNotification keeps showing the stored last message
 * until the user ticks the box that marks it read. Which preference keys are used depends on the
 * current login, which is checked through AppUtils on each call.
 */
package com.garvirio.messaging;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.model.NotificationMessage;
import com.garvirio.util2.AppUtils;
import com.garvirio.notification.NotificationDialog;
import com.garvirio.storage.AppPreferences;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the newest message for each user type ("designer" or "browser"). Each message is mirrored
 * in the database and in per-type preference keys for the last message and the total count.
 * Reached as a singleton through getInstance.
 */
public class NotificationMessageManager {
    /**
     * The context from the first getInstance call. It serves preferences, the database and
     * requests for the life of the singleton.
     */
    Context context;
    DatabaseHelper messageDatabase;
    /**
     * Keyed by user type. Insertion order puts designer and browser first, ahead of any other type
     * loaded later.
     */
    private LinkedHashMap<String, ArrayList<NotificationMessage>> messagesByType;
    private static NotificationMessageManager instance;
    /**
     * Static, so it is shared across instances and outlives them. While it is null, nobody is told
     * of changes.
     */
    private static NotificationMessageManager.NotificationListener listener;

    /**
     * Shared by both user types. It holds whichever count was last loaded, fetched or saved.
     */
    private long totalCount = 0;
    /**
     * Preference keys for the stored counts. getTotalCount and saveTotalCount choose between them
     * by the current login.
     */
    private String browserTotalKey = "totalNotificationKeyOfBrowser";
    private String designerTotalKey = "totalNotificationKeyOfDesigner";

    //Messages
    String lastDesignerMessageKey = "lastMessageFromDesinger";   //Designer
    /**
     * The value under each last-message key is a whole NotificationMessage, saved through
     * AppUtils.saveObject.
     */
    String lastBrowserMessageKey = "lastMessageForBrowser";

    public NotificationMessageManager(Context context) {
        this.context = context;
        // Both type lists are created up front so the fetch callbacks can call size() on them
        // without a null check.
        messagesByType = new LinkedHashMap<>();
        messagesByType.put("designer", new ArrayList<NotificationMessage>());
        messagesByType.put("browser", new ArrayList<NotificationMessage>());
        // The database must be set before loading, because loadMessagesFromDatabase reads from it.
        messageDatabase = DatabaseHelper.getInstance(this.context);
        loadMessagesFromDatabase();

    }


    /**
     * Returns the stored last message for the logged-in type only while it is unread
     * (message_status 0). A missing, read or unreadable entry yields null.
     */
    private NotificationMessage getPendingMessage() {
        try {
            NotificationMessage notificationMessage = null;
            boolean isDesignerLoggedIn = AppUtils.isDesignerLoggedIn(this.context);
            String key = lastBrowserMessageKey;
            if (isDesignerLoggedIn) {
                key = lastDesignerMessageKey;
            }
            notificationMessage = AppUtils.loadObject(context, NotificationMessage.class, key);
            if (notificationMessage == null) {
                return null;
            }
            // Any other status, such as 1 after the dialog's box is checked, counts as read.
            if (notificationMessage.message_status == 0) {
                return notificationMessage;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Groups stored rows by user_status. A type other than designer or browser gets a list of its
     * own.
     */
    private void loadMessagesFromDatabase() {
        // Rows are appended in the order getNotifications returns them, after anything each list
        // already holds.
        ArrayList<NotificationMessage> allNotes = new ArrayList<>();
        allNotes.addAll(messageDatabase.getNotifications());
        for (NotificationMessage message : allNotes) {
            // The saved user_status decides the group. A null user_status gets its own entry under
            // the null key, which LinkedHashMap allows.
            ArrayList<NotificationMessage> notificationMessages = this.messagesByType.get(message.user_status);
            if (notificationMessages == null) {
                notificationMessages = new ArrayList<>();
                notificationMessages.add(message);
                this.messagesByType.put(message.user_status, notificationMessages);
            } else {
                notificationMessages.add(message);
            }
        }

    }

    /**
     * Sends two independent requests, one per user type, each asking for the first page of 20. The
     * callbacks may arrive in either order, and both write the shared totalCount field.
     */
    public void fetchMessagesFromServer() {
        /*==========================FETCHING DESIGNER MESSAGES*/
        RequestParams params = new RequestParams();
        // Asks for designer messages. The callback below also sets user_status to designer on each
        // parsed item, so later grouping matches.
        params.put(ParamKeys.TYPE, "designer");
        params.put(ParamKeys.MessageKeys.MSG_PER_PAGE, 20);
        params.put("page_number", 1);
        WebserviceManager.getInstance().sendRequestFromContext(context, params, WebserviceManager.ApiRequest.Get_Messages, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, WebserviceManager.ApiRequest methodName) {

            }

            @Override
            public void onSuccess(String responseString, WebserviceManager.ApiRequest methodName) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.has("status")) {
                        ArrayList<NotificationMessage> requestedMessages = new ArrayList<>();
                        if (response.getString("status").equals("Success")) {
                            JSONArray messageList = response.getJSONArray("data");
                            for (int i = 0; i < messageList.length(); i++) {
                                JSONObject messageItem = messageList.getJSONObject(i);
                                // Gson parses each item from its own JSON text. A field missing
                                // from the JSON keeps its Java default.
                                NotificationMessage tempMessage = new Gson().fromJson(messageItem.toString(), NotificationMessage.class);
                                // Overwrites whatever user_status the server sent, so the item
                                // always groups under designer.
                                tempMessage.user_status = "designer";
                                requestedMessages.add(tempMessage);
                            }
                            // Only the first entry is used. It is cached and inserted, and its
                            // total_count saved, only while nothing is held for this type, so
                            // later fetches do not insert it again.
                            if (requestedMessages.size() > 0) {
                                NotificationMessage messageToShow = requestedMessages.get(0);

                                if (messagesByType.get("designer").size() == 0) {
                                    messagesByType.get("designer").add(messageToShow);
                                    DatabaseHelper.getInstance(context).insertNotification(messageToShow);
                                    // optLong yields 0 when total_count is absent.
                                    totalCount = response.optLong("total_count");
                                    AppUtils.saveObject(context, totalCount, Long.class, designerTotalKey);
                                }

                                // Reads what was last stored for designers, written here, by
                                // addMessage or by the dialog's checkbox.
                                NotificationMessage lastShownMessage = AppUtils.loadObject(context, NotificationMessage.class, lastDesignerMessageKey);
                                // A different id replaces the stored last message. The database
                                // copy is preferred so a locally set message_status survives. The
                                // same id leaves the stored copy and its read state alone.
                                if (lastShownMessage == null || lastShownMessage.getId() != messageToShow.getId()) {
                                    NotificationMessage dbMessage = messageDatabase.getNotification(messageToShow.getId());
                                    if (dbMessage != null) {
                                        messageToShow = dbMessage;

                                    }
                                    AppUtils.saveObject(context, messageToShow, NotificationMessage.class, lastDesignerMessageKey);

                                }
                            } else {
                                // An empty list resets the count to 0 and clears the last message,
                                // the same as an Error status. Any other status leaves stored
                                // state unchanged.
                                AppUtils.saveObject(context, (long) 0, Long.class, designerTotalKey);
                                AppUtils.saveObject(context, null, NotificationMessage.class, lastDesignerMessageKey);

                            }
                        } else if (response.getString("status").equals("Error")) {
                            AppUtils.saveObject(context, (long) 0, Long.class, designerTotalKey);
                            AppUtils.saveObject(context, null, NotificationMessage.class, lastDesignerMessageKey);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /*==========================FETCHING BROWSER MESSAGES*/
        RequestParams browserParams = new RequestParams();
        // The browser request follows the same rules as the designer one, under the browser keys.
        browserParams.put(ParamKeys.TYPE, "browser");

        browserParams.put(ParamKeys.MessageKeys.MSG_PER_PAGE, 20);
        browserParams.put("page_number", 1);
        WebserviceManager.getInstance().sendRequestFromContext(context, browserParams, WebserviceManager.ApiRequest.Get_Messages, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, WebserviceManager.ApiRequest methodName) {

            }

            @Override
            public void onSuccess(String responseString, WebserviceManager.ApiRequest methodName) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.has("status")) {
                        ArrayList<NotificationMessage> requestedMessages = new ArrayList<>();
                        if (response.getString("status").equals("Success")) {
                            JSONArray messageList = response.getJSONArray("data");
                            for (int i = 0; i < messageList.length(); i++) {
                                JSONObject messageItem = messageList.getJSONObject(i);
                                NotificationMessage tempMessage = new Gson().fromJson(messageItem.toString(), NotificationMessage.class);
                                tempMessage.user_status = "browser";
                                requestedMessages.add(tempMessage);
                            }
                            if (requestedMessages.size() > 0) {
                                NotificationMessage messageToShow = requestedMessages.get(0);
                                if (messagesByType.get("browser").size() == 0) {
                                    messagesByType.get("browser").add(messageToShow);
                                    DatabaseHelper.getInstance(context).insertNotification(messageToShow);
                                    totalCount = response.optLong("total_count");
                                    AppUtils.saveObject(context, totalCount, Long.class, browserTotalKey);
                                }

                                NotificationMessage lastShownMessage = AppUtils.loadObject(context, NotificationMessage.class, lastBrowserMessageKey);
                                if (lastShownMessage == null || lastShownMessage.getId() != messageToShow.getId()) {
                                    NotificationMessage dbMessage = messageDatabase.getNotification(messageToShow.getId());
                                    if (dbMessage != null) {
                                        messageToShow = dbMessage;

                                    }
                                    AppUtils.saveObject(context, messageToShow, NotificationMessage.class, lastBrowserMessageKey);

                                }

                            } else {
                                AppUtils.saveObject(context, (long) 0, Long.class, browserTotalKey);
                                AppUtils.saveObject(context, null, NotificationMessage.class, lastBrowserMessageKey);

                            }
                        } else if (response.getString("status").equals("Error")) {
                            AppUtils.saveObject(context, (long) 0, Long.class, browserTotalKey);
                            AppUtils.saveObject(context, null, NotificationMessage.class, lastBrowserMessageKey);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * A missing stored count reads as 0 and is written back, so the key exists afterwards. This
     * also refreshes the shared totalCount field.
     */
    public long getTotalCount() {
        // The key follows the current login, so designer and browser sessions each see their own
        // stored count.
        String key = designerTotalKey;
        if(!AppUtils.isDesignerLoggedIn(context)){
            key = browserTotalKey;
        }

        // A null result is treated as 0 by the branch below.
        Long storedCount = AppUtils.loadObject(context,Long.class,key);
        if(storedCount == null){
            totalCount = 0;
            AppUtils.saveObject(context,totalCount,Long.class,key);
        } else {
            totalCount = storedCount;
            AppUtils.saveObject(context,totalCount,Long.class,key);
        }
        return totalCount;
    }

    /**
     * Returns the live list, not a copy. An unknown user type gets an empty list registered for
     * it.
     */
    public ArrayList<NotificationMessage> getMessagesForCurrentUser(){
        // AppUtils.getUserType must return "designer" or "browser" for a preloaded list to be
        // found.
        ArrayList<NotificationMessage> result = messagesByType.get(AppUtils.getUserType(context));
        if(result == null){
            result = new ArrayList<>();
            messagesByType.put(AppUtils.getUserType(context),result);
        }
        return result;
    }

    /**
     * The context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static NotificationMessageManager getInstance(Context context) {
        // Creating the instance also loads the database rows, so the first call does that work on
        // the caller's thread.
        if (instance == null) {
            instance = new NotificationMessageManager(context);
        }
        return instance;
    }

    /**
     * The listener is static, so setting it replaces the one used by every instance.
     */
    public void setListener(NotificationListener listener) {
        NotificationMessageManager.listener = listener;
    }

    public void addMessage(NotificationMessage message) {
        // Messages with empty or missing content are dropped before anything is stored.
        if(TextUtils.isEmpty(message.getContent()))return;
        // Stored in the database before any user type is looked at, so every message with content
        // is kept.
        DatabaseHelper.getInstance(context).insertNotification(message);
        // The last-message key follows the current login, not message.user_status.
        String key = lastDesignerMessageKey;
        if(!AppUtils.isDesignerLoggedIn(context)){
            key = lastBrowserMessageKey;
        }

        // The new message becomes the one showPendingNotification offers, provided its
        // message_status is 0.
        AppUtils.saveObject(context, message, NotificationMessage.class,key);
        // Counts up from the current login's stored total. For example, with 4 stored, one new
        // message saves 5 under the current login's key.
        totalCount = getTotalCount() + 1;
        // saveTotalCount picks the same login-based key that getTotalCount read from.
        saveTotalCount(totalCount);

        // Grouping uses the message's own user_status, which can differ from the login-based key
        // used above.
        ArrayList<NotificationMessage> messages = messagesByType.get(message.user_status);
        if (messages == null) {
            messages = new ArrayList<>();
            messages.add(message);
            messagesByType.put(message.user_status, messages);
        } else {
            // Newest first: the message goes to the head of an existing list.
            messages.add(0,message);
        }
        // The listener is told only after all storage is done, so it sees the updated count and
        // list.
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    /**
     * Removes no messages. It only increments the feed count in AppPreferences and reports the new
     * value to the listener.
     */
    public void clearAll() {
        // The feed count lives in AppPreferences, apart from this class's message totals.
        AppPreferences.getInstance(context).incrementFeedCount();
        if (listener != null) {
            listener.onCountChanged(AppPreferences.getInstance(context).getFeedCount());
        }
    }

    /**
     * Sets both the shared field and the current login's stored count. The listener is not told.
     */
    public void saveTotalCount(long count){
        String key = designerTotalKey;
        if(!AppUtils.isDesignerLoggedIn(context)){
            key = browserTotalKey;
        }
        totalCount = count;
        AppUtils.saveObject(context,totalCount,Long.class,key);
    }

    /**
     * Does nothing when there is no unread message or a notification dialog is already showing, so
     * one message never stacks two dialogs.
     */
    public void showPendingNotification(Activity activity) {
        NotificationMessage pending = getPendingMessage();
        if(pending == null)
            return;
        // Both checks run on the caller's thread, before anything is posted.
        if(NotificationDialog.isShowing())return;
        // Dialog work has to run on the UI thread, so it is posted there.
        activity.runOnUiThread(new ShowMessageTask(activity, pending));
    }

    /**
     * Holds the activity and the message, so the dialog and its click listener act on the same
     * message object.
     */
    class ShowMessageTask implements Runnable {
        Activity activity;
        NotificationMessage message;

        public ShowMessageTask(Activity activity, NotificationMessage pending) {
            this.activity = activity;
            this.message = pending;
        }

        @Override
        public void run() {
            // A new dialog is built each time. Only the static isShowing check stops a second one
            // from appearing.
            final NotificationDialog dialog = new NotificationDialog(activity);
            // The listener is given the dialog so it can read its checkbox and dismiss it.
            dialog.show(message, new MarkReadClickListener(dialog));
        }

        class MarkReadClickListener implements View.OnClickListener {
            NotificationDialog dialog;

            public MarkReadClickListener(NotificationDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                // Only a checked box marks the message read (status 1), in both preferences and
                // the database. Otherwise it stays unread and is shown again on the next call.
                if (dialog.isChecked()) {
                    // The object changed is the one loaded from preferences, so the saved copy and
                    // the database row both carry status 1 after this.
                    message.message_status = 1;

                    String key = lastDesignerMessageKey;

                    if(!AppUtils.isDesignerLoggedIn(context)){
                        key = lastBrowserMessageKey;
                    }
                    // Saved under the current login's key, which may differ from the key it was
                    // read from if the login changed while the dialog was open.
                    AppUtils.saveObject(context, message, NotificationMessage.class, key);
                    messageDatabase.updateNotification(message);
                }
                // The dialog is dismissed whether or not the box was checked.
                dialog.dismiss();
            }
        }
    }

    /**
     * Both methods run on whatever thread calls addMessage or clearAll.
     */
    public static interface NotificationListener {
        public void onMessageAdded(NotificationMessage message);

        /**
         * Receives the feed count from AppPreferences, not the message total.
         */
        public void onCountChanged(int count);
    }
}
