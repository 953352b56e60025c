/*
 * A click listener that holds a SeatBookingFragment and a CircularProgressButton. A click starts
 * the button's animation and, 1000 ms later, runs a DelayedCompleteRunnable that reads both fields
 * back.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

class LoadingButtonClickListener implements View.OnClickListener{
        final SeatBookingFragment fragment;
        final CircularProgressButton button;
        LoadingButtonClickListener(SeatBookingFragment fragment, CircularProgressButton button) {
        this.fragment = fragment;
        this.button = button;
    }
        @Override
        public void onClick(View view) {
        button.startAnimation();
        // new Handler() binds to the calling thread's Looper, which is the main thread for click
        // callbacks, so the runnable touches views on that thread.
        new Handler().postDelayed(new DelayedCompleteRunnable(this), 1000);

    }
}
