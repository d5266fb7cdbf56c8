/*
 * Shows a designer's tap and view counts as up to four card rows, with the data fetched from the
 * track-performance web service. On create it loads the saved designer model and inflates four
 * hidden rows. If no metrics are cached it requests them with a progress dialog; otherwise it
 * redraws the cached metrics at once and refreshes them without a dialog. The response handler
 * builds metric objects, keeps those that the model's status flags allow, stores them in a static
 * list shared across instances and then calls refreshRows. Pull-to-refresh repeats the request,
 * hides the one-time pull-down hint and saves a flag so the hint stays hidden.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvirio.R;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class PerformanceAnalyticsActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private LinearLayout container;
    private DesignerLoginModel designerModel;
    private SwipeRefreshLayout swipeRefresh;
    private boolean refreshing = false;
    /**
     * Pool of reusable rows filled by initialize; its four entries match the most metrics the
     * response handler can add (website, email, phone, profile views), so refreshRows can index it
     * by position.
     */
    private ArrayList<View> rowViews = new ArrayList<>(4);
    /**
     * Static, so the last fetched metrics outlive this activity; initialize shows them straight
     * away when the list is not empty.
     */
    private static ArrayList<PerformanceMetric> trackedItems = new ArrayList<>();

    /**
     * One card's content: a drawable resource id, the label text and the count shown.
     */
    private class PerformanceMetric {
        public int icon = 0;
        public String name = "";
        public Long count = 0L;
    }

    /**
     * One handler serves every loadAnalytics call; that method resets its retryEnabled flag each
     * time, so onStart decides per request whether to show the dialog.
     */
    private ResponseHandler analyticsCallback = new ResponseHandler()
    {
        // Runs when a request ends, before its answer is handled. It clears any progress dialog and
        // stops the pull-to-refresh spinner.
        @Override
        public void onFinish()
        {
            super.onFinish();
            AppUtils.dismissProgressDialog();
            // The spinner is touched only when a pull-to-refresh started it; first loads only need
            // the dialog dismissed.
            if(swipeRefresh.isRefreshing()) {
                refreshing = false;
                swipeRefresh.setRefreshing(refreshing);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Only the first load, which has no cached rows to show, blocks with a dialog;
            // background refreshes rely on the swipe spinner or show nothing.
            if(retryEnabled)
                AppUtils.showProgressDialog(PerformanceAnalyticsActivity.this);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
            try {
                JSONObject json = new JSONObject(response);
                // A response without status "Success" leaves the list and the rows unchanged; any
                // parse error is caught and ignored below.
                if(json.has("status") && json.getString("status").equals("Success")) {
                    JSONObject data = json.getJSONObject("data");
                    // Each flag becomes 1 only when the model's status is exactly 1; any other
                    // value leaves that card out.
                    int wwwStatus = designerModel.getWebLink_Status() == 1 ? 1 : 0;
                    int phoneStatus = designerModel.getContact_Number_Status() == 1 ? 1 : 0;

                    //create objects for all cards..
                    PerformanceMetric websiteMetric = new PerformanceMetric();
                    websiteMetric.count = data.getLong("www_clicks");
                    websiteMetric.name = getString(R.string.website_tapped);
                    websiteMetric.icon = R.drawable.signup_web;
                    PerformanceMetric phoneMetric = new PerformanceMetric();
                    phoneMetric.count = data.getLong("phone_clicks");
                    phoneMetric.name = getString(R.string.phone_no_tapped);
                    phoneMetric.icon = R.drawable.icon_call_click;
                    PerformanceMetric emailMetric = new PerformanceMetric();
                    emailMetric.count = data.getLong("email_clicks");
                    emailMetric.name = getString(R.string.email_tapped);
                    emailMetric.icon = R.drawable.icon_mail_blue;
                    PerformanceMetric profileViewMetric = new PerformanceMetric();
                    profileViewMetric.count = data.getLong("profile_count");
                    //update the viewers count in our model object
                    designerModel.setViewers(profileViewMetric.count);
                    profileViewMetric.name = getString(R.string.phone_profile_view);
                    profileViewMetric.icon = R.drawable.icon_eye_blue;

                    // Cards are added in the order website if enabled, email, phone if enabled,
                    // then profile views. For example, with the website off and the phone on, the
                    // list is email, phone, profile views, giving three rows.
                    trackedItems.clear();
                    if(wwwStatus == 1)
                        trackedItems.add(websiteMetric);
                    trackedItems.add(emailMetric);
                    if(phoneStatus == 1)
                        trackedItems.add(phoneMetric);
                    trackedItems.add(profileViewMetric);
                    refreshRows();
                }
            } catch(Exception ex) {}
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {}
    };

    /**
     * True while this instance shows the pull-down hint; onRefresh uses it to hide the hint and
     * record that it was seen.
     */
    private boolean pullDownHintShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initialize adds rows to the container and may start a request whose
        // onFinish uses swipeRefresh, and both are looked up in bindViews.
        setContentView(R.layout.activity_performance_analytics);
        bindViews();
        bindListeners();
        initialize();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        container = findViewById(R.id.ll_container);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.skyblue_main));
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to false in the callback's onFinish once the request ends.
                refreshing = true;
                // Passing false keeps the progress dialog away, since the swipe spinner already
                // shows that work is going on.
                loadAnalytics(false);
                if(pullDownHintShown) {
                    pullDownHintShown = false;
                    findViewById(R.id.txt_pulldown).setVisibility(View.GONE);
                    // Saving true under this key gives refreshRows a non-null value, so it no
                    // longer shows the hint.
                    AppUtils.saveObject(PerformanceAnalyticsActivity.this, true, Boolean.class, "pull_down_to_referesh");
                }
            }
        });
    }

    private void initialize() {
        // The model must be loaded before any request, because loadAnalytics reads its id and the
        // success handler reads its status flags.
        designerModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");

        for(int i = 0; i < 4; ++i) {
            View v = getLayoutInflater().inflate(R.layout.row_performance_analytics, null);
            v.setVisibility(View.GONE);
            rowViews.add(v);
            container.addView(v);
            // Read after addView: the container has then given the row LinearLayout params, which
            // extend MarginLayoutParams, so the cast holds and the margin is changed in place.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Converts 12dp to pixels for the screen density; for example, at density 3.0 the
            // margin is 36 px.
            params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        }
        // With nothing cached the user waits behind a dialog. Otherwise the cached rows appear
        // first and a silent request updates them.
        if(trackedItems.isEmpty())
            loadAnalytics(true);
        else {
            refreshRows();
            loadAnalytics(false);
        }
    }

    private void refreshRows() {
        //show the rows..
        for(int i = 0; i < trackedItems.size(); ++i) {
            View v = rowViews.get(i);
            v.setVisibility(View.VISIBLE);
            ImageView icon = v.findViewById(R.id.iv_icon);
            TextView name = v.findViewById(R.id.txt_tapped_name);
            TextView count = v.findViewById(R.id.txt_count);

            PerformanceMetric metric = trackedItems.get(i);
            icon.setImageResource(metric.icon);
            name.setText(metric.name);
            // String concatenation turns the Long into text, so 42 shows as "42".
            count.setText(metric.count+"");
        }
        // The hint shows for as long as nothing has been saved under the key, that is, until the
        // user first pulls to refresh.
        boolean hasHintBeenShown = AppUtils.loadObject(this, Boolean.class, "pull_down_to_referesh") == null ? false : true;
        if(!hasHintBeenShown) {
            pullDownHintShown = true;
            findViewById(R.id.txt_pulldown).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * method to invoke the api which returns the values for performance analytics..
     */
    private void loadAnalytics(boolean isRetryEnabled) {
        // Set before sending so the handler's onStart reads the value for this call, not for an
        // earlier one.
        analyticsCallback.retryEnabled = isRetryEnabled;
        RequestParams params = new RequestParams();
        params.put("designer_id", designerModel.getId());
        WebserviceManager.getInstance().sendRequest(this, params,
                WebserviceManager.ApiRequest.Get_Track_Performance_Anlaytics, analyticsCallback);
    }
}
