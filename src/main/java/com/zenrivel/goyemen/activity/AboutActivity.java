/*
 * Shows an about screen whose two text views are filled from the static MainActivity.options, plus
 * click handlers that close the screen or open one of two fixed web pages through
 * AppUtils.openWebPage.
 */
package com.zenrivel.goyemen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.AppUtils;

public class AboutActivity extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView virsion_name=findViewById(R.id.tv_virsion);
        TextView virsion_date=findViewById(R.id.v_virsion_date);
        // MainActivity.options is read directly, so it must already be set before this screen
        // opens.
        virsion_name.setText(MainActivity.options.ApplicationVersion);
        virsion_date.setText(MainActivity.options.UpdateApplicationDate);

    }

    public void go_finsh(View view) {
        // Closes only this screen and returns to whatever started it.
        finish();
    }

    public void go_web(View view) {
        AppUtils.openWebPage(this, "http://service-home.example/");
    }
    public void go_web2(View view) {
        AppUtils.openWebPage(this, "http://vendor-home.example/");
    }


}
