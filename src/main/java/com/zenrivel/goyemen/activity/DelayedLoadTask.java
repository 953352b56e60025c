/*
 * Runs after the retry button's delay. If the local store's cursor has any rows it reloads the
 * service list in the held activity, and otherwise it opens LoginActivity; either way it then
 * restores the button's background and animation and dismisses the error sheet.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;

class DelayedLoadTask implements Runnable {
    final LoadClickListener loadClickListener;

    DelayedLoadTask(LoadClickListener loadClickListener) {
        this.loadClickListener = loadClickListener;
    }

    @Override
    public void run() {
        Cursor cursor = MainActivity.db_local.get_data();
        if (cursor.getCount() > 0) {
            // LoadNetWorkListData is called once for each row the cursor returns.
            while (cursor.moveToNext()) {
                loadClickListener.activity.LoadNetWorkListData();
            }
        } else {
            loadClickListener.activity.startActivity(new Intent(loadClickListener.activity, LoginActivity.class));
        }
        loadClickListener.button.setBackground(loadClickListener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        loadClickListener.button.revertAnimation();
        loadClickListener.dialog.dismiss();
    }
}
