/*
 * The static portfolios list and selectedIndex are the screen's only data: the adapter pages over
 * the list, and the image tap, edit and delete all act on the entry at the pager's current item.
 * An edit result or a successful delete changes the list, forces the pages to rebuild and is sent
 * as a local "portfolio" broadcast with isDelete, position and id, plus price and desc for an
 * edit. Back works even with an empty list, where edit and delete do nothing.
 */
package com.garvirio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvirio.R;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.Designer;
import com.garvirio.ui.fragments.MyProfileImageFragment;
import com.garvirio.util2.AppUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages through a portfolio with MyProfileImageFragment, starting at selectedIndex; the caller sets
 * the list and index before starting it. A tap on the image opens it full size. With "isOwnUser" the
 * designer can edit (ImageUploadEditActivity in edit mode) or delete the shown item; both are told
 * to DesignerOwnProfileActivity through the local "portfolio" broadcast.
 */
public class MyProfilePagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this screen and is shared by every instance; setPortfolios and
     * selectedIndex must be set before the screen starts, since onCreate reads both.
     */
    public static ArrayList<Designer.Portfolio> portfolios = new ArrayList<>();
    /**
     * Index of the first page shown; ViewPager clamps a value outside 0 to size minus one to the
     * nearest valid page.
     */
    public static int selectedIndex;
    /**
     * Request code that ties the edit screen's result to onActivityResult.
     */
    private static final int EDIT_REQUEST = 30;
    private ViewPager viewPager;

    /** Keeps a copy, so deleting here leaves the caller's list to the broadcast. */
    public static void setPortfolios(ArrayList<Designer.Portfolio> list) {
        portfolios = new ArrayList<>(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_pager);
        boolean isOwnUser = getIntent().getBooleanExtra("isOwnUser", false);
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.txt_edit).setOnClickListener(this);
        findViewById(R.id.txt_delete).setOnClickListener(this);
        // Edit and delete are hidden unless the intent has isOwnUser set, so a visitor's pager
        // only browses and opens images.
        findViewById(R.id.txt_edit).setVisibility(isOwnUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.txt_delete).setVisibility(isOwnUser ? View.VISIBLE : View.GONE);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PortfolioPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(selectedIndex);
        // The page fragment has no click handling of its own: a tap on its image opens the shown
        // item full size.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                v.findViewById(R.id.img_my_profile_pager).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View image) {
                        Intent intent = new Intent(MyProfilePagerActivity.this, FullSizeImageActivity.class);
                        intent.putExtra("imagepath", portfolios.get(viewPager.getCurrentItem()).getPortfolio_full());
                        startActivity(intent);
                    }
                });
            }
        }, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_back) {
            onBackPressed();
            return;
        }
        if (portfolios.isEmpty()) {
            return;
        }
        // Position and item are captured at tap time and kept final, so the confirm dialog deletes
        // the item that was shown when Delete was tapped.
        final int position = viewPager.getCurrentItem();
        final Designer.Portfolio portfolio = portfolios.get(position);
        if (id == R.id.txt_edit) {
            Intent intent = new Intent(this, ImageUploadEditActivity.class);
            intent.putExtra("path", portfolio.getPortfolio_medium());
            // The edit screen's image strip needs the item's image as its one entry.
            intent.putStringArrayListExtra(ImageUploadEditActivity.EXTRA_IMAGES, new ArrayList<>(Collections.singletonList(portfolio.getPortfolio_medium())));
            intent.putExtra("id", portfolio.getPortfolio_id());
            // The position goes out with the request and must come back in the result, since
            // onActivityResult finds the item by it.
            intent.putExtra("position", position);
            intent.putExtra("desc", portfolio.getDescription());
            intent.putExtra("price", portfolio.getPrice());
            startActivityForResult(intent, EDIT_REQUEST);
        } else if (id == R.id.txt_delete) {
            AppUtils.showConfirmDialog(this, "", getString(R.string.delete_portfolio), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePortfolio(position, portfolio);
                }
            }, null, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data counts, so a cancelled edit changes nothing. Price and
        // description are copied into the list entry before the pages rebuild and the broadcast is
        // sent, so both carry the edited values.
        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", 0);
            Designer.Portfolio portfolio = portfolios.get(position);
            portfolio.setPrice(data.getStringExtra("price"));
            portfolio.setDescription(data.getStringExtra("desc"));
            viewPager.getAdapter().notifyDataSetChanged();
            Intent update = new Intent("portfolio");
            update.putExtra("isDelete", false);
            update.putExtra("position", position);
            update.putExtra("id", portfolio.getPortfolio_id());
            update.putExtra("price", portfolio.getPrice());
            update.putExtra("desc", portfolio.getDescription());
            LocalBroadcastManager.getInstance(this).sendBroadcast(update);
        }
    }

    /**
     * Sends Delete_Portfolio with the item's id; the list changes only after a "Success" status,
     * any other status shows a toast, and a response that fails to parse only prints its stack
     * trace.
     */
    private void deletePortfolio(final int position, final Designer.Portfolio portfolio) {
        RequestParams params = new RequestParams();
        params.put("portfolio_id", portfolio.getPortfolio_id());
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Delete_Portfolio, new ResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showProgressDialog(MyProfilePagerActivity.this, false);
            }

            @Override
            public void onSuccess(String response, WebserviceManager.ApiRequest request) {
                try {
                    if (!"Success".equals(new JSONObject(response).optString("status"))) {
                        AppUtils.showToast(MyProfilePagerActivity.this, getString(R.string.faild_to_delete_portfolio));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Removed by object rather than by index; the broadcast carries the position
                // captured when Delete was tapped, together with the id.
                portfolios.remove(portfolio);
                Intent delete = new Intent("portfolio");
                delete.putExtra("isDelete", true);
                delete.putExtra("position", position);
                delete.putExtra("id", portfolio.getPortfolio_id());
                LocalBroadcastManager.getInstance(MyProfilePagerActivity.this).sendBroadcast(delete);
                // Deleting the last item closes the screen instead of leaving an empty pager;
                // otherwise POSITION_NONE makes every page rebuild from the shortened list.
                if (portfolios.isEmpty()) {
                    finish();
                } else {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String response, WebserviceManager.ApiRequest request) {
            }
        });
    }

    private class PortfolioPagerAdapter extends FragmentStatePagerAdapter {

        PortfolioPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page in view reaches RESUMED;
            // its neighbours stay STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Designer.Portfolio portfolio = portfolios.get(position);
            Bundle bundle = new Bundle();
            // The page gets copies of the medium image, price and description, so a later change
            // to the list reaches it only through the rebuild.
            bundle.putSerializable("data", portfolio.getPortfolio_medium());
            bundle.putSerializable("price", portfolio.getPrice());
            bundle.putSerializable("desc", portfolio.getDescription());
            MyProfileImageFragment fragment = new MyProfileImageFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return portfolios.size();
        }

        // Pages are rebuilt after an edit or a delete, so they show the current list.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
