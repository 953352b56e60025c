/*
 * Hosts a two-tab screen that swaps BookingConfirmFragment and BookingCancelFragment in the
 * R.id.fram container. The fragment field remembers what is shown, and its tag ("confirm" or
 * "cancle") is checked on each tab selection so the visible list is not replaced again. onCreate
 * shows the confirm fragment first, and the tab listener is attached only after that.
 */
package com.zenrivel.goyemen.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.fragment.BookingCancelFragment;
import com.zenrivel.goyemen.fragment.BookingConfirmFragment;

public class BookingMyActivity extends AppCompatActivity {
    /**
     * The fragment currently in R.id.fram; its tag tells the listener which tab's content is
     * showing.
     */
    private Fragment fragment = null;
    /**
     * Reused for each swap; a new transaction is begun before every replace.
     */
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_my);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab 0 is selected before the listener exists, so no callback fires and the initial
        // fragment below is added only once.
        tabLayout.getTabAt(0).select();

        fragment = BookingConfirmFragment.newInstance();
        transaction = getSupportFragmentManager().beginTransaction();
        // The tag given here is what the listener compares against later.
        transaction.replace(R.id.fram, fragment, "confirm");
        transaction.commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position maps to content: 0 is the confirm list, 1 is the cancel list.
                switch (tab.getPosition()) {
                    case 0:
                        if (fragment != null) {
                            // Example: tapping tab 0 while "confirm" is shown matches the tag and
                            // skips the replace; after a switch to tab 1 the tag is "cancle", so a
                            // fresh confirm fragment is made.
                            if (!fragment.getTag().equals("confirm")) {
                                fragment = BookingConfirmFragment.newInstance();
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram, fragment, "confirm");
                                transaction.commit();
                            }
                        }
                        break;
                    case 1:
                        if (fragment != null) {
                            if (!fragment.getTag().equals("cancle")) {
                                // Each switch creates a new instance through newInstance rather
                                // than reusing the earlier fragment.
                                fragment = BookingCancelFragment.newInstance();
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram, fragment, "cancle");
                                transaction.commit();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so the shown list is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public void go_finsh(View view) {
        finish();
    }
}
