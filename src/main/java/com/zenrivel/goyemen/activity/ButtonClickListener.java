/*
 * Handles the retry tap on the error sheet. It starts the button's loading animation and, one
 * second later on the same thread, runs DelayedNetworkLoader, which reads the activity, button and
 * dialog held here to reload the list and close the sheet.
 */
package com.zenrivel.goyemen.activity;

import android.os.Handler;
import android.view.View;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class ButtonClickListener implements View.OnClickListener {
    final SadadMobileActivity activity;
    final CircularProgressButton button;
    final BottomSheetDialog dialog;

    ButtonClickListener(SadadMobileActivity activity, CircularProgressButton button, BottomSheetDialog dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.button.startAnimation();
        // retry after a short delay so the loading animation is visible
        new Handler().postDelayed(new DelayedNetworkLoader(this), 1000L);
    }
}
