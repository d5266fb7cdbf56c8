/*
 * Shows a chat conversation in a RecyclerView, using one of four row layouts chosen per message by
 * who sent it and whether its type is text. getItemViewType computes the type code and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then fills only the views that
 * layout provides and skips the ones the view binder left null. Long clicks on text rows report
 * their position through ItemPositionListener.
 */
package com.garvirio.adapters;

import android.app.Activity;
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
import com.garvirio.adapters.listeners.ItemPositionListener;
import com.garvirio.linkify.TextLinkifier;
import com.garvirio.model.ChatMessage;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * This empty list is replaced in the constructor by the caller's list.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private Activity activity;
    /**
     * currentUserId decides whether a row counts as sent or received. profilePic is one picture
     * used for every row that has an ivProfile view; it is not taken per message.
     */
    String currentUserId, profilePic;

    TextLinkifier linkifier;
    ItemPositionListener listener;

    public ChatAdapter(Activity activity, String currentUserId,
                       final String profilePic, final ArrayList<ChatMessage> arrayList, ItemPositionListener listener) {
        this.activity = activity;
        linkifier = new TextLinkifier();
        linkifier.setLinkColor(R.color.text_color);
        this.currentUserId = currentUserId;
        this.profilePic = profilePic;
        Logger.logTag("myLog", "profilepic::" + profilePic);
        // The caller's list is kept as is, not copied, so later changes to it show up on the next
        // bind once a notify method is called.
        messages = arrayList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage item = messages.get(position);

        if (holder.tvMessage != null) {
            holder.tvMessage.setText(item.getMessage());
        }
        // tvTime is the one required view in every layout, so it is set without a null check.
        holder.tvTime.setText(AppUtils.formatTimestamp(item.getTimeStamp()));
        if (holder.ivProfile != null) {
            // A null or empty profilePic shows the placeholder drawable directly instead of
            // starting an image load.
            if (TextUtils.isEmpty(profilePic)) {
                holder.ivProfile.setImageResource(R.drawable.ic_user);
            } else {
                AppUtils.loadImageWithResource(activity, holder.ivProfile, profilePic, R.drawable.ic_user, (new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }));
            }
        }

        if (holder.ivChatImage != null) {
            // A message without an image URL still goes through the loader, with a null path and
            // the placeholder resource.
            if (TextUtils.isEmpty(item.getImageurl())) {
                AppUtils.loadImageWithResource(activity, holder.ivChatImage, null, R.drawable.ic_user, (new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }));
            } else {
                // Image messages load their URL through loadRoundedImage with the same placeholder
                // drawable.
                AppUtils.loadRoundedImage(activity, holder.ivChatImage, item.getImageurl(), R.drawable.ic_user, (new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }),40);
            }
        }

        if (holder.ivProfile != null) {
            if (TextUtils.isEmpty(profilePic)) {
                holder.ivProfile.setImageResource(R.drawable.ic_user);
            } else {
                AppUtils.loadImageWithResource(activity, holder.ivProfile, profilePic, R.drawable.ic_user, (new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }));
            }
        }
    }

    /**
     * Type codes: 1 is sent text, 2 is sent non-text, 3 is received text and 4 is received
     * non-text. A null or empty type counts as text, and any other type that is not "text"
     * (case-insensitive) counts as an image. For example, a message from currentUserId with type
     * "IMAGE" gives 2, and a message from someone else with a null type gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Each message needs a non-null sender id, because getSenderId() is called on it directly.
        if (messages.get(position).getSenderId().equals(currentUserId)) {
            // sent by the current user
            if (!TextUtils.isEmpty(messages.get(position).getType())) {
                if (!messages.get(position).getType().equalsIgnoreCase("text")) {
                    //image
                    return 2;
                }
            }
            //text
            return 1;
        } else {
            if (!TextUtils.isEmpty(messages.get(position).getType())) {
                if (!messages.get(position).getType().equalsIgnoreCase("text")) {
                    //image
                    return 4;
                }
            }
            //text
            return 3;
        }
    }

    /**
     * Code 4 also serves as the fallback for any type code other than 1, 2 or 3.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == 1) {
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_me, parent, false);
            holder = new ViewHolder(normalView);
        } else if (viewType == 2) {
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_me_image, parent, false);
            holder = new ViewHolder(normalView);
        } else if (viewType == 3) {
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_user, parent, false);
            holder = new ViewHolder(normalView);
        } else {
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_user_image, parent, false);
            holder = new ViewHolder(normalView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setMessages(ArrayList<ChatMessage> arrayList) {
        messages = arrayList;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves all four layouts. Views that are absent from a given layout stay
     * null after binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        @Bind(R.id.tvMessage)
        TextView tvMessage;
        @Bind(R.id.tvTime)
        TextView tvTime;
        @Bind(R.id.ivProfile)
        ImageView ivProfile;
        @Bind(R.id.ivChatImage)
        ImageView ivChatImage;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The long-click listener covers the whole row, not only the message text.
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Reports the adapter position only for text messages (null, empty or "text"). Returning
            // false leaves the long click unconsumed.
            if(TextUtils.isEmpty(messages.get(getAdapterPosition()).getType())||messages.get(getAdapterPosition()).getType().equalsIgnoreCase("text"))
                listener.onPositionChanged(getAdapterPosition());
            return false;
        }
    }


}
