/*
 * Empty ViewModel that TripSearchFragment obtains in onActivityCreated.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class TripViewModel extends ViewModel {
}
