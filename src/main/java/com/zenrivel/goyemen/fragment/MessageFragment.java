/*
 * Inflates message_fragment as its view and adds no other view logic. onActivityCreated obtains a
 * MessageViewModel scoped to this fragment, and newInstance returns a new fragment with no
 * arguments.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zenrivel.goyemen.R;

public class MessageFragment extends Fragment {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageViewModel mViewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters; the fragment
        // manager adds the view itself.
        return inflater.inflate(R.layout.message_fragment, container, false);
    }

}
