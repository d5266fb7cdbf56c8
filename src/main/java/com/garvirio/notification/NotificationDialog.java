/*
 * Shows a notification message in a dialog and turns phone numbers and e-mail addresses in its
 * text into links that start a call or an e-mail through AppUtils. The constructor builds the
 * dialog and looks up its views, and show then fills the text and displays it. The dialog lives in
 * a static field that each new instance replaces, so the static isShowing reports on the most
 * recently constructed one.
 */
package com.garvirio.notification;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.R;
import com.garvirio.model.NotificationMessage;
import com.garvirio.util2.AppUtils;
import com.garvirio.linkify.LinkTouchListener;
import com.garvirio.linkify.TextLinkifier;

public class NotificationDialog {
    private static Dialog dialog;
    private Activity activity;
    private CheckBox checkBox;

    public static boolean isShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    private TextView contentView;
    private FrameLayout dismissFrame;

    public NotificationDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.dialogTheme);
        this.activity = activity;
        linkifier = new TextLinkifier();
        linkifier.setLinkColor(R.color.text_color);
        setupViews();
    }

    private void setupViews() {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_notification_messages);
        // The window is sized after setContentView: it is full width with wrapped height, on a
        // transparent background so the layout's own shape shows.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = dialog.findViewById(R.id.txt_content);
        TextView dismissText = dialog.findViewById(R.id.txt_dismiss);
        dismissFrame = dialog.findViewById(R.id.frml_dismiss);
        ImageView dismissImage = dialog.findViewById(R.id.img_dismiss);

        // ScrollingMovementMethod scrolls long content; LinkTouchListener returns false off links,
        // so those touches still reach it.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        checkBox = dialog.findViewById(R.id.checkbox_click);
        checkBox.setChecked(false);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    TextLinkifier linkifier;

    public void show(NotificationMessage notificationMessage, View.OnClickListener dismissListener) {
        String unLinked = notificationMessage.getContent();
        // linkify returns null for null content, which setText shows as empty text.
        contentView.setText(linkifier.linkify(unLinked));
        contentView.setOnTouchListener(new LinkTouchListener());
        contentView.setLinksClickable(true);
        contentView.setHighlightColor(Color.TRANSPARENT);
        // Setting the listener after linkify works because the spans look it up only when clicked.
        linkifier.setListener(new TextLinkifier.OnLinkClickListener() {
            @Override
            public void onLinkClick(int linkMode, String text, TextLinkifier.LinkType linkType) {
                if (linkType == TextLinkifier.LinkType.Email) {
                    AppUtils.sendEmail(activity, text, "");
                } else if (linkType == TextLinkifier.LinkType.Phone) {
                    AppUtils.callPhone(activity, text);
                }
            }
        });
        // Tapping the dismiss frame only runs the caller's listener, so closing the dialog is left
        // to it; back and outside taps still cancel the dialog.
        dismissFrame.setOnClickListener(dismissListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
