/*
 * Drives the product, cart, address list and add/edit address screens against the shop data that
 * ShopTest.home sets up, using helpers shared with ShopTest and OrderTest. addToCart is the common
 * entry point. It opens a product, waits for its details, raises the quantity and adds it, and the
 * cart or address screens are then built from the intents those taps start. Rows are reached
 * through row(), which needs each row laid out, so the address test runs on a taller screen.
 */
package com.garvirio.payments;

import static com.garvirio.payments.ShopTest.dialogText;
import static com.garvirio.payments.ShopTest.idle;
import static com.garvirio.payments.ShopTest.open;
import static com.garvirio.payments.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.model.AddressModel;
import com.garvirio.ui.activity.DesignerHomeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart and the shopper's addresses. */
public class CartAddressTest extends AppTestCase {

    /** The product's detail screen, as the shop's grid opens it; quantity raised to qty, then added to the cart. */
    static ProductDetailActivity addToCart(int productId, int qty) {
        // category_id 1 is passed as the shop's grid passes it.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", productId).putExtra("category_id", 1)).setup().get();
        // Taps before this would act on a product whose details have not loaded.
        waitFor(() -> detail.findViewById(R.id.lnr_product_details_ui).getVisibility() == View.VISIBLE);
        idle();
        // Quantity starts at 1, so qty 4 means three taps, and qty 1 or less means none.
        for (int i = 1; i < qty; i++) detail.findViewById(R.id.tv_qty_increase).performClick();
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        return detail;
    }

    static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and the
        // chained call then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int checkedRows(RecyclerView list) {
        // Counts checked radio buttons over every adapter row, so every row must be on screen.
        int checked = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (((RadioButton) row(list, i, R.id.rb_address)).isChecked()) checked++;
        return checked;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cartChangesQuantityDeletesAndTotals() {
        // Each test signs in its own user id through ShopTest.home.
        ShopTest.home(app, "9271");
        addToCart(204, 1);
        ProductDetailActivity detail = addToCart(202, 4);
        // The badge counts cart lines, here 2, not units.
        waitFor(() -> text(detail, R.id.tv_cart_item_count).equals("2"));
        detail.findViewById(R.id.iv_cart_button).performClick();
        CartActivity cart = open(detail);
        RecyclerView lines = cart.findViewById(R.id.rv_cart_list);
        waitFor(() -> lines.getAdapter().getItemCount() == 2);
        // The total sums quantity times regular price: 180 + 4 x 320.
        assertEquals("SAR 1460", text(cart, R.id.tv_total_cart_sar));

        // One more pair of sandals brings the total to 1460 + 320 = 1780, with a quantity of 5.
        row(lines, 1, R.id.tv_increase_qty).performClick();
        waitFor(() -> text(cart, R.id.tv_total_cart_sar).equals("SAR 1780"));
        // The sandals' stock is 5.
        row(lines, 1, R.id.tv_increase_qty).performClick();
        assertEquals(cart.getString(R.string.max_qty_reached), dialogText());
        assertEquals("5", ((TextView) row(lines, 1, R.id.tv_qty)).getText().toString());

        row(lines, 0, R.id.iv_delete_button).performClick();
        confirm();
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        assertEquals("SAR 1600", text(cart, R.id.tv_total_cart_sar));

        // With lines in the cart, placing the order leads to the address list.
        cart.findViewById(R.id.btn_place_order).performClick();
        assertEquals(AddressListActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Deleting the last line switches to the empty cart view.
        row(lines, 0, R.id.iv_delete_button).performClick();
        confirm();
        waitFor(() -> cart.findViewById(R.id.tv_empty_cart).getVisibility() == View.VISIBLE);
    }

    /**
     * Sets all five fields and then taps save. Whether the form finishes depends on the checks in
     * the form and on the server.
     */
    private static void fill(Activity form, String name, String address, String city, String code, String mobile) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_address_one)).setText(address);
        ((EditText) form.findViewById(R.id.et_city)).setText(city);
        ((EditText) form.findViewById(R.id.et_code)).setText(code);
        ((EditText) form.findViewById(R.id.et_mobile_number)).setText(mobile);
        form.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone's height, so all three address rows show
    public void addressesAddEditDeleteAndSelect() {
        ShopTest.home(app, "9281");
        ProductDetailActivity detail = addToCart(203, 1);
        // Buy now leads straight to the address list, which opens empty for this new user.
        detail.findViewById(R.id.btn_buy_now).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class, intent).setup();
        AddressListActivity list = controller.get();
        waitFor(() -> list.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);
        RecyclerView rows = list.findViewById(R.id.recycler_view_address);
        // With no address picked there is no order.
        list.findViewById(R.id.btn_select_address).performClick();
        // No address is picked, so only the toast appears and no screen starts.
        assertEquals("Please address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Three addresses are added: two for the same person with different lines, and one for
        // another person in between.
        String[] names = {"Mia Saleh", "Omar bin Saleh", "Mia Saleh"};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String line = i == 2 ? "Tahlia Street 3" : "King Fahd Road 1";
            // Before the third add, the address just added is the picked one; then row 0 is picked
            // so the third belongs to a picked person.
            if (i == 2) {
                // The address just added is picked; then a second address for a picked person.
                list.findViewById(R.id.btn_select_address).performClick();
                assertEquals("Omar", ((AddressModel) shadowOf(list).getNextStartedActivity()
                        .getParcelableExtra("selected_address")).getFirst_name());
                row(rows, 0, R.id.rb_address).performClick();
            }
            list.findViewById(R.id.iv_add_address).performClick();
            Intent addIntent = shadowOf(list).getNextStartedActivity();
            // Only create() runs, so the first fill happens before the country list has loaded.
            ActivityController<AddEditAddressActivity> addScreen = Robolectric.buildActivity(AddEditAddressActivity.class, addIntent).create();
            AddEditAddressActivity add = addScreen.get();
            // A tap before the country list has loaded does nothing.
            fill(add, name, line, "Riyadh", "966", "500000001");
            assertFalse(add.isFinishing());
            // The remaining lifecycle steps let the country list load, which the next wait checks.
            addScreen.start().postCreate(null).resume().visible();
            waitFor(() -> ((Spinner) add.findViewById(R.id.spn_country)).getSelectedItem() != null);
            // A required field left empty is refused, by the form (address) or by the server (city).
            fill(add, name, "", "Riyadh", "966", "500000001");
            fill(add, name, line, "", "966", "500000001");
            assertFalse(add.isFinishing());
            fill(add, name, line, "Riyadh", "966", "500000001");
            assertTrue(add.isFinishing());
            shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            // Copied into an effectively final local for use in the lambda.
            int count = i + 1;
            waitFor(() -> rows.getAdapter().getItemCount() == count);
        }
        // Of the picked person's two addresses only the one just added is checked; a tap picks the other.
        idle();
        assertEquals(1, checkedRows(rows));
        assertTrue(((RadioButton) row(rows, 2, R.id.rb_address)).isChecked());
        // Tapping row 0 moves the single check from row 2 to row 0.
        row(rows, 0, R.id.rb_address).performClick();
        idle();
        assertEquals(1, checkedRows(rows));
        assertTrue(((RadioButton) row(rows, 0, R.id.rb_address)).isChecked());
        list.findViewById(R.id.btn_select_address).performClick();
        assertEquals("King Fahd Road 1", ((AddressModel) shadowOf(list).getNextStartedActivity()
                .getParcelableExtra("selected_address")).getAddressone());

        // Edits the second row, the other person's address.
        row(rows, 1, R.id.iv_edit_button).performClick();
        AddEditAddressActivity edit = open(list);
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spn_country)).getSelectedItem() != null);
        assertEquals("Omar bin Saleh", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        fill(edit, "Omar bin Saleh", "Olaya Street 9", "Jeddah", "966", "500000001");
        assertTrue(edit.isFinishing());
        // Pausing and resuming reloads the list, which shows the edited line while row 0 stays
        // picked.
        controller.pause().resume();
        waitFor(() -> ((TextView) row(rows, 1, R.id.tv_address)).getText().toString().equals("Olaya Street 9"));
        assertTrue(((RadioButton) row(rows, 0, R.id.rb_address)).isChecked());

        // Deleting the picked row 0 leaves two rows. The first remaining row, the edited Jeddah
        // address, becomes the picked one.
        row(rows, 0, R.id.iv_delete_button).performClick();
        confirm();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        idle();
        // The picked address is deleted: the first one is picked.
        assertTrue(((RadioButton) row(rows, 0, R.id.rb_address)).isChecked());
        list.findViewById(R.id.btn_select_address).performClick();
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Jeddah", ((AddressModel) order.getParcelableExtra("selected_address")).getCity());
        // Back from the order screen, the same address is picked.
        OrderConfirmationActivity confirmation = openStarted(OrderConfirmationActivity.class, order);
        confirmation.findViewById(R.id.iv_Back).performClick();
        // The order screen's back result goes back to the list, and the same address stays picked.
        shadowOf(list).receiveResult(order, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
        list.findViewById(R.id.btn_select_address).performClick();
        assertEquals("Jeddah", ((AddressModel) shadowOf(list).getNextStartedActivity().getParcelableExtra("selected_address")).getCity());
    }

    @Test
    public void cartKeepsLinesWithoutOptionalFieldsTotalsDecimalsAndAddsAfterEmptied() throws Exception {
        ShopTest.home(app, "9273");
        // A kaftan line added without a variation, two fans at 49.50, and a tunic in the first
        // size (S, 100) with a color, which both sizes have (M costs 110).
        DesignerHomeTest.post("add_cart_item", "userID=9273&productID=205&productQty=1");
        addToCart(221, 2);
        ProductDetailActivity tunic = addToCart(222, 1);
        waitFor(() -> text(tunic, R.id.tv_cart_item_count).equals("3"));
        tunic.findViewById(R.id.iv_cart_button).performClick();
        CartActivity cart = open(tunic);
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.rv_cart_list)).getAdapter().getItemCount() == 3);
        // The fans count as 2 x 49.50 = 99, so the decimal prices add up to a whole total.
        assertEquals("SAR 579", text(cart, R.id.tv_total_cart_sar));
        // The order screen lists the same lines and total, shipping abroad (100) added.
        OrderConfirmationActivity order = OrderTest.confirm("9273", "Kuwait");
        assertEquals(3, ((RecyclerView) order.findViewById(R.id.rv_items_ordered)).getAdapter().getItemCount());
        assertEquals("SAR 679", text(order, R.id.tv_total_sar));

        // The cart is emptied on another screen; back on the sandals, adding adds a new line.
        ActivityController<ProductDetailActivity> sandals = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 202)).setup();
        // The badge already shows the 3 lines from above before the sandals are added as a fourth.
        waitFor(() -> text(sandals.get(), R.id.tv_cart_item_count).equals("3")
                && sandals.get().findViewById(R.id.lnr_product_details_ui).getVisibility() == View.VISIBLE);
        sandals.get().findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> text(sandals.get(), R.id.tv_cart_item_count).equals("4"));
        // The cart is cleared on the server. Pausing and resuming refreshes the badge, which is
        // hidden once the cart is empty.
        DesignerHomeTest.post("clear_cart", "userID=9273");
        sandals.pause().resume();
        waitFor(() -> sandals.get().findViewById(R.id.tv_cart_item_count).getVisibility() == View.INVISIBLE);
        sandals.get().findViewById(R.id.btn_add_to_cart).performClick();
        // Adding after the cart was emptied gives a single new line, so the badge shows 1.
        waitFor(() -> text(sandals.get(), R.id.tv_cart_item_count).equals("1"));
    }
}
