/*
 * Shows the countries for the category given in the intent as a three-column grid, and opens the
 * designer screen for a tapped country. onCreate writes the category into the shared
 * UserLoginModel, builds the views and adapter, wires the listeners and then requests the list.
 * responseListener appends the parsed countries and refreshes the adapter, whose count callback
 * shows or hides the empty message. The filter popup empties the list and reloads it from the
 * server, while typed text goes to the adapter's own filtering. A non-empty category result from
 * the designer screen closes this screen too.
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
import com.garvirio.adapters.CountryAdapter;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.County;
import com.garvirio.model.UserLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util.ViewAnimations;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country listing screen
 */

public class SelectCountryActivity extends BaseActivity implements ItemCountListener, View.OnClickListener, ItemClickListener {

    private CountryAdapter countryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Responses only append to this list. onFilterClick clears it before reloading, so a second
     * load does not repeat entries.
     */
    private ArrayList<County> countries = new ArrayList<>();
    private UserLoginModel loginModel;
    private TextView recordView;
    private EditText searchInput;
    private ImageView searchButton, backButton;
    boolean loading;
    private AdView adView;
    /**
     * Filled by the view binder during ButterKnife.bind in onCreate, so it is null before that
     * call.
     */
    @Bind(R.id.ivFilter)
    ImageView ivFilter;

    /**
     * Filter options<br/>
     * <b>0 = All</b><br/>
     * <b>1 = Last Week Updated</b><br/>
     */
    int filterType = 0;

    private void loadCountries() {
        RequestParams params = new RequestParams();
        // categoryId was copied from the intent in onCreate. If the extra was absent, the default
        // 0 is sent as is.
        params.put("category_id", loginModel.categoryId);
        // filterType 0 sends "all", and any other value (1 from the popup) sends "last_week".
        params.put("designer_filter", filterType == 0 ? "all" : "last_week");
        // The answer arrives in responseListener, which adds to countries rather than replacing
        // them.
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Get_ContryList, responseListener);
    }

    private void initViews() {
        searchInput = findViewById(R.id.edit_country_search);
        searchInput.setVisibility(View.GONE);
        recordView = findViewById(R.id.tv_country_record);
        searchButton = findViewById(R.id.iv_search_magnifier);
        backButton = findViewById(R.id.iv_Back);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        countryAdapter = new CountryAdapter(recyclerView, this, this, layoutManager);
        countryAdapter.setCountListener(this);
        recyclerView.setAdapter(countryAdapter);
        // The adapter gets the still-empty countries list before any request is sent, and
        // loadCountries fills it later.
        countryAdapter.setCounties(countries);
    }

    private void setupListeners() {
        //Listeners
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Each keystroke passes the whole current text to the adapter's filter. Clearing the box,
        // as the back button does, therefore filters with an empty string.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countryAdapter.filterCountries(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onItemCountChanged(int count) {
        // count is the number of items the adapter now shows, and 0 puts the no-country message in
        // recordView.
        if (count == 0) {
            StringBuilder message = new StringBuilder(SelectCountryActivity.this.getString(R.string.no_country_found));
            //insert search text
            message.insert(2, countryAdapter.filterText.isEmpty() ? "" : " '" + countryAdapter.filterText + "'");
            recordView.setText(message);
            recordView.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    private ResponseHandler responseListener = new ResponseHandler() {
        @Override
        public void onFailure(String content, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A progress dialog covers the whole request, from onStart to onFinish.
            AppUtils.showProgressDialog(SelectCountryActivity.this);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onSuccess(String content, WebserviceManager.ApiRequest apiRequest) {
            loading = false;
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    // A missing status, or any status other than "Success", adds nothing, but the
                    // list is still refreshed below.
                    if (status.equals("Success")) {
                        JSONArray countryArray = jsonObject.getJSONArray("country");
                        for (int i = 0; i < countryArray.length(); i++) {
                            JSONObject jsonCountry = countryArray.getJSONObject(i);
                            County county = new County();
                            // Each entry must carry all four keys with the right types. A missing
                            // one throws, which keeps the countries added so far and refreshes at
                            // once in the catch.
                            county.setId(jsonCountry.getInt("country_id"));
                            county.setName(jsonCountry.getString("country_name"));
                            county.setFlag(jsonCountry.getString("country_flag"));
                            county.setDesigner_count(jsonCountry.getInt("country_designers_count"));
                            countries.add(county);
                        }
                    }
                }
                // The refresh is posted 50 ms later on a Handler tied to the thread running
                // onSuccess, rather than run inline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countryAdapter.refresh();
                    }
                }, 50);
            } catch (Exception e) {
                countryAdapter.refresh();
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to the designer screen's request code (505) are handled, and resultCode is
        // not checked.
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                // The designer screen returns "" for back and a non-empty text for a category tap,
                // and non-empty also closes this screen. With no data Intent, getStringExtra
                // throws, and the catch keeps this screen open.
                if (!data.getStringExtra(SelectDesignerActivity.extraCategoryKey).isEmpty()) {
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Enters search mode: the text box fades in while the search and filter icons fade
            // out.
            case R.id.iv_search_magnifier:
                int animDuration = ViewAnimations.getLongAnimTime(this);
                ViewAnimations.fadeIn(searchInput, animDuration);
                ViewAnimations.fadeOut(searchButton, animDuration);
                ViewAnimations.fadeOut(ivFilter, animDuration);
                break;
            case R.id.iv_Back:
                // While searching, back leaves search mode instead of the screen. Clearing the
                // text fires the watcher, so the adapter filters with "" before the icons return.
                if (searchInput.getVisibility() == View.VISIBLE) {
                    if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                        //clear search
                        searchInput.setText("");
                    }
                    //exit search mode
                    animDuration = ViewAnimations.getLongAnimTime(this);
                    ViewAnimations.fadeIn(searchButton, animDuration);
                    ViewAnimations.fadeIn(ivFilter, animDuration);
                    ViewAnimations.fadeOut(searchInput, animDuration);
                } else {
                    //go back
                    onBackPressed();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate. The category id is written into this shared model below,
        // and loadCountries reads it from there.
        loginModel = UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country);
        ButterKnife.bind(this);
        loginModel.categoryId = getIntent().getIntExtra("category_id", 0);
        adView = findViewById(R.id.adView);
        // Ads run only when the stored preference is exactly "1", and the same check guards pause,
        // resume and destroy.
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            adView.setVisibility(View.VISIBLE);
            //Request an ad.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }


        // Order matters: setupListeners uses the views from initViews, and the answer to
        // loadCountries refreshes the adapter made there.
        initViews();
        setupListeners();
        loadCountries();

        //firebase tracking
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);
    }

    @Override
    public void onDestroy() {
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @OnClick(R.id.ivFilter)
    void onFilterClick() {
        Logger.log("myLog", "clicked");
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
                // Menu item ids 0 and 1 equal the filterType values, and picking the active filter
                // does nothing.
                if (menuItem.getItemId() == filterType) {
                    return true;
                }
                filterType = menuItem.getItemId();
                // Clearing and refreshing first empties the grid, so the reload shows only the new
                // filter's countries.
                countries.clear();
                countryAdapter.refresh();
                loadCountries();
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

    @Override
    public void onItemClick(int pos) {
        Intent intent = new Intent(this, SelectDesignerActivity.class);
        // The current filter goes along so the designer screen starts with it. The screen is
        // started for a result so that onActivityResult can close this screen after a category tap
        // there.
        intent.putExtra("filterType", filterType);
        startActivityForResult(intent, SelectDesignerActivity.requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
