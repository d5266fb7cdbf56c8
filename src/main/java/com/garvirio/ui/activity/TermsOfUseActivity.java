/*
 * Subclasses PrivacyPolicyActivity and changes two things: the title, set after super.onCreate so
 * the title view exists, and the page address its pageUrl override returns.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garvirio.R;

/**
 * Shows the terms of use page the way PrivacyPolicyActivity shows the policy.
 */
public class TermsOfUseActivity extends PrivacyPolicyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.terms_of_use_title);
    }

    @Override
    protected String pageUrl() {
        return "http://app.designerhub.example/apiV2/TermsOfUse.html";
    }
}
