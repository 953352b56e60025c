/*
 * An empty ViewModel with no fields or methods.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class ReservationViewModel extends ViewModel {

    public ReservationViewModel() {
    }
}
