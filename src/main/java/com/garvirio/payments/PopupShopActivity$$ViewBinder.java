/*
 * Binds the view with id ivFilter into the activity's ivFilter field and sends its clicks to
 * onFilterClick. unbind clears the field again.
 */
package com.garvirio.payments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvirio.R;

public class PopupShopActivity$$ViewBinder<T extends PopupShopActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivFilter, "field 'ivFilter' and method 'onFilterClick'");
    target.ivFilter = (ImageView) finder.castView(view, R.id.ivFilter, "field 'ivFilter'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // one quick double tap opens a single sort dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View clickedView
      ) {
        target.onFilterClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivFilter = null;
  }
}
