/*
 * onCreate reads the stored designer from "app_data", shows its membership line and builds the
 * package list from four resource arrays matched by index, handing it to SubscriptionAdapter.
 * initBilling runs one purchase through StoreBilling; a paid one saves the designer id and the
 * package's months, and after the user confirms the alert, the task restarts on
 * DesignerOwnProfileActivity.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.StoreBilling;
import com.garvirio.R;
import com.garvirio.adapters.SubscriptionAdapter;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.SubscripPackage;
import com.garvirio.util.IabException;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;

import java.util.ArrayList;

/**
 * The designer's membership: the stored plan, status and expiry, and the packages to buy. A package
 * is bought through the store's billing; only a paid purchase stores user_subscription_id and
 * user_subscription_months, which DesignerOwnProfileActivity sends with Set_Membership.
 */
public class SubscriptionActivity extends BaseActivity {

    private DesignerLoginModel designer;
    private ArrayList<SubscripPackage> packages = new ArrayList<>();
    /**
     * Months of each package, at the same index as its entry in packages.
     */
    private int[] packageMonths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        designer = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        TextView membershipText = (TextView) findViewById(R.id.txt_membership);
        // No stored designer, or one with an empty subscription type, shows membership_none;
        // otherwise the type, status and expiry fill the membership_current text.
        if (designer == null || TextUtils.isEmpty(designer.getSubsription_type())) {
            membershipText.setText(R.string.membership_none);
        } else {
            membershipText.setText(getString(R.string.membership_current, designer.getSubsription_type(),
                    designer.getSubsription_status(), designer.getExpireDate()));
        }

        Resources res = getResources();
        String[] skus = res.getStringArray(R.array.subscription_skus);
        String[] info = res.getStringArray(R.array.subscription_info);
        String[] prices = res.getStringArray(R.array.subscription_prices);
        packageMonths = res.getIntArray(R.array.subscription_months);
        // The four arrays are parallel: entry i of each makes package i, and packageMonths[i] is
        // its length in months. The loop runs over skus, so the other arrays must be at least as
        // long or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < skus.length; i++) {
            packages.add(new SubscripPackage(skus[i], info[i], prices[i]));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SubscriptionAdapter adapter = new SubscriptionAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setPackages(packages);
    }

    /**
     * Buys the package with this SKU. An unpaid answer reaches the user as the IabException's
     * message and stores nothing.
     */
    public void initBilling(String sku) {
        try {
            // A result other than RESULT_OK, or no stored designer to credit, goes to the catch as
            // an IabException, so nothing is saved.
            int response = StoreBilling.purchase(this, sku);
            if (response != StoreBilling.RESULT_OK || designer == null) {
                throw new IabException(response, getString(R.string.purchase_not_paid));
            }
            int months = 0;
            // Finds the package with this SKU by text equality; months stays 0 when none matches,
            // and with duplicate SKUs the last match wins.
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).SkU_Number.equals(sku)) {
                    months = packageMonths[i];
                }
            }
            // Saved as Long and Integer under their own keys, apart from the "app_data" designer
            // object.
            AppUtils.saveObject(this, designer.getId(), Long.class, "user_subscription_id");
            AppUtils.saveObject(this, months, Integer.class, "user_subscription_months");
            AppUtils.showAlertDialogWithListener(this, "", getString(R.string.purchase_paid), (dialog, which) -> {
                // The profile screen sends the stored purchase with Set_Membership when it starts.
                Intent intent = new Intent(this, DesignerOwnProfileActivity.class);
                intent.putExtra("designerowndata", designer);
                // Clearing the task means Back from the profile cannot return here or to any
                // earlier screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        } catch (IabException e) {
            Logger.log("Subscription", "purchase of " + sku + " failed: " + e.getResult().getMessage());
            showMessage(e.getResult().getMessage());
        }
    }
}
