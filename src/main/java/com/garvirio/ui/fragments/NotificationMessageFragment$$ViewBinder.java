/*
 * Fills the rcusers list and the txtNoUsers label of NotificationMessageFragment from the inflated
 * view by id, failing if either view is missing. unbind nulls both, so the fragment holds no views
 * after they are released.
 */
package com.garvirio.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garvirio.R;

public class NotificationMessageFragment$$ViewBinder<T extends NotificationMessageFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.rcUsers, "field 'rcusers'");
      target.rcusers = finder.castView(view, R.id.rcUsers, "field 'rcusers'");
      view = finder.findRequiredView(source, R.id.txtNoUsers, "field 'txtNoUsers'");
      target.txtNoUsers = finder.castView(view, R.id.txtNoUsers, "field 'txtNoUsers'");
  }

  @Override
  public void unbind(T target) {
      target.rcusers = null;
      target.txtNoUsers = null;
  }
}
