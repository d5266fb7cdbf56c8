/*
 * Simulates both sides of a chat in one Robolectric process. Calls to device() wipe the local
 * database and singletons and swap the stored login between them. A shopper sends a text and a
 * picked image through ChatActivity, and the test reads the Firebase paths holding the messages
 * and the recent-chat summary. It then switches to the designer's device and follows the
 * ChatService notification into the reply screen and the report flow. device, value and click are
 * shared with other tests.
 */
package com.garvirio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.server.StubServer;
import com.garvirio.service.ChatService;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.ui.activity.ShareGallaryActivity;
import com.garvirio.util2.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ChatTest extends AppTestCase {

    /**
     * One side of a chat on a device of its own: a fresh local database, the login stored as
     * LoginActivity stores it (a designer id, or else the shopper Noura, 501), its Android id, and
     * ChatService started by the host, bound when the app binds it.
     */
    public static void device(Application app, long designerId) throws Exception {
        // Dropping the database file, together with nulling the singletons below, gives each
        // simulated device empty local state.
        app.deleteDatabase("fashtorydatabase");
        // Fixes the Android id, so the device id the app derives is the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Each class keeps its singleton in a static field named instance. Nulling it makes
        // getInstance build a new one against the fresh database and login. Renaming the field
        // makes getDeclaredField throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, ChatManager.class, NotificationMessageManager.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // An id of 0 selects the shopper login; any other value logs in a designer with that id.
        if (designerId == 0) {
            AppPreferences.getInstance(app).saveBrowserLogin("{\"browser_id\":\"501\",\"profile_name\":\"Noura\"}", "noura123");
            AppPreferences.getInstance(app).setBoolean("is_browser_login", true);
            // Clearing app_data removes any designer login left by an earlier device() call.
            AppPreferences.getInstance(app).setString("app_data", null);
        } else {
            // An empty shopper login with the flag set to false makes the device count as a
            // designer.
            AppPreferences.getInstance(app).saveBrowserLogin("", "");
            AppPreferences.getInstance(app).setBoolean("is_browser_login", false);
            DesignerLoginModel designer = new DesignerLoginModel();
            designer.setId(designerId);
            designer.setProfile_Name("Designer " + designerId);
            // The designer login is stored as an object under app_data. Its id becomes the user id
            // in chat paths, so 103 gives RECENTCHAT/103/501.
            AppUtils.saveObject(app, designer, DesignerLoginModel.class, "app_data");
        }
        // The service is created here, so its onCreate sees the login just stored. Later binds
        // then receive this service's binder instead of creating another service.
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(null));
    }

    /** The value stored at a path of the Firebase stand-in. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> value(String path) {
        // Null means no answer yet. An answered empty path stores an empty string instead, so the
        // wait below still ends.
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue() == null ? "" : snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // onCancelled sets nothing, so a cancelled read leaves this wait running until waitFor
        // gives up.
        waitFor(() -> value.get() != null);
        // Returns null for an empty path or for a value that is not a map, such as a single leaf.
        return value.get() instanceof Map ? (Map<String, Object>) value.get() : null;
    }

    private static int shown(Activity chat) {
        // The chat list's adapter count is the number of messages shown.
        return ((RecyclerView) chat.findViewById(R.id.rcChat)).getAdapter().getItemCount();
    }

    /** A tap; ButterKnife takes the next one after the looper has run. */
    public static void click(Activity activity, int id) {
        // performClick runs the listener synchronously, and the looper pass afterwards lets the
        // next tap on the same screen be accepted.
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void shopperAndDesignerChat() throws Exception {
        // On a fresh install, with no login stored, the service starts and watches no chats.
        Robolectric.buildService(ChatService.class).create();
        device(app, 0);
        Designer sara = new Designer();
        sara.setUser_id(103);
        sara.setUser_name("Sara Al Amin");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("designer", sara)).setup().get();
        waitFor(() -> true);
        EditText text = chat.findViewById(R.id.etChat);
        // A text of only spaces is not sent, so the list stays empty.
        text.setText("  ");
        click(chat, R.id.ivSend);
        assertEquals(0, shown(chat));
        text.setText("Is the blue abaya available?");
        click(chat, R.id.ivSend);
        click(chat, R.id.ivAttach);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ShareGallaryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery lists pictures only with storage permission, and the wait below depends on
        // its rows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareGallaryActivity gallery = Robolectric.buildActivity(ShareGallaryActivity.class, pick.intent).setup().get();
        RecyclerView pictures = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> pictures.getChildCount() > 0);
        // Picking the first picture and tapping share sets the gallery's result, which is then
        // handed back to the chat as the picker's answer.
        pictures.getChildAt(0).findViewById(R.id.lnMain).performClick();
        click(gallery, R.id.txt_share);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Two messages, the text and then the image, stored under the designer id followed by the
        // shopper id.
        waitFor(() -> shown(chat) == 2);
        assertEquals(2, value("MESSAGE/103_501").size());
        Map<String, Object> recent = value("RECENTCHAT/103/501");
        // The summary keeps the last message as the word Image, and an unread count of 2, one for
        // each message.
        assertEquals("Image", recent.get("message"));
        assertEquals(2L, recent.get("unreadCount"));

        // Sara's device: the service receives the conversation, counts it unread and notifies.
        device(app, 103);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).size() > 0);
        // The local unread count is 1 while the Firebase summary shows 2.
        assertEquals(1, DatabaseHelper.getInstance(app).getUnreadCount("103"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Noura", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening the chat from the notification's intent marks it read both locally and in the
        // RECENTCHAT summary.
        ChatActivity reply = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitFor(() -> shown(reply) == 2);
        assertEquals("Noura", ((TextView) reply.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, DatabaseHelper.getInstance(app).getUnreadCount("103"));
        assertEquals(0L, value("RECENTCHAT/103/501").get("unreadCount"));

        // Report the shopper: an empty text is refused, a text reaches the server.
        click(reply, R.id.ivMore);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item opens the report dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button with no text only shows a toast, and the dialog stays open for the
        // second attempt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(reply.getString(R.string.empty_report_message), ShadowToast.getTextOfLatestToast());
        int before = StubServer.reports().size();
        // The dialog's custom view is the EditText itself.
        EditText reason = (EditText) shadowOf(dialog).getView();
        reason.setText("Asks for payment outside the app");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> StubServer.reports().size() > before);
        // user_id is the reported shopper, 501, and reported_by is the designer on this device,
        // 103.
        assertEquals("501", StubServer.reports().get(before).get("user_id").getAsString());
        assertEquals("103", StubServer.reports().get(before).get("reported_by").getAsString());
        assertFalse(dialog.isShowing());
    }
}
