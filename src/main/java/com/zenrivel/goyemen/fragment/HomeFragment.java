/*
 * Hosts a tab bar whose four tabs each swap a different page into the fram2 container.
 * onCreateView selects the first tab and commits BusSearchFragment under the tag "bus" before the
 * listener exists, so that first selection triggers nothing. The listener maps positions 0 to 3 to
 * pages tagged "bus", "car", "RequestCar" and "other". currentFragment keeps the last committed
 * page, and comparing its tag keeps an already visible page from being rebuilt.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.R;

public class HomeFragment extends Fragment {

    private View rootView;
    private TabLayout tabLayout;

    /**
     * A FragmentTransaction can be committed only once, so each page switch begins a new one and
     * stores it here.
     */
    private FragmentTransaction transaction;
    /**
     * Set in onCreateView before the listener is added, so the null checks in the listener always
     * pass.
     */
    private Fragment currentFragment=null;
    private  TabLayout.Tab selectedTab;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeViewModel viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Tab 0 is selected before the listener is registered, so the initial page is committed
        // directly just below instead of through onTabSelected.
        selectedTab = tabLayout.getTabAt(0);
        selectedTab.select();
        currentFragment=BusSearchFragment.newInstance();
        transaction = getFragmentManager().beginTransaction();
        // The tag "bus" is what case 0 later compares against.
        transaction.replace(R.id.fram2,currentFragment ,"bus");
        transaction.commit();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The fragment tag shows which tab's page is on screen
                switch (tab.getPosition()) {
                    case 0:
                        // Example: with "bus" showing, tapping tab 1 finds the tag is not "car",
                        // so a TripSearchFragment tagged "car" replaces it; tapping tab 0 again
                        // then brings back a new BusSearchFragment.
                        if (currentFragment!=null) {
                            if (!currentFragment.getTag().equals("bus")) {
                                currentFragment=BusSearchFragment.newInstance();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram2,currentFragment ,"bus");
                                transaction.commit();
                            }
                        }
                        break;
                    case 1:
                        if (currentFragment!=null) {
                            if (!currentFragment.getTag().equals("car")) {
                                // The tag, not the class, is what the check above compares, so
                                // TripSearchFragment is stored under "car".
                                currentFragment=TripSearchFragment.newInstance();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram2,currentFragment ,"car");
                                transaction.commit();
                            }
                        }
                        break;
                    case 2:
                        if (currentFragment!=null) {
                            if (!currentFragment.getTag().equals("RequestCar")) {
                                currentFragment=RequestCarFragment.newInstance();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram2,currentFragment ,"RequestCar");
                                transaction.commit();
                            }
                        }
                        break;

                    case 3:

                        if (currentFragment!=null) {
                            if (!currentFragment.getTag().equals("other")) {
                                // BookingFragment2 is stored under "other".
                                currentFragment=BookingFragment2.newInstance();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.fram2,currentFragment ,"other");
                                transaction.commit();
                            }
                        }
                        // Any position above 3 matches no case and leaves the page unchanged.
                        break;}
            }

            @Override

            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab already selected keeps the current page without reloading it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //do nothing
            }
        });
    return  rootView;
    }
}
