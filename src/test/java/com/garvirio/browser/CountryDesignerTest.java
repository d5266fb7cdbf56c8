/*
 * Drives SelectCountryActivity and SelectDesignerActivity from CategoryTest's shopper home. The
 * first test covers the country list with its designer counts, filter menu and search; the second
 * covers a country's designer list with its search, opening a profile, filter and paging. Both
 * start as shopper 9201. searchMode is a static flag of SelectDesignerActivity, and it is set back
 * to false after every test so it cannot reach another.
 */
package com.garvirio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.AppTestCase;
import com.garvirio.R;
import com.garvirio.adapters.DesignerAdapter;
import com.garvirio.model.Designer;
import com.garvirio.ui.activity.StartTest;
import com.garvirio.util2.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The countries of a category and the designers of a country. */
public class CountryDesignerTest extends AppTestCase {

    /**
     * Taps the category tile by view id, lets two seconds of looper time run the delayed hand-off,
     * and opens the SelectCountryActivity that the tap started.
     */
    private SelectCountryActivity countriesOf(int category) throws Exception {
        SelectCategoryActivity home = CategoryTest.shopperHome(app, "9201");
        home.findViewById(category).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return CategoryTest.follow(home, SelectCountryActivity.class);
    }

    /**
     * Reads the text view with the given id in each laid-out row, so it sees only rows on screen,
     * unlike names.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The names of the designers that the list holds, shown or not (other tests add designers). */
    static List<String> names(RecyclerView list) {
        // The adapter must be a DesignerAdapter, and getDesigner is read for every item count,
        // shown or not.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(((DesignerAdapter) list.getAdapter()).getDesigner(i).getUser_name());
        return names;
    }

    /**
     * Calls the popup's item listener directly with the menu item at index item, as a tap on that
     * item would.
     */
    private static void chooseFilter(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    @Test
    public void countriesWithCountsFilterAndSearch() throws Exception {
        SelectCountryActivity screen = countriesOf(R.id.iv_FootWare);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Footwear lists six countries, with Saudi Arabia first and a count of 1.
        CategoryTest.settle(() -> list.getChildCount() == 6);
        assertEquals("Saudi Arabia", texts(list, R.id.txtCountryName).get(0));
        assertEquals("1", texts(list, R.id.txtCountryCouter).get(0));

        screen.findViewById(R.id.ivFilter).performClick();
        // After the second filter item, the six rows stay and Saudi Arabia's count reads 0.
        chooseFilter(1);
        CategoryTest.settle(() -> list.getChildCount() == 6 && texts(list, R.id.txtCountryCouter).get(0).equals("0"));

        screen.findViewById(R.id.iv_search_magnifier).performClick();
        EditText search = screen.findViewById(R.id.edit_country_search);
        // The match ignores case: "kuw" leaves only Kuwait.
        search.setText("kuw");
        CategoryTest.settle(() -> list.getChildCount() == 1);
        assertEquals("Kuwait", texts(list, R.id.txtCountryName).get(0));
        search.setText("xyz");
        // The no-results text, with the search text quoted in it, is checked at once, without
        // settle.
        assertEquals("No 'xyz' results found", ((TextView) screen.findViewById(R.id.tv_country_record)).getText().toString());
    }

    @Test
    public void designersOfACountrySearchFilterAndOpenProfile() throws Exception {
        SelectCountryActivity countries = countriesOf(R.id.iv_Cloth);
        // Row 0 of the clothing countries is Saudi Arabia, whose designers include Hana Yousef and
        // Layla Haddad.
        CategoryTest.tapRow(countries.findViewById(R.id.recycler_view), 0);
        SelectDesignerActivity screen = CategoryTest.follow(countries, SelectDesignerActivity.class);
        assertEquals("Clothing", ((TextView) screen.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("Saudi Arabia", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        CategoryTest.settle(() -> names(list).contains("Hana Yousef") && names(list).contains("Layla Haddad"));

        screen.findViewById(R.id.iv_search_magnifier).performClick();
        // An answer that comes after its text is gone leaves the country's list as it was.
        List<String> country = names(list);
        // The list is recorded before any search so it can be compared afterwards.
        EditText box = screen.findViewById(R.id.edit_design_search);
        box.setText("ha");
        // searchTask, a field of the screen, is run directly so the search for "ha" goes out at
        // once; the box is cleared before its answer comes.
        screen.searchTask.run();
        box.setText("");
        // The progress dialog closing marks the arrival of the "ha" answer, which must leave the
        // cleared list as it was.
        waitFor(() -> !AppUtils.progressDialog.isShowing());
        // "hana" typed and cleared without running searchTask must also leave the list equal to
        // country.
        box.setText("hana");
        box.setText("");
        assertEquals(country, names(list));
        box.setText("hana");
        // With "hana" left in the box the search runs by itself, and only Hana Yousef remains.
        CategoryTest.settle(() -> names(list).equals(List.of("Hana Yousef")));
        CategoryTest.tapRow(list, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(DesignerProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the whole Designer as a Serializable extra under
        // designerIntentClassData.
        assertEquals("Hana Yousef", ((Designer) profile.getSerializableExtra("designerIntentClassData")).getUser_name());

        screen.findViewById(R.id.iv_Back).performClick();
        screen.findViewById(R.id.ivFilter).performClick();
        // Filter item 1 keeps Layla Haddad and drops Hana Yousef.
        chooseFilter(1);
        CategoryTest.settle(() -> names(list).contains("Layla Haddad"));
        assertFalse(names(list).contains("Hana Yousef"));

        // Egypt's 21 designers come 20 a page: a scroll to the end brings the 21st.
        for (int i = 0; i < 21; i++) {
            // Each post registers a Clothing tailor in country 6, Egypt, with the names Egypt 0 to
            // Egypt 20.
            StartTest.post("user_registration", "user_email=eg" + i + "@example.com&user_password=secret12&user_name=Egypt+" + i
                    + "&user_role=Tailor&user_category_id=1&user_category_name=Clothing&user_country_id=6&user_country_name=Egypt");
        }
        // Row 5 of the clothing countries is Egypt.
        CategoryTest.tapRow(countries.findViewById(R.id.recycler_view), 5);
        SelectDesignerActivity egyptScreen = CategoryTest.follow(countries, SelectDesignerActivity.class);
        RecyclerView egypt = egyptScreen.findViewById(R.id.recycler_view);
        CategoryTest.settle(() -> names(egypt).size() >= 20);
        // Scrolling to position 19, the last of the first page of 20, asks for page 2; the HashSet
        // check then shows no name came twice.
        egypt.scrollToPosition(19);
        CategoryTest.settle(() -> names(egypt).size() == 21);
        assertEquals(21, new HashSet<>(names(egypt)).size());
        // Another filter pages from its start again: its second page brings the 21st.
        egyptScreen.findViewById(R.id.ivFilter).performClick();
        chooseFilter(1);
        // After the filter the list holds only the first page of 20 again, and the same scroll
        // brings the 21st.
        CategoryTest.settle(() -> names(egypt).size() == 20);
        egypt.scrollToPosition(19);
        CategoryTest.settle(() -> names(egypt).size() == 21);

        // Search mode looks through all designers, 20 a page, and adds the next page to the first.
        SelectDesignerActivity.searchMode = true;
        // searchMode is read when this new screen is built, so the screen pages through all
        // designers; leaveSearchMode sets it back.
        CategoryTest.tapRow(countries.findViewById(R.id.recycler_view), 5);
        RecyclerView all = CategoryTest.follow(countries, SelectDesignerActivity.class).findViewById(R.id.recycler_view);
        CategoryTest.settle(() -> names(all).size() >= 20);
        all.scrollToPosition(19);
        // The check is above 20, not 21, because the total of all designers is not fixed; only the
        // joining of the pages is checked.
        CategoryTest.settle(() -> names(all).size() > 20);
        DesignerAdapter shown = (DesignerAdapter) all.getAdapter();
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < shown.getItemCount(); i++) ids.add(shown.getDesigner(i).getUser_id());
        // Equal sizes mean no user id appears twice across the joined pages.
        assertEquals(shown.getItemCount(), ids.size());
    }

    /**
     * Runs even when the test fails, because searchMode is a static field that other tests share.
     */
    @After
    public void leaveSearchMode() {
        SelectDesignerActivity.searchMode = false;
    }
}
