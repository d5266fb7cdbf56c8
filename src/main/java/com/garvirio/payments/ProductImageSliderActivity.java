/*
 * Displays a full-screen, swipeable pager of a product's images, which arrive as the serializable
 * product_details list. It starts at the selected_position extra and shows a one-based "N  from M"
 * counter. onCreate reads the extras before initViews, because setupPager builds the adapter from
 * images and jumps to selectedPosition. Page changes update selectedPosition and the counter. Back
 * and the toolbar's up arrow both return that position to the caller.
 */
package com.garvirio.payments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.model.Image;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.ui.fragments.ShopProductImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductImageSliderActivity extends BaseActivity {

    ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Only logged, with its initial value of 0.
     */
    int productId = 0;
    TextView countText;
    List<Image> images = new ArrayList<>();
    /**
     * Index of the page on screen. It is read from the intent, updated on every page change and
     * returned on back.
     */
    int selectedPosition = 0;

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        countText = findViewById(R.id.txt_count);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        setupPager();
    }

    private void setupPager()
    {
        // Fades and shrinks pages as they move. Position 0 is centred, and -1 and 1 are one page
        // to either side.
        ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                if (position < -1) {
                    page.setAlpha(0f);

                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                    // Example: at position 0.1, scaleFactor is max(0.85, 0.9) = 0.9. From 0.15
                    // outward it stays at 0.85.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                    // Example: for a 1000 by 1000 page at position 0.5, both margins are 75, so
                    // translationX is -75 + 37.5 = -37.5.
                    if (position < 0) {
                        page.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        page.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    // Scale the page down (between 0.85 and 1)
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    // Alpha rises linearly from 0.5 at scale 0.85 to 1 at full size. Scale 0.9
                    // gives 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
                    page.setAlpha(0.5f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.5f)));

                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    page.setAlpha(0f);
                }
            }
        };

        // Passing true asks the pager to draw its pages in reverse order.
        viewPager.setPageTransformer(true, transformer);
        ImageSliderAdapter mAdapter = new ImageSliderAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The cast needs images to be an ArrayList. The adapter then holds the same list as this
        // activity.
        mAdapter.setImages((ArrayList<Image>) images);
        if(selectedPosition > images.size())
        {
            selectedPosition = 0 ;
        }
        viewPager.setCurrentItem(selectedPosition);
        // The counter is one-based: position 0 of 5 images reads "1  from 5".
        String _txtCount = String.valueOf(selectedPosition + 1) + "  from " + String.valueOf(images.size());
        countText.setText(_txtCount);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                if(images != null) {
                    String _txtCount = String.valueOf(position + 1) + "  from " + String.valueOf(images.size());
                    countText.setText(_txtCount);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-empty category extra from SelectDesignerActivity closes this screen. A null data
        // or extra throws, and the exception is caught and printed.
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                if(!data.getStringExtra(SelectDesignerActivity.extraCategoryKey).isEmpty())
                {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands "selected_position", the page shown last, back to the caller with RESULT_OK and
     * closes with the zoom animations.
     */
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(ProductImageSliderActivity.this, ProductImageSliderActivity.class);
        mainIntent.putExtra("selected_position",selectedPosition);
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        setResult(RESULT_OK, mainIntent);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_image_slider);
        ButterKnife.bind(this);
        images = (List<Image>) getIntent().getSerializableExtra("product_details");
        String price = getIntent().getStringExtra("price");
        String desc = getIntent().getStringExtra("desc");
        selectedPosition = getIntent().getIntExtra("selected_position",0);
        Log.v("@@@", " product Id : " + String.valueOf(productId));
        initViews();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the current position is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData()
    {

    }

    /**
     * getCount reads this adapter's own list from setImages, while getItem reads the activity's
     * images. setupPager passes that same list in, so both agree.
     */
    public class ImageSliderAdapter extends FragmentStatePagerAdapter
    {
        private ArrayList<Image> images = new ArrayList<>();

        public ImageSliderAdapter(FragmentManager supportFragmentManager)
        {
            super(supportFragmentManager);
        }

        public void setImages(ArrayList<Image> images)
        {
            this.images = images;
            notifyDataSetChanged();
        }


        @Override
        public Fragment getItem(int pos) {
            // Each page is a new ShopProductImageFragment, given the image's src as data and empty
            // price and desc.
            Fragment imageFragment = new ShopProductImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data", ProductImageSliderActivity.this.images.get(pos).getSrc());
            bundle.putString("price", "");
            bundle.putString("desc", "");
            imageFragment.setArguments(bundle);
            return imageFragment;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

    }
}
