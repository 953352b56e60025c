/*
 * Finishes a retry from the error sheet. When the local login table has rows it calls
 * LoadNetWorkListData once per row; otherwise it opens LoginActivity. In both cases it then
 * restores the button's background drawable, reverts its loading animation and dismisses the
 * sheet, all through the listener's fields.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;

class DelayedNetworkLoader implements Runnable {
    final ButtonClickListener buttonClickListener;

    DelayedNetworkLoader(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void run() {

        // reload the service list when a local login exists, otherwise go to login
        Cursor cursor = MainActivity.db_local.get_data();


        if (cursor.getCount() > 0) {


            while (cursor.moveToNext()) {
                this.buttonClickListener.activity.LoadNetWorkListData();
            }

        } else {

            this.buttonClickListener.activity.startActivity(new Intent(this.buttonClickListener.activity, LoginActivity.class));

        }
        this.buttonClickListener.button.setBackground(this.buttonClickListener.activity.getResources().getDrawable(R.drawable.btn_de_l));

        this.buttonClickListener.button.revertAnimation();

        this.buttonClickListener.dialog.dismiss();
    }
}
