/*
 * Covers the settings screen: the sale and chat switches, logout for designers and shoppers, where
 * each row leads and what those pages show, and the shopper tutorial in the language picked on
 * first start. The helper opened taps a view and names the activity it started. The helper page
 * downloads whatever a web view last loaded. Each test stores a login before building
 * SettingsActivity, because the screen reads the login during setup.
 */
package com.garvirio.ui.activity;

import static com.garvirio.ui.activity.StartTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.fragments.LanguageSelectDialog;
import com.garvirio.util2.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Settings, the tutorial with its language choice, and the text and web pages. */
public class SettingsTest extends AppTestCase {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls each
     * report the activity started by their own tap.
     */
    private static String opened(Activity from, int tap) {
        from.findViewById(tap).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fetches the body of the last loaded URL through java.net.URL, so the assertion checks the
     * page content and not just its address.
     */
    private static String page(Activity activity, int webView) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void saleAndChatSwitchesReachServerAndStay() throws Exception {
        StartTest.storeNewDesigner(app, "zaid@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch sale = settings.findViewById(R.id.swSale), chat = settings.findViewById(R.id.swChat);
        // A newly registered designer starts with sale off and chat on.
        assertFalse(sale.isChecked());
        assertTrue(chat.isChecked());
        sale.performClick();
        // The preference changes some time after the tap, so the test polls it instead of trusting
        // the switch state.
        waitFor(() -> AppPreferences.getInstance(app).getBoolean("isSale"));
        chat.performClick();
        // getBooleanOr with default true treats a never-written key as chat on, matching the
        // initial switch state.
        waitFor(() -> !AppPreferences.getInstance(app).getBooleanOr("isChat", true));
        String served = post("designer_login", "user_email=zaid@example.com&user_password=secret12").getJSONObject("userinfo").toString();
        // The server returns both modes as strings "1" and "0", so the test matches the serialized
        // JSON text. The message argument prints the whole payload if the match fails.
        assertTrue(served, served.contains("\"sale_mode\":\"1\"") && served.contains("\"chat_mode\":\"0\""));

        // A fresh activity shows the switches are restored from stored state and not just left set
        // on the old views.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) settings.findViewById(R.id.swSale)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.swChat)).isChecked());
        assertTrue(AppUtils.loadObject(app, DesignerLoginModel.class, "app_data").saleMode);
    }

    @Test
    public void logoutClearsLoginAndOpensRoleChoice() throws Exception {
        StartTest.storeNewDesigner(app, "fahad@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.txt_Logout).performClick();
        // The next screen starts after logout completes, not during the click, so the test polls
        // for it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(UserSelectionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppUtils.loadObject(app, DesignerLoginModel.class, "app_data"));

        // A shopper login is kept in preferences, apart from the designer object, together with
        // the is_browser_login flag.
        AppPreferences.getInstance(app).saveBrowserLogin("{\"browser_id\":\"501\",\"profile_name\":\"Noura\"}", "noura123");
        AppPreferences.getInstance(app).setBoolean("is_browser_login", true);
        Activity shopperSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Shoppers have no edit-profile card.
        assertEquals(View.GONE, shopperSettings.findViewById(R.id.cv_edit_profile).getVisibility());
        shopperSettings.findViewById(R.id.txt_Logout).performClick();
        waitFor(() -> shadowOf(shopperSettings).peekNextStartedActivity() != null);
        // Shopper logout clears both the saved login and the flag.
        assertNull(AppPreferences.getInstance(app).getBrowserLogin());
        assertFalse(AppPreferences.getInstance(app).getBoolean("is_browser_login"));
    }

    @Test
    public void settingsOpenPagesThatShowTheirTextOrPage() throws Exception {
        StartTest.storeNewDesigner(app, "huda@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(SubscriptionActivity.class.getName(), opened(settings, R.id.txt_MemberShip));
        assertEquals(ChangePasswordActivity.class.getName(), opened(settings, R.id.txt_ChangePwd));
        settings.findViewById(R.id.tvHowItWorks).performClick();
        // How-it-works is started for a result, so it appears in getNextStartedActivityForResult;
        // its intent carries isDesigner true.
        Intent tutorial = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(tutorial.getBooleanExtra("isDesigner", false));
        settings.findViewById(R.id.txt_rate_us).performClick();
        // Rate us starts an intent whose data string is the app's store page, compared exactly.
        assertEquals("https://play.google.com/store/apps/details?id=com.garvirio&hl=en", shadowOf(settings).getNextStartedActivity().getDataString());

        assertEquals(AboutUsActivity.class.getName(), opened(settings, R.id.txt_AboutUs));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.txt_about_us)).getText().toString().startsWith("Garvirio brings designers and shoppers together"));
        assertEquals(TermsOfUseActivity.class.getName(), opened(settings, R.id.txt_TermsOfUse));
        // Terms and privacy load into a web view; page downloads the loaded address so the HTML
        // itself can be checked.
        assertTrue(page(Robolectric.buildActivity(TermsOfUseActivity.class).setup().get(), R.id.webview).contains("<h2>Terms of Use</h2>"));
        assertEquals(PrivacyPolicyActivity.class.getName(), opened(settings, R.id.txt_PrivacyPolicy));
        assertTrue(page(Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get(), R.id.webview).contains("Privacy"));

        // WebViewActivity.createIntent takes a bundle with "url" and "name".
        Bundle link = new Bundle();
        link.putString("url", "layla.example.com");
        link.putString("name", "Layla Haddad");
        Activity web = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(app, link)).setup().get();
        assertEquals("http://layla.example.com", shadowOf((WebView) web.findViewById(R.id.web_visit)).getLastLoadedUrl());
        assertEquals("Layla Haddad", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void tutorialInChosenLanguageIsShownOnce() {
        // A stored shopper login without the isBrowserTutorial flag makes the home screen show the
        // language dialog.
        AppPreferences.getInstance(app).saveBrowserLogin("{\"browser_id\":\"501\",\"profile_name\":\"Noura\"}", "noura123");
        Activity home = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        Dialog language = null;
        // Several dialogs can be showing, and the loop keeps the last LanguageSelectDialog among
        // them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof LanguageSelectDialog) language = dialog;
        language.findViewById(R.id.tvArabic).performClick();
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // The first tutorial page and the next button show the Arabic strings, so the language
        // choice reached the tutorial's resources.
        assertTrue(((TextView) pager.getChildAt(0)).getText().toString().startsWith("اختر فئة"));
        TextView next = tutorial.findViewById(R.id.txt_next);
        assertEquals("التالي", next.getText().toString());
        // Three taps from page 0 reach page 3, the last of four, where the button shows its
        // finishing label.
        for (int page = 1; page < 4; page++) next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("تم", next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(AppPreferences.getInstance(app).getBoolean("isBrowserTutorial"));

        // reset clears the list of shown dialogs, so the second home screen is judged on its own
        // dialogs.
        ShadowDialog.reset();
        Robolectric.buildActivity(SelectCategoryActivity.class).setup();
        // Now that isBrowserTutorial is set, the language dialog does not appear on a later start.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof LanguageSelectDialog);
    }
}
