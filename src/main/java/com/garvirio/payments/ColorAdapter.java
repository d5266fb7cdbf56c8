/*
 * Feeds product colour options to an AdapterView, showing each option's text in a fresh
 * row_product_color view. setColors replaces the list and refreshes the view.
 */
package com.garvirio.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirio.R;
import com.garvirio.model.ProductColor;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {
    private ArrayList<ProductColor> colors = new ArrayList<>();

    LayoutInflater inflater;

    ColorAdapter(Context context) {
        inflater = (LayoutInflater.from(context));

    }

    public void setColors(ArrayList<ProductColor> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers must read the
     * colour from their own list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflates a new view on every call and ignores the recycled view passed in.
        final View child = inflater.inflate(R.layout.row_product_color, null);

        TextView colorText = child.findViewById(R.id.tv_product_color_text);


        ProductColor item = colors.get(i);

        colorText.setVisibility(View.VISIBLE);
        colorText.setText(item.getOption());


        return child;
    }


}
