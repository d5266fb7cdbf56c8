/*
 * Lists chat conversations, one row per ChatMessage. Each row shows the other user's name and
 * picture, the last message with its time, and an unread badge. setMessages swaps in a new list
 * and redraws it. A tap on a row reports its adapter position to the ItemClickListener, if one was
 * given.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.model.ChatMessage;
import com.garvirio.util2.AppUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class NotificationUsersAdapter extends RecyclerView.Adapter<NotificationUsersAdapter.ViewHolder> {

    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private Activity activity;
    ItemClickListener listener;

    public NotificationUsersAdapter(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setMessages(ArrayList<ChatMessage> arrayList) {
        messages = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage item = messages.get(position);
        // The message text is set first and then replaced with "Image" when the type equals
        // "image". That match is case-sensitive, so a type of "IMAGE" still shows the raw message.
        holder.tvMessage.setText(item.getMessage());
        if(item.getType() != null) {
            if (item.getType().equals("image")){
                holder.tvMessage.setText(Html.fromHtml("Image"));
            }
        }
        holder.tvTime.setText(AppUtils.formatTimestamp(item.getTimeStamp()));
        holder.tvName.setText(item.getOtherUserName());
        // The badge is hidden only for a count of exactly zero; any other value, including a
        // negative one, is shown.
        if (item.getUnreadCount() == 0) {
            holder.tvCount.setVisibility(View.GONE);
        } else {
            holder.tvCount.setVisibility(View.VISIBLE);
        }
        // The count text is set even while the badge is hidden, so a hidden badge still holds "0".
        holder.tvCount.setText("" + item.getUnreadCount());
        // A null or empty picture URL shows the placeholder drawable without starting a load.
        if (TextUtils.isEmpty(item.getProfilePic())) {
            holder.ivProfile.setImageResource(R.drawable.ic_user);
        } else {
            AppUtils.loadImageWithResource(activity, holder.ivProfile, item.getProfilePic(), R.drawable.ic_user, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_chat_item, parent, false);
        return new ViewHolder(normalView);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.tvName)
        TextView tvName;
        @Bind(R.id.tvTime)
        TextView tvTime;
        @Bind(R.id.tvMessage)
        TextView tvMessage;
        @Bind(R.id.ivProfile)
        ImageView ivProfile;
        @Bind(R.id.tvCount)
        TextView tvCount;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener, taps do nothing.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }


}
