/*
 * Tests the start path: the splash screen routing by the stored login, choosing a role, and
 * logging in as a designer or a shopper. It also provides helpers that other tests import
 * statically: alertText, pickPhoto, storeNewDesigner and post. post talks to the server over HTTP
 * directly, so checks read what the server stored rather than what the app cached. routeFromSplash
 * keeps the splash activity in a field so that a test can then inspect the services it started.
 */
package com.garvirio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.gcm.RegistrationIntentService;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** The splash screen routes by the stored login; choosing a role and logging in. */
public class StartTest extends AppTestCase {

    /**
     * Holds the last splash built by routeFromSplash, read afterwards to list the services it
     * started.
     */
    private Activity splash;

    /** Starts the splash screen as the launcher does and returns the screen that it opens after its delay. */
    protected Intent routeFromSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash routes after a timed delay. Idling the main looper for two seconds runs that
        // delayed step, so the next intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Waits for a shown alert with a message and returns its text. */
    static String alertText() {
        // Polls until the latest dialog is showing, has a message view and is not a
        // ProgressDialog. A progress dialog shown during a request can also carry the message id,
        // so it is excluded to avoid returning its text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the photo and picks a picture from the library, as a user does. */
    static void pickPhoto(Activity activity, int photoView) throws Exception {
        // Granting camera and storage permissions first lets the click go straight to the picker
        // with no permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(photoView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = File.createTempFile("photo", ".png");
        // A real 40 by 30 PNG is written so that the app can decode the picked file as an image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Feeds the temporary file's URI back as the result of the picker request the app started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Runs queued main-thread work so the picked image is applied before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new designer account on the server (password "secret12"), logged in and stored as LoginActivity stores it. */
    static DesignerLoginModel storeNewDesigner(Application app, String email) throws Exception {
        // Registers with fixed values: role Tailor, city Riyadh and country Saudi Arabia. Other
        // tests assert these values. The login that follows returns the userinfo with the id the
        // server assigned.
        post("user_registration", "user_email=" + email + "&user_password=secret12&user_name=Mona&user_role=Tailor"
                + "&user_category_id=1&user_category_name=Clothing&user_country_id=1&user_country_name=Saudi Arabia&user_city=Riyadh");
        DesignerLoginModel designer = new DesignerLoginModel();
        designer.setJson(post("designer_login", "user_email=" + email + "&user_password=secret12").getJSONObject("userinfo"));
        // "app_data" is the key under which the app's designer login is read back by
        // AppUtils.loadObject.
        AppUtils.saveObject(app, designer, DesignerLoginModel.class, "app_data");
        return designer;
    }

    /** Sends a request straight to the server, as a check of what it stored. */
    public static JSONObject post(String request, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebserviceManager.BASE_URL + request + ".php").openConnection();
        // setDoOutput makes the connection send the form string as the request body, written
        // exactly as given.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The reply is parsed as one JSON object, and a reply that is not JSON throws.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void splashRoutesByStoredLogin() {
        // With no stored login, the splash opens the role choice.
        assertEquals(UserSelectionActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        // With a stored shopper login, the splash opens the shopper home and starts ChatService,
        // then RegistrationIntentService. The queue is read in start order.
        AppPreferences.getInstance(app).saveBrowserLogin("{\"browser_id\":\"501\",\"profile_name\":\"Noura\"}", "noura123");
        Intent next = routeFromSplash();
        assertEquals(SelectCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ChatService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        Object[] user = new Object[1];
        // The splash also writes the shopper under USERS/<browser_id> in Firebase, and a
        // single-value listener reads that record back.
        FirebaseDatabase.getInstance().getReference().child("USERS").child("501").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The Firebase read completes asynchronously, so the test polls until the record arrives.
        waitFor(() -> user[0] != null);
        assertEquals("Noura", ((Map<?, ?>) user[0]).get("name"));
        assertEquals("browser", ((Map<?, ?>) user[0]).get("Type"));
        // The routed intent must also start the home screen without error.
        Robolectric.buildActivity(SelectCategoryActivity.class, next).setup();
    }

    @Test
    public void designerLogsInAndReachesOwnProfile() {
        Activity selection = Robolectric.buildActivity(UserSelectionActivity.class).setup().get();
        selection.findViewById(R.id.txt_designer).performClick();
        Intent toLogin = shadowOf(selection).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.edit_emailId)).setText("layla@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("layla123");
        login.findViewById(R.id.txt_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // After a successful login, LoginActivity restarts the splash, which then routes by the
        // newly stored login.
        assertEquals(SplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored designer login carries the server's id, 101.
        assertEquals(101, AppUtils.loadObject(app, DesignerLoginModel.class, "app_data").getId());

        Intent next = routeFromSplash();
        assertEquals(DesignerOwnProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(DesignerOwnProfileActivity.class, next).setup().get();
        waitFor(() -> true);
    }

    @Test
    public void shopperLoginRefusesWrongPasswordWithServerMessage() {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isBrowser", true);
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText email = login.findViewById(R.id.edit_emailId);
        EditText password = login.findViewById(R.id.edit_password);
        login.findViewById(R.id.txt_login).performClick();
        // An empty email sets a field error on the email input.
        assertEquals(login.getString(R.string.enter_emailid), String.valueOf(email.getError()));

        email.setText("noura@example.com");
        password.setText("wrong");
        login.findViewById(R.id.txt_login).performClick();
        // A wrong password shows the server's message in an alert and stores no shopper login.
        assertEquals("Invalid email or password", alertText());
        assertNull(AppPreferences.getInstance(app).getBrowserLogin());

        password.setText("noura123");
        login.findViewById(R.id.txt_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A successful login stores the shopper login with browserId "501" and sets
        // is_browser_login.
        assertEquals("501", AppPreferences.getInstance(app).getBrowserLogin().browserId);
        assertTrue(AppPreferences.getInstance(app).getBoolean("is_browser_login"));
    }
}
