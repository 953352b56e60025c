package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * This is the retry button of the error sheet. It starts the spinner and runs DelayedListReloader
 * one second later on the clicking thread's looper.
 */
class LoadingClickListener implements View.OnClickListener {

    final SadadTelActivity activity;
    final CircularProgressButton button;
    final BottomSheetDialog dialog;

    LoadingClickListener(SadadTelActivity activity, CircularProgressButton button, BottomSheetDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        button.startAnimation();
        Handler handler = new Handler();
        handler.postDelayed(new DelayedListReloader(this), 1000L);
    }
}
