/*
 * Wires FeedActivity's list, refresh layout and empty-state text to its fields, and its back
 * button to onBack. bind looks up each view by id through the finder, casts it to the field's type
 * and stores it on the target. unbind nulls the same three fields so the activity no longer holds
 * those views.
 */
package com.garvirio.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvirio.R;

public class FeedActivity$$ViewBinder<T extends com.garvirio.ui.activity.FeedActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so
    // the bound layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.rv_feed, "field 'rvFeed'");
    target.rvFeed = finder.castView(view, R.id.rv_feed, "field 'rvFeed'");
    view = finder.findRequiredView(source, R.id.srl_feed, "field 'srlFeed'");
    target.srlFeed = finder.castView(view, R.id.srl_feed, "field 'srlFeed'");
    view = finder.findRequiredView(source, R.id.txt_no_feed, "field 'tvNoFeed'");
    target.tvNoFeed = finder.castView(view, R.id.txt_no_feed, "field 'tvNoFeed'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBack'");
    // The debouncing listener ignores clicks that come too close together, so a quick double tap
    // runs onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rvFeed = null;
    target.srlFeed = null;
    target.tvNoFeed = null;
  }
}
