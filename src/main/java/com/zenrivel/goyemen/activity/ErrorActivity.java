/*
 * Shows an error screen whose text comes from the "msg" intent extra. The button only closes the
 * screen, so the user returns to whichever activity started it.
 */
package com.zenrivel.goyemen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.zenrivel.goyemen.R;

public class ErrorActivity extends AppCompatActivity {

    CircularProgressButton fetchButton;
    private TextView messageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error2);
        fetchButton =  findViewById(R.id.btn_fetch);
        messageView =  findViewById(R.id.tv_msg);

        // When the extra is empty, tv_msg keeps the text the layout gives it.
        if (!getIntent().getStringExtra("msg").isEmpty()) {
            messageView.setText(getIntent().getStringExtra("msg"));
        }

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }
}
