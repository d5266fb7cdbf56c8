/*
 * Loads one feed item by id from the server and shows its image, title, time and HTML body;
 * mention links in the body open a designer profile. onCreate reads feed_id from the launching
 * intent, binds the views and starts the request. onSuccess parses the data object into a Feed and
 * passes it to showFeed, which fills the views and then makes the scroll container visible. Link
 * taps never make the WebView navigate; only URLs containing the mention prefix start anything.
 */
package com.garvirio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.model.Feed;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public class FeedDetailActivity extends BaseActivity{

    @Bind(R.id.iv_back)
    ImageView ivBack;

    @Bind(R.id.scroll_feed)
    ScrollView scrContent;

    @Bind(R.id.img_feed)
    ImageView imgFeed;

    @Bind(R.id.progress_image)
    ProgressBar progressFeedImage;

    @Bind(R.id.txt_title)
    TextView tvTitle;

    @Bind(R.id.txt_timestamp)
    TextView tvTimeStamp;

    @Bind(R.id.web_feed)
    WebView wbFeed;

    /**
     * Comes from the feed_id intent extra; when the extra is absent it is 0, and that 0 is sent as
     * it is.
     */
    private int feedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeddetail);
        // Read before the request starts because loadFeedDetails sends it as the feed id
        // parameter.
        feedId = getIntent().getIntExtra("feed_id", 0);

        ButterKnife.bind(this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loadFeedDetails();
    }

    private void loadFeedDetails(){
        RequestParams params = new RequestParams();
        params.put(ParamKeys.FeedKeys.FEED_ID, feedId);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.get_feed_details, new ResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showProgressDialog(FeedDetailActivity.this);
            }

            @Override
            public void onFailure(String errorString, WebserviceManager.ApiRequest request) {

            }

            @Override
            public void showConnectionError(Context context) {
                super.showConnectionError(context);
            }

            @Override
            public void onSuccess(final String response, final WebserviceManager.ApiRequest request) {
                try {
                    final JSONObject json = new JSONObject(response);
                    // Only a Success status with a data object reaches showFeed; any other reply
                    // leaves scrContent untouched.
                    if (json.has("status")) {
                        if (json.getString("status").equals("Success")) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            Feed feed = new Gson().fromJson(jsonObject.toString(), Feed.class);
                            showFeed(feed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void showFeed(Feed selectedFeed){
        // With no full-size image URL, both the image and its spinner are removed from the layout.
        if(selectedFeed.imageFull == null || TextUtils.isEmpty(selectedFeed.imageFull)){
            imgFeed.setVisibility(View.GONE);
            progressFeedImage.setVisibility(View.GONE);
        }else{
            // The spinner stays visible until Picasso reports success or error, and both callbacks
            // hide it.
            progressFeedImage.setVisibility(View.VISIBLE);
            // Load image async
            RequestCreator requestCreator = Picasso.get().load(selectedFeed.imageFull);
            // The bitmap is resized to the ImageSize dimensions before Picasso places it in
            // imgFeed.
            requestCreator.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            requestCreator.into(imgFeed, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressFeedImage.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressFeedImage.setVisibility(View.GONE);
                }
            });
        }
        tvTitle.setText(selectedFeed.title);
        tvTimeStamp.setText(AppUtils.formatChatDate(selectedFeed.timestamp));
        // The body is loaded as inline HTML, so taps on its links are handled by the WebViewClient
        // set below.
        wbFeed.loadData(selectedFeed.content, "text/html", "UTF-8");
        wbFeed.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check if url contains our mention prefix
                if (url.contains(mentionPrefix)) {
                    // Get designerId after the mention prefix
                    String designerId = url.substring(mentionPrefix.length());
                    Intent activityIntent = new Intent(FeedDetailActivity.this, DesignerProfileActivity.class);
                    // A time-based action gives each launch its own action string.
                    activityIntent.setAction(String.valueOf(System.currentTimeMillis()));
                    activityIntent.putExtra("designerid", designerId);
                    activityIntent.putExtra("is_from_notification" , false);
                    FeedDetailActivity.this.startActivity(activityIntent);
                }
                // Returns true for every URL, so the WebView never follows a link itself and
                // non-mention links do nothing.
                return true;
            }
        });

        // The content is revealed only after every field has been filled.
        scrContent.setVisibility(View.VISIBLE);
    }

    /**
     * Read by the WebViewClient both to recognise mention links and to strip the prefix from them.
     */
    String mentionPrefix = "mention://";
}
