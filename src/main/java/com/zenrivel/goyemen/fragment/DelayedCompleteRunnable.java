/*
 * Posted by LoadingButtonClickListener 1000 ms after a click, it calls GetDetailBusTrips on the
 * listener's fragment with that fragment's tripId, resets the button background to btn_de_l,
 * reverts the button's animation and dismisses the fragment's loadingDialog.
 */
package com.zenrivel.goyemen.fragment;

import com.zenrivel.goyemen.R;

class DelayedCompleteRunnable implements Runnable {
    final LoadingButtonClickListener listener;

    DelayedCompleteRunnable(LoadingButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
                listener.fragment.GetDetailBusTrips( listener.fragment.tripId);
                listener.button.setBackground(listener.fragment.getResources().getDrawable(R.drawable.btn_de_l));
                listener.button.revertAnimation();
                listener.fragment.loadingDialog.dismiss();
    }
}
