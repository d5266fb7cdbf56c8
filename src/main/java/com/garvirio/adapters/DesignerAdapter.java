/*
 * Shows a list of designers as RecyclerView rows with a name, a sale badge, a new-item count and a
 * photo loaded through AppUtils. Each row's progress bar is hidden once its photo finishes
 * loading. setDesigners replaces the list and clearDesigners empties it; refresh redraws every row
 * and reports the new size to an optional count listener. A row tap goes to the ItemClickListener
 * given at construction. When that listener is null, the tap opens DesignerProfileActivity with
 * the tapped Designer as an extra and a slide animation, which is why the context passed in must
 * be an Activity.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.model.Designer;
import com.garvirio.util2.AppUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class DesignerAdapter extends RecyclerView.Adapter<DesignerAdapter.DesignerViewHolder> {
    private Context context;
    private Activity activity;
    private ItemCountListener countListener;
    private ArrayList<Designer> designers = new ArrayList<>();
    int screenWidth;
    ItemClickListener clickListener;

    /**
     * Unlike setDesigners and clearDesigners, this also pushes the current size to the count
     * listener after requesting the redraw. With no listener set, it only redraws.
     */
    public void refresh() {
        super.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onItemCountChanged(designers.size());
        }
    }

    public DesignerAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        // The cast throws ClassCastException for a context that is not an Activity; the Activity
        // is used for the slide transition and for image loading.
        this.activity = (Activity) context;
        screenWidth = AppUtils.getScreenWidth(this.context);

        this.clickListener = listener;
    }


    /**
     * Empties the shown list in place, so the list handed to setDesigners stays the one shown.
     */
    public void clearDesigners() {
        designers.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws the one row at position.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void setDesigners(ArrayList<Designer> designers) {
        this.designers = designers;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public Designer getDesigner(int position) {
        return designers.get(position);
    }

    public class DesignerViewHolder extends RecyclerView.ViewHolder {
        ImageView designerImage;
        ConstraintLayout borderLayout;
        TextView nameText;
        ProgressBar progressBar;
        LinearLayout mainLayout;
        ImageView saleBadge;
        TextView countText;


        public DesignerViewHolder(View view) {
            super(view);
            designerImage = view.findViewById(R.id.iv_designer);
            borderLayout = view.findViewById(R.id.ll_border);
            mainLayout = view.findViewById(R.id.lnMain);
            nameText = view.findViewById(R.id.txtDesignerName);
            progressBar = view.findViewById(R.id.progressBar);
            CardView cardView = view.findViewById(R.id.cardView);
            saleBadge = view.findViewById(R.id.ivSale);
            countText = view.findViewById(R.id.txtCountryCouter);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a click listener, open the designer's profile directly
                    if (clickListener != null) {
                        clickListener.onItemClick(DesignerViewHolder.this.getAdapterPosition());
                    } else {
                        Intent intent = new Intent(context, DesignerProfileActivity.class);
                        // The Designer goes into the intent as an extra under this key for the
                        // profile screen. The position is the holder's adapter position at the
                        // moment of the tap.
                        intent.putExtra("designerIntentClassData", designers.get(DesignerViewHolder.this.getAdapterPosition()));
                        context.startActivity(intent);
                        // Called right after startActivity, so the new screen slides in from the
                        // right while this one slides out to the left.
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final DesignerViewHolder holder, int position) {
        Designer designer = designers.get(position);
        holder.nameText.setText("" + designer.getUser_name());

        // Both branches set visibility because holders are reused; otherwise a badge left visible
        // by an earlier on-sale designer would stay on this row.
        if (designer.isSaleMode()) {
            holder.saleBadge.setVisibility(View.VISIBLE);

        } else {
            holder.saleBadge.setVisibility(View.GONE);
        }

        // The count shows only when it is positive, so 3 shows "3". Zero or a negative count hides
        // the text.
        if (designer.getNewCount() > 0) {
            holder.countText.setText(designer.getNewCount() + "");
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        // The callback runs once loading ends. The spinner is hidden on either outcome, but the
        // border becomes visible only when the image loaded.
        AppUtils.loadImageOrPlaceholder(activity, holder.designerImage, designer.getUser_image(), new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
                holder.borderLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                holder.progressBar.setVisibility(View.GONE);

            }
        });

    }


    @Override
    public DesignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent to get layout params but not attached, because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.designer_row, parent, false);
        return new DesignerViewHolder(view);
    }


    public void setCountListener(ItemCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int getItemCount() {
        return designers.size();
    }
}
