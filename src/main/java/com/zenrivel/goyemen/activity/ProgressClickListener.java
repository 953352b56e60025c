/*
 * Starts the retry button's progress animation on tap and, one second later, runs a RetryRunnable
 * on the main thread, which reloads the wallets and closes the retry sheet.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

class ProgressClickListener implements View.OnClickListener {
    final SadadActivity activity;
    final CircularProgressButton button;

    ProgressClickListener(SadadActivity activity, CircularProgressButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.startAnimation();
        new Handler().postDelayed(new RetryRunnable(this), 1000);
    }
}
