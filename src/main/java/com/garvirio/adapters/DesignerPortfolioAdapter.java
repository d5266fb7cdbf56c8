/*
 * Lists portfolio images in a RecyclerView in one of two modes, fixed at construction. In view
 * mode, tapping an item opens MyProfilePagerActivity at that item. In selection mode, taps toggle
 * a checkbox, and up to maxSelection items collect in selectedPortfolios. Images load through
 * Picasso, resized by ResizeTransformation, and the row's progress bar is hidden once a load
 * succeeds.
 */
package com.garvirio.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.model.Designer;
import com.garvirio.ui.activity.MyProfilePagerActivity;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class DesignerPortfolioAdapter extends RecyclerView.Adapter<DesignerPortfolioAdapter.PortfolioViewHolder> {

    private ArrayList<Designer.Portfolio> portfolios;
    /**
     * Selected items are matched with contains and remove, so what counts as the same portfolio
     * depends on Designer.Portfolio's equals. setPortfolios does not clear the selection.
     */
    private ArrayList<Designer.Portfolio> selectedPortfolios;
    private Context context;
    /**
     * Selection cap. With 5 items already chosen, tapping a sixth shows a toast and changes
     * nothing.
     */
    private int maxSelection = 5;
    /**
     * The highest position animated so far. Starting at -1 lets position 0 animate on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Off by default. Only the two-argument constructor sets it, and nothing changes it
     * afterwards.
     */
    private boolean selectionMode = false;
    private ItemCountListener listener;


    public DesignerPortfolioAdapter(Context context) {
        portfolios = new ArrayList<>();
        this.context = context;
        selectedPortfolios = new ArrayList<>();
    }

    public DesignerPortfolioAdapter(Context context, boolean selectionMode) {
        this(context);
        this.selectionMode = selectionMode;
    }

    public void setPortfolios(ArrayList<Designer.Portfolio> portfolios) {
        this.portfolios = portfolios;
        notifyDataSetChanged();
    }

    public void setListener(ItemCountListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's live list, not a copy, so a caller's changes alter the selection state
     * directly.
     */
    public ArrayList<Designer.Portfolio> getSelectedPortfolios() {
        return this.selectedPortfolios;
    }

    @Override
    public PortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.designer_image_row, parent, false);

        return new PortfolioViewHolder(normalView);
    }

    /**
     * Unlike setPortfolios, refresh also reports the current count through onItemCountChanged when a
     * listener is set.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemCountChanged(portfolios.size());
        }
    }

    @Override
    public void onBindViewHolder(final PortfolioViewHolder holder, final int position) {
        final Designer.Portfolio portfolio = portfolios.get(position);
        animateItem(holder.itemView, position);

        // selectionMode show checkbox.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Recycled holders keep the previous row's check state, so each bind sets the checkbox
            // again from selectedPortfolios.
            holder.checkBox.setChecked(selectedPortfolios.contains(portfolio));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A null or empty price hides the label entirely.
        if (TextUtils.isEmpty(portfolio.getPrice())) {
            holder.priceText.setVisibility(View.GONE);
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(portfolio.getPrice());
        }
        // Any exception thrown while building or starting the request is printed, and binding
        // carries on to set the click listener.
        try {
            final String portfolioMedium = portfolio.getPortfolio_medium();
            RequestCreator request = Picasso.get()
                    .load(portfolioMedium);
            request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            request.into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each bind sets a new listener, replacing the one left from the holder's previous row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectionMode) {
                    //start viewing the portfolios
                    Intent intent = new Intent(context, MyProfilePagerActivity.class);
                    // The pager receives the list and the start index through static members set
                    // before startActivity, not through Intent extras.
                    MyProfilePagerActivity.setPortfolios(portfolios);
                    MyProfilePagerActivity.selectedIndex = position;
                    context.startActivity(intent);
                } else {
                    if (selectedPortfolios.contains(portfolio)) {
                        selectedPortfolios.remove(portfolio);
                        holder.checkBox.setChecked(false);
                    } else {
                        //selection
                        if (selectedPortfolios.size() >= maxSelection) {
                            Toast.makeText(context, "select maximum " + maxSelection + " images", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        holder.checkBox.setChecked(true);
                        selectedPortfolios.add(portfolio);
                    }
                }
            }
        });
    }

    /**
     * Positions at or below lastAnimatedPosition are not animated again, so scrolling back up
     * shows rows without the animation. For example, after positions 0 to 7 are bound, rebinding 3
     * skips the animation, while binding 8 animates and raises the mark to 8.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in));
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return portfolios.size();
    }

    public class PortfolioViewHolder extends RecyclerView.ViewHolder {


        ImageView image;
        LinearLayout container;
        ProgressBar progressBar;
        CheckBox checkBox;
        TextView priceText;

        public PortfolioViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            container = view.findViewById(R.id.lnMain);
            progressBar = view.findViewById(R.id.progressBar);
            checkBox = view.findViewById(R.id.ch_item_select);
            priceText = view.findViewById(R.id.tvPrice);

        }
    }
}
