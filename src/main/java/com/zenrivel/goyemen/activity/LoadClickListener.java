/*
 * Click handler for the error sheet's retry button. It starts the button's progress animation and,
 * one second later on the current thread's looper, runs DelayedLoadTask, which reads the activity,
 * button and dialog held here.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class LoadClickListener implements View.OnClickListener {
    final SadadAdslActivity activity;
    final CircularProgressButton button;
    final BottomSheetDialog dialog;

    LoadClickListener(SadadAdslActivity activity, CircularProgressButton button, BottomSheetDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        button.startAnimation();
        new Handler().postDelayed(new DelayedLoadTask(this), 1000);
    }
}
