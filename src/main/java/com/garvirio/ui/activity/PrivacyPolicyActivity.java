/*
 * Shows a web page in a WebView with JavaScript enabled and hides a progress bar once a page
 * finishes loading. The address comes from pageUrl, which subclasses can override. Each time the
 * activity resumes, the client is attached again and the page reloads, and tapped links open
 * inside the same WebView.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garvirio.R;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private ProgressBar progressBar;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_Back);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Back:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen loads the page again from the
        // start.
        webView.setWebViewClient(new PrivacyPolicyActivity.PolicyWebViewClient());
        webView.loadUrl(pageUrl());
    }

    /** The page that this screen shows. */
    protected String pageUrl() {
        return "http://app.designerhub.example/apiV2/PrivacyPolicy.html";
    }

    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Nothing here makes the bar visible again, so later link loads show no progress.
            progressBar.setVisibility(View.GONE);
        }
    }
}
