/*
 * Shows or hides the ll_login layout according to a login flag kept in shared preferences.
 * onCreateView inflates more_fragment and keeps a reference to that layout. onStart, which runs
 * each time the fragment starts, reads LOGINN from PrefsHelper.preferences_slid; it shows the
 * layout when the flag is false or missing and hides it when the flag is true.
 */
package com.zenrivel.goyemen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.PrefsHelper;

public class MoreFragment extends Fragment {

    private View rootView;
    private LinearLayout loginLayout;
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MoreViewModel mViewModel = ViewModelProviders.of(this).get(MoreViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_fragment, container, false);
        loginLayout = rootView.findViewById(R.id.ll_login);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default of false makes a missing key count as not logged in, so the login layout is
        // shown.
        if (!PrefsHelper.preferences_slid.getBoolean("LOGINN",false)) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }
}
