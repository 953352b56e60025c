/*
 * Runs the splash screen: each time it starts it checks the phone-state permission, then fetches
 * application options from the server and opens MainActivity. onCreate starts OneSignal, prepares
 * preferences and resets stored counters, and onStart calls requestPhonePermission. Once the
 * permission is granted, ApplicationOptions either sends the user to EmptyActivity when offline or
 * posts a request whose callback stores the returned data and token in static fields. A successful
 * response hands off to MainActivity after a one-second delay.
 */
package com.zenrivel.goyemen;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.model.ApplicationOptionsResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Holds the latest response body; it starts as an empty instance from onCreate and is replaced
     * by each successful response.
     */
    public ApplicationOptionsResponse options;
    /**
     * Static fields keep the fetched options, the OneSignal state and the token after this
     * activity finishes.
     */
    public static ApplicationOptionsResponse.ApplicationOptions options2;
    public static OSPermissionSubscriptionState status;
    public static String token = "";
    public static Gson gson = new Gson();

    /**
     * Starts the options fetch only if READ_PHONE_STATE is already granted; otherwise asks for it
     * with request code 200, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestPhonePermission() {
        boolean perm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (perm && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED)
            ApplicationOptions(this);
        else
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
    }

    /**
     * Opens MainActivity 1000 ms after being called, and finish() takes the splash off the back
     * stack so Back from MainActivity does not return here.
     */
    private void openMainActivityDelayed() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Go to your desired intent.
                Intent intent = new Intent(ActivitySplash.this, MainActivity.class);
                startActivity(intent);
                finish();
                //Finish the activity.
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }

    public void ApplicationOptions(Context context) {
        // When offline this opens EmptyActivity and sends no request; when the user comes back,
        // onStart runs the permission check and this method again.
        if (!new NetworkChecker(context).isConnected()) {
            Intent intent = new Intent(context, EmptyActivity.class);
            startActivity(intent);
        } else {
            try {
                Map<String, Object> fields = new HashMap<>();
                // The request body names the server operation and carries the device ID from
                // AppUtils.
                fields.put("RouteOpration", "ApplicationOptions");
                fields.put("IMEI", AppUtils.getDeviceID(this));
                Call<ApplicationOptionsResponse> call = ApiClient.getApiService().getApplicationOptions(fields);
                // enqueue sends the call asynchronously, so this method returns before either
                // callback runs.
                call.enqueue(new Callback<ApplicationOptionsResponse>() {
                    @Override
                    public void onFailure(Call<ApplicationOptionsResponse> call, Throwable t) {
                        Log.e("", "" + t.getMessage());
                        AppUtils.isCheckResponse2(t, ActivitySplash.this);
                    }

                    @Override
                    public void onResponse(Call<ApplicationOptionsResponse> call, Response<ApplicationOptionsResponse> response) {
                        if (response.isSuccessful()) {
                            options = response.body();
                            // A Status of "1" marks success; any other status is passed to
                            // AppUtils with the server's Action and Message.
                            if (options.Status.equals("1")) {
                                if (options != null) {
                                    options2 = options.Data;
                                    token = options.Token;
                                    // The token is kept in the static field and also saved through
                                    // PrefsHelper.
                                    PrefsHelper.Save_Token(token);
                                    openMainActivityDelayed();
                                } else {
                                    AppUtils.isCheckResponse(response, getBaseContext(), response.body().Action, response.body().Message, 0);
                                    call.cancel();
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getBaseContext(), response.body().Action, response.body().Message, 0);
                            }
                        } else {
                            // A non-2xx HTTP reply has no Action or Message to pass on, so empty
                            // strings are sent.
                            AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }
                });
            } catch (Exception ex) {
                // An exception while building or queueing the request is shown to the user in a
                // dialog.
                AppUtils.dialog(this, "", ex.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // OneSignal is initialised before its permission and subscription state is read on the
        // next line.
        OneSignal.startInit(this).init();
        status = OneSignal.getPermissionSubscriptionState();

        // The instance is not kept; it is created ahead of the static PrefsHelper calls that
        // follow.
        new PrefsHelper(this);
        options = new ApplicationOptionsResponse();

        // On first launch START is unset and reads false, so stored preferences are cleared once
        // and START is set to true to skip this afterwards.
        if (!PrefsHelper.preferences_slid.getBoolean("START", false)) {
            PrefsHelper.Delete();
            PrefsHelper.START(true);
        }
        // These four stored values are reset to 0 every time the splash is created.
        PrefsHelper.Shar_LFC(0);
        PrefsHelper.Shar_LTC(0);
        PrefsHelper.Shar_LF(0);
        PrefsHelper.Shar_LT(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (String permission : permissions) {
            // A rationale is due when the user denied without choosing never ask again, so the
            // permission is requested again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //denied
                Log.e("denied", permission);
                requestPhonePermission();
            } else {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    //allowed
                    Log.e("allowed", permission);
                    ApplicationOptions(this);
                } else {
                    //set to never ask again
                    Log.e("set to never ask again", permission);
                    // Neither grantable nor askable means the permission was permanently refused,
                    // so a dialog offers the system settings or exit.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("تمكين الاذونات");
                    builder.setMessage("عزيزي المستخدم يجب منح التطبيق الصلاحيات اللازمة لتكمن التطبيق من العمل\n" +
                            " اتبع التعليمات التالية:\n" +
                            " الاعدادات->التطبيقات->تطبيق قو يمن->الاذونات.");
                    builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package URI opens this app's own details page in system
                            // settings.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                        }
                    });

                    builder.setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();


                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on return from EmptyActivity or the settings page, so the check and
        // fetch repeat then.
        requestPhonePermission();
    }
}
