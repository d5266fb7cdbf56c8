/*
 * Connects the country screen's filter icon. bind finds the view with id ivFilter, which must
 * exist, stores it in the target's ivFilter field and sends its clicks to onFilterClick. unbind
 * sets that field back to null.
 */
package com.garvirio.browser;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvirio.R;

public class SelectCountryActivity$$ViewBinder<T extends com.garvirio.browser.SelectCountryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivFilter, "field 'ivFilter' and method 'onFilterClick'");
    target.ivFilter = finder.castView(view, R.id.ivFilter, "field 'ivFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onFilterClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivFilter = null;
  }
}
