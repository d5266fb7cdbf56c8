/*
 * Every text comes from one Resources object, the normal one or one built for Arabic, and the page
 * array it gives drives the adapter, the Next label and the finish check. Each page is a single
 * inflated TextView. Next advances until the last page; Done there and Skip on any page both end
 * the tutorial the same way.
 */
package com.garvirio.ui.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvirio.R;
import com.garvirio.storage.AppPreferences;

import java.util.Locale;

/**
 * The tutorial pages for a designer ("isDesigner") or a shopper, the shopper's in Arabic when
 * "isArebic" is set. Skip or Done marks the tutorial as seen in the preference its callers check,
 * "isDesignerTutorial" or "isBrowserTutorial", and returns RESULT_OK.
 */
public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView nextText;
    private String[] pages;
    /**
     * All visible strings are read from this rather than from getResources, so the Arabic choice
     * reaches the pages, Skip and the Next or Done label.
     */
    private Resources texts;
    private boolean isDesigner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        isDesigner = getIntent().getBooleanExtra("isDesigner", false);
        texts = getResources();
        if (getIntent().getBooleanExtra("isArebic", false)) {
            // The Arabic texts come from values-ar, whatever the device language is.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(new Locale("ar"));
            texts = createConfigurationContext(config).getResources();
            // Right-to-left layout is set only for the Arabic texts; otherwise the device's own
            // direction is kept.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        pages = texts.getStringArray(isDesigner ? R.array.tutorial_designer_pages : R.array.tutorial_browser_pages);

        viewPager = findViewById(R.id.view_pager);
        nextText = findViewById(R.id.txt_next);
        TextView skipText = findViewById(R.id.txt_skip);
        skipText.setText(texts.getString(R.string.tutorial_skip));
        skipText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        viewPager.setAdapter(new TutorialPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextText();
            }
        });
        updateNextText();
    }

    private void updateNextText() {
        // Done shows on the last page: with three pages, position 2 shows tutorial_done and
        // positions 0 and 1 show tutorial_next. Called in onCreate and on every page change, so
        // the label follows swipes as well as Next taps.
        boolean isLast = viewPager.getCurrentItem() == pages.length - 1;
        nextText.setText(texts.getString(isLast ? R.string.tutorial_done : R.string.tutorial_next));
    }

    @Override
    public void onClick(View view) {
        // Only Next before the last page advances; every other click, Next on the last page or
        // Skip anywhere, falls through to finish. With an empty page array the limit is -1, so the
        // first Next finishes.
        if (view.getId() == R.id.txt_next && viewPager.getCurrentItem() < pages.length - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return;
        }
        AppPreferences.getInstance(this).setBoolean(isDesigner ? "isDesignerTutorial" : "isBrowserTutorial", true);
        setResult(RESULT_OK);
        finish();
    }

    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough here
            // and destroyItem can remove the key as a view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TextView page = (TextView) LayoutInflater.from(TutorialActivity.this).inflate(R.layout.item_tutorial_page, container, false);
            page.setText(pages[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
