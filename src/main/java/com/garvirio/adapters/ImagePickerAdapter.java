/*
 * Shows a grid of image paths to pick from, with a checkbox on every row, and collects at most
 * maxSelection paths in selectedImages. It reuses the portfolio row layout with the price hidden.
 * Each image loads through Picasso, resized by ResizeTransformation, and the progress bar is
 * hidden whether the load succeeds or fails. Rows animate in once, the first time the list scrolls
 * forward to them.
 */
package com.garvirio.adapters;

import android.content.Context;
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
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.Logger;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {


    private ArrayList<String> images;
    /**
     * Selections are compared as strings. If the same path appears twice in images, both rows
     * toggle one shared entry and both show as checked after a rebind.
     */
    private ArrayList<String> selectedImages;
    private Context context;

    /**
     * Selection cap. Once five paths are chosen, a new one is refused with a toast.
     */
    private int maxSelection = 5;
    /**
     * Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;


    public ImagePickerAdapter(Context context) {
        images = new ArrayList<>();
        this.context = context;
        selectedImages = new ArrayList<>();
    }


    /**
     * Keeps the caller's list as is. selectedImages is left untouched, so paths chosen earlier
     * stay selected.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSelectedImages() {
        return this.selectedImages;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String imagePath = images.get(position);
        Logger.debug("..............." + imagePath + ".................");


        animateItem(holder.itemView, position);

        // In this picker the checkbox is always shown, checked when its path is selected, and the
        // price is always hidden.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(selectedImages.contains(imagePath));
        holder.priceText.setVisibility(View.GONE);
        try {
            RequestCreator request = Picasso.get()
                    .load(imagePath);
            request.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            request.into(holder.image, new Callback() {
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
            public void onClick(View view) {
                // The position is read from the holder when the tap happens, not from the bind, so
                // the tap acts on the item the row shows at that moment.
                int position = holder.getAdapterPosition();
                String image = images.get(position);

                if (selectedImages.contains(image)) {
                    selectedImages.remove(image);
                    holder.checkBox.setChecked(false);
                } else {
                    // The cap applies only when adding a path; deselecting one always works.
                    if (selectedImages.size() >= maxSelection) {
                        Toast.makeText(context, "select maximum " + maxSelection + " images", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedImages.add(image);
                    holder.checkBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View normalView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.designer_image_row, parent, false);

        return new ImageViewHolder(normalView);
    }

    /**
     * Same forward-only rule as the portfolio adapter: a row animates only when its position
     * exceeds every position animated before.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in));
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Looks up the same view ids in designer_image_row as the portfolio adapter's holder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {


        ImageView image;
        LinearLayout container;
        ProgressBar progressBar;
        CheckBox checkBox;
        TextView priceText;


        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            container = view.findViewById(R.id.lnMain);
            progressBar = view.findViewById(R.id.progressBar);
            checkBox = view.findViewById(R.id.ch_item_select);
            priceText = view.findViewById(R.id.tvPrice);

        }
    }


}
