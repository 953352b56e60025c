/*
 * Runs from the retry listener. It drives the activity's list reload through the local account
 * store and falls back to the login screen. It then hands the listener's button and dialog back to
 * their idle state.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;

/**
 * Reloads the service list after a retry, then resets the button and closes the retry sheet.
 */
class ServiceListRetryTask implements Runnable {
    final RetryClickListener listener;

    ServiceListRetryTask(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A new cursor sits before the first row, so each moveToNext advances one row and the loop
        // body runs exactly getCount times.
        Cursor c = MainActivity.db_local.get_data();

        // The list is fetched once for each row in the local store. An empty store opens
        // LoginActivity instead.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                listener.activity.LoadNetWorkListData();
            }
        } else {
            listener.activity.startActivity(new Intent(listener.activity, LoginActivity.class));
        }
        // Restores the button's background and shape before the sheet closes.
        listener.button.setBackground(listener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        listener.button.revertAnimation();
        listener.dialog.dismiss();
    }
}
