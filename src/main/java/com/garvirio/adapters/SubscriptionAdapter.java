/*
 * Lists subscription packages, with each row showing the package's information and price text.
 * Tapping a row logs the package's SKU and asks the owning SubscriptionActivity to start billing
 * for that SKU. setPackages swaps in a new list and redraws it.
 */
package com.garvirio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.model.SubscripPackage;
import com.garvirio.ui.activity.SubscriptionActivity;
import com.garvirio.util2.Logger;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {
    private ArrayList<SubscripPackage> packages = new ArrayList<>();
    private SubscriptionActivity activity;

    public SubscriptionAdapter(SubscriptionActivity activity) {
        this.activity=activity;
    }

    public void setPackages(ArrayList<SubscripPackage> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscribtion, parent, false);
        SubscriptionViewHolder viewHolder = new SubscriptionViewHolder(view);
        return viewHolder;
    }


    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        TextView priceText;

        public SubscriptionViewHolder(View view) {
            super(view);

            priceText=view.findViewById(R.id.txt_price);
            infoText=view.findViewById(R.id.txt_info);
        }
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's package. The listener
        // is replaced on every bind, so a recycled row bills the package it currently shows.
        final SubscripPackage subscripPackage=packages.get(position);
        holder.infoText.setText(subscripPackage.information);
        holder.priceText.setText(subscripPackage.price);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("Subscription","On Click "+subscripPackage.SkU_Number);
                // Billing is handed to the activity with only the SKU string; the adapter keeps no
                // billing state of its own.
                activity.initBilling(subscripPackage.SkU_Number);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
