/*
 * Declares an empty ViewModel that ProfileFragment requests, scoped to itself, in
 * onActivityCreated.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class ProfileViewModel3 extends ViewModel {
}
