/*
 * Tests DesignerProfileActivity for a shopper and for a visitor with no login. The profile helper
 * opens the screen by designer id and waits until the name and portfolio show. The first test
 * drives the favourite, web, email, call and chat buttons. The second checks that chat sends a
 * visitor to login, and that the profile's message dialog appears on the visit to 103 and on no
 * other visit.
 */
package com.garvirio.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A designer's profile. */
public class DesignerProfileTest extends AppTestCase {

    /** The profile opened by the designer's id, as a feed mention or a push opens it. */
    public static DesignerProfileActivity profile(String id, String name) {
        // The designerid extra is the screen's only input; the name and portfolio come in
        // afterwards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignerProfileActivity.class).putExtra("designerid", id);
        DesignerProfileActivity screen = Robolectric.buildActivity(DesignerProfileActivity.class, intent).setup().get();
        RecyclerView portfolio = screen.findViewById(R.id.recycler_view);
        // Both must hold: the name text equals name, and at least one portfolio row is laid out.
        CategoryTest.settle(() -> name.equals(((TextView) screen.findViewById(R.id.tv_designername)).getText().toString())
                && portfolio.getChildCount() > 0);
        return screen;
    }

    private static int icon(DesignerProfileActivity screen) {
        // getCreatedFromResId gives the resource the icon's drawable was made from, which tells
        // fav_select from fav_deselect.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_favourite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps email, picks the item at index item in the AppCompat list dialog, and returns the
     * intent that the choice started.
     */
    private static Intent chooseEmail(DesignerProfileActivity screen, int item) {
        screen.findViewById(R.id.iv_email).performClick();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(item);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static long messagesShown() {
        // Counts every dialog shown so far in this test that has a txt_content view, the layout of
        // the profile's message.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.txt_content) != null).count();
    }

    @Test
    public void portfolioFavouriteWebEmailCallAndChat() throws Exception {
        CategoryTest.shopperHome(app, "9301");
        // Taps before the profile has arrived do nothing.
        DesignerProfileActivity early = Robolectric.buildActivity(DesignerProfileActivity.class,
                new Intent(app, DesignerProfileActivity.class).putExtra("designerid", "101")).create().get();
        // This screen is only created, never resumed, and no answer has come, so the taps must
        // start nothing.
        early.findViewById(R.id.iv_favourite).performClick();
        early.findViewById(R.id.iv_web).performClick();
        assertEquals(null, shadowOf(early).getNextStartedActivity());
        DesignerProfileActivity screen = profile("101", "Layla Haddad");

        screen.findViewById(R.id.iv_favourite).performClick();
        // Each tap toggles the favourite, and the icon changes once the answer arrives: first to
        // selected, then back to not selected.
        CategoryTest.settle(() -> icon(screen) == R.drawable.fav_select);
        screen.findViewById(R.id.iv_favourite).performClick();
        CategoryTest.settle(() -> icon(screen) == R.drawable.fav_deselect);

        screen.findViewById(R.id.iv_web).performClick();
        // The web tap passes the designer's site inside a bundle under bundle_web.
        assertEquals("http://layla.example.com", shadowOf(screen).getNextStartedActivity().getBundleExtra("bundle_web").getString("url"));

        Intent chooser = chooseEmail(screen, 0);
        // Item 0 gives a chooser whose EXTRA_INTENT is a mailto for the designer's address.
        assertEquals("mailto:layla@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // With CALL_PHONE granted, the call tap dials straight away with ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:501234567", call.getDataString());

        screen.findViewById(R.id.iv_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visitorIsSentToLoginAndMessagesShowOnceAtTheirVisit() throws Exception {
        // The shopper home runs first for its device set-up and server data; the login is then
        // cleared so the profiles are seen by a visitor.
        CategoryTest.shopperHome(app, "9302");
        CategoryTest.settle(() -> AppPreferences.getInstance(app).getString("is_ad_enable") != null);
        AppPreferences.getInstance(app).setBoolean("is_browser_login", false);
        AppPreferences.getInstance(app).saveBrowserLogin("", "");

        DesignerProfileActivity first = profile("101", "Layla Haddad");
        first.findViewById(R.id.iv_chat).performClick();
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login opens on the shopper path, with isBrowser true.
        assertEquals(true, login.getBooleanExtra("isBrowser", false));

        profile("102", "Omar Nasser");
        // Profiles 101 and 102 show no message; 103 shows it once, and visiting 103 and 101 again
        // adds none.
        assertEquals(0, messagesShown());
        profile("103", "Sara Al Amin");
        assertEquals(1, messagesShown());
        assertEquals("Like this designer? Tap the heart to keep them in your favourites.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
        profile("103", "Sara Al Amin");
        profile("101", "Layla Haddad");
        assertEquals(1, messagesShown());
    }
}
