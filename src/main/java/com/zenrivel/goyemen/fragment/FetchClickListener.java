/*
 * Starts the search button's progress animation, marks a search as pending, and after 1.5 seconds
 * runs FetchRunnable to check the cities and open the results.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

class FetchClickListener implements View.OnClickListener {
    final BusSearchFragment busSearchFragment;
    final Fragment detailFragment;

    FetchClickListener(BusSearchFragment busSearchFragment, Fragment detailFragment) {
        this.busSearchFragment = busSearchFragment;
        this.detailFragment = detailFragment;
    }

    @Override
    public void onClick(View view) {
        busSearchFragment.fetchButton.startAnimation();
        busSearchFragment.searchPending = true;
        // The runnable keeps this listener to reach the fragment and results page.
        new Handler().postDelayed(new FetchRunnable(this), 1500);
    }
}
