/*
 * Shows the outcome of an operation. The int extra "st" picks the view: 0, the default, shows the
 * caller's "msg" extra with one image, and any other value shows fixed success text with another
 * image. go_finsh closes the screen.
 */
package com.zenrivel.goyemen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivel.goyemen.R;

import pl.droidsonroids.gif.GifImageView;

public class ResultActivity extends AppCompatActivity{

    private TextView tv_msg ;
    private GifImageView giv;
    private int status = 0 ;
    public void go_finsh(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // A missing "st" extra yields 0, so the error view with the caller's message is the
        // default.
        status = getIntent().getIntExtra("st",0);
        tv_msg = findViewById(R.id.tv_msg);
        giv = findViewById(R.id.giv);
        // Alpha runs from 1.0 to 1.0, so the GIF keeps full opacity for the 5000 ms run.
        Animation a = new AlphaAnimation( 1.00f, 1.00f );
        a.setDuration(5000);
        giv.startAnimation(a);
        if(status == 0){
            tv_msg.setText(getIntent().getStringExtra("msg"));
            giv.setImageResource(R.drawable.comp);
        }
        else {
            tv_msg.setText("تهانينا تمت العملية بنجاح");
            giv.setImageResource(R.drawable.chec);
        }
    }
}
