/*
 * Lists designers for the country and category held in the shared UserLoginModel as a three-column
 * grid, loads further pages on scroll, and searches by typed text. In normal mode, pages of the
 * country's list fill designers. When the static searchMode is set, the screen instead starts with
 * an empty-text search across all designers and pages that search. Typing is delayed 500 ms
 * through one reused SearchTask. Each search's text is queued in sentQueries, so responseListener
 * can match an answer to its text, cache it, and show it only while that text is still in the box.
 */
package com.garvirio.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvirio.R;
import com.garvirio.adapters.DesignerAdapter;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.CategoryList;
import com.garvirio.model.Designer;
import com.garvirio.model.UserLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util.ViewAnimations;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.EndlessScrollListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Designer listing screen with all designers
 */

public class SelectDesignerActivity extends BaseActivity implements View.OnClickListener, ItemCountListener, ItemClickListener {
    /**
     * When true, the screen starts with and pages a search through Search_Within_Designer, which
     * sends no country or category. onDestroy resets it to false, so it lasts for one screen
     * instance.
     */
    public static boolean searchMode;
    /**
     * Serves both as the request code the country screen starts this screen with and as the result
     * code set here. The country screen checks only the request code.
     */
    public static int requestCode = 505;
    /**
     * Result extra key: "" means plain back, and "Back On Category" means the category label was
     * tapped, so the country screen should close too.
     */
    public static String extraCategoryKey = "CATEGORY";
    private GridLayoutManager layoutManager;
    private DesignerAdapter designerAdapter;
    private RecyclerView recyclerView;
    /**
     * The default list shown when the box is empty. List pages and empty-text search answers fill
     * it, and a filter change clears it.
     */
    private ArrayList<Designer> designers = new ArrayList<>();
    private UserLoginModel loginModel;
    private EditText searchInput;
    private ImageView backButton, searchButton;
    private TextView recordView, countryView, categoryView, titleView;
    /**
     * Becomes true once a delayed search has been posted, so later keystrokes cancel and repost
     * it. Only an empty box sets it back to false.
     */
    private boolean searchPending = false;
    boolean loading;
    /**
     * One Runnable is reused for every keystroke, and its query is overwritten each time. The text
     * in place when the 500 ms delay ends is the one searched.
     */
    SearchTask searchTask;
    /**
     * Created with the activity on the main thread, so posted search tasks run there and can
     * update views.
     */
    Handler handler = new Handler();
    private AdView adView;
    @Bind(R.id.ivFilter)
    ImageView ivFilter;
    /**
     * The last tapped designer, which is sent to the profile screen.
     */
    Designer selectedDesigner = null;
    /**
     * Search results keyed by the trimmed text that was searched. A text's first page starts its
     * entry afresh and later pages join it. Cleared when the filter changes.
     */
    private HashMap<String, ArrayList<Designer>> searchCache = new HashMap<>();
    /**
     * The texts of the searches still out, oldest first: their answers arrive in this order.
     */
    private ArrayList<String> sentQueries = new ArrayList<>();

    /**
     * Requests one page of 20 designers for the selected country and category.
     */
    private void loadDesigners(int page) {
        RequestParams params = new RequestParams();
        params.put("country_id", loginModel.selectedCountry.getId());
        params.put("category_id", loginModel.categoryId);
        params.put("page_number", page);
        // filterType 0 sends "all" and any other value sends "last_week". Pages start at 1.
        params.put("designer_filter", filterType == 0 ? "all" : "last_week");
        params.put("designer_per_page", 20);
        // Get_Designer_List answers append to designers and do not touch sentQueries.
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Get_Designer_List, responseListener);
    }

    private void initViews() {
        titleView = findViewById(R.id.txt_title);
        categoryView = findViewById(R.id.tv_category);
        countryView = findViewById(R.id.tv_country);
        backButton = findViewById(R.id.iv_Back);
        categoryView = findViewById(R.id.tv_category);
        countryView = findViewById(R.id.tv_country);
        searchInput = findViewById(R.id.edit_design_search);
        searchInput.setVisibility(View.GONE);
        recordView = findViewById(R.id.tv_design_record);
        recordView.setVisibility(View.GONE);
        searchButton = findViewById(R.id.iv_search_magnifier);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        designerAdapter = new DesignerAdapter(this, this);
        designerAdapter.setCountListener(this);
        recyclerView.setAdapter(designerAdapter);
        // The adapter starts on the empty default list. Search answers later swap other lists in
        // through setDesigners.
        designerAdapter.setDesigners(designers);
    }

    private void loadInitialData() {
        //initial Loading
        if (searchMode) {
            categoryView.setVisibility(View.GONE);
            countryView.setVisibility(View.GONE);
            searchWithinDesigners("", 1);
        } else {
            loadDesigners(1);
// visible category and country view
            categoryView.setVisibility(View.VISIBLE);
            countryView.setVisibility(View.VISIBLE);
        }
        // loginModel.selectedCountry must be set before this screen opens, since it is read here
        // and in loadDesigners. The labels are filled even while hidden.
        categoryView.setText(CategoryList.getInstance().getCategoryNameFromID(loginModel.categoryId));
        countryView.setText(loginModel.selectedCountry.getName());
    }

    private void setupListeners() {
        //listener
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        categoryView.setOnClickListener(this);
        countryView.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so "ab " and "ab" share one cache entry and one request.
                String query = s.toString().trim();
                if (searchTask == null) {
                    searchTask = new SearchTask() {
                        @Override
                        public void run() {
                            super.run();
                        }
                    };
                }
                // The text is written into the shared task before any branch runs. A task still
                // posted will therefore search this text, even when the cache branch below is
                // taken.
                searchTask.query = query;

                if (query.length() == 0) {
                    // An empty box cancels any waiting search and shows the default list again.
                    searchPending = false;
                    //remove search task
                    handler.removeCallbacks(searchTask);
                    //show default list
                    designerAdapter.setDesigners(designers);
                } else if (query.length() > 0) {
                    //load search designers
                    //1. Search cache
                    if (searchCache.containsKey(query)) {
                        // A text already answered is shown from the cache without a new request.
                        designerAdapter.setDesigners(searchCache.get(query));
                    } else if (searchPending) {
                        //remove old search and add new search
                        handler.removeCallbacks(searchTask);
                        // Each keystroke within 500 ms pushes the request back. Typing a, ab and
                        // abc quickly sends a single search, for abc.
                        handler.postDelayed(searchTask, 500);
                    } else {
                        // This is the first search since the box was empty, so it is marked
                        // pending and posted.
                        searchPending = true;
                        handler.postDelayed(searchTask, 500);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Asks for the next page as the grid scrolls. In search mode it pages the current trimmed
        // text through searchWithinDesigners. Otherwise it loads list pages only while the box is
        // empty, so typed searches are not paged.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                String txt = searchInput.getText().toString().trim();
                if (searchMode) {
                    searchWithinDesigners(txt, page);
                } else {
                    if (txt.isEmpty()) {
                        loadDesigners(page);
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        //go back to the country screen
        Intent intent = new Intent();
        // An empty extra tells the country screen to stay open.
        intent.putExtra(SelectDesignerActivity.extraCategoryKey, "");
        setResult(SelectDesignerActivity.requestCode, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Enters search: the labels and the search and filter icons fade out, the box fades in
            // and moves to the top of its parent's drawing order, and the title changes.
            case R.id.iv_search_magnifier:
                int animDuration = ViewAnimations.getLongAnimTime(this);
                ViewAnimations.fadeOut(countryView, animDuration);
                ViewAnimations.fadeOut(categoryView, animDuration);
                ViewAnimations.fadeOut(searchButton, animDuration);
                ViewAnimations.fadeOut(ivFilter, animDuration);
                ViewAnimations.fadeIn(searchInput, animDuration);
                searchInput.bringToFront();
                titleView.setText(R.string.search);
                break;
            case R.id.iv_Back:
            // The back icon and the country label act the same way: leave search mode if the box
            // is showing, otherwise return to the country screen.
            case R.id.tv_country:
                if (searchInput.getVisibility() == View.VISIBLE) {
                    // Clearing the text fires the watcher's empty branch, which cancels a pending
                    // search and restores the default list.
                    if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                        //clear search
                        searchInput.setText("");
                    }
                    //exit search mode
                    animDuration = ViewAnimations.getLongAnimTime(this);
                    ViewAnimations.fadeIn(countryView, animDuration);
                    ViewAnimations.fadeIn(categoryView, animDuration);
                    ViewAnimations.fadeIn(searchButton, animDuration);
                    ViewAnimations.fadeIn(ivFilter, animDuration);
                    ViewAnimations.fadeOut(searchInput, animDuration);
                    titleView.setText(R.string.select_designer);
                } else {
                    //go back
                    onBackPressed();
                }
                break;
            // A non-empty extra makes the country screen finish as well once this one closes.
            case R.id.tv_category:
                //go to category menu screen
                Intent intent = new Intent();
                intent.putExtra(SelectDesignerActivity.extraCategoryKey, "Back On Category");
                setResult(SelectDesignerActivity.requestCode, intent);
                finish();
                break;
        }
    }

    /**
     * Filter options<br/>
     * <b>0 = All</b><br/>
     * <b>1 = Last Week Updated</b><br/>
     */
    int filterType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginModel = UserLoginModel.getInstance();
        // The filter chosen on the country screen, or 0 (all) when the extra is missing.
        filterType = getIntent().getIntExtra("filterType", 0);
        setContentView(R.layout.select_designer);
        // Fills ivFilter and hooks its click to onFilterClick before onClick can use ivFilter.
        ButterKnife.bind(this);

        adView = findViewById(R.id.adView);
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            adView.setVisibility(View.VISIBLE);
            //Request an ad.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
        // Order matters: setupListeners needs the views from initViews, and the first answer
        // refreshes the adapter made there.
        initViews();
        setupListeners();
        loadInitialData();
        //firebase tracking
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_designer);
    }

    @Override
    protected void onDestroy() {
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
        // Reset after the screen is destroyed, so the next instance starts in normal mode unless
        // searchMode is set again.
        searchMode = false;
    }

    @OnClick(R.id.ivFilter)
    void onFilterClick() {
        PopupMenu popup = new PopupMenu(this, ivFilter);
//Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.menu_empty, popup.getMenu());
        //adding menu items
        popup.getMenu().add(0, 0, 0, getString(R.string.all));
        popup.getMenu().add(0, 1, 0, getString(R.string.last_week_designers));
//registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item ids 0 and 1 are the filterType values. Choosing the filter already active
                // still reloads.
                filterType = menuItem.getItemId();
                // Both the default list and every cached search belong to the old filter. Both are
                // emptied before page 1 of the list is requested again.
                designers.clear();
                searchCache.clear();
                designerAdapter.refresh();
                loadDesigners(1);
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onPause() {
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    /**
     * Runs when the delay ends, using the query last written to it. In search mode it sends page 1
     * of a search across all designers, otherwise a single search within the country and category.
     */
    abstract class SearchTask implements Runnable {
        String query = "";

        @Override
        public void run() {
            if (searchMode) {
                searchWithinDesigners(query, 1);
            } else {
                searchDesigners(query);
            }
        }
    }

    /**
     * Sends one unpaged search for the country and category. The text goes to the end of
     * sentQueries so its answer can be matched, and its old cache entry is dropped so the answer
     * replaces it rather than extending it.
     */
    private void searchDesigners(final String query) {
        RequestParams params = new RequestParams();
        params.put("country_id", loginModel.selectedCountry.getId());
        params.put("category_id", loginModel.categoryId);
        params.put("search_text", query);
        sentQueries.add(query);
        searchCache.remove(query);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Search_Designer, responseListener);
    }

    private ResponseHandler responseListener = new ResponseHandler() {
        @Override
        public void onSuccess(String content, WebserviceManager.ApiRequest actionType) {
            loading = false;
            // A search answer is for the oldest search still out.
            String query = actionType == WebserviceManager.ApiRequest.Get_Designer_List ? "" : sentQueries.remove(0);
            // For example, searches for a and then ab, sent in that order, leave sentQueries as
            // [a, ab]. The first answer pops a and the second pops ab.
            try {
                JSONObject responseObject = new JSONObject(content);
                //for load initial data
                if (actionType == WebserviceManager.ApiRequest.Get_Designer_List && responseObject.has("status")) {
                    if (responseObject.getString("status").equals("Success")) {
                        JSONArray designersArray = responseObject.getJSONArray("designers");
                        for (int i = 0; i < designersArray.length(); i++) {
                            final JSONObject jsonDesigner = designersArray.getJSONObject(i);
                            Designer designer = new Designer();
                            designer.setData(jsonDesigner);
                            designers.add(designer);
                        }
                    }
                    // Refreshed whatever the status, so the adapter shows the pages already in
                    // designers.
                    designerAdapter.refresh();
                }
                //for search
                if ((actionType == WebserviceManager.ApiRequest.Search_Designer || actionType == WebserviceManager.ApiRequest.Search_Within_Designer) && responseObject.has("status")) {
                    String status = responseObject.getString("status");
                    // A later page is added to the results of its text's earlier pages.
                    ArrayList<Designer> searchResult = searchCache.containsKey(query) ? searchCache.get(query) : new ArrayList<Designer>();
                    if (status.equals("Success")) {
                        JSONArray designersArray = responseObject.getJSONArray("designers");
                        for (int i = 0; i < designersArray.length(); i++) {
                            final JSONObject jsonDesigner = designersArray.getJSONObject(i);
                            Designer designer = new Designer();
                            designer.setData(jsonDesigner);
                            searchResult.add(designer);
                            //append to the default list when the text searched is empty
                            if (query.isEmpty()) {
                                // Only an empty-text search feeds the default list. Paging ""
                                // twice, for example, adds both pages to designers and to the
                                // cache entry for "".
                                designers.add(designer);
                            }
                        }
                    }
                    //set result while its text is in the box, and cache
                    if (query.equals(searchInput.getText().toString().trim())) {
                        // An answer for text no longer in the box is cached but not shown, so a
                        // slow reply cannot replace newer results.
                        designerAdapter.setDesigners(searchResult);
                    }
                    // Cached even when the status is not Success, so that text is then served from
                    // the cache as an empty or unchanged list.
                    searchCache.put(query, searchResult);
                }
            } catch (Exception e) {
                // A parse error partway through keeps any designers already appended, but skips
                // caching and, for list pages, the refresh.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String content, WebserviceManager.ApiRequest actionType) {
            loading = false;
            // Failed searches still pop their text, so later answers keep matching their own
            // queries.
            if (actionType != WebserviceManager.ApiRequest.Get_Designer_List) sentQueries.remove(0);
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(SelectDesignerActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

    };


    @Override
    public void onItemClick(int pos) {
        // The shown list: the search results while a search is shown.
        selectedDesigner = designerAdapter.getDesigner(pos);
        Intent intent = new Intent(this, DesignerProfileActivity.class);
        // Designer is put into the Intent as an extra, so it must be Serializable or Parcelable
        // for this call to compile.
        intent.putExtra("designerIntentClassData", selectedDesigner);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onItemCountChanged(int count) {
        if (count == 0) {
            // recordView holds the no-results message and shows when the adapter's list is empty.
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * Pages a search by text alone, 20 designers per page. Page 1 drops the cached results for the
     * text so they start afresh, and later pages keep them so each answer is appended. Running ""
     * page 1 and then page 2 gives one cache entry holding both pages.
     */
    private void searchWithinDesigners(String query, int index) {
        RequestParams params = new RequestParams();
        params.put("page_number", index);
        params.put("designer_per_page", 20);
        params.put("search_text", query);
        sentQueries.add(query);
        if (index == 1) searchCache.remove(query);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Search_Within_Designer, responseListener);
    }

}
