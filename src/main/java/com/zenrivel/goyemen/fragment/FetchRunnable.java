package com.zenrivel.goyemen.fragment;

import android.os.Bundle;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.PrefsHelper;

class FetchRunnable implements Runnable {
    final FetchClickListener clickListener;

    FetchRunnable(FetchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        BusSearchFragment busSearchFragment = clickListener.busSearchFragment;
        // The user may have left the page during the delay.
        if (!busSearchFragment.isAdded()) return;
        // searchPending is set by the search button: choosing the same city for both ends (or
        // none) aborts the search and resets the departure label.
        if (busSearchFragment.searchPending) {
            busSearchFragment.fetchButton.revertAnimation();
            if (busSearchFragment.fromCityId == busSearchFragment.toCityId) {
                AppUtils.dialog(busSearchFragment.getActivity(), "رسالة", "عذراً عزيزي المستخدم إختر مدينة مختلفة");
                busSearchFragment.fromText.setText("إختر المدينة");
                return;
            }
        }
        Bundle data = new Bundle();
        data.putInt("from", busSearchFragment.fromCityId);
        data.putInt("to", busSearchFragment.toCityId);
        data.putString("date", busSearchFragment.selectedDate);
        // Stores the pair that initViews reads back through the keys "LF" and "LT".
        PrefsHelper.Shar_LF(busSearchFragment.fromCityId);
        PrefsHelper.Shar_LT(busSearchFragment.toCityId);
        clickListener.detailFragment.setArguments(data);
        // The app may have gone to the background during the delay, after its state was saved.
        busSearchFragment.fetchButton.revertAnimation();
        busSearchFragment.getFragmentManager().beginTransaction().replace(R.id.fram, clickListener.detailFragment, "booking").addToBackStack("30").commitAllowingStateLoss();
        busSearchFragment.fetchButton.revertAnimation();
    }
}
