/*
 * Shows a blocking screen whose only actions are closing it, phoning customer service or messaging
 * it. Both contact handlers read their numbers from the static MainActivity.options and turn any
 * exception into a short toast, so a failure does not close the screen.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.util.AppUtils;

public class BlockActivity extends AppCompatActivity {





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);



    }

    public void go_finsh(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void go_call(View view) {
        try {
            // Any exception thrown by AppUtils.Call is caught and reported with a toast.
            AppUtils.Call(this,MainActivity.options.CustomerServiceMobile);
        }catch (Exception e){
            Toast.makeText(this, "المعذرة قم بتثبيت تطبيق الاتصال", Toast.LENGTH_SHORT).show();
        }
    }

    public void go_whats(View view) {
        try {

            // The smsto: URI addresses the CustomerServiceWhatsApp number from the shared options.
            Uri uri = Uri.parse("smsto:"+MainActivity.options.CustomerServiceWhatsApp);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // setPackage limits the SENDTO intent to one messaging app; the chooser is given an
            // empty title.
            sendIntent.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(sendIntent, ""));
        }catch (Exception e){
            Toast.makeText(this, "المعذرة قم بتثبيت تطبيق وآتس آب", Toast.LENGTH_SHORT).show();
        }
    }
}
