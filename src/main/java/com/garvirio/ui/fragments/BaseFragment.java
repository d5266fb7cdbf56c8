/*
 * Base for the app's fragments: onAttach stores the host context, cast to BaseActivity, in the
 * package-visible activity field, so a host of another type throws ClassCastException.
 */
package com.garvirio.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garvirio.ui.activity.BaseActivity;

public class BaseFragment extends Fragment {
    BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
