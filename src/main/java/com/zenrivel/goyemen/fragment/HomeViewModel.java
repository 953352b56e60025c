/*
 * An empty ViewModel with no state, created only by HomeFragment.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
    public HomeViewModel() {
    }
}
