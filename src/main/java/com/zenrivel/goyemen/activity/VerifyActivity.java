/*
 * Verifies the six-digit code sent to the phone number stored in PrefsHelper under "Phone".
 * initViews starts a two-minute countdown that reveals the resend button when it ends. It also
 * wires six single-character boxes whose watchers move focus forward on input and back on
 * deletion. go_next joins the boxes into one code for verifyCode, whose response action opens the
 * password-change, block or login screen. go_otp restarts the countdown and asks the server for a
 * new code through resendCode. Both requests show a progress indicator and hide it on every
 * callback path and in their catch.
 */
package com.zenrivel.goyemen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity{

    private TextView countdownView ;
    /**
     * Replaced each time startCountdown runs, once from initViews and again on every resend.
     */
    private CountDownTimer countDownTimer;

    private Button resendButton ;

    private TextInputEditText codeInput1,codeInput2,codeInput3,codeInput4,codeInput5,codeInput6 ;
    /**
     * Shared by both request callbacks; it holds whichever response arrived last.
     */
    private PaymentStatusResponse verifyResponse ;

    /**
     * Posts the code and phone number to the MobileVerifyUser route. With no connection it opens
     * EmptyActivity and sends nothing. Status "0" shows the server's Message in a dialog.
     */
    private void verifyCode(final String PINCode,final String Mobile ){
        if (!new NetworkChecker(this).isConnected()){
            Intent setup = new Intent(this,EmptyActivity.class);
            startActivity(setup);
        }else {
            // Shown before the try so that the catch and both callbacks can hide it.
            AppUtils.sh_load(this); // ------ Progress Show
            try {
                // Runs before getDeviceID supplies the IMEI parameter.
                AppUtils.CP_READ_PHONE_STATE(this);
                // ------ Parameters
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "MobileVerifyUser");
                map.put("IMEI", AppUtils.getDeviceID(this));
                map.put("Token", ActivitySplash.token);
                map.put("Mobile", Mobile);
                map.put("PINCode", PINCode);
                // MainActivity.status must already be set. If reading the user id throws, the
                // catch hides the indicator and no request is sent.
                map.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
                ApiClient.getApiService().getStatus(map).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(VerifyActivity.this,"رسالة خطأ",getString(R.string.msg_error));
                    }
                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> r) {
                        AppUtils.hideLoading();
                        if (r.isSuccessful()) {
                            // ------ Parsing
                            verifyResponse = r.body();
                            if (verifyResponse.Status.equals("1")) {
                                // With Status "1", the actions "ChangePassword", "Blocked" and
                                // "Login" each open a screen and finish this one. Any other action
                                // leaves the user here with no message.
                                if (verifyResponse.Action.equals("ChangePassword")) {
                                    // The saved step 2 is written before ForgetPasswordActivity
                                    // starts, so it is in place when that screen opens.
                                    PrefsHelper.Save_Step2(2);
                                    Intent intent = new Intent(getBaseContext(), ForgetPasswordActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (verifyResponse.Action.equals("Blocked")) {
                                    Intent intent = new Intent(getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (verifyResponse.Action.equals("Login")) {
                                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (verifyResponse.Status.equals("0")) {
                                AppUtils.dialog(VerifyActivity.this,"رسالة",verifyResponse.Message);
                            }
                        } else {
                            // A non-2xx response goes to AppUtils.isCheckResponse with empty
                            // strings and 0, and then the call is cancelled.
                            AppUtils.isCheckResponse(r, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        }
    }

    /**
     * Asks the ResendPINCodeUser route for a new code for Mobile. It uses the same connectivity
     * check, parameters (without PINCode) and error handling as verifyCode.
     */
    private void resendCode(final String Mobile ){
        if (!new NetworkChecker(this).isConnected()){
            Intent setup = new Intent(this,EmptyActivity.class);
            startActivity(setup);
        }else {
            AppUtils.sh_load(this); // ------ Progress Show
            try {
                AppUtils.CP_READ_PHONE_STATE(this);
                // ------ Parameters
                Map<String, Object> map = new HashMap<>();
                map.put("RouteOpration", "ResendPINCodeUser");
                map.put("IMEI", AppUtils.getDeviceID(this));
                map.put("Token", ActivitySplash.token);
                map.put("Mobile", Mobile);
                map.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
                ApiClient.getApiService().getStatus(map).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(VerifyActivity.this,"رسالة خطأ",getString(R.string.msg_error));
                    }
                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> r) {
                        AppUtils.hideLoading();
                        if (r.isSuccessful()) {
                            // ------ Parsing
                            verifyResponse = r.body();
                            // Success needs no action here, because go_otp has already restarted
                            // the countdown. Only Status "0" produces a dialog.
                            if (verifyResponse.Status.equals("1")) {
                            } else if (verifyResponse.Status.equals("0")) {
                                AppUtils.dialog(VerifyActivity.this,"رسالة",verifyResponse.Message);
                            }
                        } else {
                            AppUtils.isCheckResponse(r, getBaseContext(), "", "", 0);
                            call.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }
        }
    }

    private void startCountdown (){
        // 120000 ms in total with 1000 ms ticks gives a two-minute countdown, updated about once
        // per second.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds are each taken modulo 60. For example, 95000 ms left gives 1
                // minute and 95 % 60 = 35 seconds, shown as 01:35.
                String timerText = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60); // Format as MM:SS
                countdownView.setText(timerText);
            }

            @Override
            public void onFinish() {
                // The last tick need not land on zero, so the label is set to 00:00 explicitly
                // before the resend button is shown.
                countdownView.setText("00:00");
                resendButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void initViews () {
        startCountdown ();
        // countdownView and resendButton are used by the timer callbacks and by go_otp, so they
        // must be assigned before those run.
        countdownView = findViewById(R.id.tv_coundown);
        resendButton = findViewById(R.id.resend_otp);

        codeInput1 = findViewById(R.id.et_code_1);
        codeInput1 = findViewById(R.id.et_code_1);
        codeInput2 = findViewById(R.id.et_code_2);
        codeInput3 = findViewById(R.id.et_code_3);
        codeInput4 = findViewById(R.id.et_code_4);
        codeInput5 = findViewById(R.id.et_code_5);
        codeInput6 = findViewById(R.id.et_code_6);

        // Focus moves to box 2 when box 1 holds exactly one character. Box 1 has no previous box,
        // so clearing it leaves focus where it is.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput1.length() == 1){
                    codeInput2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length other than one, as after deleting the digit, sends focus back to the
                // previous box. Boxes 3 to 5 follow the same rule.
                if (codeInput2.length() == 1){
                    codeInput3.requestFocus();
                }else {
                    codeInput1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput3.length() == 1){
                    codeInput4.requestFocus();
                }else codeInput2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput4.length() == 1){
                    codeInput5.requestFocus();
                }else codeInput3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput5.length() == 1){
                    codeInput6.requestFocus();
                }else codeInput4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeInput6.length() == 1){
                    // Last digit entered: hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // requireNonNull throws immediately if the input method service is not
                    // available, instead of failing inside the hide call.
                    Objects.requireNonNull(imm);
                    imm.hideSoftInputFromWindow(codeInput6.getWindowToken(),0);

                }else codeInput5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void go_finsh(View view) {
        finish();
    }
    /**
     * Joins the six boxes into one code and passes it to verifyCode. With no connection it opens
     * EmptyActivity instead.
     */
    public void go_next(View view) {

        if (!new NetworkChecker(this).isConnected()){
            Intent setup = new Intent(getBaseContext(),EmptyActivity.class);
            startActivity(setup);
        }else {
            // The dialog appears only when all six boxes are empty. If any box has a digit, the
            // joined code is sent as it is, so it can be shorter than six characters.
            if (   codeInput1.getText().toString().isEmpty()
                    && codeInput2.getText().toString().isEmpty()
                    && codeInput3.getText().toString().isEmpty()
                    && codeInput4.getText().toString().isEmpty()
                    && codeInput5.getText().toString().isEmpty()
                    && codeInput6.getText().toString().isEmpty())
                AppUtils.dialog(VerifyActivity.this, "رسالة", "عزيزي المستخدم يجب أن تدخل رمز التحقق!");
            else {
                // The number comes from PrefsHelper.preferences_slid under "Phone". If it was
                // never stored, an empty string is sent.
                final String Mobile = PrefsHelper.preferences_slid.getString("Phone", "");
                // Each box is trimmed and concatenated in order. For example, boxes holding 1, 2,
                // 3, 4, 5 and 6 give "123456", and if box 3 is empty the result is "12456".
                final String PINCode =
                        codeInput1.getText().toString().trim()+
                        codeInput2.getText().toString().trim()+
                        codeInput3.getText().toString().trim()+
                        codeInput4.getText().toString().trim()+
                        codeInput5.getText().toString().trim()+
                        codeInput6.getText().toString().trim();
                verifyCode(PINCode, Mobile);
            }
        }
    }
    /**
     * Hides the resend button and restarts the two-minute countdown before requesting a new code.
     * The button therefore reappears only when the new countdown ends, even if the request fails.
     */
    public void go_otp(View view) {
        resendButton.setVisibility(View.GONE);
        startCountdown ();
        final String Mobile = PrefsHelper.preferences_slid.getString("Phone", "");
        resendCode(Mobile);
        Log.d("CHK_RE_USER","1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // initViews sets up every view field and watcher that go_next and go_otp use, so it must
        // run before any button can be pressed.
        initViews ();
    }
}
