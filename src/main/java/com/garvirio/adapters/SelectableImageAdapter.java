/*
 * Shows a horizontal row of images from URI strings, with exactly one position marked as selected
 * by a visible edit icon. Selection starts at index 0, so the image list must not be empty.
 * Tapping an image moves the selection there, redraws all rows and then passes the tapped view to
 * the click listener, which must be set before any tap.
 */
package com.garvirio.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectableImageAdapter extends RecyclerView.Adapter<SelectableImageAdapter.ImageViewHolder> {
    Context context;
    View.OnClickListener itemClickListener;
    List<String> images = new ArrayList<>();
    /**
     * Holds one flag per image, in step with images. selectItem rebuilds it, so it matches the
     * image count as of the last selection.
     */
    List<Boolean> selectedFlags;


    public SelectableImageAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
        selectedFlags = new ArrayList<>();
        selectItem(0);
    }

    // Marks only the given position as selected
    private void selectItem(int position) {
        selectedFlags.clear();
        // The flags are rebuilt from scratch to match the current image count, leaving a single
        // true. For example, 4 images with position 2 give false, false, true, false.
        for (int i = 0; i < images.size(); i++) {
            selectedFlags.add(false);
        }

        selectedFlags.set(position, true);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public SelectableImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.row_horizontal_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String image = images.get(position);

        Uri uri = Uri.parse(image);
        // The tag travels with the view that is handed to the click listener, so the listener can
        // read the URI of the tapped image.
        holder.imageView.setTag(uri.toString());
        AppUtils.loadImageSafe(holder.imageView.getContext(), holder.imageView, String.valueOf(uri));
        if (selectedFlags.get(position)) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView editIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivProfile);
            editIcon = itemView.findViewById(R.id.img_edit);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectItem(getAdapterPosition());
            // A full redraw is used because both the old and the new selected rows must change
            // their icon.
            notifyDataSetChanged();
            itemClickListener.onClick(v);
        }
    }
}
