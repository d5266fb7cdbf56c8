/*
 * Full-screen dialog that offers two languages. A tap reports a fixed index to the listener and
 * then closes the dialog. onCreate sizes the window, sets the background and layout, and only then
 * binds the click handlers, because the views must exist before binding.
 */
package com.garvirio.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;

public class LanguageSelectDialog extends Dialog {

    Context context;
    ItemClickListener listener;

    public LanguageSelectDialog(Context context, ItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @OnClick(R.id.tvEnglish)
    void onEnglishClick() {
         // Index 0 means English and index 1 means Arabic. With a null listener the tap still
         // closes the dialog.
         if (listener!=null) {
             listener.onItemClick(0);
         }
         dismiss();
    }

    @OnClick(R.id.tvArabic)
    void onArabicClick() {
        if (listener!=null) {
            listener.onItemClick(1);
        }
        dismiss();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is sized to match its parent here and again below through a copied attributes
        // object.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_tutorial_dialog));
        setContentView(R.layout.dialog_tutorial_language);
        ButterKnife.bind(this);
        // Copies the current attributes so that only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
}
