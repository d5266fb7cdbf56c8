/*
 * Checks that a designer can edit the profile from settings, and that the change reaches the
 * stored login, the home screen and the server. The account comes from StartTest.storeNewDesigner,
 * so the editor opens with that registration's role and city. Each tap on create reports one
 * problem at a time: first the link, then the missing photo. The update goes through once both
 * pass.
 */
package com.garvirio.ui.activity;

import static com.garvirio.ui.activity.AccountTest.tapOk;
import static com.garvirio.ui.activity.AccountTest.type;
import static com.garvirio.ui.activity.StartTest.alertText;
import static com.garvirio.ui.activity.StartTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The designer edits the profile from the settings. */
public class ProfileTest extends AppTestCase {

    @Test
    public void designerEditsProfileAndHomeShowsIt() throws Exception {
        // storeNewDesigner registers with role Tailor and city Riyadh, which are the prefilled
        // values asserted below.
        DesignerLoginModel designer = StartTest.storeNewDesigner(app, "mona@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_edit_profile).performClick();
        // The editor is built from the intent that the settings tap started, so it gets the same
        // extras the real navigation passes.
        Activity edit = Robolectric.buildActivity(CreateProfileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The role spinner is set after setup, not at once, so the test polls until its selection
        // leaves position 0 before reading it.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spin_role)).getSelectedItemPosition() > 0);
        assertEquals("Tailor", ((Spinner) edit.findViewById(R.id.spin_role)).getSelectedItem().toString());
        assertEquals("Riyadh", ((EditText) edit.findViewById(R.id.edit_City)).getText().toString());
        assertFalse(edit.findViewById(R.id.edit_Email).isEnabled());

        type(edit, R.id.edit_City, "Jeddah");
        type(edit, R.id.edit_PhoneNumber, "+966 50-123 4567");
        type(edit, R.id.edit_web_link, "instagram.com/mona");
        // A link to instagram.com is refused with the instagram_error toast before any other field
        // is judged.
        edit.findViewById(R.id.img_create).performClick();
        assertEquals(edit.getString(R.string.instagram_error), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_web_link, "mona.example.com");
        edit.findViewById(R.id.img_create).performClick();
        // Once the link is valid, the next refusal is the missing profile picture, which shows the
        // picture is checked after the link.
        assertEquals(edit.getString(R.string.choose_image), ShadowToast.getTextOfLatestToast());
        StartTest.pickPhoto(edit, R.id.iv_ProfilePic);
        edit.findViewById(R.id.img_create).performClick();
        assertEquals("Your profile has been updated", alertText());
        tapOk();

        Intent home = shadowOf(edit).getNextStartedActivity();
        assertEquals(DesignerOwnProfileActivity.class.getName(), home.getComponent().getClassName());
        // The edited city is also written back into the login object stored under "app_data".
        assertEquals("Jeddah", AppUtils.loadObject(app, DesignerLoginModel.class, "app_data").getCity());
        Activity own = Robolectric.buildActivity(DesignerOwnProfileActivity.class, home).setup().get();
        // The home screen joins the stored city with the country name from registration.
        assertEquals("Jeddah, Saudi Arabia", ((TextView) own.findViewById(R.id.tv_location)).getText().toString());
        JSONObject served = post("designer_login", "user_email=mona@example.com&user_password=secret12").getJSONObject("userinfo");
        assertEquals("Jeddah", served.getString("user_city"));
        assertEquals("mona.example.com", served.getString("web_link"));
        // The phone typed as "+966 50-123 4567" is stored as 966501234567, with the plus sign,
        // spaces and dash removed.
        assertEquals("966501234567", served.getString("user_phone"));
        assertTrue(served.getString("user_image").contains("uploads"));
        // The same user id comes back, so the edit updated the existing account rather than
        // creating one.
        assertEquals(designer.getId(), served.getLong("user_id"));
    }
}
