/*
 * Logs a shopper in and walks the shopper's screens. home stores a shopper login in preferences
 * and goes from the splash screen to the category home, and shop opens the pop-up shop from there.
 * open turns the last intent a screen started into a running activity, so tests chain screens the
 * way the system would. idle, text, price and dialogText read state once asynchronous requests
 * have finished. The tests cover paging, search and filter of the product grid, VAT on prices, the
 * detail screen's quantity limits, the cart, buy now and the image slider. Other test classes
 * reuse the static helpers.
 */
package com.garvirio.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.adapters.ProductAdapter;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.model.CategoryList;
import com.garvirio.model.ProductListing;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.SplashActivity;
import com.garvirio.util2.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The pop-up shop's grid and a product's detail screen. */
public class ShopTest extends AppTestCase {

    /** A shopper with this id is logged in; the app starts from the launcher and reaches the category home. */
    public static SelectCategoryActivity home(Application app, String shopperId) {
        // The login is stored as a JSON string, so the app starts already logged in under this
        // shopper id.
        AppPreferences.getInstance(app).saveBrowserLogin("{\"browser_id\":\"" + shopperId
                + "\",\"profile_name\":\"Noura\",\"browser_email\":\"noura@example.com\"}", "noura123");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by two seconds of virtual time, so the splash screen's delay
        // runs out and it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SelectCategoryActivity home = open(splash);
        while (shadowOf(splash).getNextStartedActivity() != null) ;
        // home counts as ready only once the is_ad_enable preference is stored and the category
        // singleton has entries; both come from server answers.
        waitFor(() -> AppPreferences.getInstance(app).getString("is_ad_enable") != null && !CategoryList.getInstance().getcategoryList().isEmpty());
        return home;
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) {
        // Consumes the intent, so a second call opens the screen started before it; if nothing was
        // started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The cast is unchecked: a caller whose T differs from the started class fails with
            // ClassCastException at its own assignment.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void idle() {
        // A missing dialog counts the same as a dismissed one.
        waitFor(() -> AppUtils.progressDialog == null || !AppUtils.progressDialog.isShowing());
    }

    static String price(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // scroll and idle the looper first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvSar)).getText().toString();
    }

    static PopupShopActivity shop(Application app, String shopperId) {
        SelectCategoryActivity home = home(app, shopperId);
        home.findViewById(R.id.iv_pop_up_shop).performClick();
        return open(home);
    }

    @Test
    public void shopPagesFiltersAndSearches() {
        PopupShopActivity shop = shop(app, "9251");
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        // Newest first, ten a page, prices with 15% VAT; scrolling to the end brings the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("SAR 207", price(list, 0));
        // Scrolling 500 pixels reaches the end of the list, which asks for page two and brings the
        // count to 20.
        list.scrollBy(0, 500);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        // A search after paging asks for its first page; a search with no match says so.
        shop.findViewById(R.id.iv_search_magnifier).performClick();
        EditText search = shop.findViewById(R.id.edit_country_search);
        search.setText("ring");
        // Enter submits the search, and the search restarts at page one, so the 20 rows give way
        // to a single match.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter().getItemCount() == 1 && price(list, 0).equals("SAR 1035"));
        search.setText("no such thing");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // With no match the list empties and tv_country_record shows.
        waitFor(() -> shop.findViewById(R.id.tv_country_record).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        shop.findViewById(R.id.ivFilter).performClick();
        // Picking the footwear category in the filter dialog and applying it replaces the list
        // with one product and hides the no-result text again.
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_category_footwear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("SAR 368", price(list, 0));
        assertEquals(View.GONE, shop.findViewById(R.id.tv_country_record).getVisibility());

        // A regular price with decimals gets VAT too (12.50 + 15% is 14.375); one without a regular
        // price still shows its row.
        ProductListing decimal = new ProductListing();
        decimal.setRegular_price("12.50");
        ((ProductAdapter) list.getAdapter()).setProducts(new ArrayList<>(Arrays.asList(decimal, new ProductListing())));
        shadowOf(Looper.getMainLooper()).idle();
        // 14.375 shows rounded to a whole number.
        assertEquals("SAR 14", price(list, 0));
        // Both rows are laid out, so a product without a regular price does not stop the list from
        // binding.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void productDetailAddsToCartWithinStock() {
        PopupShopActivity shop = shop(app, "9252");
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Row 3 must be laid out before it can be clicked, hence the scroll and the looper idle.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        ProductDetailActivity detail = open(shop);
        waitFor(() -> text(detail, R.id.tv_product_title).equals("Linen Abaya"));
        idle();
        // Regular and sale prices show separately, and the size list has two entries.
        assertEquals("SAR 575", text(detail, R.id.tv_product_sar));
        assertEquals("SAR 518", text(detail, R.id.tv_product_sar_sale));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_product_size)).getAdapter().getItemCount());

        // The quantity goes from 1 to 2; the first add makes one cart line, and the second add of
        // 2 joins the same line, so that line holds 4.
        detail.findViewById(R.id.tv_qty_increase).performClick();
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        // tv_cart_item_count counts cart lines, not units, so it reads 1 after either add.
        waitFor(() -> text(detail, R.id.tv_cart_item_count).equals("1"));
        idle();
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        detail.findViewById(R.id.iv_cart_button).performClick();
        CartActivity cart = open(detail);
        RecyclerView lines = cart.findViewById(R.id.rv_cart_list);
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        assertEquals("4", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_qty)).getText().toString());

        // Quantity stays within the stock of 12 and above 0.
        for (int i = 0; i < 12; i++) detail.findViewById(R.id.tv_qty_increase).performClick();
        // Twelve more taps starting from 2 stop at the stock of 12, and the out-of-stock warning
        // dialog shows.
        assertEquals("12", text(detail, R.id.tv_qty));
        assertEquals(detail.getString(R.string.out_of_stock_warning), dialogText());

        detail.findViewById(R.id.btn_buy_now).performClick();
        // Buy now skips the cart: the quantity of 12 goes to the address list in the
        // buynow_cart_item extra.
        Intent buyNow = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), buyNow.getComponent().getClassName());
        assertEquals("12", ((com.garvirio.model.CartModel) buyNow.getSerializableExtra("buynow_cart_item")).getQty());

        detail.findViewById(R.id.iv_zoom_image).performClick();
        ProductImageSliderActivity slider = open(detail);
        // A product with one image gives a one-page slider.
        assertEquals("1  from 1", text(slider, R.id.txt_count));
        assertTrue(((androidx.viewpager.widget.ViewPager) slider.findViewById(R.id.viewpager)).getAdapter().getCount() == 1);
    }

    /** Real time for answers that should not come, then the main looper. */
    private static void settle() {
        // Uses wall-clock time rather than looper time, so answers arriving late have half a
        // second to show up before the assertions.
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 500);
    }

    @Test
    public void shopAsksOnePageAtATimeAndKeepsSearchPagesApart() {
        PopupShopActivity shop = shop(app, "9253");
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolls at the end before page 2 arrives ask for it once; page 3 (the 21st product) waits.
        for (int i = 0; i < 10; i++) list.scrollBy(0, 100);
        // Ten scrolls at the end happen before page 2 arrives; they must send one request, so the
        // count reaches 20 and, after settle, stays there instead of loading page 3.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        settle();
        assertEquals(20, list.getAdapter().getItemCount());

        // A search's next page holds its matches (17 names with an e); back shows the whole shop again.
        shop.findViewById(R.id.iv_search_magnifier).performClick();
        EditText search = shop.findViewById(R.id.edit_country_search);
        // The one-letter search matches 17 names: ten on its first page and seven on the next.
        search.setText("e");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 500);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        settle();
        assertEquals(17, list.getAdapter().getItemCount());
        // Back leaves the search and reloads the unfiltered first page, whose first price is 207
        // again.
        shop.findViewById(R.id.iv_Back).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10 && price(list, 0).equals("SAR 207"));
    }

    @Test
    public void decimalPricedProductShowsAndSliderReturnsItsPage() {
        // No shopper logged in: the product shows, with no progress dialog left over.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 221)).setup().get();
        // No shopper login is stored in this test; the footer becoming visible marks the product
        // as loaded.
        waitFor(() -> detail.findViewById(R.id.lnr_button_footer).getVisibility() == View.VISIBLE);
        assertEquals("SAR 57", text(detail, R.id.tv_product_sar));
        settle();
        // After settle, no late answer has reopened the progress dialog.
        assertTrue(!AppUtils.progressDialog.isShowing());

        // The slider hands back the page it was left on, and opens there next time.
        detail.findViewById(R.id.iv_zoom_image).performClick();
        // peek leaves the intent queued, so open below still finds it, and this copy is what
        // receiveResult needs.
        Intent sliderIntent = shadowOf(detail).peekNextStartedActivity();
        ProductImageSliderActivity slider = open(detail);
        ((androidx.viewpager.widget.ViewPager) slider.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Back makes the slider set its result with the page it shows, index 1.
        slider.onBackPressed();
        shadowOf(detail).receiveResult(sliderIntent, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        detail.findViewById(R.id.iv_zoom_image).performClick();
        // The reopened slider starts on page two of two.
        assertEquals("2  from 2", text(open(detail), R.id.txt_count));
    }
}
