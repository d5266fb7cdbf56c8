package com.garvirio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvirio.R;

/**
 * Shows the terms of use page in a WebView, the way PrivacyPolicyActivity shows the policy.
 */
public class TermsOfUseActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        findViewById(R.id.txt_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.setWebViewClient(new TermsWebViewClient());
        webView.loadUrl("http://app.designerhub.example/apiV2/TermsOfUse.html");
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
