/*
 * Lists feed posts, each with a title, content, a timestamp and an optional thumbnail card, and
 * opens FeedDetailActivity for a tapped post. setFeeds keeps the caller's list by reference, and
 * every bind and click indexes into that list. refresh re-notifies the view and reports the list
 * size to the count listener when one is set.
 */
package com.garvirio.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.model.Feed;
import com.garvirio.ui.activity.FeedDetailActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {



    /**
     * Starts empty, so the list shows zero rows until setFeeds is called.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();

    private ItemCountListener countListener;


    public void refresh() {
        this.notifyDataSetChanged();
        if (countListener!=null)
            countListener.onItemCountChanged(feeds.size());
    }

    /**
     * Empties the shown list in place, so the list handed to setFeeds stays the one shown.
     */
    public void clearFeeds() {
        feeds.clear();
        notifyDataSetChanged();
    }

    public void setFeeds(ArrayList<Feed> feeds) {
        this.feeds = feeds;
        this.notifyDataSetChanged();
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_feed, parent, false);
        return new FeedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        Feed feed = feeds.get(position);
        // The stored timestamp is scaled from seconds to milliseconds; for example, 1,700,000,000
        // becomes 1,700,000,000,000. The 1000L keeps the multiplication in long arithmetic.
        holder.timestampText.setText(AppUtils.formatTimestamp(feed.timestamp * 1000L));
        // A recycled row may still be showing an earlier post's card, so the card is hidden
        // explicitly whenever this post has no thumbnail.
        if (feed.imageThumb != null && !TextUtils.isEmpty(feed.imageThumb)) {
            holder.card.setVisibility(View.VISIBLE);
            RequestCreator request=Picasso.get().load(feed.imageThumb);
            // Thumbnails are resized to the app-wide ImageSize dimensions before they are placed
            // into the card.
            request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            request.into(holder.image);
        } else {
            holder.card.setVisibility(View.GONE);
        }
        holder.titleText.setText(feed.title);
        holder.contentText.setText(feed.content);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }


    public class FeedViewHolder extends RecyclerView.ViewHolder {


        TextView contentText, timestampText, titleText;
        CardView card;
        ImageView image;
        public FeedViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.txt_content);
            timestampText = itemView.findViewById(R.id.txt_timestamp);
            titleText = itemView.findViewById(R.id.txt_title);
            image = itemView.findViewById(R.id.iv_feed);
            card = itemView.findViewById(R.id.card_feed);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, FeedDetailActivity.class);
                    // Only the post id is passed, under "feed_id", taken from the row's current
                    // adapter position.
                    intent.putExtra("feed_id", feeds.get(getAdapterPosition()).id);
                    context.startActivity(intent);
                }
            });
        }


    }
}
