/*
 * Shows a paged list of feed items fetched from the server, with pull-to-refresh and loading of
 * the next page when the user scrolls to the end. onCreate binds the views, builds the
 * RecyclerView around the feeds list and asks for the first page. After that, the scroll listener
 * asks for each later page and the swipe listener resets to page one. loadFeeds sends a request,
 * turns the data array of a Success reply into Feed objects, appends them to feeds and tells the
 * adapter to refresh. The listeners and the response handlers share currentPage, hasMoreFeeds and
 * isRefreshing. These decide which page is requested, whether another may be requested, and
 * whether the progress dialog appears. A non-empty page also triggers updateFeedCount, which
 * reports to the server for the current login and resets the stored feed count when the reply
 * arrives.
 */
package com.garvirio.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvirio.R;
import com.garvirio.adapters.FeedAdapter;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.Feed;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedActivity extends BaseActivity {

    @Bind(R.id.rv_feed)
    RecyclerView rvFeed;

    @Bind(R.id.srl_feed)
    SwipeRefreshLayout srlFeed;

    @Bind(R.id.txt_no_feed)
    TextView tvNoFeed;

    private LinearLayoutManager layoutManager;
    private FeedAdapter feedAdapter;
    /**
     * Holds every Feed loaded so far across pages; it is emptied on refresh and extended by each
     * successful page response.
     */
    private ArrayList<Feed> feeds = new ArrayList<Feed>();

    /**
     * Works as a one-request latch: the scroll listener sets it false before asking for the next
     * page, and only a reply with items sets it true again. While a request is pending, or after
     * an empty page, further scrolling requests nothing.
     */
    private boolean hasMoreFeeds = true;
    /**
     * One-based page number sent as page_number; it is incremented before each next-page request
     * and reset to 1 on pull-to-refresh.
     */
    private int currentPage = 1;

    /**
     * True only while a pull-to-refresh request is running. The response handlers skip the
     * progress dialog while it is set, because the swipe spinner is already showing, and clear it
     * when the request ends.
     */
    private boolean isRefreshing = false;

    @OnClick(R.id.iv_back)
    public void onBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks the annotated ids up
        // in it.
        setContentView(R.layout.fragment_feed);
        ButterKnife.bind(this);

        setupRecyclerView();
        setupListeners();

        refreshFeeds();
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        rvFeed.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter();
        rvFeed.setAdapter(feedAdapter);
        feedAdapter.setFeeds(feeds);
        // Hands the listing_feed event to the base activity's updateFirebaseStatus when the list
        // is set up.
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_feed);

    }

    private void refreshFeeds() {
        feeds.clear();
        // Loads whatever page currentPage holds. On first launch that is 1, and the swipe listener
        // resets it to 1 before calling here, so a refresh starts from the first page.
        loadFeeds(currentPage);
    }

    private void setupListeners() {
        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top edge of the first attached child in pixels. It is 0 when nothing is laid
                // out and negative once the first row has scrolled up past the list's top.
                int topRowVerticalPosition =
                        (rvFeed == null || rvFeed.getChildCount() == 0) ? 0 : rvFeed.getChildAt(0).getTop();
                // Pull-to-refresh stays enabled only when there is no horizontal scroll and the
                // first child is not above the top, so swiping down mid-list scrolls the list
                // instead. For example, a top of -40 disables it and a top of 0 enables it.
                srlFeed.setEnabled((dx == 0 && topRowVerticalPosition >= 0));
                // Only downward scrolls, where dy is positive, can trigger the next page.
                if (dy > 0) {
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.getChildCount();
                    // Example: with first visible position 15, 5 visible children and 20 items, 15
                    // + 5 >= 20, so page currentPage + 1 is requested. With first visible position
                    // 14, 14 + 5 = 19 and nothing is loaded yet.
                    if (hasMoreFeeds && (pastVisiblesItems + visibleItemCount) >= totalItemCount) {
                        // Cleared before the request so the many onScrolled calls during one fling
                        // do not request the same page again.
                        hasMoreFeeds = false;
                        currentPage++;
                        loadFeeds(currentPage);
                    }
                }
            }
        });

        srlFeed.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the reload so onStart skips the progress dialog while the swipe
                // spinner is showing.
                isRefreshing = true;
                currentPage = 1;
                hasMoreFeeds = true;
                feeds.clear();
                // Empties the adapter's data as well, then refreshFeeds clears feeds and requests
                // page 1.
                feedAdapter.clearFeeds();
                refreshFeeds();
            }
        });
    }

    private void loadFeeds(final int pageNumber) {
        RequestParams params = new RequestParams();
        // Each request asks for 20 items under the FEED_PER_PAGE key, and page_number picks which
        // block of 20.
        params.put(ParamKeys.FeedKeys.FEED_PER_PAGE, 20);
        params.put("page_number", pageNumber);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.get_feed, new ResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgressDialog();
                // Stops the swipe spinner if it is showing and ends the refresh state, so the next
                // paged load shows the progress dialog again.
                if (srlFeed.isRefreshing()) {
                    srlFeed.setRefreshing(false);
                }
                isRefreshing = false;
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!isRefreshing) {
                    AppUtils.showProgressDialog(FeedActivity.this);
                }
            }

            @Override
            public void onFailure(String errorString, WebserviceManager.ApiRequest request) {

            }

            @Override
            public void showConnectionError(Context context) {
                super.showConnectionError(context);
                // A connection error also stops the spinner and clears the refresh flag, so the
                // next load behaves as a normal one.
                if (srlFeed.isRefreshing()) {
                    srlFeed.setRefreshing(false);
                }
                isRefreshing = false;
            }

            @Override
            public void onSuccess(final String response, final WebserviceManager.ApiRequest request) {
                try {
                    final JSONObject json = new JSONObject(response);
                    // A reply without a status key is ignored entirely, leaving feeds and the
                    // adapter as they were.
                    if (json.has("status")) {

                        ArrayList<Feed> newFeeds = new ArrayList<>();
                        if (json.getString("status").equals("Success")) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // An empty data array marks the end of the feed: hasMoreFeeds stays
                            // false and the scroll listener stops asking for pages. Any non-empty
                            // page allows the next request.
                            if(jsonArray.length() == 0){
                                hasMoreFeeds = false;
                            }
                            else{
                                hasMoreFeeds = true;
                            }

                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Feed feed = new Gson().fromJson(jsonObject.toString(), Feed.class);
                                newFeeds.add(feed);
                            }

                            // The server is only told about the feed when this page brought at
                            // least one item.
                            if(jsonArray.length() > 0) {
                                updateFeedCount();
                            }

                        }
                        // Runs for any reply with a status. When the status is not Success,
                        // newFeeds is empty, so only the adapter refresh has an effect.
                        feeds.addAll(newFeeds);
                        feedAdapter.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Tells the server about the feed for the logged-in user. A designer login saved under
     * app_data comes first; otherwise the browser login from preferences supplies user_id. With
     * neither login, the request is sent without a user_id.
     */
    private void updateFeedCount(){
        final RequestParams params = new RequestParams();
        DesignerLoginModel loginModel = AppUtils.loadObject(this, DesignerLoginModel.class,
                "app_data");
        if (loginModel != null) {
            params.put("user_id", loginModel.getId());
        } else {

            BrowserLoginModel browserLoginModel = AppPreferences.getInstance(this).getBrowserLogin();
            if (browserLoginModel != null) {
                params.put("user_id", browserLoginModel.browserId);
            }
        }

        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.update_feed_count, new ResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgressDialog();
                if (srlFeed.isRefreshing()) {
                    srlFeed.setRefreshing(false);
                }
                isRefreshing = false;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shares isRefreshing with loadFeeds, so during a swipe refresh this follow-up
                // request also shows no progress dialog.
                if (!isRefreshing) {
                    AppUtils.showProgressDialog(FeedActivity.this);
                }
            }

            @Override
            public void onFailure(String errorString, WebserviceManager.ApiRequest request) {

            }

            @Override
            public void showConnectionError(Context context) {
                super.showConnectionError(context);
                if(srlFeed.isRefreshing()){
                    srlFeed.setRefreshing(false);
                }
                isRefreshing = false;
            }

            @Override
            public void onSuccess(final String response, final WebserviceManager.ApiRequest request) {
                try {
                    final JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        // Any reply with a status resets the stored feed count through
                        // AppPreferences; the status value itself is not checked.
                        AppPreferences.getInstance(FeedActivity.this).resetFeedCount();
                        Logger.log("Data", json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
