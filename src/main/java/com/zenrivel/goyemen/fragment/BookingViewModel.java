/*
 * Declares an empty ViewModel with no state; BookingFragment requests an instance scoped to itself
 * in onActivityCreated.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class BookingViewModel extends ViewModel {
}
