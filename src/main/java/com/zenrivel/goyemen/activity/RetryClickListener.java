/*
 * Click handler for the retry button on the service-list error sheet. It keeps the activity, the
 * progress button and the sheet from showRetryDialog, starts the button's progress animation, and
 * one second later posts a ServiceListRetryTask built from this listener on a Handler for the
 * clicking thread.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class RetryClickListener implements View.OnClickListener {
    final SadadSabaActivity activity;
    final CircularProgressButton button;
    final BottomSheetDialog dialog;

    RetryClickListener(SadadSabaActivity activity, CircularProgressButton button, BottomSheetDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        button.startAnimation();
        final Handler handler = new Handler();
        handler.postDelayed(new ServiceListRetryTask(this), 1000);
    }
}
