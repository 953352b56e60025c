/*
 * Moves a user's account onto the current device in two steps, shown as pages of a ViewFlipper and
 * tracked by the step field. At step 0 the user types a phone number and go_next sends a
 * ConfirmeIMEIByMobile request; a Status "1" reply with the ConfirmeIMEICode action flips to the
 * code page, starts a two-minute countdown and sets step to 1. At step 1 go_next joins the six
 * digit fields and sends a ConfirmeIMEIPINCode request, whose Action reply leads to BlockActivity
 * or LoginActivity. All three requests read the static MainActivity.status and MainActivity.token
 * and share the statusResponse field. go_otp resends the code to the phone number held in
 * preferences.
 */
package com.zenrivel.goyemen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.Base64Codec;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.StatusCode;
import com.zenrivel.goyemen.util.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeDeviceActivity extends AppCompatActivity {
    /**
     * Holds the timer most recently created by startCountdown; each call replaces the reference.
     */
    private CountDownTimer countdownTimer;
    /**
     * Last parsed body from whichever request answered most recently; all three callbacks write it
     * before reading Status and Action.
     */
    private PaymentStatusResponse statusResponse;
    /**
     * Page index for go_next: 0 submits the phone number, 1 submits the code; only a successful
     * confirmImei reply moves it to 1.
     */
    private int step = 0;
    private TextView countdownView;
    private ViewFlipper viewFlipper;
    private Button resendButton;
    private TextInputLayout phoneLayout;
    private EditText phoneInput;
    private TextInputEditText otpDigit6;
    private TextInputEditText otpDigit5;
    private TextInputEditText otpDigit4;
    private TextInputEditText otpDigit3;
    private TextInputEditText otpDigit2;
    private TextInputEditText otpDigit1;
    /**
     * Phone number read from the "Phone" preference in onCreate and used to prefill the phone
     * field.
     */
    private String phone;

    /**
     * Counts down two minutes (120000 ms) with a tick each second, writing mm:ss into
     * countdownView; when it ends the resend button appears. It is started after a successful
     * confirmImei and again by go_otp.
     */
    private void startCountdown() {
        countdownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Worked example: 95000 ms left gives toMinutes 1 and toSeconds 95 % 60 = 35, so
                // "01:35"; the first tick at 120000 ms shows "02:00".
                String timeLeft = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                countdownView.setText(timeLeft);
            }

            public void onFinish() {
                // Writes zero explicitly so the display ends at 00:00 whatever the last tick
                // showed.
                countdownView.setText("00:00");
                // Resending becomes possible only once the timer has run out; go_otp hides the
                // button again.
                resendButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Binds the views, prefills the phone field and wires the watchers; it must run after
     * setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        // The instance is not kept; only its constructor runs here.
        new UserInfo(ChangeDeviceActivity.this);
        phoneInput = findViewById(R.id.et_phone);
        phoneLayout = findViewById(R.id.til_phone);
        phoneInput.setText(phone);
        countdownView = findViewById(R.id.tv_coundown);
        viewFlipper = findViewById(R.id.next);
        resendButton = findViewById(R.id.resend_otp);

        // OTP input
        otpDigit1 = findViewById(R.id.et_code_1);
        otpDigit1 = findViewById(R.id.et_code_1);
        otpDigit2 = findViewById(R.id.et_code_2);
        otpDigit3 = findViewById(R.id.et_code_3);
        otpDigit4 = findViewById(R.id.et_code_4);
        otpDigit5 = findViewById(R.id.et_code_5);
        otpDigit6 = findViewById(R.id.et_code_6);

        // Passes every edit of the phone field to PrefsHelper.Save_Phone; go_otp later reads the
        // number from the "Phone" preference, not from the field.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                PrefsHelper.Save_Phone(phoneInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The six digit fields form a focus chain: one character moves focus forward, and in
        // fields 2 to 6 a change that leaves the field empty moves focus back. Typing 4 into field
        // 3 focuses field 4, and deleting it focuses field 2. Field 1 has no backward step because
        // nothing comes before it.
        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Reads the field's current length rather than the change arguments, so the check
                // reflects the text after the edit.
                if (otpDigit1.length() == 1) {
                    otpDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otpDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (otpDigit2.length() == 1) {
                    otpDigit3.requestFocus();
                } else {
                    otpDigit1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otpDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (otpDigit3.length() == 1) {
                    otpDigit4.requestFocus();
                } else {
                    otpDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otpDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (otpDigit4.length() == 1) {
                    otpDigit5.requestFocus();
                } else {
                    otpDigit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otpDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (otpDigit5.length() == 1) {
                    otpDigit6.requestFocus();
                } else {
                    otpDigit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otpDigit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The last field has no next field, so a filled sixth digit closes the soft
                // keyboard using this field's window token instead of moving focus.
                if (otpDigit6.length() == 1) {
                    // Last digit entered: hide the keyboard
                    IBinder binder = otpDigit6.getWindowToken();
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // requireNonNull throws if the input method service is not available, rather
                    // than calling a method on null.
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(binder, 0);
                } else {
                    otpDigit5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Sends a ResendPINCodeUser request for the given number. A loading indicator is shown first,
     * and each exit hides it: a response, a network failure, or an exception while building the
     * request. Of the successful replies, only Status "0" shows a dialog, carrying the server's
     * Message.
     */
    private void resendOtp(String mobile) {
        AppUtils.sh_load(ChangeDeviceActivity.this);
        try {
            AppUtils.CP_READ_PHONE_STATE(ChangeDeviceActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "ResendPINCodeUser");
            params.put("IMEI", AppUtils.getDeviceID(ChangeDeviceActivity.this));
            params.put("Mobile", mobile);
            // Relies on MainActivity.status having been filled in elsewhere; if anything in this
            // chain is null, the resulting exception falls to the catch below and the user sees
            // the generic error dialog.
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            params.put("Token", MainActivity.token);

            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        if (statusResponse.Status.equals("1")) {
                        } else if (statusResponse.Status.equals("0"))
                            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة", statusResponse.Message);
                    } else {
                        // A non-2xx reply is passed to AppUtils.isCheckResponse, and then the call
                        // is cancelled.
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
                }
            });
        } catch (Exception e) {
            AppUtils.hideLoading();
            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
        }
    }

    /**
     * Step-0 request: sends the typed mobile number with device ID, user id, token and password. A
     * successful matching reply moves the screen to the code page.
     */
    private void confirmImei(String mobile) {
        AppUtils.sh_load(ChangeDeviceActivity.this);
        try {
            AppUtils.CP_READ_PHONE_STATE(ChangeDeviceActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "ConfirmeIMEIByMobile");
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            params.put("Mobile", mobile);
            params.put("Token", MainActivity.token);
            params.put("IMEI", AppUtils.getDeviceID(ChangeDeviceActivity.this));
            // The Password parameter is the preferences value stored under "P", passed through
            // Base64Codec.decode before sending.
            Base64Codec base64 = new Base64Codec( PrefsHelper.preferences_slid.getString( "P", "" ) );
            params.put("Password", base64.decode());

            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        if (statusResponse.Status.equals("1")) {
                            // Only the ConfirmeIMEICode action advances; a Status "1" reply with
                            // any other action leaves the page as it is. The page flips and the
                            // timer starts before step becomes 1, so the next go_next click
                            // submits the code instead of the phone number.
                            if (statusResponse.Action.equals(StatusCode.ConfirmeIMEICode.toString())) {
                                viewFlipper.showNext();
                                startCountdown();
                                step = 1;
                            }
                        } else if (statusResponse.Status.equals("0"))
                            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة", statusResponse.Message);
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
                }
            });
        } catch (Exception e) {
            AppUtils.hideLoading();
            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
        }
    }

    /**
     * Step-1 request: like confirmImei but also sends the entered PIN code and the device name.
     * The reply's Action decides where the user goes next.
     */
    private void confirmPinCode(String pinCode, String mobile) {
        AppUtils.sh_load(ChangeDeviceActivity.this);
        try {
            AppUtils.CP_READ_PHONE_STATE(ChangeDeviceActivity.this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "ConfirmeIMEIPINCode");
            params.put("PINCode", pinCode);
            params.put("IMEI", AppUtils.getDeviceID(ChangeDeviceActivity.this));
            params.put("DeviceInfo", AppUtils.getDeviceName());
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            params.put("Mobile", mobile);
            params.put("Token", MainActivity.token);
            Base64Codec base64 = new Base64Codec( PrefsHelper.preferences_slid.getString( "P", "" ) );
            params.put("Password", base64.decode());

            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        if (statusResponse.Status.equals("1")) {
                            // Blocked opens BlockActivity and finishes this screen so Back does
                            // not return to it; an unrecognised action with Status "1" does
                            // nothing.
                            if (statusResponse.Action.equals("Blocked")) {
                                Intent newIntent = new Intent(getBaseContext(), BlockActivity.class);
                                startActivity(newIntent);
                                finish();
                            } else if (statusResponse.Action.equals("Login")) {
                                // For Login, the local account row for MainActivity.id is deleted
                                // and the login flag is cleared before LoginActivity starts and
                                // this screen finishes.
                                MainActivity.db_local.DELETE_ACCOUNT_USERS(MainActivity.id);
                                PrefsHelper.LOGIN(false);
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if (statusResponse.Status.equals("0"))
                            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة", statusResponse.Message);
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
                }
            });
        } catch (Exception e) {
            AppUtils.hideLoading();
            AppUtils.dialog(ChangeDeviceActivity.this, "رسالة خطأ", "لا يوجد إستجابة حاول في وقتٍ لاحق (خطأ في الاتصال بقاعدة البيانات)");
        }
    }

    /**
     * Closes the screen without any request; the View parameter gives it the signature of a click
     * handler.
     */
    public void go_finsh(View view) {
        finish();
    }

    /**
     * Checks connectivity first; when offline it opens EmptyActivity and leaves this screen on the
     * back stack. Otherwise it validates and submits the input for the current step.
     */
    public void go_next(View view) {
        NetworkChecker isNetwork = new NetworkChecker(ChangeDeviceActivity.this);
        if (!isNetwork.isConnected()) {
            Intent empty = new Intent(getBaseContext(), EmptyActivity.class);
            startActivity(empty);
        } else {
            if (step == 0) {
                // Clears any earlier error before checking again, so a corrected entry no longer
                // shows the old message.
                phoneLayout.setErrorEnabled(false);
                if (phoneInput.getText().toString().isEmpty()) {
                    phoneLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                    phoneInput.requestFocus();
                } else
                    confirmImei(phoneInput.getText().toString());
            } else if (step == 1) {
                // The "must enter the code" dialog appears only when all six fields are empty.
                // Otherwise each field is trimmed and joined in order: if fields 1 to 3 hold 1, 2,
                // 3 and the rest are empty, "123" is sent. The mobile number comes from the field,
                // not from preferences.
                if (otpDigit1.getText().toString().isEmpty() &&
                        otpDigit2.getText().toString().isEmpty() &&
                        otpDigit3.getText().toString().isEmpty() &&
                        otpDigit4.getText().toString().isEmpty() &&
                        otpDigit5.getText().toString().isEmpty() &&
                        otpDigit6.getText().toString().isEmpty()
                ) {
                    AppUtils.dialog(ChangeDeviceActivity.this, "رسالة", "عزيزي المستخدم يجب أن تدخل رمز التحقق!");
                    Log.d("CHK_OTP_USER", "0");
                } else
                    confirmPinCode(otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim() + otpDigit3.getText().toString().trim()
                            + otpDigit4.getText().toString().trim() + otpDigit5.getText().toString().trim() + otpDigit6.getText().toString().trim(), phoneInput.getText().toString());
            }
        }
    }

    /**
     * Hides the resend button, restarts the two-minute timer and requests a new code for the
     * number stored under the "Phone" preference.
     */
    public void go_otp(View view) {
        resendButton.setVisibility(View.GONE);
        startCountdown();
        resendOtp(PrefsHelper.preferences_slid.getString("Phone", ""));
        Log.d("CHK_RE_USER", "1");
    }

    /**
     * The layout is inflated before initViews because the view lookups need it, and phone is read
     * before initViews because initViews copies it into the field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_device);
        phone = PrefsHelper.preferences_slid.getString("Phone", "");
        initViews();
    }
}
