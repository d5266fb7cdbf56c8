/*
 * Connects the English and Arabic text views of a LanguageSelectDialog to its click handlers,
 * finding each view by id through the finder; findRequiredView fails if a view is missing.
 * DebouncingOnClickListener drops rapid repeat clicks. unbind has nothing to clear because no
 * fields are assigned.
 */
package com.garvirio.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvirio.R;

public class LanguageSelectDialog$$ViewBinder<T extends LanguageSelectDialog> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvEnglish, "method 'onEnglishClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEnglishClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tvArabic, "method 'onArabicClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onArabicClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
