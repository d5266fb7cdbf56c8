/*
 * Drives the account screens. Designer registration leads to profile creation with a role,
 * category, country and a photo from the library or the camera. Shopper registration lands on the
 * category home and registers the device. Forgot and change password use the password the server
 * mails. After each flow, a direct login through post shows what the server stored. The shared
 * helper tapOk presses the latest dialog's positive button and runs the main looper, and
 * fillProfile needs the profile's lists loaded before it selects anything.
 */
package com.garvirio.ui.activity;

import static com.garvirio.ui.activity.StartTest.alertText;
import static com.garvirio.ui.activity.StartTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.server.StubServer;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Designer and shopper sign-up, forgot and change password. */
public class AccountTest extends AppTestCase {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tapOk() {
        // button1 is the dialog's positive button; idling the looper runs whatever its click
        // posted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the new designer's profile and picks a photo from the library, as a user does. */
    private static void fillProfile(Activity profile) throws Exception {
        // The role spinner holds more than one entry only after the server's lists load, and
        // selecting before that would pick nothing.
        waitFor(() -> ((Spinner) profile.findViewById(R.id.spin_role)).getCount() > 1);
        type(profile, R.id.edit_ProfileName, "Dana Rami");
        ((Spinner) profile.findViewById(R.id.spin_role)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.spin_category)).setSelection(1);
        // The country is typed in lower case, yet the server stores it as Kuwait, as the login
        // check at the end shows.
        type(profile, R.id.autoText_country, "kuwait");
        type(profile, R.id.edit_City, "Kuwait City");
        // Picks a photo from the library first; the camera path later replaces it.
        StartTest.pickPhoto(profile, R.id.iv_ProfilePic);
    }

    @Test
    public void designerSignsUpWithProfileAndPhoto() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_sign_up).performClick();
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(registration, R.id.edit_Email, "dana@example.com");
        type(registration, R.id.edit_password, "dana1234");
        type(registration, R.id.edit_Confirm_Password, "dana1234");
        // Creating the account shows a dialog, and pressing OK on it starts the profile screen.
        registration.findViewById(R.id.img_create).performClick();
        tapOk();
        Activity profile = Robolectric.buildActivity(CreateProfileActivity.class, shadowOf(registration).getNextStartedActivity()).setup().get();
        // The title marks a new account, not an edit of an existing profile.
        assertEquals(profile.getString(R.string.new_account_small), ((TextView) profile.findViewById(R.id.tvTitle)).getText().toString());
        fillProfile(profile);
        // Without external storage, the camera writes its photo to the file that the profile reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, tapping the photo and then the first chooser item starts
        // the camera for a result with an EXTRA_OUTPUT URI.
        profile.findViewById(R.id.iv_ProfilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // (The camera's stream stays open: closing one fails under Robolectric on this JDK.)
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png",
                app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The 40 by 30 pixel PNG reached the file at ImagePicker.imagePath, so the output URI
        // points at that file.
        assertTrue(new File(ImagePicker.imagePath).length() > 0);
        // RESULT_OK comes with no data, so the screen must read the photo from the file rather
        // than from the intent.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        profile.findViewById(R.id.img_create).performClick();
        assertEquals("Your account has been created. Please log in.", alertText());
        tapOk();
        // OK on the success alert finishes the profile screen.
        assertTrue(profile.isFinishing());

        // Logging in as the new designer shows what the server saved: country, category, role and
        // an uploaded photo path.
        String user = post("designer_login", "user_email=dana@example.com&user_password=dana1234").getJSONObject("userinfo").toString();
        assertTrue(user, user.contains("\"user_country_name\":\"Kuwait\"") && user.contains("\"user_category_name\":\"Clothing\"")
                && user.contains("\"user_role\":\"Stylist\"") && user.contains("uploads"));
    }

    @Test
    public void designerSignUpRefusesMismatchAndTakenEmail() throws Exception {
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.edit_Email, "layla@example.com");
        type(registration, R.id.edit_password, "layla123");
        type(registration, R.id.edit_Confirm_Password, "layla124");
        registration.findViewById(R.id.img_create).performClick();
        // A confirmation that differs from the password stops sign-up with a toast before any
        // request.
        assertEquals(registration.getString(R.string.password_donot_match), ShadowToast.getTextOfLatestToast());

        type(registration, R.id.edit_Confirm_Password, "layla123");
        registration.findViewById(R.id.img_create).performClick();
        tapOk();
        Activity profile = Robolectric.buildActivity(CreateProfileActivity.class, shadowOf(registration).getNextStartedActivity()).setup().get();
        fillProfile(profile);
        profile.findViewById(R.id.img_create).performClick();
        // The email is already taken, so the server refuses it only at the final step, after the
        // whole profile has been filled.
        assertEquals("This email is already registered", alertText());
    }

    @Test
    public void signUpFormStaysUsableWhenItsListsFail() {
        String base = WebserviceManager.BASE_URL;
        // The server knows no such request and answers 404 to the lists' request.
        WebserviceManager.BASE_URL = base + "missing_";
        // editMode is a static shared between tests, and it is set to false so this screen starts
        // as a new profile rather than an edit.
        CreateProfileActivity.editMode = false;
        Activity profile;
        // The finally block restores the base URL even if setup throws, so later tests reach the
        // real server paths.
        try {
            profile = Robolectric.buildActivity(CreateProfileActivity.class,
                    new Intent().putExtra("designerModelClass", new DesignerLoginModel())).setup().get();
        } finally {
            WebserviceManager.BASE_URL = base;
        }
        // The progress dialog closes even though the lists failed to load.
        waitFor(() -> !AppUtils.progressDialog.isShowing());
        type(profile, R.id.edit_ProfileName, "Dana Rami");
        profile.findViewById(R.id.img_create).performClick();
        // With empty lists no role can be chosen, so submitting stops at the role warning.
        assertEquals(profile.getString(R.string.select_role_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopperSignsUpAndLandsOnCategories() throws Exception {
        // The isBrowser extra makes this the shopper's login screen rather than the designer's.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isBrowser", true)).setup().get();
        login.findViewById(R.id.txt_sign_up).performClick();
        Activity signUp = Robolectric.buildActivity(BrowserRegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(signUp, R.id.edit_emailId, "rami@example.com");
        type(signUp, R.id.edit_user_name, "Rami");
        type(signUp, R.id.edit_password, "rami1234");
        type(signUp, R.id.edit_confirm_password, "rami1234");
        signUp.findViewById(R.id.txt_sign_up_button).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(SelectCategoryActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        String id = AppPreferences.getInstance(app).getBrowserLogin().browserId;
        // Device registration runs in the background after sign-up, so the test waits until the
        // device record under DEVICE_ID carries the new shopper id.
        waitFor(() -> StubServer.device(DEVICE_ID) != null && id.equals(StubServer.device(DEVICE_ID).get("user_id").getAsString()));
        assertEquals("registered_browser", StubServer.device(DEVICE_ID).get("userType").getAsString());
        assertTrue(StubServer.device(DEVICE_ID).get("https").getAsBoolean());
        // The new credentials log in on the server.
        assertEquals("Success", post("browser_login", "browser_email=rami@example.com&browser_password=rami1234").getString("status"));

        // Submitting the same form again hits the now-taken email.
        signUp.findViewById(R.id.txt_sign_up_button).performClick();
        assertEquals("This email is already registered", alertText());
    }

    @Test
    public void forgottenPasswordIsMailedAndChanged() throws Exception {
        // Stores a designer with this email, so the second request finds an account.
        StartTest.storeNewDesigner(app, "salma@example.com");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Activity forgot = Robolectric.buildActivity(ForgotPassswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.edit_emailId, "nobody@example.com");
        forgot.findViewById(R.id.txt_submit).performClick();
        // One second of looper time lets the request's answer and its alert arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No account uses this email", alertText());
        tapOk();
        // OK on the not-found alert closes the screen, so a new screen is built for the next try.
        assertTrue(forgot.isFinishing());
        forgot = Robolectric.buildActivity(ForgotPassswordActivity.class).setup().get();
        type(forgot, R.id.edit_emailId, "salma@example.com");
        forgot.findViewById(R.id.txt_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("A new password has been sent to your email", alertText());
        // The mailed text holds the new password after a fixed prefix, and removing the prefix
        // leaves only the password.
        String mailed = StubServer.sentMail("salma@example.com").replace("Your new password is ", "");

        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.edit_old_password, "wrong123");
        type(change, R.id.edit_new_password, "salma456");
        type(change, R.id.edit_Confirm_Password, "salma456");
        change.findViewById(R.id.tv_change_password).performClick();
        // The server refuses a wrong old password, and the alert says so.
        assertEquals("The old password is not correct", alertText());
        tapOk();
        type(change, R.id.edit_old_password, mailed);
        change.findViewById(R.id.tv_change_password).performClick();
        assertEquals("Your password has been changed", alertText());
        // The new password now logs in, so the change reached the server.
        assertEquals("Success", post("designer_login", "user_email=salma@example.com&user_password=salma456").getString("status"));
    }
}
