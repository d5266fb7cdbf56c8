/*
 * Bound, sticky service that starts watching the current user's recent chats through the shared
 * ChatManager as soon as it is created. Clients bind to it, cast the returned IBinder to
 * LocalBinder and call getService. They then reach getChatManager on the same instance in the same
 * process.
 */
package com.garvirio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.garvirio.gcm.ChatManager;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;

/**
 * this service manages User's chat
 */

public class ChatService extends Service {

    private final IBinder binder = new LocalBinder();
    ChatManager chatManager;

    public class LocalBinder extends Binder {
        public ChatService getService() {
            // Return this instance so clients can call public methods
            return ChatService.this;
        }
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("myLog","service on create called");
        chatManager = ChatManager.getInstance(this);
        DesignerLoginModel designerLoginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        BrowserLoginModel browserLoginModel = AppPreferences.getInstance(this).getBrowserLogin();
        // A stored designer login wins over a browser login. For example, designer id 42 gives
        // "42"; with no designer, a browser login gives its browserId; with neither, the result is
        // null.
        String myId = (designerLoginModel == null) ? (browserLoginModel == null ? null : browserLoginModel.browserId) : (designerLoginModel.getId() + "");

        // Skips observing when no user id was found, leaving ChatManager without a chat observer
        // from this service.
        if(!TextUtils.isEmpty(myId)) {
            chatManager.observeRecentChats(myId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.log("myLog", "service onStartCommand::");
        // START_STICKY asks the system to recreate the service after it is killed, and that new
        // instance runs onCreate and the chat observation again.
        return START_STICKY;
    }

}
