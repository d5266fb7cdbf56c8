/*
 * A tabbed screen: a two-page ViewPager supplies the fragments, and TabLayout takes its tabs and
 * titles from the pager, so swipes and tab taps stay in step. The only input is the "chat" extra,
 * read after the pager is set up.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvirio.R;
import com.garvirio.ui.fragments.AlertFragment;
import com.garvirio.ui.fragments.NotificationMessageFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Two tabs: the server's notifications (AlertFragment) and the chat conversations
 * (NotificationMessageFragment). The extra "chat" opens on the conversations.
 */
public class NotificationMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the alerts page and any other position the chats page; a new
                // fragment is made only when the adapter has no live one for that page.
                return position == 0 ? new AlertFragment() : new NotificationMessageFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager reads these titles to label the two tabs, alerts first.
                return getString(position == 0 ? R.string.tab_alerts : R.string.tab_chats);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        if (getIntent().getBooleanExtra("chat", false)) {
            // Moving to page 1 after setup opens the chats tab, and TabLayout selects that tab
            // too.
            viewPager.setCurrentItem(1);
        }
    }
}
