/*
 * Runs the delayed retry for ProfileFragment's error sheet. It repeats refreshProfile's steps,
 * without AppUtils.icCheckUser, against the fragment's existing usersession: it reloads the
 * balance only while response is null, or opens LoginActivity when no user is stored. It then
 * restores the button and dismisses the sheet.
 */
package com.zenrivel.goyemen.fragment;

import android.content.Intent;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;

class RetryRunnable implements Runnable
{
    final RetryClickListener retryClickListener;

    RetryRunnable(RetryClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    @Override
    public void run() {
        // The runnable fires a second after the tap, so it stops here if the fragment was detached
        // meanwhile, leaving the sheet as it is.
        if (!retryClickListener.profileFragment.isAdded()) return;
        if (retryClickListener.profileFragment.usersession.getUsers().size() > 0) {
            retryClickListener.profileFragment.tv_name.setText(retryClickListener.profileFragment.usersession.getUsers().get(0).name);
            if (retryClickListener.profileFragment.response== null) {
                retryClickListener.profileFragment.Load_Balance(MainActivity.token, retryClickListener.profileFragment.usersession.getUsers().get(0).id);
            }

        } else {
            Intent intent = new Intent(retryClickListener.profileFragment.getContext(), LoginActivity.class);
            retryClickListener.profileFragment.  startActivity(intent);
        }
        // Restore the retry button and close the dialog
        retryClickListener.button.setBackground( retryClickListener.profileFragment.  getResources().getDrawable(R.drawable.btn_de_l));
        retryClickListener.button.revertAnimation();
        retryClickListener. bottomSheet.dismiss();
    }
}
