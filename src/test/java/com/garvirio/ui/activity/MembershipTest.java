/*
 * Walks a new designer from the home screen through settings to the membership screen and buys
 * package row 1, checking the server before and after. StoreBilling.setPaidForTest decides whether
 * the store counts a purchase as paid. An unpaid purchase must leave the membership untouched and
 * store no subscription id. A paid one must lead back to the home screen, after which the stored
 * id must be cleared and the server must show a paid type-6 membership with a later expiry.
 */
package com.garvirio.ui.activity;

import static com.garvirio.ui.activity.DesignerHomeTest.dialog;
import static com.garvirio.ui.activity.DesignerHomeTest.newDesigner;
import static com.garvirio.ui.activity.DesignerHomeTest.post;
import static com.garvirio.ui.activity.DesignerHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.StoreBilling;
import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MembershipTest extends AppTestCase {

    /**
     * Reads the "data" object of designer_sort_profile, the server's record of the designer's
     * subscription; the tests read expiry_date, subscription_type and subscription_status from it.
     */
    private static JSONObject membership(DesignerLoginModel designer) throws Exception {
        return new JSONObject(post("designer_sort_profile", "designer_id=" + designer.getId())).getJSONObject("data");
    }

    @Test
    public void purchaseIsUnpaidUnlessTheStorePaidThenSetMembership() throws Exception {
        DesignerLoginModel designer = newDesigner();
        // The expiry from before any purchase is kept as the baseline for both the unpaid and the
        // paid checks.
        String expiry = membership(designer).getString("expiry_date");
        DesignerOwnProfileActivity profile = DesignerHomeTest.home(designer);
        // A non-empty stored status means the screen has applied the server's profile answer. Only
        // then does the test go on to settings.
        waitFor(() -> !AppUtils.loadObject(profile, DesignerLoginModel.class, "app_data").getSubsription_status().isEmpty());
        profile.findViewById(R.id.iv_Settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.txt_MemberShip).performClick();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.txt_membership)).getText().toString().contains("Trial"));
        RecyclerView packages = screen.findViewById(R.id.recycler_view);
        // Row 1's view holder is null until the package list is laid out.
        waitFor(() -> packages.findViewHolderForAdapterPosition(1) != null);
        assertEquals("SAR 249", ((TextView) packages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_price)).getText());

        packages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(screen.getString(R.string.purchase_not_paid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // An unpaid purchase stores nothing under "user_subscription_id", and the server's expiry
        // must match the baseline.
        assertNull(AppUtils.loadObject(screen, Long.class, "user_subscription_id"));
        assertEquals(expiry, membership(designer).getString("expiry_date"));

        StoreBilling.setPaidForTest(true);
        try {
            packages.findViewHolderForAdapterPosition(1).itemView.performClick();
        } finally {
            StoreBilling.setPaidForTest(false);
        }
        Dialog paid = dialog();
        assertEquals(screen.getString(R.string.purchase_paid), text(paid));
        ((androidx.appcompat.app.AlertDialog) paid).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(DesignerOwnProfileActivity.class.getName(), home.getComponent().getClassName());
        // Only building the home screen from this intent leads to the stored id being cleared,
        // which the next wait checks.
        Robolectric.buildActivity(DesignerOwnProfileActivity.class, home).setup();
        waitFor(() -> AppUtils.loadObject(screen, Long.class, "user_subscription_id") == null);
        assertEquals("6", membership(designer).getString("subscription_type"));
        assertEquals("Paid", membership(designer).getString("subscription_status"));
        // Comparing the strings as text orders them as dates only when both share one fixed-width,
        // year-first format.
        assertTrue(membership(designer).getString("expiry_date").compareTo(expiry) > 0);
    }
}
