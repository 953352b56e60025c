/*
 * Ends a retry started from LoadButtonClickListener, using that listener's package-visible
 * fragment, button and dialog. If MainActivity's local table has rows, it asks the fragment to
 * reload its network list with MainActivity's token and id. If the table is empty, it starts
 * LoginActivity. Both branches then reset the button and close the dialog.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;
import android.database.Cursor;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;

/**
 * Runs after the retry delay. It reloads if the local table has rows and opens login otherwise,
 * then always restores the button and closes the sheet.
 */
class ListReloadTask implements Runnable {
    /**
     * The only state; run() reads the fragment, button and dialog through it.
     */
    final LoadButtonClickListener listener;

    ListReloadTask(LoadButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Cursor res = MainActivity.db_local.get_data();
        if (res.getCount() > 0) {
            while (res.moveToNext()) {
                listener.fragment.LoadNetWorkListData(MainActivity.token, MainActivity.id);
            }
        } else {
            listener.fragment.startActivity(new Intent(listener.fragment.getContext(), LoginActivity.class));
        }
        // These view calls run after either branch, so the task must run on the main thread.
        listener.button.setBackground(listener.fragment.getResources().getDrawable(R.drawable.btn_de_l));
        listener.button.revertAnimation();
        listener.dialog.dismiss();
    }
}
