/*
 * Binds the annotated views of ImageUploadEditActivity through ButterKnife. bind looks up each
 * view id in the source and casts it into the matching target field, and fails if any of the eight
 * views is absent. unbind sets those same eight fields back to null.
 */
package com.garvirio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.garvirio.R;

public class ImageUploadEditActivity$$ViewBinder<T extends com.garvirio.ui.activity.ImageUploadEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message raised when the id is not found.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.etDescription, "field 'etDescription'");
    target.etDescription = finder.castView(view, R.id.etDescription, "field 'etDescription'");
    view = finder.findRequiredView(source, R.id.etPrice, "field 'etPrice'");
    target.etPrice = finder.castView(view, R.id.etPrice, "field 'etPrice'");
    view = finder.findRequiredView(source, R.id.ivImage, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.ivImage, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view = finder.findRequiredView(source, R.id.tvAdd, "field 'tvAdd'");
    target.tvAdd = finder.castView(view, R.id.tvAdd, "field 'tvAdd'");
    view = finder.findRequiredView(source, R.id.frml_add, "field 'frmlAdd'");
    target.frmlAdd = finder.castView(view, R.id.frml_add, "field 'frmlAdd'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recycler_view'");
    target.recycler_view = finder.castView(view, R.id.recycler_view, "field 'recycler_view'");
  }

  /**
   * Called after the views are gone, so the activity no longer holds references to them.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.etDescription = null;
    target.etPrice = null;
    target.ivImage = null;
    target.imgBack = null;
    target.tvAdd = null;
    target.frmlAdd = null;
    target.recycler_view = null;
  }
}
