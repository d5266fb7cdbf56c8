/*
 * Shows product size options in a RecyclerView, with each row switching between a selected and an
 * unselected text view according to the size's own selected flag. Tapping a row only reports the
 * size through ProductSizeCallBack, and the adapter changes no flags itself. To move the
 * highlight, the callback's owner must update the flags and pass the list back through setSizes.
 */
package com.garvirio.payments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.ProductSize;
import com.garvirio.model.ProductSizeCallBack;

import java.util.ArrayList;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeViewHolder> {

    private ArrayList<ProductSize> sizes = new ArrayList<>();
    private ProductSizeCallBack callback;

    public void setSizes(ArrayList<ProductSize> sizes) {
        this.sizes = sizes;
        notifyDataSetChanged();
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_product_size, viewGroup, false);
        return new SizeViewHolder(view);
    }

    public void setCallback(ProductSizeCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull SizeViewHolder holder, int position) {
        final ProductSize size = sizes.get(position);

        // Exactly one of the two views is visible and carries the option text. Both branches set
        // both visibilities, so a recycled row never shows two labels.
        if (size.getSelected()) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.unselectedView.setVisibility(View.GONE);
            holder.selectedView.setText(size.getOption());
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.unselectedView.setVisibility(View.VISIBLE);
            holder.unselectedView.setText(size.getOption());
        }

        // setCallback must run before the first tap, because this listener calls the callback
        // directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.getselectedSize(size);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    /**
     * Holds the two alternative labels for one size.
     */
    public class SizeViewHolder extends RecyclerView.ViewHolder {

        TextView selectedView, unselectedView;

        public SizeViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.tv_product_size_selected);
            unselectedView = itemView.findViewById(R.id.tv_product_size_un_selected);
        }
    }
}
