/*
 * Handles the retry button of ProfileFragment's error sheet. A tap starts the button's progress
 * animation and, one second later, runs a RetryRunnable that reloads the data and closes the
 * sheet.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class RetryClickListener implements View.OnClickListener  {
    final ProfileFragment profileFragment;
    final CircularProgressButton button;
    final BottomSheetDialog bottomSheet;

    RetryClickListener(ProfileFragment profileFragment, CircularProgressButton button, BottomSheetDialog bottomSheet) {
        this.profileFragment = profileFragment;
        this.button = button;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View v) {
        button. startAnimation();
        // new Handler() binds to the looper of the calling thread, the main thread for a click, so
        // the runnable runs on the UI thread.
        new Handler().postDelayed(new RetryRunnable(this), 1000);
    }
}
