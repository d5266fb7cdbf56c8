/*
 * Binds the five views of a NotificationUsersAdapter.ViewHolder from its row and clears them on
 * unbind. Every view is looked up with findRequiredView, so a row layout missing tvName, tvTime,
 * tvMessage, ivProfile or tvCount fails when the holder is bound. That is why the adapter uses
 * these views without null checks.
 */
package com.garvirio.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.garvirio.R;

public class NotificationUsersAdapter$ViewHolder$$ViewBinder<T extends com.garvirio.adapters.NotificationUsersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tvMessage, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tvMessage, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.ivProfile, "field 'ivProfile'");
    target.ivProfile = finder.castView(view, R.id.ivProfile, "field 'ivProfile'");
    view = finder.findRequiredView(source, R.id.tvCount, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tvCount, "field 'tvCount'");
  }

  /**
   * Nulls all five fields so the holder drops its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvTime = null;
    target.tvMessage = null;
    target.ivProfile = null;
    target.tvCount = null;
  }
}
