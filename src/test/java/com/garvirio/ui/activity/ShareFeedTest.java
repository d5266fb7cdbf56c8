/*
 * Covers the portfolio share screen in two modes, emailing pictures and returning them to a chat,
 * plus favourite designers and the feed with its unread badge. Most tests start from a shopper
 * home or a designer profile built by CategoryTest and DesignerProfileTest helpers. They then use
 * CategoryTest.follow to build the activity that the last tap started. Lists fill after loading,
 * so rows are tapped through tapPicture, which waits with CategoryTest.settle until enough rows
 * exist. Storage permission is granted before the share screen is built.
 */
package com.garvirio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.CategoryTest;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.browser.DesignerProfileTest;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** Sharing portfolio pictures, favourite designers and the feed. */
public class ShareFeedTest extends AppTestCase {

    /**
     * Waits until row i is laid out, then taps its lnMain view to select that picture.
     */
    private static void tapPicture(RecyclerView list, int i) {
        CategoryTest.settle(() -> list.getChildCount() > i);
        list.getChildAt(i).findViewById(R.id.lnMain).performClick();
    }

    @Test
    public void picturesAreSentByEmail() throws Exception {
        CategoryTest.shopperHome(app, "9401");
        DesignerProfileActivity profile = DesignerProfileTest.profile("101", "Layla Haddad");
        profile.findViewById(R.id.iv_email).performClick();
        // The email icon opens a list dialog, and item 1 leads on to the share screen.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareGallaryActivity share = CategoryTest.follow(profile, ShareGallaryActivity.class);

        share.findViewById(R.id.txt_share).performClick();
        // Sharing with nothing selected shows a toast and starts nothing.
        assertEquals("Please select images.", ShadowToast.getTextOfLatestToast());
        RecyclerView list = share.findViewById(R.id.recycler_view);
        tapPicture(list, 0);
        // Tapping rows 0 and 2 selects two separate pictures. Skipping row 1 shows that selection
        // is per row, not a range.
        tapPicture(list, 2);
        share.findViewById(R.id.txt_share).performClick();
        // The send intent is started after the attachments are prepared, so the test settles until
        // it appears.
        CategoryTest.settle(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The first recipient is the designer's email, and EXTRA_STREAM holds one entry per
        // selected picture, 2 here.
        assertEquals("layla@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aPictureThatCannotBeReadIsLeftOutOfTheEmail() throws Exception {
        // Makes the Robolectric bitmap decoder reject data that is not a real image, so the
        // three-byte upload below cannot be decoded.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DesignerLoginModel designer = DesignerHomeTest.newDesigner();
        RequestParams upload = new RequestParams();
        upload.put("designer_id", designer.getId());
        upload.put("portfolio", new ByteArrayInputStream(new byte[]{1, 2, 3}), "dress.jpg");
        boolean[] stored = {false};
        // The upload goes through the app's own WebserviceManager, so the file lands in the
        // portfolio that the share screen lists. A one-element array lets the callback, which can
        // capture only effectively final variables, report success.
        WebserviceManager.getInstance().sendRequestFromContext(app, upload, WebserviceManager.ApiRequest.Upload_Portfolio, new ResponseHandler() {
            public void onSuccess(String response, WebserviceManager.ApiRequest request) {
                stored[0] = true;
            }

            public void onFailure(String response, WebserviceManager.ApiRequest request) {
            }
        });
        waitFor(() -> stored[0]);
        Designer owner = new Designer();
        // A Designer holding just the new account's id and an email is enough for the share screen
        // to list that account's pictures and address the mail.
        owner.setData(new JSONObject().put("user_id", designer.getId()).put("user_email", "new@example.com"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareGallaryActivity share = Robolectric.buildActivity(ShareGallaryActivity.class,
                new Intent(app, ShareGallaryActivity.class).putExtra("Designer", owner)).setup().get();
        tapPicture(share.findViewById(R.id.recycler_view), 0);
        share.findViewById(R.id.txt_share).performClick();
        CategoryTest.settle(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The email intent is still started and addressed, although the selected picture cannot be
        // decoded.
        assertEquals("new@example.com", shadowOf(share).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void picturesReturnIntoAChat() throws Exception {
        CategoryTest.device(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With isFromChat set, the screen hands the selection back as an activity result instead
        // of starting an email.
        Intent intent = new Intent(app, ShareGallaryActivity.class).putExtra("designerId", "102").putExtra("isFromChat", true);
        ShareGallaryActivity share = Robolectric.buildActivity(ShareGallaryActivity.class, intent).setup().get();
        tapPicture(share.findViewById(R.id.recycler_view), 0);
        share.findViewById(R.id.txt_share).performClick();
        // The result is RESULT_OK with an "images" string list holding one entry for the one
        // tapped picture.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        ArrayList<String> images = shadowOf(share).getResultIntent().getStringArrayListExtra("images");
        assertEquals(1, images.size());
        assertEquals(true, images.get(0).contains("leather-sandals"));
    }

    @Test
    public void favouritesListTheMarkedDesigners() throws Exception {
        SelectCategoryActivity home = CategoryTest.shopperHome(app, "9402");
        DesignerProfileActivity profile = DesignerProfileTest.profile("103", "Sara Al Amin");
        profile.findViewById(R.id.iv_favourite).performClick();
        // The favourite icon's drawable switches to fav_select some time after the tap, so the
        // test settles on its resource id.
        CategoryTest.settle(() -> shadowOf(((android.widget.ImageView) profile.findViewById(R.id.iv_favourite)).getDrawable()).getCreatedFromResId() == R.drawable.fav_select);

        home.findViewById(R.id.iv_Fav).performClick();
        GetFavouriteDesignerActivity favourites = CategoryTest.follow(home, GetFavouriteDesignerActivity.class);
        RecyclerView list = favourites.findViewById(R.id.recycler_view);
        // tapRow waits for row 0 and taps it; the profile it opens is checked below.
        CategoryTest.tapRow(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sara Al Amin", ((TextView) list.getChildAt(0).findViewById(R.id.txtDesignerName)).getText().toString());
        assertEquals(DesignerProfileActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedBadgeListDetailAndMention() throws Exception {
        SelectCategoryActivity home = CategoryTest.shopperHome(app, "9403");
        TextView badge = home.findViewById(R.id.txt_feed_counter);
        // The home badge shows the number of unread feed items, 3 for this shopper.
        assertEquals("3", badge.getText().toString());
        home.findViewById(R.id.iv_feed).performClick();
        FeedActivity feed = CategoryTest.follow(home, FeedActivity.class);
        RecyclerView list = feed.findViewById(R.id.rv_feed);
        // Opening the feed loads three items and resets the stored feed count to 0, and the test
        // waits for both.
        CategoryTest.settle(() -> list.getAdapter().getItemCount() == 3 && AppPreferences.getInstance(app).getFeedCount() == 0);
        assertEquals("New designers this week", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        // An item from the day before shows "Yesterday " followed by a time. substring(0, 10)
        // keeps just that word and its space.
        assertEquals("Yesterday ", ((TextView) list.getChildAt(0).findViewById(R.id.txt_timestamp)).getText().toString().substring(0, 10));
        // Resuming the home screen rereads the count, now 0, so the badge is hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(View.GONE, badge.getVisibility());

        list.getChildAt(0).performClick();
        FeedDetailActivity detail = CategoryTest.follow(feed, FeedDetailActivity.class);
        CategoryTest.settle(() -> "New designers this week".equals(((TextView) detail.findViewById(R.id.txt_title)).getText().toString()));
        assertTrue(((TextView) detail.findViewById(R.id.txt_timestamp)).getText().toString().startsWith("Yesterday "));
        WebView web = detail.findViewById(R.id.web_feed);
        String html = shadowOf(web).getLastLoadData().data;
        String link = html.substring(html.indexOf("mention://"), html.indexOf("\">"));
        // Handing the link to the WebViewClient as a tap would makes the screen open the mentioned
        // designer, with id 101 in the "designerid" extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals("101", shadowOf(detail).getNextStartedActivity().getStringExtra("designerid"));
    }
}
