/*
 * Hosts a two-tab screen that swaps PaidCarFragment and CancelCarFragment in the R.id.fram
 * container. The fragment field tracks what is shown, and its tag decides whether a tab tap needs
 * a replace. onCreate shows PaidCarFragment first, before the tab listener is attached.
 */
package com.zenrivel.goyemen.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.fragment.CancelCarFragment;
import com.zenrivel.goyemen.fragment.PaidCarFragment;

public class CarMyActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    /**
     * Current content of R.id.fram; the listener reads its tag to avoid replacing a fragment with
     * the same kind.
     */
    private Fragment fragment = null;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_my);
        tabLayout = findViewById(R.id.tabs);
        // Selected before the listener is added, so no tab callback runs for this first selection.
        tabLayout.getTabAt(0).select();

        fragment = PaidCarFragment.newInstance();
        transaction = getSupportFragmentManager().beginTransaction();
        // PaidCarFragment is tagged "confirm" and CancelCarFragment "cancle"; the listener checks
        // these tags.
        transaction.replace(R.id.fram, fragment, "confirm");
        transaction.commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        if (fragment != null) {
                            // Example: on tab 0 with PaidCarFragment shown, the tag equals
                            // "confirm" and nothing happens; coming from tab 1 the tag is
                            // "cancle", so a new PaidCarFragment replaces it.
                            if (!fragment.getTag().equals("confirm")) {
                                fragment = PaidCarFragment.newInstance();
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram, fragment, "confirm");
                                transaction.commit();
                            }
                        }
                        break;
                    case 1:
                        if (fragment != null) {
                            if (!fragment.getTag().equals("cancle")) {
                                // Every switch builds a new fragment instance rather than
                                // restoring the earlier one.
                                fragment = CancelCarFragment.newInstance();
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

            // Empty, so tapping the active tab leaves the current list as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public void go_finsh(View view) {
        finish();
    }
}
