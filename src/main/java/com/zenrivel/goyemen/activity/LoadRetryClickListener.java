/*
 * Handles taps on the retry button of the load-error sheet by starting the button's progress
 * animation and posting a LoadRetryTask one second later, which reaches the activity, button and
 * sheet through this listener.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class LoadRetryClickListener implements View.OnClickListener {
    final SadadMTNActivity activity;
    final CircularProgressButton button;
    final BottomSheetDialog sheet;

    LoadRetryClickListener(final SadadMTNActivity activity, final CircularProgressButton button, final BottomSheetDialog sheet) {
        this.activity = activity;
        this.button = button;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        button.startAnimation();
        // new Handler() binds to the looper of the calling thread, here the main thread of the
        // click, so the task runs on the UI thread.
        new Handler().postDelayed(new LoadRetryTask(this), 1000L);
    }
}
