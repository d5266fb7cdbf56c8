/*
 * Renders cart lines in a RecyclerView with title, price, optional colour and size, quantity and a
 * product image, and turns row actions into CartItemCallBack calls. The quantity buttons edit the
 * bound CartModel in place and report it through updateItem. Deleting, either with the delete icon
 * or by decreasing below one, asks for confirmation first and then calls deleteSelectedItem.
 * setCartItems must run before any button is tapped, because the dialogs use the stored Context,
 * and setCallback must run before any action fires. The adapter never removes items from its own
 * list; a new list arrives through setCartItems.
 */
package com.garvirio.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.CartItemCallBack;
import com.garvirio.model.CartModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    private ArrayList<CartModel> cartItems = new ArrayList<>();
    private Context context;
    private CartItemCallBack callback;

    /**
     * Keeps the caller's list itself and the Context used for dialogs and strings. Every visible
     * row is then rebound.
     */
    public void setCartItems(ArrayList<CartModel> cartItems, Context context) {
        this.cartItems = cartItems;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cart_item, viewGroup, false);
        return new CartViewHolder(view);
    }

    public void setCallback(CartItemCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull final CartViewHolder holder, int position) {

        final CartModel item = cartItems.get(position);
        holder.titleView.setText(item.getProduct_title());
        // Shows the regular price with an "SAR " prefix. The price is not multiplied by the
        // quantity.
        holder.priceView.setText("SAR " + item.getRegular_price());

        holder.colorView.setText("Color: " + item.getColor());
        holder.sizeView.setText("Size: " + item.getSize());

        holder.quantityView.setText(item.getQty());

        // Hides the colour line when the value is null, empty or only whitespace. Otherwise it
        // shows the line again, because a recycled row may have hidden it.
        if (item.getColor() == null || item.getColor().trim().isEmpty() ||item.getColor().trim().equals("") || item.getColor().trim().equals(" ")) {
            holder.colorView.setVisibility(View.GONE);
        } else
            holder.colorView.setVisibility(View.VISIBLE);
        // Applies the same null, empty and whitespace rule to the size line, showing it again in
        // every other case.
        if (item.getSize() == null || item.getSize().trim().isEmpty() || item.getSize().trim().equals("")||item.getSize().trim().equals(" ")) {
            holder.sizeView.setVisibility(View.GONE);

        } else
            holder.sizeView.setVisibility(View.VISIBLE);

        // Loads the image asynchronously, scaled to the shared ImageSize dimensions. Both success
        // and failure hide the spinner, so a failed load never leaves it running. An exception
        // thrown while building the request is only printed.
        try {
            RequestCreator picass = Picasso.get().load(item.getImage());
            picass.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
            picass.into(holder.productImage, new com.squareup.picasso.Callback() {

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

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showConfirmDialog(context, context.getString(R.string.app_name), context.getString(R.string.remove_this_item), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.deleteSelectedItem(item);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, true);
            }
        });

        holder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current count back from the text view, which binding set from
                // item.getQty, so that text must be a plain integer for parseInt.
                int qty = Integer.parseInt(holder.quantityView.getText().toString());

                // When a stock value exists, an increase is allowed only while the count is below
                // it. For example, stock 3 with count 3 shows the max-quantity alert instead.
                // Without a stock value there is no upper bound.
                if (item.getStockQuantity() != null)
                    if (qty < Integer.parseInt(item.getStockQuantity())) {
                        qty++;
                        // Stores the quantity back as a string, because the model keeps it as
                        // text. The view, the model and the callback are updated together.
                        item.setQty(qty + "");
                        holder.quantityView.setText(item.getQty());
                        callback.updateItem(item);
                     } else
                        AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.max_qty_reached), false);
                else {
                    qty++;
                    item.setQty(qty + "");
                    holder.quantityView.setText(item.getQty());
                    callback.updateItem(item);
           }

            }
        });
        holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty = Integer.parseInt(holder.quantityView.getText().toString());
                // Above one the count simply drops, so 2 becomes 1. At 1 the same confirmation as
                // the delete icon appears instead, so the count never reaches 0 here.
                if (qty > 1) {
                    qty--;
                    item.setQty(qty + "");
                    holder.quantityView.setText(item.getQty());
                    callback.updateItem(item);
                } else {
                    AppUtils.showConfirmDialog(context, context.getString(R.string.app_name), context.getString(R.string.remove_this_item), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.deleteSelectedItem(item);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, true);
                }


            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere else on the row reports the item as selected.
                callback.getselectedItem(item);


            }
        });

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    public class CartViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, priceView, colorView, sizeView;
        TextView decreaseButton, quantityView, increaseButton;
        ImageView deleteButton, productImage;
        ProgressBar progressBar;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_product_title);
            priceView = itemView.findViewById(R.id.tv_sar);
            colorView = itemView.findViewById(R.id.tv_color);
            sizeView = itemView.findViewById(R.id.tv_size);
            decreaseButton = itemView.findViewById(R.id.tv_decrease_qty);
            quantityView = itemView.findViewById(R.id.tv_qty);
            increaseButton = itemView.findViewById(R.id.tv_increase_qty);
            deleteButton = itemView.findViewById(R.id.iv_delete_button);
            productImage = itemView.findViewById(R.id.iv_product_image);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
