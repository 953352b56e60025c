/*
 * Declares an empty ViewModel subclass with no fields or methods.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class WalletViewModel extends ViewModel {
}
