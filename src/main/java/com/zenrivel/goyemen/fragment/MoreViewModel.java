/*
 * Empty ViewModel that MoreFragment obtains in onActivityCreated.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class MoreViewModel extends ViewModel {
}
