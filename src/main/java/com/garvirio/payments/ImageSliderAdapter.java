/*
 * Supplies product images to an auto image slider, loading each one through Picasso into either a
 * plain or a zoomable ImageView. The zoom flag is fixed at construction and picks both the layout
 * inflated in onCreateViewHolder and the view onBindViewHolder loads into, so the two always
 * agree. setImages replaces the list and refreshes the slider.
 */
package com.garvirio.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garvirio.R;
import com.garvirio.model.Image;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.ImageSliderViewHolder> {

    private List<Image> images = new ArrayList<>();

    private boolean zoomEnabled = false;

    /**
     * The zoom flag chooses the zoomable layout and image view for every page.
     */
    public ImageSliderAdapter(Context context, boolean zoom) {
        zoomEnabled = zoom;
    }

    public void setImages(List<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }


    @Override
    public ImageSliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates without a parent, which leaves the slider to attach the page itself.
        View inflate = zoomEnabled ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product__image_slider_item_zoom, null)
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.product__image_slider_item, null);
        return new ImageSliderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ImageSliderViewHolder viewHolder, int position) {

        Image image = images.get(position);
        ImageView imageView = zoomEnabled ? viewHolder.zoomImageView : viewHolder.imageView;
        // Resizes the image to the shared ImageSize dimensions. Either outcome hides the spinner,
        // and an exception while building the request is only printed.
        try {
            RequestCreator picass = Picasso.get().load(image.getSrc());
            picass.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            picass.into(imageView, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getCount() {
        return images.size();
    }

    /**
     * Holds both image views; onBindViewHolder uses only the one that matches zoomEnabled.
     */
    class ImageSliderViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageView,zoomImageView;
        ProgressBar progressBar;
        View rootView;

        public ImageSliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            zoomImageView = itemView.findViewById(R.id.image_zoom);
            progressBar = itemView.findViewById(R.id.progressBar);
            this.rootView = itemView;
        }
    }
}
