/*
 * Connects FeedDetailActivity's seven view fields to their views by id and releases them on
 * unbind. bind finds each required view in source, casts it to the field's declared type and
 * assigns it: ImageView, ScrollView, ProgressBar, TextView or WebView. unbind sets the same seven
 * fields to null so the activity no longer refers to the views. No click listener is set here; the
 * back button's handler is attached by the activity itself.
 */
package com.garvirio.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvirio.R;

public class FeedDetailActivity$$ViewBinder<T extends com.garvirio.ui.activity.FeedDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // When an id is missing, findRequiredView fails with the quoted field description, which names
    // the binding that broke.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.scroll_feed, "field 'scrContent'");
    target.scrContent = finder.castView(view, R.id.scroll_feed, "field 'scrContent'");
    view = finder.findRequiredView(source, R.id.img_feed, "field 'imgFeed'");
    target.imgFeed = finder.castView(view, R.id.img_feed, "field 'imgFeed'");
    view = finder.findRequiredView(source, R.id.progress_image, "field 'progressFeedImage'");
    target.progressFeedImage = finder.castView(view, R.id.progress_image, "field 'progressFeedImage'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.txt_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.txt_timestamp, "field 'tvTimeStamp'");
    target.tvTimeStamp = finder.castView(view, R.id.txt_timestamp, "field 'tvTimeStamp'");
    view = finder.findRequiredView(source, R.id.web_feed, "field 'wbFeed'");
    target.wbFeed = finder.castView(view, R.id.web_feed, "field 'wbFeed'");
  }

  @Override
  public void unbind(T target) {
    target.ivBack = null;
    target.scrContent = null;
    target.imgFeed = null;
    target.progressFeedImage = null;
    target.tvTitle = null;
    target.tvTimeStamp = null;
    target.wbFeed = null;
  }
}
