/*
 * Wraps a string in a SpannableString with a clickable span over each phone number and e-mail
 * address found by the platform patterns. Each span reports its matched text and its kind to the
 * listener held by the linkifier. Phones are linked before e-mails, and because linkMode starts at
 * 3, both kinds are linked.
 */
package com.garvirio.linkify;

import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;

import java.util.regex.Matcher;

public class TextLinkifier {

    public enum LinkType {
        Email, Phone
    }

    public interface OnLinkClickListener {
        public void onLinkClick(int linkMode, String text, LinkType linkType);
    }

    private OnLinkClickListener listener;
    // 1 = phone numbers only, 2 = e-mail addresses only, 3 = both
    private int linkMode = 3;
    private int linkColor;

    /**
     * The span's colour is fixed from linkColor when linkify runs, but listener is read only at
     * click time, so a listener set after linkify still receives the clicks.
     */
    private void linkifyEmails(SpannableString spannableString, String text) {
        Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
        while (emailMatcher.find()) {
            int start = emailMatcher.start();
            int end = emailMatcher.end();
            String value = text.substring(start, end);
            spannableString.setSpan(new ClickableValueSpan(linkColor, value) {
                @Override
                public void onValueClick(String value) {
                    if (listener != null) {
                        // The linkMode argument is 2 for e-mails and 1 for phones, the same codes as
                        // the linkMode field.
                        listener.onLinkClick(2, value, LinkType.Email);
                    }
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public void setListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public SpannableString linkify(String text) {
        // Null input gives null rather than an empty SpannableString.
        if (text == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        if (linkMode == 1 || linkMode == 3) {
            linkifyPhones(spannableString, text);
        }
        if (linkMode == 2 || linkMode == 3) {
            linkifyEmails(spannableString, text);
        }
        return spannableString;
    }

    private void linkifyPhones(SpannableString spannableString, String text) {
        Matcher phoneMatcher = Patterns.PHONE.matcher(text);
        while (phoneMatcher.find()) {
            int start = phoneMatcher.start();
            int end = phoneMatcher.end();
            String value = text.substring(start, end);
            // Only matches of 7 to 13 characters, separators included, become links: "555-1234"
            // (8) is kept, while "12345" (5) and "+1 555 123 45678" (16) are skipped.
            if(value.length() < 7 || value.length() >= 14) continue;
            spannableString.setSpan(new ClickableValueSpan(linkColor, value) {
                @Override
                public void onValueClick(String value) {
                    if (listener != null) {
                        listener.onLinkClick(1, value, LinkType.Phone);
                    }
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
