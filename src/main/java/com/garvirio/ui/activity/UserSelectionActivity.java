/*
 * Lets the user choose the designer or shopper path and opens LoginActivity with that choice.
 * onCreate points both text views at the same onClick, which tells them apart only by view id.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garvirio.R;

/**
 * First screen without a stored login: the user says whether they are a designer or a shopper and
 * goes on to LoginActivity as that, where they can also sign up.
 */
public class UserSelectionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_selection);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        findViewById(R.id.txt_designer).setOnClickListener(this);
        findViewById(R.id.txt_shopper).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // isBrowser is false for any view id other than txt_shopper, so a tap on txt_designer
        // needs no check of its own.
        Intent intent = new Intent(this, LoginActivity.class);
        // isBrowser is the extra LoginActivity reads: true for a shopper, false for a designer.
        intent.putExtra("isBrowser", view.getId() == R.id.txt_shopper);
        startActivity(intent);
        // The slide animations are set right after startActivity so that they apply to this
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
