/*
 * Wires the views of a ChatAdapter.ViewHolder from its row layout and clears them again on unbind.
 * Only tvTime is looked up as required. tvMessage, ivProfile and ivChatImage use findOptionalView,
 * so they stay null in row layouts that lack them, which is why ChatAdapter null-checks each of
 * them.
 */
package com.garvirio.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.garvirio.R;

public class ChatAdapter$ViewHolder$$ViewBinder<T extends com.garvirio.adapters.ChatAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tvMessage, null);
    target.tvMessage = finder.castView(view, R.id.tvMessage, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findOptionalView(source, R.id.ivProfile, null);
    target.ivProfile = finder.castView(view, R.id.ivProfile, "field 'ivProfile'");
    view = finder.findOptionalView(source, R.id.ivChatImage, null);
    target.ivChatImage = finder.castView(view, R.id.ivChatImage, "field 'ivChatImage'");
  }

  /**
   * Nulls every bound field so the holder stops holding references to the row's views.
   */
  @Override public void unbind(T target) {
    target.tvMessage = null;
    target.tvTime = null;
    target.ivProfile = null;
    target.ivChatImage = null;
  }
}
