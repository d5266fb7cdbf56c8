/*
 * Shows a two-column grid of products that are fetched page by page from the product-list web
 * request, with a search field, a sort and category bottom sheet and an optional banner ad.
 * onCreate wires the views and sends the first request. Every response passes through
 * responseHandler, which parses the data array into ProductListing objects, appends them to
 * listings and hands the whole list to the adapter. Scrolling to the end asks for the next page
 * while hasMore holds. Applying a filter, running a search or closing a search clears listings and
 * starts again at page 1. Every request reads page, category, sortOrder and searchQuery.
 */
package com.garvirio.payments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvirio.R;
import com.garvirio.adapters.ProductAdapter;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.ProductListing;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util.ViewAnimations;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and magnifier buttons, as the adapter's count
 * listener for the empty-list message, and as the item click listener that opens
 * SelectDesignerActivity.
 */
public class PopupShopActivity extends BaseActivity implements ItemCountListener, View.OnClickListener, ItemClickListener {

    private TextView recordText;
    private EditText searchField;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private UserLoginModel loginModel;
    private ImageView searchButton, backButton;
    private GridLayoutManager layoutManager;
    /**
     * The one list that is handed to the adapter and filled by every response. Responses append to
     * it, and every reset clears it before reloading.
     */
    private ArrayList<ProductListing> listings = new ArrayList<>();
    /**
     * page starts at 1, grows only through scrolling and goes back to 1 when a filter is applied,
     * a search is made or a search is closed.
     * filterType stays 0 here and is passed on to SelectDesignerActivity.
     */
    int filterType=0,page=1;
    /**
     * Copied from the response's has_data on each non-empty page. The scroll listener asks for
     * another page only while it is true.
     */
    boolean hasMore=false;
    /**
     * API value sent as category. Empty means all categories, and the sort dialog maps it to and
     * from its radio buttons.
     */
    String category = "" ;
    /**
     * API value sent as orderby. The sort dialog sets it to empty, date, high_price or low_price.
     */
    String sortOrder = "" ;
    private boolean loadMoreEnabled = true;
    private AdView adView;

    /**
     * Filled from the grid layout manager on each downward scroll, and read only by the
     * end-of-list test.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * loading is set when the scroll listener sends a next-page request and cleared when a
     * response is parsed or fails. While it is set, scrolling sends nothing more.
     */
    boolean loading,appending;

    /**
     * Filled by ButterKnife.bind in onCreate. The generated binder also sends this view's clicks
     * to onFilterClick.
     */
    @Bind(R.id.ivFilter)
    ImageView ivFilter;
    /**
     * Shared by every product request. onStart and onFinish show and dismiss the progress dialog
     * around each call, and onSuccess appends the parsed page to listings.
     */
    private ResponseHandler responseHandler = new ResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(PopupShopActivity.this);
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest api) {
            // Clearing loading lets a later downward scroll send a request again.
            loading = false;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest api) {

            try {
                // The response must be a JSON object. A missing has_data or data, or any other
                // parse error, ends in the catch below, which clears loading.
                JSONObject jsonObject = new JSONObject(response);
                Log.v("@@@", " Result  : " + response.toString());
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    boolean has_data = jsonObject.getBoolean("has_data");
                    // Only an exact "Success" status is parsed. Any other status leaves listings
                    // unchanged.
                    if (status.equals("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array skips both the parsing and the adapter update,
                        // leaving listings, hasMore and loading as they were.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                ProductListing listing = new ProductListing();
                                // Each field is copied only when it is present and not an empty
                                // string. A missing field leaves its setter uncalled.
                                if (hasNonEmptyValue(jObj, "id")) {
                                    listing.setId(jObj.getInt("id"));
                                }
                                if (hasNonEmptyValue(jObj, "name")) {
                                    listing.setName(jObj.getString("name"));
                                }
                                if (hasNonEmptyValue(jObj, "price")) {
                                    listing.setPrice(jObj.getString("price"));
                                }
                                if (hasNonEmptyValue(jObj, "regular_price")) {
                                    listing.setRegular_price(jObj.getString("regular_price"));
                                }
                                if (hasNonEmptyValue(jObj, "sale_price")) {
                                    listing.setSale_price(jObj.getString("sale_price"));
                                }
                                if (hasNonEmptyValue(jObj, "on_sale")) {
                                    listing.setOn_sale(jObj.getBoolean("on_sale"));
                                }
                                if (hasNonEmptyValue(jObj, "image_thumb")) {
                                    listing.setImage_thumb(jObj.getString("image_thumb"));
                                }
                                if (hasNonEmptyValue(jObj, "image_url")) {
                                    listing.setImage_url(jObj.getString("image_url"));
                                }
                                if (hasNonEmptyValue(jObj, "image_full")) {
                                    listing.setImage_full(jObj.getString("image_full"));
                                }
                                // New items are appended, so the list grows across pages until a
                                // caller clears it.
                                listings.add(listing);
                                // has_data has the same value on every pass, so after the loop
                                // hasMore equals the response's has_data.
                                if (has_data) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            }
                            searching = false;

                            // The loading reset and the adapter update are posted to the UI thread
                            // together, so loading stays set until the grid receives the new list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    adapter.setProducts(listings);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                loading = false;
                e.printStackTrace();
            }
        }

        // Returns false when the field is absent, is an empty string or cannot be read as a
        // string. The exception is swallowed, so the check itself cannot throw.
        private boolean hasNonEmptyValue(JSONObject jObj, String field) {
            boolean value = false;
            try {
                value = jObj.has(field) && !jObj.getString(field).isEmpty();
            } catch (Exception e) {

            }
            return value;
        }
    };


    /**
     * Sends page, category, sortOrder and the open search's text. The response is added to
     * listings, so a caller starting over must clear listings and reset page before calling.
     */
    private void loadProducts()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page",page );
        requestParams.put("category",category);
        requestParams.put("orderby",sortOrder);
        requestParams.put("search", searchQuery);

        WebserviceManager.getInstance().sendRequest(this,
                requestParams,
                WebserviceManager.ApiRequest.Get_Product_List,
                responseHandler);
    }


    /**
     * Must run after setContentView, and after loginModel.categoryId is set, since the adapter
     * takes that id as a string. The search field starts hidden, and the magnifier button reveals
     * it.
     */
    private void initViews() {

        searchField = findViewById(R.id.edit_country_search);
        searchField.setVisibility(View.GONE);

        recordText = findViewById(R.id.tv_country_record);
        searchButton = findViewById(R.id.iv_search_magnifier);
        backButton = findViewById(R.id.iv_Back);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Two columns. The scroll listener reads the visible range from this same layoutManager.
        layoutManager = new GridLayoutManager(PopupShopActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);

        ratio = 0.15;
        adapter = new ProductAdapter(recyclerView, PopupShopActivity.this, this, layoutManager, String.valueOf(loginModel.categoryId), ratio);
        adapter.setCountListener(this);
        recyclerView.setAdapter(adapter);

        // Binds the adapter to the shared listings list, which is still empty at this point.
        adapter.setProducts(listings);
    }

    /**
     * Needs initViews to have run first, since it attaches listeners to the views found there.
     */
    private void setListeners() {

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or the D-pad center, on key down only, runs the search with the field's
                // current text. Returning true consumes the key so it goes no further.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    searching = true;
                    searchProducts(searchField.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // loads the next page once the end of the list is reached while scrolling down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never triggers a load.
                if(dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if(loadMoreEnabled && !loading) {
                        // Example: visibleItemCount 10 plus firstVisibleItem 6 gives 16, which is
                        // at least totalItemCount 15, so the end counts as reached.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            loadMoreEnabled = false;
                            Log.v("@@@", "mRecyclerView Last Item Wow !");
                            // When the last response had has_data false, reaching the end sends
                            // nothing.
                            if(hasMore) {
                                // page advances before the request, so loadProducts sends the next
                                // page number, for example 2 after the first page.
                                page++;
                                appending=true;
                                loading = true;
                                loadProducts();
                            }

                            loadMoreEnabled = true;
                        }
                    }
                }
            }
        });
    }


    /**
     * Opens a bottom sheet with category and sort radio groups preset from the current category
     * and sortOrder. Apply maps the checked labels back to API values and reloads from page 1, and
     * Cancel only closes the sheet.
     */
    private void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.sort_by_bottom_dialogue);
        RadioGroup rg_category = bottomSheetDialog.findViewById(R.id.rg_category);
        RadioGroup rg_sorting = bottomSheetDialog.findViewById(R.id.rg_sorting);
        TextView tv_apply = bottomSheetDialog.findViewById(R.id.btn_apply);
        TextView tv_cancel = bottomSheetDialog.findViewById(R.id.btn_cancel);

        // Because of trim, a whitespace-only value also selects the All button.
        if(category.trim().isEmpty())
        {
            rg_category.check(R.id.rv_category_all);
        }else
        {
            rg_category.check(getCategoryRadioId(category));
        }

        if(sortOrder.trim().isEmpty())
        {
            rg_sorting.check(R.id.rv_sort_reset);
        }else
        {
            rg_sorting.check(getSortRadioId(sortOrder));
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked id is turned into its RadioButton through its index in the group.
                // The chain below compares that button's text with the label strings.
                int radioButtonID = rg_sorting.getCheckedRadioButtonId();
                View radioButton = rg_sorting.findViewById(radioButtonID);
                int idx = rg_sorting.indexOfChild(radioButton);
                RadioButton r_sort = (RadioButton)  rg_sorting.getChildAt(idx);
                String selectedSort = r_sort.getText().toString();

                radioButtonID = rg_category.getCheckedRadioButtonId();
                radioButton = rg_category.findViewById(radioButtonID);
                idx = rg_category.indexOfChild(radioButton);
                RadioButton r_category = (RadioButton)  rg_category.getChildAt(idx);
                String selectedCategory = r_category.getText().toString();

                // Labels are matched against string resources. A label that matches none leaves
                // sortOrder as it was.
                if(selectedSort.equals(getResources().getString(R.string.lable_price_reset)))
                {
                    sortOrder = "";
                }else if(selectedSort.equals(getResources().getString(R.string.lable_oldest)))
                {
                    sortOrder = "date";
                }else if(selectedSort.equals(getResources().getString(R.string.lable_price_htl)))
                {
                    sortOrder = "high_price";
                }else if(selectedSort.equals(getResources().getString(R.string.lable_price_lth)))
                {
                    sortOrder = "low_price";
                }

                // Category labels follow the same mapping, and an unmatched label keeps the
                // previous category.
                if(selectedCategory.equals(getResources().getString(R.string.lable_all)))
                {
                    category = "";
                }
                else if(selectedCategory.equals(getResources().getString(R.string.lable_category_accessories)))
                {
                    category = "accessories";
                }
                else if(selectedCategory.equals(getResources().getString(R.string.lable_category_clothings)))
                {
                    category = "clothing";
                }
                else if(selectedCategory.equals(getResources().getString(R.string.lable_category_footwear)))
                {
                    category = "footwear";
                }
                else if(selectedCategory.equals(getResources().getString(R.string.lable_category_jewelry)))
                {
                    category = "jewelry";
                }

                // page, listings and the search are reset before the reload, because responses
                // only add to listings.
                searchQuery = null;
                page = 1;
                listings.clear();
                adapter.setProducts(listings);
                loadProducts();

                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onItemClick starts SelectDesignerActivity. A non-empty category extra in its result
        // closes this screen too. A null data or extra throws, and the exception is caught and
        // printed.
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                if(!data.getStringExtra(SelectDesignerActivity.extraCategoryKey).isEmpty())
                {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Back first closes an open search, clearing its text and bringing back the magnifier and
     * filter buttons; after a search it reloads the listing from page 1. Only when search is
     * hidden does it leave the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Back:
                if (searchField.getVisibility() == View.VISIBLE) {
                    if (searchField.getText() != null && searchField.getText().length() > 0) {
                        searchField.setText("");
                    }
                    int duration = ViewAnimations.getLongAnimTime(this);
                    ViewAnimations.fadeIn(searchButton, duration);
                    ViewAnimations.fadeIn(ivFilter, duration);
                    ViewAnimations.fadeOut(searchField, duration);
                    // Only a search that was actually sent, which sets searchQuery, triggers the
                    // reload. Closing a search field that was never used just hides it.
                    if (searchQuery != null) {
                        searchQuery = null;
                        page = 1;
                        listings.clear();
                        adapter.setProducts(listings);
                        loadProducts();
                    }
                } else {
                    onBackPressed();
                }
                break;

            // Reveals the search field and hides the magnifier and filter buttons. The back button
            // reverses this.
            case R.id.iv_search_magnifier:
                int duration = ViewAnimations.getLongAnimTime(this);
                ViewAnimations.fadeIn(searchField, duration);
                ViewAnimations.fadeOut(searchButton, duration);
                ViewAnimations.fadeOut(ivFilter, duration);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login model is fetched before super.onCreate. categoryId is written into that shared
        // instance from the category_id extra, defaulting to 0, before initViews hands it to the
        // adapter.
        loginModel = UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_up_shop);
        ButterKnife.bind(this);
        loginModel.categoryId = getIntent().getIntExtra("category_id",0);

        adView = findViewById(R.id.adView);
        // The banner is shown and loaded only when the is_ad_enable preference is "1". onPause,
        // onResume and onDestroy repeat the same check before touching adView.
        if(AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        initViews();
        setListeners();
        // listings is cleared before the first request, so the grid starts at page 1 with nothing
        // left over.
        listings.clear();
        loadProducts();
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);

    }

    @Override
    public void onDestroy() {
        if(AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * ButterKnife calls this through the generated binder when ivFilter is clicked.
     */
    @OnClick(R.id.ivFilter)
    void onFilterClick()
    {
        Logger.log("myLog","clicked");
        showSortDialog();
    }


    @Override
    public void onPause() {
        if(AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    /**
     * Inverse of Apply's category mapping. An unknown value falls back to the All button.
     */
    private int getCategoryRadioId(String selectedCategory)
    {
        int categoryId = R.id.rv_category_all;
        switch (selectedCategory)
        {
            case "":
            {
                categoryId = R.id.rv_category_all;
                break;
            }

            case "accessories":
            {
                categoryId = R.id.rv_category_accessory;
                break;
            }

            case "clothing":
            {
                categoryId = R.id.rv_category_clothing;
                break;
            }

            case "footwear":
            {
                categoryId = R.id.rv_category_footwear;
                break;
            }

            case "jewelry":
            {
                categoryId = R.id.rv_category_jewelry;
                break;
            }
        }

        return categoryId;
    }

    /**
     * Inverse of Apply's sort mapping: each of the four values Apply can set checks its own sort
     * button, for example high_price checks rv_sort_high_to_low.
     */
    private int getSortRadioId(String selectedSort)
    {
        int sortId = R.id.rv_category_all;
        switch (selectedSort)
        {
            case "":
            {
                sortId = R.id.rv_sort_reset;
                break;
            }

            case "date":
            {
                sortId = R.id.rv_sort_new_to_old;
                break;
            }

            case "high_price":
            {
                sortId = R.id.rv_sort_high_to_low;
                break;
            }

            case "low_price":
            {
                sortId = R.id.rv_sort_low_to_high;
                break;
            }


        }

        return sortId;
    }

    @Override
    public void onItemClick(int size) {
        Intent searchIntent = new Intent(PopupShopActivity.this, SelectDesignerActivity.class);
        searchIntent.putExtra("filterType", filterType);
        startActivityForResult(searchIntent, SelectDesignerActivity.requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    @Override
    public void onItemCountChanged(int count) {
        // With no items, shows the no-results text with the adapter's categoryName quoted and
        // inserted at character index 2. An empty categoryName inserts nothing.
        if (count == 0) {
            StringBuilder noProdText = new StringBuilder(getString(R.string.no_country_found));
            String catName = adapter.categoryName.isEmpty() ? "" : " '" + adapter.categoryName + "'";
            noProdText.insert(2, catName);
            recordText.setText(noProdText);
            recordText.setVisibility(View.VISIBLE);

        } else {
            recordText.setVisibility(View.GONE);
        }
    }

    /**
     * Set when a search key is pressed, and cleared when a non-empty page is parsed.
     */
    private boolean searching;
    /**
     * The open search's text, sent with its further pages; null when no search is shown.
     */
    private String searchQuery;
    /**
     * initViews overwrites this with 0.15 before passing it to the adapter.
     */
    private double ratio = 0.0f;

    /**
     * Clears listings, and the grid with them, and sends only page and search, with no category or
     * orderby. A new search asks for its first page; its text is kept for the further pages.
     */
    private void searchProducts(String query) {
        searchQuery = query;
        listings.clear();
        page = 1;
        adapter.setProducts(listings);
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page);
        requestParams.put("search", query);
        WebserviceManager.getInstance().sendRequest(this,
                requestParams,
                WebserviceManager.ApiRequest.Get_Product_List,
                responseHandler);
    }

}
