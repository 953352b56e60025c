/*
 * Drives a three-page sign-up wizard held in a ViewFlipper: account details, then personal and
 * identity details, then a six-digit PIN sent to the phone. Every forward move goes through
 * go_next, which branches on the step field; steps 0 and 1 validate fields in a fixed order and
 * stop at the first failure, step 1 posts the data with sendRegistrationStep1, and step 2 joins
 * the PIN boxes and posts them with verifyPinCode. Server replies arrive on Retrofit callbacks
 * that flip the page, start the resend countdown, save progress through PrefsHelper or open
 * another activity. Name, phone and user type are saved through PrefsHelper as they change, and
 * the PIN requests read the phone back from the 'Phone' preference. The rest of the state the
 * steps share lives in instance fields: step, userType, gender, minAge, phoneValid and
 * policyAccepted.
 */
package com.zenrivel.goyemen.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.StatusCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    private LinearLayout agentLayout;
    private CheckBox policyCheckBox;
    private Button resendButton;
    private ViewFlipper viewFlipper;
    private TextView countdownText;
    private TextInputEditText otpInput1, otpInput2, otpInput3, otpInput4, otpInput5, otpInput6;
    private EditText nameInput, phoneInput, passwordInput, passwordConfirmInput;
    private EditText typeBisInput, nameBisInput;
    private EditText addressInput, birthdayInput, birthLocationInput, cityInput;
    private EditText idTypeInput, idNumberInput, jobInput;
    /**
     * Either "Customer" or "Agent"; seeded in onCreate from the 'Type' preference with "Customer"
     * as default and replaced by go_Customer or go_Provider. go_next calls equals on it, so it
     * must be non-null before the first click.
     */
    private String userType;
    /**
     * Sent as UserGender; go_male and go_famel switch it, and it stays "Male" if neither is
     * pressed.
     */
    private String gender = "Male";
    /**
     * Selects the go_next branch: 0 for the account page, 1 for the details page, 2 for the PIN
     * page. It moves from 0 to 1 only after validation and from 1 to 2 only on a VerifyMobile
     * reply, stays 2 after a successful PIN check, and go_skip resets it to 0.
     */
    private int step = 0;
    /**
     * Kept as a string and parsed with Integer.parseInt in the step 1 age check; it holds "0"
     * until a VerifyMobile reply supplies MInAgeChildeRegister.
     */
    private String minAge = "0";
    /**
     * Set by the phone watcher from the first two digits and read by the step 0 checks.
     */
    private boolean phoneValid = false;
    /**
     * Mirrors the policy checkbox after each click; step 1 refuses to send while it is false.
     */
    private boolean policyAccepted = false;
    /**
     * Last parsed body from any of the three requests; each callback overwrites it before reading
     * Status.
     */
    private PaymentStatusResponse statusResponse;
    private TextInputLayout phoneLayout, nameLayout, passwordLayout, passwordConfirmLayout;
    private TextInputLayout typeBisLayout, nameBisLayout;
    private TextInputLayout addressLayout, birthLocationLayout, idNumberLayout, jobLayout;
    /**
     * Holds the timer started most recently by startCountdown.
     */
    private CountDownTimer countdownTimer;

    /**
     * Runs a two-minute countdown on the PIN page that ticks once per second and then reveals the
     * resend button; it starts when the PIN page opens and again from go_otp.
     */
    private void startCountdown() {
        countdownTimer = new CountDownTimer(120000, 1000) { // 2 min = 120,000 ms
            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as mm:ss: with 95000 ms left, toMinutes gives 1 and
                // toSeconds gives 95, whose remainder by 60 is 35, so the label reads "01:35".
                // Within 120000 ms the minutes value never reaches 60.
                String timeLeft = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                countdownText.setText(timeLeft);
            }

            public void onFinish() {
                // The last tick can leave a nonzero value on screen, so the label is set to zero
                // explicitly before the resend button appears.
                countdownText.setText("00:00");
                resendButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Looks up every form view and attaches the listeners that keep phoneValid, the saved name and
     * phone, the policy flag and the PIN focus up to date; onCreate calls it once after
     * setContentView, since findViewById needs the inflated layout.
     */
    private void bindViews() {
        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_pass);
        passwordConfirmInput = findViewById(R.id.et_pass_re);

        typeBisInput = findViewById(R.id.et_type_bis);
        nameBisInput = findViewById(R.id.et_name_bis);
        agentLayout = findViewById(R.id.ll_t_agent);


        EditText emailInput = findViewById(R.id.et_email);

        addressInput = findViewById(R.id.et_address);
        birthdayInput = findViewById(R.id.et_brithdy);
        birthLocationInput = findViewById(R.id.et_brithdy_loc);
        cityInput = findViewById(R.id.et_city);


        idTypeInput = findViewById(R.id.et_type_outh);
        idNumberInput = findViewById(R.id.et_num_outh);
        jobInput = findViewById(R.id.et_job);

        TextInputLayout emailLayout = findViewById(R.id.til_email);
        addressLayout = findViewById(R.id.til_address);
        birthLocationLayout = findViewById(R.id.til_brithdy_loc);


        jobLayout = findViewById(R.id.til_job);


        nameBisLayout = findViewById(R.id.til_name_bis);
        typeBisLayout = findViewById(R.id.til_type_bis);

        phoneLayout = findViewById(R.id.til_phone);
        nameLayout = findViewById(R.id.til_name);
        passwordLayout = findViewById(R.id.til_pass);
        passwordConfirmLayout = findViewById(R.id.til_pass_re);
        idNumberLayout = findViewById(R.id.til_num_outh);

        policyCheckBox = findViewById(R.id.ch_pol);
        // Checking the box opens the policy page through AppUtils.openWebPage and sets
        // policyAccepted; unchecking clears it.
        policyCheckBox.setOnClickListener(v -> {
            if (policyCheckBox.isChecked()) {
                AppUtils.openWebPage(this, "http://app.example/Policy.php?type=Public");
                policyAccepted = true;
            } else {
                policyAccepted = false;
            }
        });


        otpInput1 = findViewById(R.id.et_code_1);
        otpInput1 = findViewById(R.id.et_code_1);
        otpInput2 = findViewById(R.id.et_code_2);
        otpInput3 = findViewById(R.id.et_code_3);
        otpInput4 = findViewById(R.id.et_code_4);
        otpInput5 = findViewById(R.id.et_code_5);
        otpInput6 = findViewById(R.id.et_code_6);

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, and only the first two characters decide validity:
                // "771234567" and "701234567" pass, "781234567" fails. While fewer than two
                // characters remain, phoneValid keeps its previous value, and the length check in
                // go_next catches such short input.
                if (phoneInput.length() >= 2) {
                    phoneValid = (phoneInput.getText().toString().substring(0, 2).equals("77") || phoneInput.getText().toString().substring(0, 2).equals("71")) || (phoneInput.getText().toString().substring(0, 2).equals("73") || phoneInput.getText().toString().substring(0, 2).equals("70"));
                }
                // Each keystroke persists the current text, partial numbers included; the PIN
                // verify and resend calls later read the number from the 'Phone' preference
                // instead of this field.
                PrefsHelper.Save_Phone(phoneInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Persists the name on each edit, the same way the phone is saved above.
                PrefsHelper.Save_Name(nameInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // عند كتابة رقم في أول حقل ينتقل للحقل الثاني
        otpInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a forward move here, since the first box has no box before it.
                if (otpInput1.length() == 1) {
                    otpInput2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        otpInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single digit moves focus on to box 3; any other length, such as empty after a
                // backspace, sends focus back to box 1. Boxes 3 to 5 below follow the same forward
                // and back pattern.
                if (otpInput2.length() == 1) {
                    otpInput3.requestFocus();
                } else {
                    otpInput1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        otpInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpInput3.length() == 1) {
                    otpInput4.requestFocus();
                } else {
                    otpInput2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        otpInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpInput4.length() == 1) {
                    otpInput5.requestFocus();
                } else {
                    otpInput3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        otpInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (otpInput5.length() == 1) {
                    otpInput6.requestFocus();
                } else {
                    otpInput4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        otpInput6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box has nowhere to advance, so filling it hides the soft keyboard
                // instead; emptying it moves focus back to box 5.
                if (otpInput6.length() == 1) {
                    InputMethodManager in = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // requireNonNull throws NullPointerException if the service lookup returns
                    // null instead of continuing with a null manager.
                    Objects.requireNonNull(in).hideSoftInputFromWindow(otpInput6.getWindowToken(), 0);
                } else {
                    otpInput5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Step 3 is saved only after a successful PIN check in verifyPinCode, so on a later visit
        // the activity swaps the main form for the br view.
        if (PrefsHelper.preferences_slid.getInt("Step", 0) == 3) {
            findViewById(R.id.br).setVisibility(View.VISIBLE);
            findViewById(R.id.main).setVisibility(View.GONE);
        }
    }


    /**
     * Shows names from R.array.city in the dialog but writes the entry at the same index of
     * R.array.cityno into the field, and that text is later sent as City_id. Both arrays need
     * matching order and length, or the lookup picks the wrong entry or throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setCityFromDialog(View v, DialogInterface dialog, int which) {
        String selectedCity = getResources().getStringArray(R.array.cityno)[which];
        ((EditText) v).setText(selectedCity);
        dialog.dismiss();
    }

    /**
     * Posts the first registration request and turns the reply into navigation: VerifyMobile opens
     * the PIN page, Blocked and Login leave for other screens, and Status "0" shows the server
     * message.
     */
    private void sendRegistrationStep1(String mobile, String fullName, String password, String userType,
                                       String address, String gender, String cityId, String businessName,
                                       String businessType, String documentNo, String documentType,
                                       String birthDate, String birthPlace, String jobId) {
        // Every exit path below, including the catch, calls the no-argument hideLoading once to pair
        // with this sh_load(this) call.
        AppUtils.sh_load(this);
        // Anything thrown while building the request, such as from the static MainActivity.status
        // or the device lookups, lands in the catch, which only hides the loader and shows no
        // message.
        try {
            AppUtils.CP_READ_PHONE_STATE(this);
            Map<String, Object> params = new HashMap<>();
            // The server picks the operation from RouteOpration; the same getStatusData call
            // serves verify and resend with different values.
            params.put("RouteOpration", "RigistrationStep1");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Mobile", mobile);
            params.put("UserFullName", fullName);
            params.put("UserAddress", address);
            params.put("UserGender", gender);
            // Both reference fields are sent as empty strings.
            params.put("RefrenceCode", "");
            params.put("RefrenceType", "");
            params.put("DeviceInfo", AppUtils.getDeviceName());
            params.put("City_id", cityId);
            // The WhatsApp number is not asked for separately; the mobile number is reused.
            params.put("MobileWhatsapp", mobile);
            params.put("Password", password);
            params.put("UserType", userType);
            params.put("UserBusiness", businessName);
            params.put("UserBusinessType", businessType);
            params.put("DocumentNo", documentNo);
            params.put("DocumentType", documentType);
            params.put("PrithDate", birthDate);
            params.put("PrithPlace", birthPlace);
            // MainActivity.status is a static read here; if it is null the chain throws and the
            // catch below handles it.
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            params.put("JobId", jobId);
            params.put("Token", ActivitySplash.token);

            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    // The loader is hidden first so every branch below, including navigation away,
                    // leaves it closed.
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        // Statuses other than "1" and "0" fall through with no message.
                        if (statusResponse.Status.equals("1")) {
                            if (statusResponse.Action.equals(StatusCode.VerifyMobile.toString())) {
                                // The page flips to the PIN screen before the countdown starts,
                                // and step becomes 2 so the next go_next click verifies the code;
                                // minAge is updated here for any later age check.
                                PrefsHelper.Save_Step(2);
                                viewFlipper.showNext();
                                startCountdown();
                                minAge = statusResponse.MInAgeChildeRegister;
                                step = 2;
                            } else if (statusResponse.Action.equals(StatusCode.Blocked.toString())) {
                                Intent blockIntent = new Intent(RegisterActivity.this.getBaseContext(), BlockActivity.class);
                                startActivity(blockIntent);
                                finish();
                            } else if (statusResponse.Action.equals(StatusCode.Login.toString())) {
                                Intent loginIntent = new Intent(RegisterActivity.this.getBaseContext(), LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        } else if (statusResponse.Status.equals("0")) {
                            AppUtils.dialog(RegisterActivity.this, "رسالة", statusResponse.Message);
                        }
                    } else {
                        // Non-successful HTTP replies go to AppUtils.isCheckResponse with empty
                        // labels and 0, then the call is cancelled.
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    // Network or parse failures show the generic msg_error string.
                    AppUtils.dialog(RegisterActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                }
            });

        } catch (Exception e) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Posts the joined PIN with the saved phone. On Status "1" it saves step 3 and flips to the
     * next page but leaves the step field at 2; on "0" it shows the server message; other replies
     * follow the same error handling as registration.
     */
    private void verifyPinCode(String pinCode, String mobile) {
        AppUtils.sh_load(this);
        try {
            AppUtils.CP_READ_PHONE_STATE(this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "MobileVerifyUser");
            params.put("PINCode", pinCode);
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Mobile", mobile);
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            params.put("Token", ActivitySplash.token);

            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        if (statusResponse.Status.equals("1")) {
                            // Saving 3 is what makes bindViews show the br view on later visits.
                            PrefsHelper.Save_Step(3);
                            viewFlipper.showNext();
                        } else if (statusResponse.Status.equals("0")) {
                            AppUtils.dialog(RegisterActivity.this, "رسالة", statusResponse.Message);
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(RegisterActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                }
            });

        } catch (Exception e) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Asks the server to send a new PIN; on Status "1" nothing on screen needs changing because
     * go_otp already restarted the countdown, so the callback just returns.
     */
    private void resendPinCode(String mobile) {
        AppUtils.sh_load(this);
        try {
            AppUtils.CP_READ_PHONE_STATE(this);
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "ResendPINCodeUser");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Mobile", mobile);
            params.put("Token", ActivitySplash.token);
            params.put("FireBaseUser_id", MainActivity.status.getSubscriptionStatus().getUserId());
            ApiClient.getApiService().getStatusData(params).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                    AppUtils.hideLoading();
                    if (response.isSuccessful()) {
                        statusResponse = response.body();
                        if (statusResponse.Status.equals("1")) {
                            return;
                        } else if (statusResponse.Status.equals("0")) {
                            AppUtils.dialog(RegisterActivity.this, "رسالة", statusResponse.Message);
                        }
                    } else {
                        AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();
                    AppUtils.dialog(RegisterActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                }
            });
        } catch (Exception e) {
            AppUtils.hideLoading();
        }
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1 whenever it is not granted. The request is
     * asynchronous, so callers continue at once; the request builders also call
     * AppUtils.CP_READ_PHONE_STATE before reading the device ID.
     */
    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * The customer choice goes both into the field and through PrefsHelper.Save_Type; onCreate
     * seeds userType from the 'Type' preference.
     */
    public void go_Customer(View view) {
        userType = "Customer";
        PrefsHelper.Save_Type("Customer");
    }

    /**
     * The provider button maps to the "Agent" type, which makes step 0 reveal the agent fields and
     * step 1 require them.
     */
    public void go_Provider(View view) {
        userType = "Agent";
        PrefsHelper.Save_Type("Agent");
    }

    public void go_city(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("إختر من القائمة");
        // An initial selection of -1 leaves no item preselected, so nothing is chosen until the
        // user taps one.
        builder.setSingleChoiceItems(
                getResources().getStringArray(R.array.city), -1,
                (dialog, which) -> {
                    setCityFromDialog(view, dialog, which);
                });
        builder.show();
    }

    public void go_date(View view) {
        // Passes the tapped field to AppUtils.dialogDatePickerMin; step 1 later reads the birth
        // date from birthdayInput.
        AppUtils.dialogDatePickerMin(this, view);
    }

    public void go_famel(View view) {
        gender = "Female";
    }

    /**
     * Both go_finsh and go_login only close this activity, returning to the screen that started
     * it.
     */
    public void go_finsh(View view) {
        finish();
    }

    public void go_login(View view) {
        finish();
    }

    /**
     * Opens MainActivity on top without finishing this one.
     */
    public void go_main(View view) {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
    }

    public void go_male(View view) {
        gender = "Male";
    }

    /**
     * Advances the wizard one step when the device is online; otherwise it opens EmptyActivity and
     * leaves step unchanged.
     */
    public void go_next(View view) {
        if (new NetworkChecker(this).isConnected()) {
            switch (step) {
                case 0:
                    // Errors from the previous click are cleared first so only the first failing
                    // field below shows one.
                    nameLayout.setErrorEnabled(false);
                    phoneLayout.setErrorEnabled(false);
                    passwordConfirmLayout.setErrorEnabled(false);
                    passwordLayout.setErrorEnabled(false);
                    // Checks run in order and stop at the first failure, which gets the error and
                    // the focus; later fields are not checked until it passes.
                    if (nameInput.getText().toString().isEmpty()) {
                        nameLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        nameInput.requestFocus();
                    } else if (nameInput.length() < 10) {
                        nameLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                        nameInput.requestFocus();
                    } else if (nameInput.getText().toString().split(" ").length < 4) {
                        nameLayout.setError("عزيزي المستخدم هذا ليس اسماً رباعياً");
                        nameInput.requestFocus();
                    } else if (phoneInput.getText().toString().isEmpty()) {
                        phoneLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        phoneInput.requestFocus();
                    } else if (phoneInput.length() < 9) {
                        phoneLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                        phoneInput.requestFocus();
                    } else if (!phoneValid) {
                        phoneLayout.setError("عزيزي المستخدم هذا الرقم غير مدعوم");
                        phoneInput.requestFocus();
                    } else if (passwordInput.getText().toString().isEmpty()) {
                        passwordLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        passwordInput.requestFocus();
                    } else if (passwordInput.length() < 6) {
                        passwordLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                        passwordInput.requestFocus();
                    } else if (passwordConfirmInput.getText().toString().isEmpty()) {
                        passwordConfirmLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        passwordConfirmInput.requestFocus();
                    } else if (passwordConfirmInput.length() < 6) {
                        passwordConfirmLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                        passwordConfirmInput.requestFocus();
                    } else if (!passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                        passwordConfirmLayout.setError("عزيزي المستخدم كلمة المرور غير متطابقة");
                        passwordConfirmInput.requestFocus();
                    } else if (passwordInput.getText().toString().equals(phoneInput.getText().toString())) {
                        passwordLayout.setError("عزيزي المستخدم كلمة المرور يجب ان تكون مختلفة عن الجوال");
                        passwordInput.requestFocus();
                    } else {
                        // Only here does the form move to page 1; the step field and the saved
                        // step change together.
                        viewFlipper.showNext();
                        step = 1;
                        PrefsHelper.Save_Step(1);
                        // Agent fields are shown only for the Agent type; for Customer they are
                        // hidden but still sent with their current text.
                        if (userType.equals("Agent")) {
                            agentLayout.setVisibility(View.VISIBLE);
                        } else {
                            agentLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case 1:
                    // Step 1 validations
                    addressLayout.setErrorEnabled(false);
                    birthLocationLayout.setErrorEnabled(false);
                    idNumberLayout.setErrorEnabled(false);
                    jobLayout.setErrorEnabled(false);
                    typeBisLayout.setErrorEnabled(false);
                    nameBisLayout.setErrorEnabled(false);
                    if (addressInput.getText().toString().isEmpty()) {
                        addressLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        addressInput.requestFocus();
                    } else if (birthdayInput.getText().toString().isEmpty()) {
                        // Birthday, city and ID type are reported in a dialog rather than with a
                        // field error.
                        AppUtils.dialog(this, "رسالة", "عزيزي المستخدم ادخل تاريخ ميلادك");
                        birthdayInput.requestFocus();
                    } else if (birthLocationInput.getText().toString().isEmpty()) {
                        birthLocationLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        birthLocationInput.requestFocus();
                    } else if (cityInput.getText().toString().isEmpty()) {
                        AppUtils.dialog(this, "رسالة", "عزيزي المستخدم اختر المدينة التي تقيم فيها");
                        cityInput.requestFocus();
                    } else if (idTypeInput.getText().toString().isEmpty()) {
                        AppUtils.dialog(this, "رسالة", "عزيزي المستخدم اختر نوع الهوية");
                        idTypeInput.requestFocus();
                    } else if (idNumberInput.getText().toString().isEmpty()) {
                        idNumberLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        idNumberInput.requestFocus();
                    } else if (jobInput.getText().toString().isEmpty()) {
                        jobLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                        jobInput.requestFocus();
                    } else {
                        // Validate Agent-specific fields
                        if (userType.equals("Agent")) {
                            if (typeBisInput.getText().toString().isEmpty()) {
                                typeBisLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                                typeBisInput.requestFocus();
                                // break leaves the whole switch, so nothing is sent until the
                                // field is filled; the checks below end the same way.
                                break;
                            }
                            if (nameBisInput.getText().toString().isEmpty()) {
                                nameBisLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                                nameBisInput.requestFocus();
                                break;
                            }
                            // Ages at or below minAge are rejected: with minAge "0" an age of 0
                            // fails and 1 passes, with "18" an age of 18 fails and 19 passes.
                            // getAge returns a string that has to parse as an integer.
                            if (Integer.parseInt(AppUtils.getAge(birthdayInput.getText().toString())) <= Integer.parseInt(minAge)) {
                                AppUtils.dialog(this, "رسالة", "عزيزي المستخدم تاريخ ميلادك غير مقبول");
                                birthdayInput.requestFocus();
                                break;
                            }
                            if (!policyAccepted) {
                                AppUtils.dialog(this, "رسالة", "عزيزي المستخدم يجدر بك الموافقة على سياسة الخصوصية لقبول التسجيل");
                                break;
                            }
                            // The permission prompt does not block; the request is sent right
                            // after it.
                            requestPhonePermission();
                            sendRegistrationStep1(
                                    phoneInput.getText().toString(), // Mobile
                                    nameInput.getText().toString(),  // UserFullName
                                    passwordInput.getText().toString(), // Password
                                    userType, // UserType
                                    addressInput.getText().toString(), // UserAddress
                                    gender, // UserGender
                                    cityInput.getText().toString(), // City_id
                                    nameBisInput.getText().toString(), // UserBusiness
                                    typeBisInput.getText().toString(), // UserBusinessType
                                    idNumberInput.getText().toString(), // DocumentNo
                                    idTypeInput.getText().toString(), // DocumentType
                                    birthdayInput.getText().toString(), // PrithDate
                                    birthLocationInput.getText().toString(), // PrithPlace
                                    jobInput.getText().toString() // JobId
                            );
                        } else {
                            // Customers skip the two business checks but face the same age and
                            // policy rules as agents.
                            if (Integer.parseInt(AppUtils.getAge(birthdayInput.getText().toString())) <= Integer.parseInt(minAge)) {
                                AppUtils.dialog(this, "رسالة", "عزيزي المستخدم تاريخ ميلادك غير مقبول");
                                birthdayInput.requestFocus();
                                break;
                            }
                            if (!policyAccepted) {
                                AppUtils.dialog(this, "رسالة", "عزيزي المستخدم يجدر بك الموافقة على سياسة الخصوصية لقبول التسجيل");
                                break;
                            }
                            requestPhonePermission();
                            // Same argument list as the agent branch, so the server receives every
                            // field for both user types.
                            sendRegistrationStep1(
                                    phoneInput.getText().toString(), // Mobile
                                    nameInput.getText().toString(),  // UserFullName
                                    passwordInput.getText().toString(), // Password
                                    userType, // UserType
                                    addressInput.getText().toString(), // UserAddress
                                    gender, // UserGender
                                    cityInput.getText().toString(), // City_id
                                    nameBisInput.getText().toString(), // UserBusiness
                                    typeBisInput.getText().toString(), // UserBusinessType
                                    idNumberInput.getText().toString(), // DocumentNo
                                    idTypeInput.getText().toString(), // DocumentType
                                    birthdayInput.getText().toString(), // PrithDate
                                    birthLocationInput.getText().toString(), // PrithPlace
                                    jobInput.getText().toString() // JobId
                            );
                        }
                    }
                    break;

                case 2:

                    // The error appears only when all six boxes are empty. If any box has a digit,
                    // the trimmed boxes are joined in order and sent, so digits 1, 2, empty, 4, 5,
                    // 6 produce "12456".
                    if (otpInput1.getText().toString().isEmpty() && otpInput2.getText().toString().isEmpty() && otpInput3.getText().toString().isEmpty() && otpInput4.getText().toString().isEmpty() && otpInput5.getText().toString().isEmpty() && otpInput6.getText().toString().isEmpty()) {
                        AppUtils.dialog(this, "رسالة", "عزيزي المستخدم يجب أن تدخل رمز التحقق!");
                        Log.d("CHK_OTP_USER", "0");
                    } else {
                        // The phone comes from the 'Phone' preference that the phone watcher keeps
                        // current, falling back to an empty string.
                        String phone = PrefsHelper.preferences_slid.getString("Phone", "");
                        verifyPinCode(otpInput1.getText().toString().trim() + otpInput2.getText().toString().trim() + otpInput3.getText().toString().trim() + otpInput4.getText().toString().trim() + otpInput5.getText().toString().trim() + otpInput6.getText().toString().trim(), phone);
                        Log.d("CHK_OTP_USER", "");
                    }
                    break;
            }
        } else {
            startActivity(new Intent(this, EmptyActivity.class));
        }
    }

    /**
     * Hides the resend button and restarts the two-minute countdown before asking for a new PIN,
     * so the button comes back when the new countdown ends.
     */
    public void go_otp(View view) {

        resendButton.setVisibility(View.GONE);
        startCountdown();
        String phone = PrefsHelper.preferences_slid.getString("Phone", "");
        resendPinCode(phone);
        Log.d("CHK_RE_USER", "1");
    }

    public void go_rest(View view) {
        // Resets a second saved step counter to 0 before opening ForgetPasswordActivity, then
        // closes this screen.
        PrefsHelper.Save_Step2(0);
        startActivity(new Intent(getBaseContext(), ForgetPasswordActivity.class));
        finish();
    }

    public void go_skip(View view) {
        // Flips one page back and sets step to 0, so the next go_next click runs the account
        // checks again.
        viewFlipper.showPrevious();
        step = 0;
    }

    public void go_type_auht(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("إختر من القائمة");
        builder.setSingleChoiceItems(
                getResources().getStringArray(R.array.Identity), -1,
                (dialog, which) -> {
                    // Positions map to fixed codes: 0 to IDCard, 1 to PassPort, and any other
                    // index to FamilyCard, so the labels in R.array.Identity must follow this
                    // order. The code, not the label, is what goes out as DocumentType.
                    if (which == 0) {
                        ((EditText) view).setText("IDCard");
                    } else if (which == 1) {
                        ((EditText) view).setText("PassPort");
                    } else {
                        ((EditText) view).setText("FamilyCard");
                    }
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, so the
     * 16 digest bytes become 32 hex characters. If MD5 is unavailable it prints the stack trace
     * and returns an empty string.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest MD;
            MD = MessageDigest.getInstance("MD5");
            MD.update(s.getBytes());
            byte[] mdbytes = MD.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255 before formatting, so a byte
                // of -1 becomes "ff" rather than "ffffffff", and one of 5 becomes "05".
                sb.append(String.format("%02x", mdbytes[i] & 0xff));
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The countdown label, flipper and resend button are found before bindViews, and userType
        // is seeded after it; the click handlers can overwrite userType later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        countdownText = findViewById(R.id.tv_coundown);
        viewFlipper = findViewById(R.id.next);
        resendButton = findViewById(R.id.resend_otp);

        bindViews();
        // Asks for phone-state access up front, since the registration and PIN calls read the
        // device ID.
        requestPhonePermission();

        // Set initial user type
        userType = PrefsHelper.preferences_slid.getString("Type", "Customer");

    }

}
