/*
 * Drives MessagingService and RegistrationIntentService the way the push platform and the splash
 * screen would. It then checks what reached StubServer, the notification manager, the local
 * database and the screens that open. push() builds a RemoteMessage from alternating key/value
 * strings and delivers it. It compares the posted notifications against the seen set, so each call
 * reports only the notification it caused. Every test first calls ChatTest.device, which resets
 * the singletons and stores a login, so tests start from the same local state.
 */
package com.garvirio.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.browser.SelectCountryActivity;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatTest;
import com.garvirio.gcm.RegistrationIntentService;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.server.StubServer;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.GetFavouriteDesignerActivity;
import com.garvirio.ui.activity.SplashActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushTest extends AppTestCase {

    /**
     * Notifications already returned by earlier push calls in this test. The shadow manager keeps
     * every notification ever posted, so without this set a second push would report the first
     * push's intent.
     */
    private final Set<Notification> seen = new HashSet<>();

    /** The push service hands a message to the app; the screen that the posted notification opens, or null. */
    private Intent push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments are read in pairs. For example, push("type", "SALE_MODE", "message", "x") puts
        // two entries, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // Each message goes to a newly created service instance, as the platform would deliver it.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Copied into a new list, so removing the already seen notifications leaves the shadow's
        // own list untouched.
        List<Notification> posted = new ArrayList<>(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
        posted.removeAll(seen);
        seen.addAll(posted);
        // Null means the message posted nothing, because it was dropped or only stored.
        if (posted.isEmpty()) return null;
        // A PendingIntent may hold a stack of intents. The last one is the screen the user lands
        // on, and any earlier ones form its back stack.
        Intent[] intents = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly;
     * partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The pending message dialog that shows, or null. */
    private static Dialog messageDialog() {
        // The txt_content view tells the message dialog apart from other dialogs. isShowing skips
        // dialogs that were shown earlier and have since been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.txt_content) != null) return d;
        return null;
    }

    /** The registration, started as SplashActivity starts it. */
    private void register() {
        // startCommand(0, 1) passes no flags and start id 1, with an intent addressed to the
        // service itself.
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).create().startCommand(0, 1);
    }

    /** The token that the server keeps for this device, or null. */
    private String token() {
        // StubServer keys device records by the id DesignerLoginModel derives from the app, so the
        // lookup only works after ChatTest.device has fixed it.
        JsonObject device = StubServer.device(DesignerLoginModel.getDeviceID(app));
        return device == null ? null : device.get("device_token").getAsString();
    }

    @Test
    public void deviceTokenReachesServer() throws Exception {
        // Stores the shopper login with id 501, which the registration is expected to carry as
        // user_id with userType browser.
        ChatTest.device(app, 0);
        // Kept for a reference comparison below. The wait ends as soon as StubServer returns a
        // different record object for this device, or after two seconds.
        JsonObject before = StubServer.device(DesignerLoginModel.getDeviceID(app));
        register();
        // Until the push service issues a token, no registration goes out without one.
        long end = System.currentTimeMillis() + 2000;
        while (StubServer.device(DesignerLoginModel.getDeviceID(app)) == before && System.currentTimeMillis() < end) waitFor(() -> true);
        // Passes if no record was sent, or if the record that was sent carries a non-empty token;
        // a registration with an empty token fails here.
        assertTrue(StubServer.device(DesignerLoginModel.getDeviceID(app)) == before || !token().isEmpty());
        // Once a token is issued, the pending registration is expected to send it, which the next
        // wait checks.
        FirebaseInstanceId.getInstance().issueToken("push-token-1");
        waitFor(() -> "push-token-1".equals(token()));
        JsonObject device = StubServer.device(DesignerLoginModel.getDeviceID(app));
        assertEquals("501", device.get("user_id").getAsString());
        assertEquals("browser", device.get("userType").getAsString());

        // A token that the push service renews is sent at the next registration.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("push-token-2");
        register();
        waitFor(() -> "push-token-2".equals(token()));
    }

    @Test
    public void eachPushLeadsToItsScreen() throws Exception {
        // Logged out, a push is dropped.
        AppPreferences.getInstance(app).saveBrowserLogin("", "");
        AppPreferences.getInstance(app).setString("app_data", null);
        assertNull(push("type", "SALE_MODE", "message", "Sale on your favourites"));
        // Signed in, in a process where the category screen never ran.
        ChatTest.device(app, 0);
        // The sale notice opens the favourite designers list even though no earlier screen ran in
        // this process.
        openStarted(GetFavouriteDesignerActivity.class, push("type", "SALE_MODE", "message", "Sale on your favourites"));
        // A chat notice opens the splash screen rather than the chat itself.
        assertEquals(SplashActivity.class.getName(), push("type", "chat_message", "title", "New message").getComponent().getClassName());
        // A feed post posts no notification, but it raises the stored feed count to 1.
        assertNull(push("type", "feed_message", "message", "New post"));
        assertEquals(1, AppPreferences.getInstance(app).getFeedCount());

        // When designer is a JSON object, the profile shows the name straight from the payload, so
        // no wait is needed before the check.
        Activity profile = openStarted(DesignerProfileActivity.class, push("type", "designer_type", "title", "Layla posted new work",
                "designer", "{\"user_id\":101,\"user_name\":\"Layla Haddad\",\"user_image\":\"http://app.shop.example/images/layla.png\"}"));
        assertTrue(shows(profile.getWindow().getDecorView(), "Layla Haddad"));
        // When designer is a bare id rather than JSON, the same type opens the category screen
        // instead.
        assertEquals(SelectCategoryActivity.class.getName(), push("type", "designer_type", "title", "New work", "designer", "101").getComponent().getClassName());
        // With only a user_id, the profile opens first and the name arrives later from the server,
        // hence the wait.
        Activity registered = openStarted(DesignerProfileActivity.class, push("type", "REGISTER_DESIGNER", "user_id", "102", "message", "Omar joined"));
        waitFor(() -> shows(registered.getWindow().getDecorView(), "Omar Nasser"));
        // The type key is sent exactly as written. Category 2 opens the country list, whose rows
        // load asynchronously.
        Activity countries = openStarted(SelectCountryActivity.class, push("type", "catrgory_type", "category", "2", "title", "New in Footwear"));
        waitFor(() -> ((RecyclerView) countries.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        // The country notice carries both ids and both names. The name shows at once from the
        // extras, while the designer list loads later.
        Activity designers = openStarted(SelectDesignerActivity.class, push("type", "country_type", "category", "1", "country", "1",
                "category_name", "Clothing", "country_name", "Saudi Arabia", "title", "New in Saudi Arabia"));
        assertTrue(shows(designers.getWindow().getDecorView(), "Saudi Arabia"));
        waitFor(() -> ((RecyclerView) designers.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void pendingMessageDialogShowsAndMarksRead() throws Exception {
        ChatTest.device(app, 0);
        // A notice without a title is stored without a notification; one without text is not stored.
        assertNull(push("type", "NOTIFICATION_MESSAGE", "message_id", "3", "user_role", "browser", "message", "Welcome", "timestamp", "1690000000000"));
        assertEquals("Welcome", DatabaseHelper.getInstance(app).getNotification(3).getContent());
        // The notice has no message text, so nothing is stored under id 5.
        push("type", "NOTIFICATION_MESSAGE", "message_id", "5", "user_role", "browser", "title", "Sale", "timestamp", "1690000000000");
        assertNull(DatabaseHelper.getInstance(app).getNotification(5));
        String text = "Use WELCOME10 for 10 SAR off your first order.";
        assertEquals(SplashActivity.class.getName(), push("type", "NOTIFICATION_MESSAGE", "message_id", "4", "user_role", "browser",
                "message", text, "title", "Promo code", "timestamp", "1700000000000").getComponent().getClassName());
        // Closed unticked, the message stays pending and shows again; ticked, it is read.
        ActivityController<SelectCategoryActivity> home = Robolectric.buildActivity(SelectCategoryActivity.class).setup();
        assertEquals(text, ((TextView) messageDialog().findViewById(R.id.txt_content)).getText().toString());
        // Dismissing with the box unticked closes the dialog but leaves the notice unread.
        messageDialog().findViewById(R.id.frml_dismiss).performClick();
        assertNull(messageDialog());
        // A restart runs onStart again, and the unread notice shows once more.
        home.stop().start();
        Dialog dialog = messageDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkbox_click)).setChecked(true);
        dialog.findViewById(R.id.frml_dismiss).performClick();
        assertEquals(1, DatabaseHelper.getInstance(app).getNotification(4).message_status);
        // One looper pass before the restart, so the status change is settled before onStart reads
        // it.
        waitFor(() -> true);
        home.stop().start();
        assertNull(messageDialog());

        // In a new process, a notice counts on from the stored total.
        long total = NotificationMessageManager.getInstance(app).getTotalCount();
        // Nulling the static singleton field makes the next getInstance build a new manager, as a
        // new process would. The total of total + 1 then proves it loaded the stored count instead
        // of starting from zero.
        Field instance = NotificationMessageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        push("type", "NOTIFICATION_MESSAGE", "message_id", "6", "user_role", "browser", "message", "Sale", "timestamp", "1700000001000");
        assertEquals(total + 1, NotificationMessageManager.getInstance(app).getTotalCount());
    }
}
