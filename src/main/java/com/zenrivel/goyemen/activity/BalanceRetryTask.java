/*
 * Re-requests the wallet balance with the shared token and the id of the first user in the session
 * store. It then puts the listener's button and bottom sheet back to their idle state.
 */
package com.zenrivel.goyemen.activity;

import com.zenrivel.goyemen.R;

class BalanceRetryTask implements Runnable {
    final WalletRetryClickListener listener;

    BalanceRetryTask(WalletRetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Reloads for the first stored user, then restores the button and closes the sheet. A new
        // failure opens a fresh sheet.
        listener.activity.Load_Balance(
                MainActivity.token, listener.activity.userSession.getUsers().get(0).id);
        listener.button.setBackground(
                listener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        listener.button.revertAnimation();
        listener.bottomSheet.dismiss();
    }
}
