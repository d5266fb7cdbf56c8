/*
 * Binds a designer's own portfolio list to rows that show each image with a loading spinner and an
 * optional price. One list is shared by binding, clicks and the delete flow, and setPortfolios
 * replaces it. A tap hands that same list and the tapped position to MyProfilePagerActivity
 * through its static fields, then starts that screen. A long press opens a confirm dialog.
 * Confirming removes the item locally, notifies the RecyclerView and the count listener, then
 * posts Delete_Portfolio. The response handler for that request only reacts to an Error status,
 * which it shows as a toast.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.Designer;
import com.garvirio.ui.activity.MyProfilePagerActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows a designer's own portfolio images. A tap opens the pager screen at that item, and a long
 * press offers to delete the item.
 */
public class DesignerOwnPortfolioAdapter extends RecyclerView.Adapter<DesignerOwnPortfolioAdapter.PortfolioViewHolder> {



    /**
     * The context for inflating animations, loading images, showing dialogs and toasts, starting
     * the pager screen and sending the delete request.
     */
    final Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 before setPortfolios is called. After setPortfolios
     * this is the caller's own list, so a delete made here is also seen by the caller.
     */
    ArrayList<Designer.Portfolio> portfolios = new ArrayList<>();

    public DesignerOwnPortfolioAdapter(Activity activity) {
        this.activity = activity;
    }




    /**
     * Reports the list size to the count listener only when one is set.
     */
    public void refresh() {
        // Redraws every row without any item-level animation. The count listener then hears the
        // size of whatever list the adapter holds now.
        super.notifyDataSetChanged();

        if (countListener!=null) {
            countListener.onItemCountChanged(portfolios.size());
        }
    }

    /**
     * Keeps the caller's list instance, not a copy. Unlike refresh(), it does not report the new
     * size to the count listener.
     */
    public void setPortfolios(ArrayList<Designer.Portfolio> portfolios) {
        this.portfolios = portfolios;
        this.notifyDataSetChanged();
    }

    /**
     * Optional; while it is null, size changes are not reported. The delete confirm listener reads
     * it directly as well as refresh.
     */
    ItemCountListener countListener;
    public void setCountListener(ItemCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public PortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.designer_image_row, parent, false);
        return new PortfolioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PortfolioViewHolder holder, int position) {
        // getItemCount reads the same list, so position stays within 0 to size-1 while nothing
        // changes the list between counting and binding.
        final Designer.Portfolio portfolio = portfolios.get(position);
        // Plays the scale-in only for positions past the highest one animated so far.
        animateItem(holder.container, position);
        // Shown on every bind because a recycled holder may still have it hidden from an earlier
        // load. Both the success and error callbacks hide it again.
        holder.progressBar.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty is true for both null and "", so either hides the price row.
        if (TextUtils.isEmpty(portfolio.getPrice())) {
            holder.priceText.setVisibility(View.GONE);
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(portfolio.getPrice());
        }
        // An exception thrown while starting the load is printed and binding carries on, so the
        // click and long-press listeners below are still set.
        try {
            AppUtils.loadImageWithResource(activity, holder.image, portfolio.getPortfolio_medium(), R.drawable.loading, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now: a delete above it moves it without binding it again.
                int position = holder.getBindingAdapterPosition();
                Intent intent = new Intent(activity, MyProfilePagerActivity.class);
                // The pager screen reads its list and starting index from static fields. They must
                // be set before startActivity. The adapter's own list is handed over, so a later
                // delete here changes what the pager holds.
                MyProfilePagerActivity.setPortfolios(portfolios);
                intent.putExtra("isOwnUser", true);
                MyProfilePagerActivity.selectedIndex = position;
                try {
                    // Wrapped so that a failed lookup for the log line cannot stop the screen from
                    // launching.
                    Logger.debug("OnClick", "onClick: postion=" + position + " " + MyProfilePagerActivity.portfolios.get(position).getPortfolio_medium());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);
            }
        });
        // A new listener is made on every bind and holds this row's item, not its position. When
        // the user confirms, the delete flow finds the item's index again with indexOf.
        holder.container.setOnLongClickListener(new PortfolioLongClickListener(this, portfolio));
    }

    /**
     * Only positions above the highest one animated so far play the scale-in. For example, after
     * rows 0–5 have animated, rebinding row 3 while scrolling back does not replay it.
     */
    private int lastAnimatedPosition = -1;

    private void animateItem(View viewToAnimate, int position) {
        // Positions only need to grow while scrolling down. Starting at -1 means row 0 animates on
        // its first bind.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return portfolios.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public class PortfolioViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ProgressBar progressBar;
        TextView priceText;
        LinearLayout container;

        public PortfolioViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            container = itemView.findViewById(R.id.lnMain);
            progressBar = itemView.findViewById(R.id.progressBar);
            priceText = itemView.findViewById(R.id.tvPrice);
            // Placeholder only. onBindViewHolder replaces this listener on every bind.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    /**
     * Keeps the adapter in a field so the nested confirm listener can reach its list, activity and
     * count listener through it.
     */
    class PortfolioLongClickListener implements View.OnLongClickListener {

        final DesignerOwnPortfolioAdapter adapter;
        final Designer.Portfolio portfolio;

        PortfolioLongClickListener(DesignerOwnPortfolioAdapter adapter, Designer.Portfolio portfolio) {
            this.adapter = adapter;
            this.portfolio = portfolio;
        }

        @Override
        public boolean onLongClick(View v) {
            AppUtils.showConfirmDialog(adapter.activity, "", adapter.activity.getString(R.string.delete_portfolio), new DeletePortfolioConfirmListener(this), null, false);
            // Returning true marks the long press as handled, so a plain click does not also fire
            // after it.
            return true;
        }

        /**
         * Runs when the user picks the confirming button in the delete dialog.
         */
        class DeletePortfolioConfirmListener implements DialogInterface.OnClickListener {

            final PortfolioLongClickListener longClickListener;

            DeletePortfolioConfirmListener(PortfolioLongClickListener longClickListener) {
                this.longClickListener = longClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When offline, confirming the dialog does nothing and the item stays.
                if (!AppUtils.isNetworkConnected(longClickListener.adapter.activity)) {
                    return;
                }
                // The item is removed locally before the server call, so the row disappears at
                // once. A later "Error" response only shows a toast and does not put the item
                // back.
                int index = longClickListener.adapter.portfolios.indexOf(longClickListener.portfolio);
                longClickListener.adapter.portfolios.remove(index);
                // notifyItemRemoved lets the RecyclerView animate just this row out instead of
                // redrawing the whole list.
                longClickListener.adapter.notifyItemRemoved(index);
                // Rebinds the row that shifted into the removed index.
                longClickListener.adapter.notifyItemChanged(index);
                if (longClickListener.adapter.countListener != null) {
                    longClickListener.adapter.countListener.onItemCountChanged(longClickListener.adapter.portfolios.size());
                }
                // Only the id goes to the server. The local item is already gone at this point.
                longClickListener.adapter.deletePortfolio(longClickListener.portfolio.getPortfolio_id());
            }
        }
    }

    /**
     * One handler shared by every delete this adapter sends. Its onFailure is empty, so a failure
     * that reaches it leaves the item removed locally.
     */
    private ResponseHandler deleteCallback = new ResponseHandler() {
        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
            // Reacts only to Delete_Portfolio responses. A toast appears only when status is
            // "Error". Other statuses, a missing status and unparsable JSON are all ignored.
            if (apiRequest == WebserviceManager.ApiRequest.Delete_Portfolio) {
                try {
                    JSONObject jResponse = new JSONObject(response);
                    if (jResponse.has("status")) {
                        jResponse.getString("status").equals("Success");
                        if (jResponse.getString("status").equals("Error")) {
                            AppUtils.showToast(activity, activity.getString(R.string.faild_to_delete_portfolio));
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {

        }
    };

    /**
     * Goes through the Activity overload, so on a connection failure WebserviceManager can offer a
     * retry dialog because retryEnabled is set.
     */
    public void deletePortfolio(long id) {
        // Set on the shared callback before every send.
        deleteCallback.retryEnabled = true;
        RequestParams params = new RequestParams();
        // The id is sent as a long under the key portfolio_id.
        params.put("portfolio_id", id);
        WebserviceManager.getInstance().sendRequest(activity, params, WebserviceManager.ApiRequest.Delete_Portfolio, deleteCallback);
    }
}
