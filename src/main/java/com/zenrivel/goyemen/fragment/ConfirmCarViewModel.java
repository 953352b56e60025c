package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members, so it has only what ViewModel provides.
 */
public class ConfirmCarViewModel extends ViewModel {

    // TODO: Implement the ViewModel
}
