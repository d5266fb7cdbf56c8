/*
 * Shows a grid of countries, each with a flag, a name and a designer count, filters them by name
 * and handles a tap on one. setCounties installs the full list, filterCountries picks either that
 * list or a subset matched by name, and showCounties swaps the chosen list in through refresh,
 * which replays the fall-down layout animation and reports the new row count. Binding and clicks
 * both index displayedCounties, so a position always refers to the list on screen. A tap stores
 * the country in UserLoginModel and logs it to two analytics paths, then either passes the
 * position to the selection listener or opens SelectDesignerActivity for a result.
 */
package com.garvirio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.GarvirioApplication;
import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.analytics.AnalyticsManager;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.County;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.UserLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    private Context context;
    private Activity activity;
    /**
     * Full, unfiltered list, and the source that filterCountries searches.
     */
    private ArrayList<County> counties;
    /**
     * Rows currently bound; this is the same object as counties or as filteredCounties, depending
     * on the last call.
     */
    ArrayList<County> displayedCounties;
    /**
     * Reused buffer: each filterCountries call clears it and refills it, rather than allocating a
     * new list.
     */
    ArrayList<County> filteredCounties;
    ItemClickListener selectionListener;
    private RecyclerView recyclerView;
    /**
     * Last query passed to filterCountries; it starts empty, which means no filter.
     */
    public String filterText;

    public CountryAdapter(RecyclerView recyclerView, Context context, ItemClickListener selectionListener, final GridLayoutManager gridLayoutManager) {
        counties = new ArrayList<>();
        displayedCounties = new ArrayList<>();
        filteredCounties = new ArrayList<>();
        filterText = "";
        this.context = context;
        // The context must be an Activity whose application is a GarvirioApplication, because both
        // casts throw ClassCastException otherwise.
        activity = (Activity) context;
        GarvirioApplication application = (GarvirioApplication) activity.getApplication();
        this.selectionListener = selectionListener;
        this.recyclerView = recyclerView;
    }

    /**
     * Used after every filter change: it plays the fall-down animation over the whole list and
     * then gives the listener the size of whatever is displayed.
     */
    public void refresh() {
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        this.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        if (countListener != null)
            countListener.onItemCountChanged(displayedCounties.size());
    }

    /**
     * The displayed list becomes the caller's list itself, not a copy, and unlike refresh this
     * neither animates nor informs the count listener.
     */
    public void setCounties(ArrayList<County> counties) {
        this.counties = counties;
        displayedCounties = this.counties;
        this.notifyDataSetChanged();
    }

    private void showCounties(ArrayList<County> counties) {
        this.displayedCounties = counties;
        refresh();
    }

    private ItemCountListener countListener;

    public void setCountListener(ItemCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_row, parent, false);
        return new CountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, int position) {
        final County country = displayedCounties.get(position);
        animateItem(holder.itemView, position);
        // Appending "" makes the count a String, so setText shows the number instead of treating
        // the int as a string resource id.
        holder.counterText.setText(country.getDesigner_count() + "");
        holder.nameText.setText(country.getName() + "");
        // The spinner is hidden only on a successful load; if the flag fails, the row keeps
        // showing progress.
        AppUtils.loadImageWithCallback(activity, holder.flagImage, country.getFlag(), new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * The user name comes from the browser login profile if one is set, then from the designer
     * login stored under "app_data", and otherwise is an empty string.
     */
    private void trackCountrySelection(String country) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        String userName;
        BrowserLoginModel browserLogin = preferences.getBrowserLogin();
        DesignerLoginModel designerLogin = AppUtils.loadObject(context, DesignerLoginModel.class, "app_data");

        if (browserLogin != null && browserLogin.profileName != null) {
            userName = browserLogin.profileName;
        } else if (designerLogin != null && designerLogin.getProfile_Name() != null) {
            userName = designerLogin.getProfile_Name();
        } else
            userName = "";
        String message = "Country " + country + " was clicked by " + userName;
        AnalyticsEvents.logCountrySelection(context, country, userName);
        Map<String, String> extra = new HashMap<>();
        // The readable message is stored under the click_on_country label, and the country name
        // itself is sent as the event name.
        extra.put(AnalyticsManager.AnalyticsEvent.click_on_country.label, message);
        AnalyticsManager.getInstance((Activity) context).trackEvent(context, country, extra);
    }

    private void animateItem(View viewToAnimate, int position) {
    }

    /**
     * Matching is a case-insensitive substring test on the name, so for example "ind" keeps both
     * "India" and "Indonesia".
     */
    public void filterCountries(String query) {
        filterText = query;
        filteredCounties.clear();
        for (int i = 0; i < counties.size(); i++) {
            if (counties.get(i).getName().toLowerCase().contains(String.valueOf(filterText).toLowerCase())) {
                filteredCounties.add(counties.get(i));
            }
        }
        // An empty query shows the full list again, not the empty filtered buffer.
        showCounties(filterText.isEmpty() ? counties : filteredCounties);
    }

    @Override
    public int getItemCount() {
        return displayedCounties.size();
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {

        ImageView flagImage;
        LinearLayout container;
        TextView nameText, counterText;
        ProgressBar progressBar;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.ivCountryFlag);
            container = itemView.findViewById(R.id.lnMain);
            nameText = itemView.findViewById(R.id.txtCountryName);
            counterText = itemView.findViewById(R.id.txtCountryCouter);
            progressBar = itemView.findViewById(R.id.progressBar);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the displayed list, so a tap while a filter is
                    // active gets the filtered item.
                    County item = displayedCounties.get(getAdapterPosition());
                    trackCountrySelection(item.getName());
                    // The selection is stored before the listener runs or the next activity
                    // starts.
                    UserLoginModel.getInstance().selectedCountry = item;
                    if (selectionListener != null) {
                        selectionListener.onItemClick(getAdapterPosition());
                    } else {
                        // With no selection listener, the adapter navigates itself and uses the
                        // slide-right transition.
                        activity.startActivityForResult(new Intent(context, SelectDesignerActivity.class), SelectDesignerActivity.requestCode);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        }
    }
}
