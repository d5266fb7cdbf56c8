/*
 * Shows one designer's profile header and a two-column grid of their portfolio, which is loaded
 * page by page from a web service. The designer arrives either as a serialized intent extra, which
 * fills the views at once, or as an id, in which case a profile request runs first and its success
 * handler fills the views. Filling the views requests page 1. Scrolling to the end requests the
 * next page, and pull-to-refresh starts again at page 1. The portfolio, profile, favourite and
 * click-tracking requests all share one callback, which dispatches on the request type, stores
 * each page under its page number and rebuilds the flat list the adapter shows. When a request
 * through that callback finishes or hits a connection error, the callback records a visit and
 * shows any stored profile messages that are due.
 */
package com.garvirio.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvirio.R;
import com.garvirio.adapters.DesignerPortfolioAdapter;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.analytics.AnalyticsManager;
import com.garvirio.analytics.events.ClickEvent;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.ProfileMessage;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.ui.activity.ChatActivity;
import com.garvirio.ui.activity.LoginActivity;
import com.garvirio.ui.activity.ShareGallaryActivity;
import com.garvirio.ui.activity.SplashActivity;
import com.garvirio.ui.activity.WebViewActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.db.DatabaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DesignerProfileActivity extends BaseActivity implements View.OnClickListener, ItemCountListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Null until it comes from the intent extra or from a successful profile response; onClick and
     * showPendingMessages check for null before using it.
     */
    public Designer designer = null;
    private ImageView backIcon, callIcon, chatIcon, emailIcon, profileImage, webIcon, favouriteIcon,saleIcon;
    private TextView nameText, roleText, locationText, portfolioRecordText;
    /**
     * The logged-in designer read from the stored "app_data" object, or null when no designer is
     * logged in; the chat click reloads it.
     */
    private DesignerLoginModel loginModel;
    /**
     * True only from a pull-to-refresh until its request finishes or fails, when the callback
     * clears it and stops the spinner.
     */
    private boolean refreshing = false;
    /**
     * Gates scroll paging: it is cleared before each next-page request so that further scroll
     * events cannot stack requests, and each portfolio response sets it again from whether its
     * array was non-empty.
     */
    private boolean hasMorePages = true;
    private AdView adView;
    /**
     * currentPage is the last page requested and starts at 1; the other three are scratch values
     * read from the layout manager in onScrolled.
     */
    private int currentPage = 1, visibleItemCount, firstVisiblePosition, totalItemCount;
    /**
     * The flat list handed to the adapter in onCreate; each portfolio response clears and refills
     * this same instance rather than replacing it.
     */
    private ArrayList<Designer.Portfolio> portfolioList = new ArrayList<>();
    /**
     * Pages keyed by page number. Insertion order is kept, and putting an existing key does not
     * move it, so a refetched page keeps its place: with pages 1, 2 and 3 loaded, a refresh of
     * page 1 still comes first.
     */
    private LinkedHashMap<Integer, ArrayList<Designer.Portfolio>> portfolioPages = new LinkedHashMap<>();
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private AppBarLayout appBarLayout;
    private LinearLayout toolbarDesignerView;
    private DesignerPortfolioAdapter portfolioAdapter;
    /**
     * Set in onCreate when the activity is started from a notification while SplashActivity is not
     * active; it changes what back does.
     */
    private boolean openedFromNotification = false;
    /**
     * The id sent as designer_id with every portfolio page request, taken from the designer extra
     * or from the "designerid" extra.
     */
    private String designerId="";
    /**
     * Ignores every result; only trackLastVisited uses it, so that report shows no progress dialog
     * and records no visit.
     */
    private ResponseHandler emptyCallback = new ResponseHandler() {
        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
        }

        @Override
        public void showConnectionError(Context context) {
            super.showConnectionError(context);
        }
    };
    /**
     * Shared by the profile, portfolio, favourite and tracking requests and dispatched on
     * apiRequest. Each caller sets retryEnabled and cancelable on it before sending, and onStart
     * reads them.
     */
    private ResponseHandler responseCallback = new ResponseHandler() {
        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {

        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
            if (refreshing) {
                refreshing = false;
                swipeRefresh.setRefreshing(refreshing);
            }
            showPendingMessages();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The progress dialog appears only when the caller enabled retry; a page-1
            // pull-to-refresh and click tracking disable it, so only the swipe spinner or nothing
            // is shown.
            if (retryEnabled)
                AppUtils.showProgressDialog(DesignerProfileActivity.this, cancelable);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                if (apiRequest == WebserviceManager.ApiRequest.Get_Designer_Portfolio) {
                    if (jsonObject.has("status")) {
                        // favourite_result is read as a string and parsed; a non-numeric value
                        // leaves the icon unchanged, and any non-zero number shows it as selected.
                        if (jsonObject.has("favourite_result")) {
                            try {
                                int fav_status = Integer.valueOf(jsonObject.getString("favourite_result"));
                                favouriteIcon.setImageDrawable(getResources().getDrawable(fav_status!=0?R.drawable.fav_select:R.drawable.fav_deselect));
                            } catch (NumberFormatException e) {
                            }
                        }
                        // Defaults to 0 when the response has no page_number, so such a page is
                        // stored under key 0.
                        int pageNumber = 0;
                        if (jsonObject.has("page_number")) {
                            pageNumber = jsonObject.getInt("page_number");
                        }
                        String status = jsonObject.getString("status");
                        if (status.equals("Success")) {
                            if (jsonObject.has("portfolio")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("portfolio");
                                // An empty array marks the end of the portfolio and stops scroll
                                // paging. A page shorter than 10 items still leaves paging open,
                                // so one more request is made and returns the empty array.
                                hasMorePages = jsonArray.length() != 0; // check more records and set boolean value
                                ArrayList<Designer.Portfolio> portfolios = new ArrayList<>(); // Create arraylist to store each page record
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Designer.Portfolio portfolio = new Designer.Portfolio();
                                    portfolio.setPortfolio_id(object.getLong("portfolio_id"));
                                    portfolio.setPortfolio_thumb(object.getString("portfolio_thumb"));
                                    portfolio.setPortfolio_full(object.getString("portfolio_full"));
                                    portfolio.setPortfolio_medium(object.getString("portfolio_medium"));
                                    portfolio.setDescription(object.getString("portfolio_desc"));
                                    portfolio.setPrice(object.getString("portfolio_price"));
                                    portfolios.add(portfolio);
                                }

                                // A refetched page replaces the old list at its key, and the old
                                // list instance is emptied as well.
                                if (portfolioPages.containsKey(pageNumber)) {
                                    portfolioPages.get(pageNumber).clear();
                                    portfolioPages.put(pageNumber, portfolios);
                                } else {
                                    portfolioPages.put(pageNumber, portfolios);
                                }

                                // Rebuilds the flat list from every stored page in key order.
                                // Example: page 1 with 10 items and page 2 with 4 give 14 entries;
                                // refreshing page 1 with 10 new items gives those 10 followed by
                                // page 2's old 4.
                                portfolioList.clear();

                                for (Map.Entry<Integer, ArrayList<Designer.Portfolio>> entry : portfolioPages.entrySet()) {
                                    portfolioList.addAll(entry.getValue());
                                }
                            }

                            // Runs on every successful portfolio response, including later pages
                            // and refreshes, so each one reports a visit.
                            trackLastVisited();
                        }
                        // The adapter is refreshed even when the status is not "Success", in which
                        // case the list is left as it was.
                        portfolioAdapter.refresh();

                    }
                } else if (apiRequest == WebserviceManager.ApiRequest.Set_Favourite_Designer) {
                    if (jsonObject.has("status")) {
                        String message = "";
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        } else {
                            message = getString(R.string.error);
                        }
                        String status = jsonObject.getString("status");
                        if (status.equals("Success")) {

                            // On success the icon follows data.fav_status, selected when it is
                            // non-zero; on any other status the icon keeps its state.
                            JSONObject data = jsonObject.getJSONObject("data");
                            int fev_status = data.getInt("fav_status");

                            favouriteIcon.setImageDrawable(getResources().getDrawable(fev_status!=0?R.drawable.fav_select:R.drawable.fav_deselect));
                        }
                    }
                } else if (apiRequest == WebserviceManager.ApiRequest.Get_Profile_Info) {
                    if (jsonObject.has("status")) {
                        String message;
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        } else {
                            message = getString(R.string.error);
                        }
                        String status = jsonObject.getString("status");
                        if (status.equals("Success")) {
                            // Builds the designer from "userinfo" and marks it with is_Favorite 1
                            // before filling the views; any other status shows the message, or the
                            // generic error text, and closes the screen because there is nothing
                            // to display.
                            designer = new Designer();
                            designer.is_Favorite=1;
                            designer.setData(jsonObject.getJSONObject("userinfo"));
                            populateViews();
                        } else {
                            AppUtils.showToast(DesignerProfileActivity.this,message);
                            finish();

                        }
                    }
                } else if (apiRequest==WebserviceManager.ApiRequest.Set_Track_Performance_Anlaytics){
                    String status = jsonObject.getString("status");
                    if (status.equals("Success")) {

                    }
                }
            } catch (Exception ex) {
                // Any JSON error, such as a missing key or a non-numeric field, skips the rest of
                // that response. For example, a portfolio item without portfolio_price abandons
                // the whole page before it is stored.
                ex.printStackTrace();
            }
        }

        @Override
        public void showConnectionError(Context context) {
            // Does the same cleanup as onFinish, clearing the refresh spinner and running pending
            // messages, so a failed request still counts a visit.
            super.showConnectionError(context);
            if (refreshing) {
                refreshing = false;
                swipeRefresh.setRefreshing(refreshing);
            }
            showPendingMessages();
        }
    };

    /**
     * Fills the compact header that onOffsetChanged shows only when the app bar is fully
     * collapsed. The name is passed through AppUtils.truncateText with a limit of 20.
     */
    private void updateToolbar() {
        ((TextView) toolbarDesignerView.findViewById(R.id.tv_Designer_name)).setText(AppUtils.truncateText(designer.getUser_name(), 20));
        ((TextView) toolbarDesignerView.findViewById(R.id.tv_role)).setText(designer.getUser_role());
    }

    /**
     * Called from onCreate before the designer is known; it wires the header buttons, the app bar
     * offset, scroll paging and pull-to-refresh.
     */
    private void bindListeners() {
        backIcon.setOnClickListener(this);
        webIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        emailIcon.setOnClickListener(this);
        chatIcon.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is enabled only while the first visible child's top is at or
                // below the list top and there is no horizontal scroll. For example, a first child
                // at top -40 after scrolling down disables it, so a pull in mid-list scrolls
                // instead of refreshing.
                int top = (DesignerProfileActivity.this.recyclerView == null || DesignerProfileActivity.this.recyclerView.getChildCount() == 0) ? 0 : DesignerProfileActivity.this.recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled((dx == 0 && top >= 0));

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                    // Triggers when the last visible position reaches the item count. For example,
                    // with 10 items, the first visible at 6 and 4 children visible, 4 + 6 >= 10
                    // requests page 2. The flag is cleared first, so repeated scroll events wait
                    // for the response.
                    if (hasMorePages && (visibleItemCount + firstVisiblePosition >= totalItemCount)) {
                        hasMorePages = false;
                        currentPage++;
                        loadPortfolioPage(currentPage, false);
                    }
                }

            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from page 1 and reopens paging. The refreshing flag is
                // cleared again in onFinish or showConnectionError of the callback.
                refreshing = true;
                currentPage = 1;
                hasMorePages = true;
                loadPortfolioPage(currentPage, refreshing);
            }
        });
    }

    private void trackProfileView() {
        // Nothing is logged without a designer name. The viewer is named by the browser profile
        // name, else by the stored designer's profile name, else by an empty string.
        if (designer == null || TextUtils.isEmpty(designer.getUser_name())) return;
        BrowserLoginModel model = AppPreferences.getInstance(getApplicationContext()).getBrowserLogin();
        DesignerLoginModel designerModel = AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data");
        String currentID = "";

        if (model != null && model.profileName != null) {
            currentID = model.profileName;
        } else if (designerModel != null && designerModel.getProfile_Name() != null) {
            currentID = designerModel.getProfile_Name();
        }

        AnalyticsEvents.logDesignerProfileView(this, designer.getUser_name(), currentID);
        AnalyticsManager.getInstance(this).trackEvent(this, designer.getUser_name(), null);
    }

    /**
     * Reports the visit of this designer's profile for the current user.
     */
    private void trackLastVisited() {
        RequestParams requestParams = new RequestParams();
        // Reports a visit. device_id is the browser id when a browser user is logged in, else the
        // logged-in designer's id, else the device id; login_designer_id is 0 when no designer is
        // logged in.
        requestParams.put("designer_id", designer.getUser_id());
        if (AppPreferences.getInstance(this).getBoolean("is_browser_login")) {
            requestParams.put("device_id", AppPreferences.getInstance(this).getBrowserLogin().browserId);
        } else {
            requestParams.put("device_id", loginModel == null ? DesignerLoginModel.getDeviceID(this) : loginModel.getId());
        }
        requestParams.put("login_designer_id", loginModel == null ? 0 : loginModel.getId());
        // Sent through emptyCallback, so this report shows no dialog and does not trigger pending
        // messages.
        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.last_visited_timestamp, emptyCallback);
    }

    private void toggleFavourite() {
        // Identifies the user as a registered browser, a logged-in designer or an anonymous
        // browser. The icon changes only from fav_status in the server's response, not locally.
        RequestParams requestParams = new RequestParams();
        requestParams.put("device_id", DesignerLoginModel.getDeviceID(this));
        requestParams.put("designer_id", designer.getUser_id());
        String currentID = null;
        boolean browserLoggedIn = AppPreferences.getInstance(this).getBoolean("is_browser_login");
        BrowserLoginModel model = AppPreferences.getInstance(this).getBrowserLogin();
        if (browserLoggedIn && model != null) {
            requestParams.put("login_designer_id", 0);
            requestParams.put("login_browser_id", model.browserId);
            requestParams.put("userType", "registered_browser");
            currentID = model.profileName;
        } else if (loginModel != null) {
            requestParams.put("login_designer_id", loginModel.getId());
            requestParams.put("login_browser_id", 0);
            requestParams.put("userType", "designer");
            currentID = loginModel.getProfile_Name();
        } else {
            requestParams.put("login_designer_id", 0);
            requestParams.put("login_browser_id", 0);
            requestParams.put("userType", "browser");
        }
        // Analytics is logged only when a viewer name is known; an anonymous browser user is not
        // logged.
        if (currentID != null) {
            AnalyticsEvents.logDesignerClick(this, AnalyticsEvents.DesignerClick.click_on_favourite, designer.getUser_name(), currentID);
        }

        // Retry is enabled so that a progress dialog shows while the request runs.
        responseCallback.retryEnabled = true;
        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.Set_Favourite_Designer, responseCallback);
    }

    /**
     * Runs once per designer, from onCreate or from a successful profile response. It fills the
     * header, sets the sale, chat, call and web icons from the designer's flags, then loads page
     * 1, records a visit and tracks the view. Image load errors are ignored, and the loading
     * drawable is passed in.
     */
    private void populateViews() {
        try {
            AppUtils.loadImageWithResource(this, profileImage, designer.getUser_image(), R.drawable.loading, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        nameText.setText(designer.getUser_name());
        roleText.setText(designer.getUser_role());
        if(designer.isSaleMode()){
            saleIcon.setVisibility(View.VISIBLE);
        }
        else saleIcon.setVisibility(View.GONE);

        if(designer.isChatMode()){
            chatIcon.setVisibility(View.VISIBLE);
        }else{
            chatIcon.setVisibility(View.GONE);
        }

        locationText.setText(designer.getUSer_City_Address());
        callIcon.setVisibility(designer.getUser_phone_status() != 0 ? View.VISIBLE : View.GONE);
        webIcon.setVisibility(designer.getWeb_link_status() != 0 ? View.VISIBLE : View.GONE);
        updateToolbar();
        // Not a pull-to-refresh, so retry stays enabled and a progress dialog shows for the first
        // page.
        loadPortfolioPage(1, false);
        showPendingMessages();
        trackProfileView();
    }

    // Asks how the mail to the designer should be sent.
    private void showEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send Mail");
        final CharSequence[] items = {"Only Text", "With Portfolio Pictures", "Cancel"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click is tracked before the choice is handled, so picking Cancel is tracked
                // as an email click too.
                trackClick(AnalyticsEvents.DesignerClick.click_on_email, ClickType.Email_Click, "email");
                // Options are matched by their text against the same array.
                if (items[which].equals(items[0])) {
                    AppUtils.sendEmail(DesignerProfileActivity.this, designer.getUser_email(), designer.getUser_name());
                } else if (items[which].equals(items[1])) {
                    // The second option passes the serialized designer to the gallery-sharing
                    // screen.
                    Intent shareGallaryIntent = new Intent(DesignerProfileActivity.this, ShareGallaryActivity.class);
                    shareGallaryIntent.putExtra("Designer", designer);
                    startActivity(shareGallaryIntent);
                } else if (items[which].equals(items[2])) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification with no splash running, back opens the
        // category screen as a new task and clears the old task, instead of just closing this
        // screen.
        if (openedFromNotification) {
            openedFromNotification = false;
            Intent i = new Intent(this, SelectCategoryActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Until the profile has arrived only back works; the other buttons need the designer.
        if (designer == null && v.getId() != R.id.iv_back) return;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_web:
                trackClick(AnalyticsEvents.DesignerClick.click_on_web, ClickType.Www_Click, "Www");
                Bundle bundle = new Bundle();
                bundle.putString("url", designer.getWeb_link());
                bundle.putString("name", designer.getUser_name());
                startActivity(WebViewActivity.createIntent(this, bundle));
                break;
            case R.id.iv_email:
                showEmailDialog();
                break;
            case R.id.iv_chat:
                // The login is reloaded at click time so that a login made in the meantime counts.
                // With neither a designer nor a browser login, the login screen opens in browser
                // mode with request code 100; onActivityResult only calls super, so the user taps
                // chat again after logging in.
                loginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
                if (!(loginModel != null || AppPreferences.getInstance(this).getBoolean("is_browser_login"))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isBrowser", true);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("designer",designer);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.iv_call:
                trackClick(AnalyticsEvents.DesignerClick.click_on_phone, ClickType.Phone_Click, "phone");
                // Tracked as a phone click before the call is placed.
                AppUtils.callPhone(DesignerProfileActivity.this, designer.getUser_phone());
                break;
            case R.id.iv_favourite:
                toggleFavourite();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.designer_profile);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        adView = findViewById(R.id.adView);
        // Ads load only when the stored "is_ad_enable" value is exactly "1"; onPause, onResume and
        // onDestroy check the same value before touching the ad view.
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        backIcon = findViewById(R.id.iv_back);
        callIcon = findViewById(R.id.iv_call);
        chatIcon = findViewById(R.id.iv_chat);
        emailIcon = findViewById(R.id.iv_email);
        profileImage = findViewById(R.id.iv_profile);
        webIcon = findViewById(R.id.iv_web);
        nameText = findViewById(R.id.tv_designername);
        roleText = findViewById(R.id.tv_designer_role);
        locationText = findViewById(R.id.tv_location);
        favouriteIcon = findViewById(R.id.iv_favourite);

        portfolioRecordText = findViewById(R.id.tv_portfolio_record);
        appBarLayout = findViewById(R.id.appBarLayout);
        saleIcon=findViewById(R.id.img_sale);
        saleIcon.setVisibility(View.GONE);
        // The compact name and role view lives inside the toolbar and is toggled by
        // onOffsetChanged.
        toolbarDesignerView = findViewById(R.id.toolbar).findViewById(R.id.ll_toolbar_designer);
        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.skyblue_main));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns; the scroll paging arithmetic reads this manager's counts.
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        portfolioAdapter = new DesignerPortfolioAdapter(this);

        portfolioAdapter.setListener(this);

        recyclerView.setAdapter(portfolioAdapter);

        // The adapter receives the list once; later responses change its contents and call
        // refresh.
        portfolioAdapter.setPortfolios(portfolioList);

        // Listeners are bound before the designer is known; onClick ignores all but back until
        // it is set.
        bindListeners();
        // With a designer extra, the id comes from it and the views fill immediately; otherwise
        // the "designerid" extra is fetched from the server.
        designer = (Designer) this.getIntent().getSerializableExtra("designerIntentClassData");
        loginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        if (designer != null) {
            designerId = String.valueOf(designer.getUser_id());
            populateViews();
        } else {
            // The notification flag is set only when SplashActivity is not active.
            if (this.getIntent().getBooleanExtra("is_from_notification", false) && !SplashActivity.isActive)
                openedFromNotification = true;
            designerId = this.getIntent().getStringExtra("designerid");
            fetchProfile(designerId);
        }
    }

    @Override
    protected void onDestroy() {
        if ("1".equals(AppPreferences.getInstance(this).getString("is_ad_enable"))) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the result for request code 101 is granted, the call is placed; this needs the
        // designer to be set.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppUtils.callPhone(DesignerProfileActivity.this, designer.getUser_phone());
        }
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
     * Shows a profile message in a dialog.
     *
     * @param content text of the message
     */
    private void showMessageDialog(String content) {

        final Dialog profileMessageDialog = new Dialog(this, R.style.dialogTheme);
        profileMessageDialog.setCancelable(true);
        profileMessageDialog.setCanceledOnTouchOutside(true);
        profileMessageDialog.setContentView(R.layout.dialog_profile_message);

        profileMessageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        profileMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtContent = profileMessageDialog.findViewById(R.id.txt_content);
        TextView txtDismiss = profileMessageDialog.findViewById(R.id.txt_dismiss);

        txtContent.setText(content);

        txtDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileMessageDialog.dismiss();
            }
        });

        profileMessageDialog.show();
    }

    // Records the visit and shows the stored messages due at the current visit count.
    private void showPendingMessages() {

        // Without a designer nothing is recorded or shown.
        if (designer != null) {

            DatabaseHelper helper = new DatabaseHelper(this);

            // Each call inserts one visit row. This method runs from populateViews, onFinish and
            // showConnectionError of the callback, and the count read next includes that insert.
            helper.insertDesignerVisit(designer);

            int visitCount = helper.getDesignerVisitCount();

            List<ProfileMessage> messages = helper.getProfileMessages();

            for (int i = 0; i < messages.size(); i++) {

                // A message is due only when the visit count equals its profile_views exactly and
                // it has not been shown. For example, a message with "5" shows on the fifth
                // recorded visit, and never shows if the count passes 5 first. parseInt throws on
                // a non-numeric value.
                if (visitCount == Integer.parseInt(messages.get(i).getProfile_views()) &&
                        messages.get(i).getIsShown().equalsIgnoreCase("0")) {
                    // The message is re-read by id, marked "1" and saved before the dialog opens,
                    // so it will not match again.
                    ProfileMessage message = helper.getProfileMessage(messages.get(i).getId());
                    message.setIsShown("1");
                    helper.updateProfileMessage(message);
                    showMessageDialog(message.getContent());
                }
            }
        }
    }

    /**
     * Fetch designer info from webservice based on designer id.
     * Used when the activity is opened with only the designer id.
     *
     * @param id represents designer's unique id.
     */
    private void fetchProfile(String id) {
        // The ids are compared as strings, so a logged-in designer with id 42 opening id "42" is
        // not tracked as a screen view.
        if (loginModel == null || !(loginModel.getId() + "").equals(id)) {
            // the logged in designer's own profile is not tracked as a screen view
            AnalyticsManager.getInstance(this).trackEvent(this, "Designer Profile Screen", null);
        }
        RequestParams req = new RequestParams();
        req.put("user_id", id);
        responseCallback.retryEnabled = true;
        WebserviceManager.getInstance().sendRequest(this, req, WebserviceManager.ApiRequest.Get_Profile_Info, responseCallback);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a scroll range of 300 at offset -300 gives 1.0 and shows the compact header,
        // while -150 gives 0.5 and hides it. A range of 0 gives NaN at offset 0, which matches
        // neither branch, so nothing changes.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        Logger.debug("set", "percentage" + percentage + "");

        if (percentage == 1f && toolbarDesignerView.getVisibility() == View.INVISIBLE) {
            toolbarDesignerView.setVisibility(View.VISIBLE);
        } else if (percentage < 1f && toolbarDesignerView.getVisibility() == View.VISIBLE) {
            toolbarDesignerView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadPortfolioPage(int pageNumber, boolean isPullToRefresh) {

        // Retry is disabled only for a page-1 pull-to-refresh, so the swipe spinner shows instead
        // of a progress dialog; onRefresh always passes page 1 with true.
        boolean shouldEnableRetry = (pageNumber == 1 && isPullToRefresh) ? false : true;

        responseCallback.retryEnabled = shouldEnableRetry;
        responseCallback.cancelable = true;
        RequestParams req = new RequestParams();
        req.put("designer_id", designerId);
        req.put("page_number", pageNumber);
        // Pages hold 10 items; an empty page ends scroll paging.
        req.put("portfolio_per_page", 10);
        // A pull-to-refresh sends an empty device_id.
        req.put("device_id", isPullToRefresh ? "" : DesignerLoginModel.getDeviceID(this));
        req.put("login_browser_id", 0);
        boolean browserLoggedIn = AppPreferences.getInstance(this).getBoolean("is_browser_login");
        BrowserLoginModel model = AppPreferences.getInstance(this).getBrowserLogin();
        // The same three user types as toggleFavourite: registered browser, logged-in designer, or
        // anonymous browser with both login ids 0.
        if (browserLoggedIn && model != null) {
            req.put("login_designer_id", 0);
            req.put("login_browser_id", model.browserId);
            req.put("userType", "registered_browser");
        } else if (loginModel != null) {
            req.put("login_designer_id", loginModel.getId());
            req.put("login_browser_id", 0);
            req.put("userType", "designer");
        } else {
            req.put("login_designer_id", 0);
            req.put("login_browser_id", 0);
            req.put("userType", "browser");
        }
        WebserviceManager.getInstance().sendRequest(this, req, WebserviceManager.ApiRequest.Get_Designer_Portfolio, responseCallback);

    }

    @Override
    public void onItemCountChanged(int itemCount) {
        // Shows the empty-portfolio text only when the adapter reports zero items.
        portfolioRecordText.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs the designer set. It logs the click with the viewer name chosen as in
     * trackProfileView, sends a tracking request with no progress dialog, and records an analytics
     * event whose text is built like "Name email was clicked by viewer".
     */
    private void trackClick(AnalyticsEvents.DesignerClick clickType, ClickType trackService, String type) {
        BrowserLoginModel model = AppPreferences.getInstance(getApplicationContext()).getBrowserLogin();
        DesignerLoginModel designerModel = AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data");
        String currentID = "";

        if (model != null && model.profileName != null) {
            currentID = model.profileName;
        } else if (designerModel != null && designerModel.getProfile_Name() != null) {
            currentID = designerModel.getProfile_Name();
        }
        AnalyticsEvents.logDesignerClick(this, clickType, designer.getUser_name(), currentID);
        RequestParams req = new RequestParams();
        req.put("designer_id", designer.getUser_id());
        req.put(ParamKeys.TYPE, trackService.trackingKey);
        // Disabling retry keeps click tracking from showing a progress dialog; the next caller
        // sets its own value.
        responseCallback.retryEnabled = false;
        WebserviceManager.getInstance().sendRequest(this, req, WebserviceManager.ApiRequest.Set_Track_Performance_Anlaytics, responseCallback);

        String msg = designer.getUser_name() + " " + type + " was clicked by " + currentID;
        Map<String, String> params = new HashMap<>();
        params.put(trackService.label, msg);
        AnalyticsManager.getInstance(this).trackEvent(this, trackService.analyticsEvent.label, params);
    }

    /**
     * Ties each tracked button to its web service key, the parameter name of the analytics
     * message, and its analytics event.
     */
    private enum ClickType {
        Email_Click(ParamKeys.ClickKeys.EMAIL_CLICK, "Email", ClickEvent.click_on_Message),
        Www_Click(ParamKeys.ClickKeys.WWW_CLICK, "Www", ClickEvent.click_on_www),
        Phone_Click(ParamKeys.ClickKeys.PHONE_CLICK, "Phone", ClickEvent.click_on_phone),;

        private String trackingKey;
        private String label;
        private ClickEvent analyticsEvent;

        ClickType(String key, String title, ClickEvent event) {
            this.trackingKey = key;
            this.label = title;
            this.analyticsEvent = event;
        }
    }
}
