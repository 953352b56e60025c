package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members; CancelCarFragment gets it only through ViewModelProviders.
 */
public class CancelCarViewModel extends ViewModel {

    // TODO: Implement the ViewModel
}
