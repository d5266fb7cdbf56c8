/*
 * Shows a grid of product images with a price, and opens ProductDetailActivity when one is tapped.
 * The constructor fixes the VAT percentage and the category id for the adapter's lifetime.
 * setProducts installs the list and reports its size, and each bind works out the displayed price
 * from regular_price and the VAT before loading the image with Picasso. A successful image load
 * hides that row's spinner and loader overlay.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.GarvirioApplication;
import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.model.ProductListing;
import com.garvirio.payments.ProductDetailActivity;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private Context context;
    private Activity activity;
    private ArrayList<ProductListing> products;
    /**
     * After setProducts this is the same object as products, and both binding and clicks index it.
     */
    ArrayList<ProductListing> displayedProducts;
    public String categoryName;
    /**
     * Scratch value overwritten on every bind, holding the price text for the row being bound.
     */
    String formattedPrice;
    /**
     * A value of 0 means the raw regular_price is shown.
     */
    double vatPercentage;
    /**
     * Kept as a string but sent to the detail screen as an Integer.
     */
    String categoryId;
    private ItemCountListener countListener;

    public ProductAdapter(RecyclerView recyclerView, Context context, ItemClickListener selectionListener, final GridLayoutManager gridLayoutManager, String id, double vat) {
        products = new ArrayList<>();
        displayedProducts = new ArrayList<>();
        categoryName = "";
        formattedPrice = "";
        this.context = context;
        // The context must be an Activity whose application is a GarvirioApplication, or these
        // casts throw.
        activity = (Activity) context;
        GarvirioApplication application = (GarvirioApplication) activity.getApplication();
        vatPercentage = vat;
        categoryId = id;
    }

    /**
     * Unlike the other adapters, this one reports the count directly on every set, because there
     * is no separate refresh method.
     */
    public void setProducts(ArrayList<ProductListing> products) {
        this.products = products;
        displayedProducts = this.products;
        this.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onItemCountChanged(products.size());
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_row, parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        // Logs the VAT at verbose level on every bind.
        Log.v("@@@", " ProductsAdapter : mVatPercentage " + vatPercentage);
        final ProductListing product = displayedProducts.get(position);
        animateItem(holder.itemView, position);
        holder.priceText.setVisibility(View.VISIBLE);


        // With VAT at 0, or no regular_price, regular_price is shown exactly as given. Otherwise
        // VAT is added to it, decimals included, e.g. "12.50" at 15% shows 14.
        if (vatPercentage != 0 && !TextUtils.isEmpty(product.getRegular_price())) {
            formattedPrice = BaseActivity.roundedSum(vatPercentage, Double.parseDouble(product.getRegular_price()));
        } else {
            formattedPrice = product.getRegular_price();
        }

        // The price is always prefixed with "SAR ", including when regular_price is shown
        // unchanged.
        holder.priceText.setText("SAR " + formattedPrice);
        // Any exception while starting the image load is printed, and the row then keeps its
        // spinner and loader.
        try {
            String imageUrl = product.getImage_full();

            RequestCreator request=Picasso.get().load(imageUrl);
            request.transform(new ResizeTransformation(ImageSize.width,ImageSize.height));
            // The spinner and loader are cleared only on success; if the load fails, both stay
            // visible.
            request.into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.loaderView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void animateItem(View viewToAnimate, int position) {
    }

    @Override
    public int getItemCount() {
        return displayedProducts.size();
    }


    public void setCountListener(ItemCountListener countListener) {
        this.countListener = countListener;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ProgressBar progressBar;
        TextView priceText;
        FrameLayout container;
        View loaderView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivProductImage);
            container = itemView.findViewById(R.id.frmMain);
            priceText = itemView.findViewById(R.id.tvSar);
            loaderView = itemView.findViewById(R.id.view_loader);
            progressBar = itemView.findViewById(R.id.progressBar);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductListing item = displayedProducts.get(getAdapterPosition());
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("product_id", item.getId());
                    // categoryId must hold a decimal integer, such as "12" becoming 12, or
                    // Integer.valueOf throws NumberFormatException when a product is tapped.
                    intent.putExtra("category_id", Integer.valueOf(categoryId));
                    context.startActivity(intent);
                }
            });
        }
    }
}
