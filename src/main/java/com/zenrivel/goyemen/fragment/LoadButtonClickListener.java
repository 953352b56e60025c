package com.zenrivel.goyemen.fragment;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Retry button handler: starts the button animation, then posts ListReloadTask 1000 ms later on the
 * clicking thread's looper.
 */
class LoadButtonClickListener implements View.OnClickListener {
    final SadadFragment fragment;
    final CircularProgressButton button;
    final BottomSheetDialog dialog;

    LoadButtonClickListener(SadadFragment fragment, CircularProgressButton button, BottomSheetDialog dialog) {
        this.fragment = fragment;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        button.startAnimation();
        new Handler().postDelayed(new ListReloadTask(this), 1000);
    }
}
