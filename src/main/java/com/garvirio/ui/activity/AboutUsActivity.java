/*
 * Static screen that renders the about-us text from an HTML string resource and returns to the
 * previous screen when its back icon is tapped.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvirio.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private void initViews() {
        backButton = findViewById(R.id.iv_Back);
        TextView text = findViewById(R.id.txt_about_us);
        // Html.fromHtml turns the resource's markup into styled text before it is shown.
        text.setText(Html.fromHtml(getString(R.string.about_us_message_new)));
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_Back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        // initViews must follow setContentView so findViewById finds the views, and setListeners
        // must follow initViews because it uses backButton.
        initViews();
        setStatusBarColorCompat(ContextCompat.getColor(this, android.R.color.transparent));
        setListeners();
    }
}
