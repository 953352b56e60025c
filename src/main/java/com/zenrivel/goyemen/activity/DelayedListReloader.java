/*
 * For each locally stored account row, triggers a network list reload on the listener's activity,
 * or sends the user to login when no row exists. It then resets the loading button and closes the
 * listener's dialog.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;

class DelayedListReloader implements Runnable {

    final LoadingClickListener listener;

    DelayedListReloader(LoadingClickListener loadingClickListener) {
        this.listener = loadingClickListener;
    }

    @Override
    public void run() {
        // This calls LoadNetWorkListData once for every row of the local store, or opens
        // LoginActivity when there are none. The button and sheet are reset either way.
        Cursor cur = MainActivity.db_local.get_data();
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                listener.activity.LoadNetWorkListData();
            }
        } else {
            listener.activity.startActivity(new Intent(listener.activity, LoginActivity.class));
        }
        // The button gets its default drawable back before revertAnimation restores its shape.
        listener.button.setBackground(listener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        listener.button.revertAnimation();
        listener.dialog.dismiss();
    }
}
