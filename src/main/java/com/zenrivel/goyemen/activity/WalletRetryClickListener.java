/*
 * Starts the retry button's progress animation and, one second later, hands this listener to
 * BalanceRetryTask through a Handler on the current thread's looper. The three fields carry the
 * activity, button and bottom sheet together into that task.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class WalletRetryClickListener implements View.OnClickListener {
    final WallteActivity activity;
    final BottomSheetDialog bottomSheet;
    final CircularProgressButton button;

    WalletRetryClickListener(WallteActivity activity, CircularProgressButton button,
                            BottomSheetDialog bottomSheet) {
        this.activity = activity;
        this.button = button;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View view) {
        // The animation starts before the delay, so the button shows progress for the whole wait.
        button.startAnimation();
        // The 1000 ms delay lets the progress animation show before BalanceRetryTask reloads
        // the balance and dismisses the sheet.
        new Handler().postDelayed(new BalanceRetryTask(this), 1000);
    }
}
