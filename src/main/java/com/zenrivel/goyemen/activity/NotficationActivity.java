/*
 * Shows one of two fragments in the R.id.fram container and switches between them with a two-tab
 * TabLayout. onCreate selects tab 0 and commits a NotificationsFragment tagged "notfic" itself.
 * After that, the tab listener swaps the container content on each selection. The fragment field
 * remembers what was last committed, so the listener can skip a tab whose tag already matches.
 * go_finsh and go_login take a View, the form used for click callbacks, and close this screen or
 * open LoginActivity.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.fragment.MessageFragment;
import com.zenrivel.goyemen.fragment.NotificationsFragment;

public class NotficationActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private FragmentTransaction transaction;
    /**
     * The fragment last committed to R.id.fram. Its tag ("notfic" or "message") tells the listener
     * whether a new transaction is needed.
     */
    private Fragment fragment = null;

    public void go_finsh(View v) {
        finish();
    }

    public void go_login(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notfication);

        tabLayout = findViewById(R.id.tabs);

        // The layout must define at least one tab, since getTabAt returns null when there is none.
        // The tab is selected before the listener is attached, so the listener does not fire for
        // it, and the first fragment is committed explicitly below.
        TabLayout.Tab tab_1 = tabLayout.getTabAt(0);
        tab_1.select();

        fragment = NotificationsFragment.newInstance();
        transaction = getSupportFragmentManager().beginTransaction();
        // The tag given here is the one the listener compares against in the case 0 branch.
        transaction.replace(R.id.fram, fragment, "notfic");
        transaction.commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        if (fragment != null) {
                            // Example: the user taps tab 1 and then tab 0. The current tag is then
                            // "message", so a fresh NotificationsFragment replaces it and the
                            // field points to it again.
                            if (!fragment.getTag().equals("notfic")) {
                                fragment = NotificationsFragment.newInstance();
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram, fragment, "notfic");
                                transaction.commit();
                            }
                        }
                        break;
                    case 1:
                        if (fragment != null) {
                            // Each replacement starts its own transaction, because a
                            // FragmentTransaction can be committed only once.
                            if (!fragment.getTag().equals("message")) {
                                fragment = MessageFragment.newInstance();
                                transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram, fragment, "message");
                                transaction.commit();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
