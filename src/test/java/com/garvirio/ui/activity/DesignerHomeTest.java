/*
 * Drives the designer's own home screen under Robolectric against the live web service. Static
 * helpers post form bodies straight to the server, sign up or log in designers, store the login
 * under "app_data" where the screens read it back, and open the home screen with that login in its
 * intent. The tests check what the screen shows, how it pages the portfolio, how it reacts when
 * the server refuses a designer or reports an expired membership, and how the analytics screen
 * counts visitor clicks. The other test classes in this package import these helpers, so any
 * change to them affects those tests too.
 */
package com.garvirio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.CategoryTest;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DesignerHomeTest extends AppTestCase {

    /** Logs a designer in at the server and stores the login as LoginActivity does. */
    static DesignerLoginModel login(String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject answer = new JSONObject(post("designer_login", "user_email=" + email + "&user_password=" + password));
        DesignerLoginModel designer = new DesignerLoginModel();
        // Only the reply's "userinfo" object becomes the model; a reply without it throws
        // JSONException, which fails the calling test.
        designer.setJson(answer.getJSONObject("userinfo"));
        // The "app_data" key is the one the tests load back later to check subscription status and
        // logout.
        AppUtils.saveObject(app, designer, DesignerLoginModel.class, "app_data");
        // Set on every login, so each home screen opened afterwards starts with this flag already
        // true.
        AppPreferences.getInstance(app).setBoolean("isDesignerTutorial", true);
        return designer;
    }

    /** A new designer of its own, signed up at the server and logged in. */
    static DesignerLoginModel newDesigner() throws Exception {
        // System.nanoTime gives each call a distinct address within a run, so repeated signups
        // never reuse an existing account.
        String email = "d" + System.nanoTime() + "@example.com";
        // The registration reply is ignored; a failed signup shows up only when the following
        // login finds no "userinfo".
        post("user_registration", "user_email=" + email + "&user_password=pass1234&user_name=Test+Designer"
                + "&user_role=Fashion+Designer&user_category_id=1&user_country_id=1&web_link_visibility=1&web_link=x.example");
        return login(email, "pass1234");
    }

    /**
     * setDoOutput(true) turns the HttpURLConnection request into a POST to BASE_URL + request +
     * ".php". The whole reply comes back as UTF-8 text. An HTTP error status makes getInputStream
     * throw IOException, so the test fails instead of parsing an error page.
     */
    public static String post(String request, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebserviceManager.BASE_URL + request + ".php").openConnection();
        c.setDoOutput(true);
        // The body stream is closed before the reply is read, so the full form has been sent by
        // then.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens the home screen as SplashActivity does for a stored designer login. */
    static DesignerOwnProfileActivity home(DesignerLoginModel designer) {
        Intent intent = new Intent().putExtra("designerowndata", designer);
        // setup() runs the screen through create, start and resume, so its views exist before the
        // tests look them up.
        return Robolectric.buildActivity(DesignerOwnProfileActivity.class, intent).setup().get();
    }

    /** The last alert, waited for until it shows; a progress dialog shown after it does not hide it. */
    static AlertDialog dialog() {
        // The one-element array lets the lambda store its result, because captured locals must be
        // effectively final.
        AlertDialog[] alert = new AlertDialog[1];
        waitFor(() -> {
            // Every shown dialog is scanned and the last AlertDialog is kept, so a later non-alert
            // dialog never replaces it; the condition holds only while that alert is still
            // showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) alert[0] = (AlertDialog) d;
            return alert[0] != null && alert[0].isShowing();
        });
        return alert[0];
    }

    /**
     * Reads the framework's android.R.id.message view; a dialog without that view makes this throw
     * NullPointerException.
     */
    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Uses an existing designer whose portfolio already exists on the server. The grid items and
     * the sale image both arrive asynchronously, so the test waits for both before asserting
     * anything.
     */
    @Test
    public void homeShowsStatusPortfolioAndBadges() throws Exception {
        DesignerOwnProfileActivity home = home(login("layla@example.com", "layla123"));
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && home.findViewById(R.id.img_sale).getVisibility() == View.VISIBLE);
        assertEquals("Layla Haddad", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tv_viewers)).getText().toString().endsWith("profile views"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_feed_counter).getVisibility());
        // The add-picture area stays gone while the portfolio has items; viewEditAndDeleteItems
        // waits for it to show once the last item is deleted.
        assertEquals(View.GONE, home.findViewById(R.id.ll_image_add).getVisibility());
        // The status is read from the stored login, which the screen has rewritten from the
        // server's answer.
        assertEquals("Paid", AppUtils.loadObject(home, DesignerLoginModel.class, "app_data").getSubsription_status());

        // The notices' badge keeps their count when a shopper's chat adds to it.
        ChatService chat = Robolectric.buildService(ChatService.class).create().get();
        // Binding to ChatService returns this in-process service's binder, so the screen's
        // bindService call connects here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), chat.onBind(null));
        // A second home screen is opened from the stored login so that it binds the service
        // registered above. Its badge first settles at the notices' count of 2.
        TextView badge = home(AppUtils.loadObject(app, DesignerLoginModel.class, "app_data")).findViewById(R.id.txt_notification_counter);
        CategoryTest.settle(() -> badge.getText().toString().equals("2"));
        // The record carries "unreadCount" 1, so the badge must reach 2 + 1 = 3.
        FirebaseDatabase.getInstance().getReference("RECENTCHAT/101/103").setValue(Map.of("messageId", "c101", "senderId", "103",
                "receiverId", "101", "otherUserId", "103", "message", "Hello", "name", "Sara", "isdeleted", "0", "unreadCount", 1));
        CategoryTest.settle(() -> badge.getText().toString().equals("3"));
    }

    /**
     * Eleven uploads give one more item than a first page holds; served in PortfolioTest asks for
     * 10 per page.
     */
    @Test
    public void ownPortfolioLoadsItsNextPageOnScroll() throws Exception {
        DesignerLoginModel designer = newDesigner();
        for (int i = 0; i < 11; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(WebserviceManager.BASE_URL + "upload_portfolio.php").openConnection();
            c.setDoOutput(true);
            // The multipart body uses boundary "b" and holds two parts: a designer_id field and a
            // file part whose content is the loop index, so each file differs.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"designer_id\"\r\n\r\n" + designer.getId() + "\r\n--b\r\n"
                    + "Content-Disposition: form-data; name=\"portfolio\"; filename=\"p.jpg\"\r\n\r\n" + i + "\r\n--b--\r\n").getBytes());
            // Reading the reply makes each upload finish before the next one starts; an error
            // status throws here.
            c.getInputStream().readAllBytes();
        }
        RecyclerView grid = home(designer).findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() >= 10);
        // Scrolling to position 9, the last row of the first page, must fetch the next page;
        // exactly 11 items means the page was added once.
        grid.scrollToPosition(9);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
    }

    /**
     * Setting id 999999 on a fresh login gives an id the server refuses. Confirming the refusal
     * must finish the screen, start UserSelectionActivity and remove the stored login.
     */
    @Test
    public void refusedDesignerIsLoggedOutAndExpiredMembershipOffersPurchase() throws Exception {
        DesignerLoginModel unknown = newDesigner();
        unknown.setId(999999);
        DesignerOwnProfileActivity home = home(unknown);
        AlertDialog refused = dialog();
        assertEquals("This designer was not found", text(refused));
        refused.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals(UserSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppUtils.loadObject(app, DesignerLoginModel.class, "app_data"));

        // The second half uses a designer whose membership has expired. The negative button only
        // closes the screen.
        DesignerLoginModel hana = login("hana@example.com", "hana1234");
        DesignerOwnProfileActivity closed = home(hana);
        assertTrue(text(dialog()).contains("expired"));
        dialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(closed::isFinishing);
        // A fresh screen is needed because the previous one has finished. Its positive button must
        // lead to SubscriptionActivity.
        DesignerOwnProfileActivity expired = home(hana);
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

        // Without a designer the screen closes in onCreate, which a device follows with onDestroy alone.
        assertTrue(Robolectric.buildActivity(DesignerOwnProfileActivity.class).create().get().isFinishing());
    }

    /**
     * Posts two website clicks, one email click and one phone click for a new designer. It then
     * opens the analytics screen through the settings row, replaying the started intent into a
     * real activity.
     */
    @Test
    public void analyticsCountVisitorClicks() throws Exception {
        DesignerLoginModel designer = newDesigner();
        for (String type : new String[]{"www_click", "www_click", "email_click", "phone_click"}) {
            post("set_track_performance_anlaytics", "designer_id=" + designer.getId() + "&type=" + type);
        }
        // SettingsActivity is built without an intent; it finds the designer through the stored
        // login.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_performance_analytics).performClick();
        PerformanceAnalyticsActivity screen = Robolectric.buildActivity(PerformanceAnalyticsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ll_container);
        // The rows are filled once the server answers, so the test waits until the third row is
        // visible.
        waitFor(() -> rows.getChildAt(2).getVisibility() == View.VISIBLE);
        // The two www_click posts give the first row its 2, and the single email_click gives the
        // second row its 1.
        String[] counts = {"2", "1", "0"};
        for (int i = 0; i < 3; i++) {
            assertEquals(counts[i], ((TextView) rows.getChildAt(i).findViewById(R.id.txt_count)).getText().toString());
        }
        assertEquals(screen.getString(R.string.website_tapped), ((TextView) rows.getChildAt(0).findViewById(R.id.txt_tapped_name)).getText());
        assertEquals(View.GONE, rows.getChildAt(3).getVisibility());
    }
}
