/*
 * Lifecycle-scoped ViewModel for the requests screen, declaring no members.
 */
package com.zenrivel.goyemen.fragment;

import androidx.lifecycle.ViewModel;

public class RequestsViewModel extends ViewModel {
}
