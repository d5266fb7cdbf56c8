/*
 * Lists notification messages with a timestamp and content, and turns email addresses and phone
 * numbers in the content into tappable links. One TextLinkifier builds the linked text for every
 * row, and each bind resets its click listener, so email links go to AppUtils.sendEmail and phone
 * links go to AppUtils.callPhone. setNotifications keeps the caller's list by reference, and
 * refresh reports its size to the count listener when one is set.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.model.NotificationMessage;
import com.garvirio.util2.AppUtils;
import com.garvirio.linkify.LinkTouchListener;
import com.garvirio.linkify.TextLinkifier;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {



    private ArrayList<NotificationMessage> notifications = new ArrayList<>();
    private Activity activity;

    public NotificationAdapter(Activity activity) {
        this.activity = activity;
        // A single linkifier is shared by all rows for the adapter's whole lifetime.
        linkifier = new TextLinkifier();
        linkifier.setLinkColor(R.color.text_color);
    }


    public void refresh() {
        this.notifyDataSetChanged();
        if (countListener!=null)
            countListener.onItemCountChanged(notifications.size());
    }

    public void setNotifications(ArrayList<NotificationMessage> notificationMessages) {
        this.notifications = notificationMessages;
        this.notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_message, parent, false);
        return new NotificationViewHolder(v);
    }

    private ItemCountListener countListener;
    public void setCountListener(ItemCountListener countListener) {
        this.countListener = countListener;
    }

    TextLinkifier linkifier;

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationMessage notificationMessage = notifications.get(position);
        // The message timestamp is passed through unchanged, without the seconds-to-milliseconds
        // scaling FeedAdapter applies.
        holder.timestampText.setText(AppUtils.formatTimestamp(notificationMessage.getTimeStamp()));

        holder.contentText.setText(linkifier.linkify(notificationMessage.getContent()));

        // Link taps are detected by LinkTouchListener, and the transparent highlight stops a
        // tapped link from getting a coloured background.
        holder.contentText.setOnTouchListener(new LinkTouchListener());
        holder.contentText.setLinksClickable(true);
        holder.contentText.setHighlightColor(Color.TRANSPARENT);
        // Every bind replaces the shared listener with an equivalent one, and link types other
        // than Email and Phone do nothing when tapped.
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
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {


        TextView contentText, timestampText;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.txt_content);
            timestampText = itemView.findViewById(R.id.txt_timestamp);
        }
    }
}
