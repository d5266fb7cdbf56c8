/*
 * Loads one page into a WebView and lets the user move back through its history. createIntent
 * wraps the caller's Bundle, which carries "url" and "name". onCreate reads both, adds a scheme if
 * needed, and attaches a chrome client that drives the progress bar plus PageWebClient before
 * loading. After every page, PageWebClient keeps navigation inside the WebView and enables the
 * history-back button only when there is history.
 */
package com.garvirio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirio.R;
import com.garvirio.util2.Logger;

/*
        Shows the page whose url and title are passed in the "bundle_web" extra
 */
public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {

    private WebView webView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView webBackButton;
    private ProgressBar progressBar;


    /**
     * If the bundle has no non-empty "url", onCreate loads nothing and leaves the title blank.
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("bundle_web", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_visit);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        webBackButton = findViewById(R.id.wb_back);
        ImageView webForwardButton = findViewById(R.id.wb_forward);
        progressBar = findViewById(R.id.progress_load);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getBundleExtra("bundle_web");
        // JavaScript is switched on before any load, so the first page already runs with it.
        webView.getSettings().setJavaScriptEnabled(true);
        if (bundle != null) {
            String url = bundle.getString("url");
            String title = bundle.getString("name");
            if (!TextUtils.isEmpty(url)) {
                titleText.setText(title);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Logger.log("Url:" + url);
                WebChromeClient chromeClient = new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The bar is shown on every update and hidden at 100, so each new
                        // navigation brings it back.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                };
                webView.setWebChromeClient(chromeClient);
                webView.setWebViewClient(new PageWebClient());
                webView.loadUrl(url);
            }
        }
        webBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first page the tap does nothing; onPageFinished also greys the icon and
                // makes it unclickable in that case.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * Non-static inner class, because it reads the activity's webView and webBackButton fields.
     */
    public class PageWebClient extends WebViewClient {
        @Override

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Black arrow and clickable when there is history to return to, grey and unclickable
            // otherwise; this runs after every finished page.
            if (webView.canGoBack()) {
                webBackButton.setClickable(true);
                webBackButton.setImageResource(R.drawable.ic_left_black_24dp);
            } else {
                webBackButton.setClickable(false);
                webBackButton.setImageResource(R.drawable.ic_left_grey_24dp);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the link in this same view and returning true keeps every link inside the
            // activity and in the history the back button uses.
            view.loadUrl(url);
            return true;
        }
    }


}
