/*
 * Feeds a list of cart entries to a RecyclerView. Position 0 is drawn with a header row layout and
 * every later position with an item row layout. getItemViewType decides the type only from the
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * to the matching class before binding. The header still takes items.get(0), so the entry at index
 * 0 is never shown as an item row.
 */
package com.garvirio.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.CartModel;

import java.util.ArrayList;

public class CartItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Starts empty so getItemCount returns 0 before setItems is called; setItems replaces it with
     * the caller's list reference.
     */
    private ArrayList<CartModel> items = new ArrayList<>();
    private static int TYPE_HEADER = 1;
    private static int TYPE_ITEM = 2;

    /**
     * Swaps in the new list and asks the RecyclerView to rebind every row, since no finer change
     * notification is sent.
     */
    public void setItems(ArrayList<CartModel> items, Context cx) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType, so TYPE_HEADER arrives only for position 0 and
        // every other position gets an item row.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sold_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sold_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CartModel item = items.get(position);
        // The cast must match onCreateViewHolder's choice; both follow the same position rule, so
        // position 0 always holds a HeaderViewHolder.
        if (getItemViewType(position) == TYPE_HEADER)
            ((HeaderViewHolder)holder).bind(item);
        else
            ((ItemViewHolder)holder).bind(item);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three entries, position 0 is TYPE_HEADER and positions 1 and 2 are
        // TYPE_ITEM; an empty list asks for no types at all.
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, priceText, colorText, sizeText, qtyText;
        ProgressBar progressBar;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            priceText = itemView.findViewById(R.id.tv_item_price);
            colorText = itemView.findViewById(R.id.tv_item_color);
            sizeText = itemView.findViewById(R.id.tv_item_size);
            qtyText = itemView.findViewById(R.id.tv_item_qty);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Fills one item row; color and size must be non-null because isEmpty is called on them
         * directly.
         */
        void bind(CartModel item) {
            nameText.setText(item.getProduct_title());
            // Appending an empty string turns the price into a String, so the CharSequence
            // overload of setText is used rather than the resource-id one.
            priceText.setText(item.getRegular_price() + "");
            if (!item.getColor().isEmpty()) {
                colorText.setText(item.getColor());
                colorText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the text but keeps its space, so rows with and without a color
                // keep the same layout; size below works the same way.
                colorText.setVisibility(View.INVISIBLE);
            }

            if (!item.getSize().isEmpty()) {
                sizeText.setText(item.getSize());
                sizeText.setVisibility(View.VISIBLE);
            } else {
                sizeText.setVisibility(View.INVISIBLE);
            }
            qtyText.setText(item.getQty());
        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, priceText, colorText, sizeText, qtyText;
        ProgressBar progressBar;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            priceText = itemView.findViewById(R.id.tv_item_price);
            colorText = itemView.findViewById(R.id.tv_item_color);
            sizeText = itemView.findViewById(R.id.tv_item_size);
            qtyText = itemView.findViewById(R.id.tv_item_qty);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Leaves the header views as inflated; the entry passed in is not displayed.
         */
        void bind(CartModel item) {
        }

    }

}
