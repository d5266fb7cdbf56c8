/*
 * ButterKnife view binder for ChatActivity: bind looks up each required view in the source, casts
 * it into the matching field on the target, and gives the back, more, attach and send views a
 * DebouncingOnClickListener that calls the target's handler method. unbind clears the seven fields
 * so the target stops referencing the views.
 */
package com.garvirio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvirio.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field (and, where one is bound, the handler method) so that
    // a missing view is reported by what needed it.
    view = finder.findRequiredView(source, R.id.rcChat, "field 'rcChat'");
    target.rcChat = finder.castView(view, R.id.rcChat, "field 'rcChat'");
    // The same view is both stored in the field and given the click listener, so the field and the
    // handler refer to one widget.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onBackClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivMore, "field 'ivMore' and method 'onMoreClick'");
    target.ivMore = finder.castView(view, R.id.ivMore, "field 'ivMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onMoreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivAttach, "field 'ivAttach' and method 'onAttachClick'");
    target.ivAttach = finder.castView(view, R.id.ivAttach, "field 'ivAttach'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAttachClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivSend, "field 'ivSend' and method 'onSendClick'");
    target.ivSend = finder.castView(view, R.id.ivSend, "field 'ivSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.etChat, "field 'etChat'");
    target.etChat = finder.castView(view, R.id.etChat, "field 'etChat'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.rcChat = null;
    target.ivBack = null;
    target.ivMore = null;
    target.ivAttach = null;
    target.ivSend = null;
    target.etChat = null;
    target.tvTitle = null;
  }
}
