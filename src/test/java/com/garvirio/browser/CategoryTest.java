/*
 * Holds the shared steps the browser tests use: reaching the category home as a stored shopper,
 * following started activities, waiting while the clock moves, tapping list rows and reading alert
 * text. Its first test checks the shopper home's counters, the cart alert, the category hand-off
 * to SelectCountryActivity, and how the notification badge and stored profile messages follow the
 * server and a Firebase chat entry. The second checks the home with no login and again after a
 * designer logs in. Every helper expects AppTestCase's set-up to have run.
 */
package com.garvirio.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.model.CategoryList;
import com.garvirio.model.ProfileMessage;
import com.garvirio.service.ChatService;
import com.garvirio.setup.AppSetup;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.LoginActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class CategoryTest extends AppTestCase {

    /** A shopper login stored as LoginActivity stores it; each test takes its own id. */
    public static void storeShopper(Context context, String id) {
        // For id 9001 the stored JSON is {"browser_id":"9001","profile_name":"Shopper 9001"},
        // saved with the password pw123456.
        AppPreferences.getInstance(context).saveBrowserLogin("{\"browser_id\":\"" + id + "\",\"profile_name\":\"Shopper " + id + "\"}", "pw123456");
        AppPreferences.getInstance(context).setBoolean("is_browser_login", true);
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's record, so a later call does
        // not see it again; if nothing was started, next is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** waitFor, with the clock moving on too, for the app's delayed refreshes and the list's layout frames. */
    public static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each pass moves the looper clock forward 100 ms, so delayed posts run that plain
            // idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps row i of a list once the server's rows have come in. */
    public static void tapRow(RecyclerView list, int i) {
        // getChildCount counts only the rows laid out, so i must fall within the rows on screen,
        // not merely within the adapter's items.
        settle(() -> list.getChildCount() > i);
        // The click goes to the row's lnMain child rather than to the row view itself.
        list.getChildAt(i).findViewById(R.id.lnMain).performClick();
    }

    /** The set-up that SplashActivity makes at start. */
    public static void device(Context context) throws Exception {
        AppSetup.init(context);
    }

    /** The category home with its data loaded, opened for a stored shopper as the sign-up and login screens open it. */
    public static SelectCategoryActivity shopperHome(Context context, String id) throws Exception {
        // Order counts: device set-up, then the stored login, then the screen, so
        // SelectCategoryActivity starts as a logged-in shopper.
        device(context);
        storeShopper(context, id);
        SelectCategoryActivity home = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        // The three waits follow the home's loading: the ad setting stored from the server, the
        // category list filled, then the feed counter shown.
        waitFor(() -> AppPreferences.getInstance(context).getString("is_ad_enable") != null);
        waitFor(() -> !CategoryList.getInstance().getcategoryList().isEmpty());
        waitFor(() -> home.findViewById(R.id.txt_feed_counter).getVisibility() == View.VISIBLE);
        return home;
    }

    public static String alertText() {
        // Reads the android.R.id.message view of the latest dialog, where a standard AlertDialog
        // shows its message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void shopperSeesCategoriesBadgesAndOpensACategory() throws Exception {
        SelectCategoryActivity home = shopperHome(app, "9001");
        // From StubServer, shopper 9001 gets a feed counter of 3 and an ad setting of 0.
        assertEquals("3", ((TextView) home.findViewById(R.id.txt_feed_counter)).getText().toString());
        assertEquals("0", AppPreferences.getInstance(app).getString("is_ad_enable"));
        // The server's answer leaves two profile messages stored.
        waitFor(() -> DatabaseHelper.getInstance(app).getProfileMessages().size() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.iv_Back).getVisibility());
        // A shopper has no back arrow, and the cart count is INVISIBLE, still taking its space,
        // while the cart is empty.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_cart_item_count).getVisibility());

        home.findViewById(R.id.iv_cart).performClick();
        // With an empty cart, the cart tap answers with an alert instead of a new screen.
        assertEquals(home.getString(R.string.cart_empty), alertText());

        home.findViewById(R.id.iv_FootWare).performClick();
        // The category tap starts the next screen after a delay, so two seconds of looper time
        // pass before the intent is read; FootWare carries category_id 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("category_id", 0));

        // The next visit stores a message that the server has changed since, with its new timestamp.
        ProfileMessage message = DatabaseHelper.getInstance(app).getProfileMessage("1");
        // The served timestamp is kept and the stored one set to 1, so the last settle proves that
        // the next visit wrote the server's value back.
        String served = message.getTimestamp();
        message.setTimestamp("1");
        DatabaseHelper.getInstance(app).updateProfileMessage(message);

        // The next visit shows the server's notifications fetched on this one; a designer's chat adds to the count.
        assertEquals(View.GONE, home.findViewById(R.id.txt_notification_counter).getVisibility());
        // A created ChatService's binder is registered for bindService, so the home built next
        // binds to this instance.
        ChatService chat = Robolectric.buildService(ChatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), chat.onBind(null));
        // A second home is built; its badge shows 2 from the notifications that the first visit
        // fetched.
        TextView badge = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get().findViewById(R.id.txt_notification_counter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Writing under RECENTCHAT/9001/103 with unreadCount 1 adds one unread chat from 103 to
        // shopper 9001, so the badge must go from 2 to 3.
        FirebaseDatabase.getInstance().getReference("RECENTCHAT/9001/103").setValue(Map.of("messageId", "c9001", "senderId", "103",
                "receiverId", "9001", "otherUserId", "103", "message", "Hello", "name", "Sara", "isdeleted", "0", "unreadCount", 1));
        settle(() -> badge.getText().toString().equals("3"));
        settle(() -> DatabaseHelper.getInstance(app).getProfileMessage("1").getTimestamp().equals(served));
    }

    @Test
    public void designerReachesCategoriesWithoutShopperLogin() throws Exception {
        // Only the device set-up runs; unlike shopperHome, no login is stored.
        device(app);
        // A visitor with no login at all, as back from a pushed designer profile brings one here.
        View feed = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get().findViewById(R.id.rl_feed_group);
        assertEquals(View.VISIBLE, feed.getVisibility());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_emailId)).setText("layla@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("layla123");
        // The test then waits until the login's answer has stored app_data.
        login.findViewById(R.id.txt_login).performClick();
        waitFor(() -> AppPreferences.getInstance(app).getString("app_data") != null);

        SelectCategoryActivity home = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        waitFor(() -> AppPreferences.getInstance(app).getString("is_ad_enable") != null);
        // After the designer login the home shows the back arrow and hides the feed group, and a
        // tap on back finishes the home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_Back).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_feed_group).getVisibility());
        home.findViewById(R.id.iv_Back).performClick();
        assertEquals(true, home.isFinishing());
    }
}
