/*
 * Shows a full-screen no-connection screen and closes itself back to the previous screen once
 * NetworkChecker reports a connection. It checks on the retry button, on Back and in onStart, so
 * coming back online from the wireless settings opened by go_wifi dismisses it automatically.
 */
package com.zenrivel.goyemen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivel.goyemen.util.NetworkChecker;

public class EmptyActivity extends AppCompatActivity {
    /**
     * Retry handler: closes the screen when online, otherwise shows a short toast.
     */
    public void go_test(View v) {
        if (new NetworkChecker(this).isConnected()) {
            super.onBackPressed();
        }
        else Toast.makeText(this, "لا يوجد إتصال حاول مرة اخرى", Toast.LENGTH_SHORT).show();

    }

    public void go_wifi(View v) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Back does nothing while offline, so the user cannot leave without a connection.
     */
    @Override
    public void onBackPressed() {
        if (new NetworkChecker(this).isConnected()) {
            super.onBackPressed();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // Below Jelly Bean fullscreen is set with window flags; newer versions hide the status bar
        // through the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes at once if a connection exists on start, including when returning from settings.
        if (new NetworkChecker(this).isConnected())
            super.onBackPressed();
    }
}
