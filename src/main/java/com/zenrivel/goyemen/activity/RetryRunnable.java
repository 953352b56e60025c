/*
 * Delayed retry action: reloads wallet balances for the first stored user, restores the retry
 * button's background and animation, then dismisses the activity's shared retry bottom sheet.
 */
package com.zenrivel.goyemen.activity;

import com.zenrivel.goyemen.R;

class RetryRunnable implements Runnable {
    final ProgressClickListener listener;

    RetryRunnable(ProgressClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.Load_Balance(MainActivity.token, listener.activity.userStore.getUsers().get(0).id);
        listener.button.setBackground(listener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        listener.button.revertAnimation();
        listener.activity.bottomSheetDialog.dismiss();
    }
}
