/*
 * Lists the items of a placed order in a read-only RecyclerView, showing title, SAR price,
 * optional colour and size, quantity and image. setItems replaces the list and rebinds all rows.
 * Unlike the cart rows, these rows have no buttons and no callback.
 */
package com.garvirio.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.CartModel;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class OrderedItemsAdapter extends RecyclerView.Adapter<OrderedItemsAdapter.OrderedItemViewHolder> {
    private ArrayList<CartModel> items = new ArrayList<>();

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setItems(ArrayList<CartModel> items, Context context) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OrderedItemViewHolder viewHolder, int i) {

        final CartModel item = items.get(i);
        viewHolder.titleView.setText(item.getProduct_title());
        viewHolder.priceView.setText("SAR " + item.getRegular_price());

        // Fills in and shows the colour and size lines only when their value has text other than
        // whitespace. Otherwise it hides them, so a recycled row does not keep an earlier item's
        // line.
        if (item.getColor() != null && !item.getColor().trim().isEmpty()) {
            viewHolder.colorView.setText("Color: " + item.getColor());
            viewHolder.colorView.setVisibility(View.VISIBLE);
        } else
            viewHolder.colorView.setVisibility(View.GONE);
        if (item.getSize() != null && !item.getSize().trim().isEmpty()) {
            viewHolder.sizeView.setText("Size: " + item.getSize());
            viewHolder.sizeView.setVisibility(View.VISIBLE);
        } else
            viewHolder.sizeView.setVisibility(View.GONE);
        // Shows the stored quantity string as it is.
        viewHolder.quantityView.setText(item.getQty());

        // Loads the image at the shared ImageSize dimensions. Success or failure hides the
        // spinner, and any exception while building the request is only printed.
        try {
            RequestCreator picass = Picasso.get().load(item.getImage());
            picass.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            picass.into(viewHolder.productImage, new com.squareup.picasso.Callback() {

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

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    @Override
    public OrderedItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ordered_item, viewGroup, false);
        return new OrderedItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once, so binding only sets text, visibility and the image.
     */
    public class OrderedItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, priceView, colorView, sizeView;
        TextView quantityView;
        ImageView productImage;
        ProgressBar progressBar;

        public OrderedItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_product_title);
            priceView = itemView.findViewById(R.id.tv_sar);
            colorView = itemView.findViewById(R.id.tv_color);
            sizeView = itemView.findViewById(R.id.tv_size);
            quantityView = itemView.findViewById(R.id.tv_qty);
            productImage = itemView.findViewById(R.id.iv_product_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
