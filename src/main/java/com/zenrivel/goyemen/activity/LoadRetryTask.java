/*
 * Does the delayed work of the retry button: it reads the local login table and reloads the
 * service list, or opens LoginActivity when the table is empty, then restores the button and
 * dismisses the error sheet.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;

class LoadRetryTask implements Runnable {
     final LoadRetryClickListener clickListener;

    LoadRetryTask(LoadRetryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public  void run() {
        Cursor res2 = MainActivity.db_local.get_data();
        if (res2.getCount() > 0) {
            // LoadNetWorkListData runs once for each stored row, so a table with two rows starts
            // two loads.
            while (res2.moveToNext()) {
                this.clickListener.activity.LoadNetWorkListData();
            }
        } else {
            this.clickListener.activity.startActivity(new Intent(this.clickListener.activity, LoginActivity.class));
        }
        this.clickListener.button.setBackground(this.clickListener.activity.getResources().getDrawable(R.drawable.btn_de_l));
        this.clickListener.button.revertAnimation();
        this.clickListener.sheet.dismiss();
    }
}
