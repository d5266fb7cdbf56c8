/*
 * Drives a logged-in shopper's order confirmation screen under Robolectric. confirm builds the
 * screen for an address whose country sets VAT and shipping. checkout presses secure checkout,
 * runs the checkout library's CheckoutActivity on the intent the screen started, and hands that
 * activity's result back to the screen. cartLines reads the cart again on a fresh screen. The
 * tests check totals and promo codes, that only a payment the server marks paid places an order,
 * clears the cart and lowers stock, and that a provider callback asks for the payment status once.
 * The static paid flag on CheckoutActivity is shared between tests and reset after each one.
 */
package com.garvirio.payments;

import static com.garvirio.payments.CartAddressTest.addToCart;
import static com.garvirio.payments.ShopTest.dialogText;
import static com.garvirio.payments.ShopTest.idle;
import static com.garvirio.payments.ShopTest.open;
import static com.garvirio.payments.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.model.AddressModel;
import com.garvirio.server.StubServer;
import com.garvirio.ui.activity.DesignerHomeTest;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The order's totals, the checkout through the payment stand-in, and the order's result. */
public class OrderTest extends AppTestCase {

    /**
     * Runs after every test, so a test that sets the paid flag to true cannot carry it into the
     * next test.
     */
    @After
    public void unpaid() {
        com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity.setTestPaymentPaid(false);
    }

    /** The confirmation screen as the address list opens it, for the shopper's cart. */
    static OrderConfirmationActivity confirm(String shopper, String country) {
        // Only the country differs between calls, and it alone decides VAT and shipping: for the
        // same cart "Kuwait" gives 420 and "Saudi Arabia" gives 418.
        AddressModel address = new AddressModel();
        address.setFirst_name("Mia");
        address.setAddressone("King Fahd Road 1");
        address.setCity("Riyadh");
        address.setCountry(country);
        address.setCode(966);
        address.setMobilenumber("500000001");
        // setup() runs create, start and resume, so the screen starts loading the cart's items at
        // once.
        OrderConfirmationActivity confirm = Robolectric.buildActivity(OrderConfirmationActivity.class,
                new Intent().putExtra("user_id", shopper).putExtra("selected_address", address)).setup().get();
        // The ordered items arrive asynchronously, so the totals mean something only once the list
        // has rows; idle then waits out the progress dialog.
        waitFor(() -> ((RecyclerView) confirm.findViewById(R.id.rv_items_ordered)).getAdapter().getItemCount() > 0);
        idle();
        return confirm;
    }

    /** Secure checkout: the payment stand-in opens, a brand is picked, and its answer goes back to the screen. */
    private static String checkout(OrderConfirmationActivity confirm, boolean paidOnServer) {
        confirm.findViewById(R.id.btn_secure_check_out).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without the checkout
        // settings extra are dropped while polling; the one-slot array keeps the last intent read,
        // because a lambda can only capture effectively final locals.
        waitFor(() -> (started[0] = shadowOf(confirm).getNextStartedActivity()) != null
                && started[0].hasExtra(com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity.CHECKOUT_SETTINGS));
        Intent gatewayIntent = started[0];
        // The checkout id the screen got from the server is what markPaid and the callback URLs
        // refer to.
        String checkoutId = ((CheckoutSettings) gatewayIntent.getParcelableExtra(
                com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity.CHECKOUT_SETTINGS)).getCheckoutId();
        // Marking it before the gateway runs makes the status the screen asks for later read as
        // paid.
        if (paidOnServer) StubServer.markPaid(checkoutId);
        // The gateway is built from the very intent the screen started, so it sees the same
        // checkout settings.
        ActivityController<com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity> gateway =
                Robolectric.buildActivity(com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity.class, gatewayIntent).setup();
        // The lookup is positional: child 1 of the first view under the content root is the brand
        // button that gets clicked, so reordering the gateway's views breaks this line.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) gateway.get().findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        // After the brand click, the gateway starts a further activity through the application;
        // that intent is fed back to the gateway as a new intent, which is when the gateway sets
        // its result.
        waitFor(() -> shadowOf(confirm.getApplication()).peekNextStartedActivity() != null);
        gateway.newIntent(shadowOf(confirm.getApplication()).getNextStartedActivity());
        // receiveResult matches gatewayIntent to the screen's request, so the screen's
        // onActivityResult gets the gateway's code and data.
        shadowOf(confirm).receiveResult(gatewayIntent, shadowOf(gateway.get()).getResultCode(), shadowOf(gateway.get()).getResultIntent());
        return checkoutId;
    }

    private static int cartLines(OrderConfirmationActivity confirm) {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // An empty cart shows tv_empty_cart instead of rows, so the wait also ends there and the
        // count returned is 0.
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.rv_cart_list)).getAdapter().getItemCount() > 0
                || cart.findViewById(R.id.tv_empty_cart).getVisibility() == View.VISIBLE);
        return ((RecyclerView) cart.findViewById(R.id.rv_cart_list)).getAdapter().getItemCount();
    }

    @Test
    public void confirmationTotalsPromoCodeAndUnpaidCheckout() {
        ShopTest.home(app, "9291");
        addToCart(202, 1);
        // Abroad: no VAT, shipping 100.
        assertEquals("SAR 420", text(confirm("9291", "Kuwait"), R.id.tv_total_sar));
        // Saudi Arabia: 15% VAT, shipping 50 up to 500.
        OrderConfirmationActivity confirm = confirm("9291", "Saudi Arabia");
        // VAT is 15% of the 320 subtotal, which is 48.0; adding 50 shipping gives 320 + 48 + 50 =
        // 418, while abroad it is 320 + 100 = 420.
        assertEquals("SAR 48.0", text(confirm, R.id.tv_vat));
        assertEquals("SAR 418", text(confirm, R.id.tv_total_sar));

        EditText promo = confirm.findViewById(R.id.et_promo_code);
        promo.setText("NOPE");
        // An unknown code leaves the total as it was and only shows a toast.
        confirm.findViewById(R.id.btn_apply_couon).performClick();
        idle();
        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast());
        // The code is accepted in lower case, and the total drops by 10, from 418 to 408.
        promo.setText("welcome10");
        confirm.findViewById(R.id.btn_apply_couon).performClick();
        idle();
        assertEquals("SAR 408", text(confirm, R.id.tv_total_sar));

        // The stand-in gateway answers unpaid.
        checkout(confirm, false);
        // An unpaid answer shows the error dialog and starts no further screen.
        assertEquals(confirm.getString(R.string.error_message), dialogText());
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
    }

    /** The product's stock as the server keeps it; a paid order takes its quantity off. */
    private static long stock(int productId) throws Exception {
        // Reads stock_quantity from the data object of the server's product details answer.
        return new JSONObject(DesignerHomeTest.post("get_product_details", "product_id=" + productId)).getJSONObject("data").getLong("stock_quantity");
    }

    @Test
    public void orderPlacedOnlyForPaidPaymentThenCartCleared() throws Exception {
        ShopTest.home(app, "9301");
        addToCart(203, 1);
        // Read before any order, so the last assertion can compare against it.
        long stock = stock(203);
        // The gateway activity now reports a completed payment; the server's own status still
        // decides whether an order is placed.
        com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity.setTestPaymentPaid(true);

        // The card is taken, but the gateway reports the payment as not made: no order.
        OrderConfirmationActivity confirm = confirm("9301", "Saudi Arabia");
        checkout(confirm, false);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // open takes the order details screen the confirmation started; the failure text and icon
        // show, and the cart keeps its one line.
        OrderDetailsActivity failed = open(confirm);
        assertEquals(failed.getString(R.string.failure_placing_order), text(failed, R.id.tv_order_status));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_failure).getVisibility());
        idle();
        assertEquals(1, cartLines(confirm));

        // A second confirmation for the same cart, this time marked paid on the server before the
        // gateway answers.
        OrderConfirmationActivity again = confirm("9301", "Saudi Arabia");
        checkout(again, true);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        OrderDetailsActivity placed = open(again);
        assertEquals(View.VISIBLE, placed.findViewById(R.id.iv_sucess).getVisibility());
        waitFor(() -> placed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        idle();
        // The order's answer, which may come after the screen's progress is gone, clears the cart.
        waitFor(() -> cartLines(again) == 0);
        // One unit was ordered, so stock falls by exactly 1.
        assertEquals(stock - 1, stock(203));
    }

    @Test
    public void paymentCallbackAsksForItsResourcePathOnce() throws Exception {
        ShopTest.home(app, "9311");
        addToCart(202, 1);
        String id = checkout(confirm("9311", "Kuwait"), true);
        // The resource path is URL-encoded in the query, so the screen has to decode it back to
        // /v1/checkouts/<id>/payment.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("garviriocheckoutui://callback?id=" + id
                + "&resourcePath=%2Fv1%2Fcheckouts%2F" + id + "%2Fpayment"));
        // The provider's callback opens the screen anew: the status at the URL's resource path is asked for.
        OrderConfirmationActivity opened = Robolectric.buildActivity(OrderConfirmationActivity.class, new Intent(callback)).setup().get();
        waitFor(() -> shadowOf(opened).peekNextStartedActivity() != null);
        // The status answer reaches the next screen as the order_response extra.
        assertTrue(shadowOf(opened).getNextStartedActivity().getStringExtra("order_response").contains("000.100.110"));

        // The callback reaches a screen that waits for it (onNewIntent, onResume, a later resume): one request.
        ActivityController<OrderConfirmationActivity> waiting = Robolectric.buildActivity(OrderConfirmationActivity.class,
                new Intent().putExtra("user_id", "9311")).setup();
        // Setting resourcePath directly gives the screen the state it has after starting a
        // checkout.
        waiting.get().resourcePath = "/v1/checkouts/" + id + "/payment";
        // newIntent, pause and resume each reach the screen and all three see the callback, yet
        // only one request may go out.
        waiting.newIntent(new Intent(callback)).pause().resume();
        waitFor(() -> shadowOf(waiting.get()).peekNextStartedActivity() != null);
        // After all outstanding requests finish, exactly one started screen exists: the first read
        // finds it and a second read finds none.
        finishRequests();
        assertNotNull(shadowOf(waiting.get()).getNextStartedActivity());
        assertNull(shadowOf(waiting.get()).getNextStartedActivity());
    }
}
