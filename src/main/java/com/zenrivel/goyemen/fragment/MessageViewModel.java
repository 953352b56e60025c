/*
 * Empty ViewModel that MessageFragment obtains in onActivityCreated.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class MessageViewModel extends ViewModel {
}
