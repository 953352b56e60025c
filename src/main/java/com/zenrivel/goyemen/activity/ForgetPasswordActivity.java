/*
 * Runs a three-page password reset on a ViewFlipper: the phone number page, then a six-digit code
 * page, then a new password page. go_next reads the shared step field (0, 1 or 2), validates that
 * page and calls one of the request methods. Every request sends a map with a route, device id,
 * token, mobile and user id to the same getStatus call, then acts on the response's Status and
 * Action. Server answers move the flipper, update step and store it through
 * PrefsHelper.Save_Step2, so bindViews can reopen on the same page when the activity is created
 * again. The phone is saved through Save_Phone, and the later pages read it back from the "Phone"
 * preference.
 */
package com.zenrivel.goyemen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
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
import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.StatusCode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {



    /**
     * Index of the page being shown: 0 phone, 1 code, 2 new password. Nothing ties it to the
     * flipper automatically. Each showNext call is paired by hand with an update here and a
     * Save_Step2 call; without that pairing, go_next would validate the wrong page.
     */
    private int step = 0;
    private TextView countdownView;
    private CountDownTimer countdownTimer;

    private EditText phoneInput;
    private EditText passInput;
    private EditText confirmPassInput;
    private TextInputLayout phoneLayout;
    private TextInputLayout passLayout;
    private TextInputLayout confirmPassLayout;


    /**
     * Six one-character boxes for the verification code. The watchers in bindViews chain them so
     * focus moves between them as digits are typed or removed.
     */
    private TextInputEditText code1Input;
    private TextInputEditText code2Input;
    private TextInputEditText code3Input;
    private TextInputEditText code4Input;
    private TextInputEditText code5Input;
    private TextInputEditText code6Input;

    /**
     * Made visible by the countdown's onFinish and hidden again by go_otp, so the user can only
     * ask for a new code after the timer runs out.
     */
    private Button resendButton;
    private ViewFlipper stepFlipper;
    /**
     * Holds the last parsed body from any of the four requests. All the callbacks share it, and
     * each new response overwrites it.
     */
    private PaymentStatusResponse response;

    /**
     * Counts down two minutes in one-second ticks and writes mm:ss into the countdown view. When
     * it ends it shows the resend button. Example: with 95000 ms left, toMinutes gives 1 and
     * toSeconds gives 95, and 95 % 60 = 35, so the view shows 01:35.
     */
    private void startCountdown() {
        countdownTimer = new CountDownTimer(120000, 1000) { // 2 minutes
            public void onTick(long millisUntilFinished) {
                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                countdownView.setText(time);
            }
            public void onFinish() {
                countdownView.setText("00:00");
                resendButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }



    /**
     * Looks up the views, attaches the input listeners, then restores the saved page. It must run
     * after setContentView, as onCreate does; otherwise findViewById returns null and the listener
     * calls throw.
     */
    private void bindViews(){


        phoneInput = findViewById(R.id.et_phone);
        passInput = findViewById(R.id.et_pass);
        confirmPassInput = findViewById(R.id.et_pass_re);

        phoneLayout = findViewById(R.id.til_phone);
        passLayout = findViewById(R.id.til_pass);
        confirmPassLayout = findViewById(R.id.til_pass_re);

        countdownView = findViewById(R.id.tv_coundown);
        stepFlipper = findViewById(R.id.next);
        resendButton = findViewById(R.id.resend_otp);



        // verification code digits
        code1Input = findViewById(R.id.et_code_1);
        code1Input = findViewById(R.id.et_code_1);
        code2Input = findViewById(R.id.et_code_2);
        code3Input = findViewById(R.id.et_code_3);
        code4Input = findViewById(R.id.et_code_4);
        code5Input = findViewById(R.id.et_code_5);
        code6Input = findViewById(R.id.et_code_6);



        // Saves the phone on each text change, so the stored number follows the field even if the
        // user leaves before pressing next.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PrefsHelper.Save_Phone(phoneInput.getText().toString());
            }
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });


        // Typing one character in a box moves focus to the next box. Any other length, such as 0
        // after a delete, moves focus back to the previous box. The first box has no previous box,
        // so it only moves forward.
        code1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (code1Input.length() == 1)
                    code2Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        code2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: deleting the digit in box two leaves length 0, so focus returns to box
                // one.
                if (code2Input.length() == 1)
                    code3Input.requestFocus();
                else
                    code1Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        code3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (code3Input.length() == 1)
                    code4Input.requestFocus();
                else
                    code2Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        code4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (code4Input.length() == 1)
                    code5Input.requestFocus();
                else
                    code3Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        code5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (code5Input.length() == 1)
                    code6Input.requestFocus();
                else
                    code4Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        code6Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box has no next box, so a full digit asks the input method manager to
                // hide the keyboard instead of moving focus. Clearing it moves focus back to box
                // five.
                if (code6Input.length() == 1){
                    IBinder v = new Binder();
                    InputMethodManager imm = (InputMethodManager) getBaseContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(v, 0);
                }

                else
                    code5Input.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });



        // "Step2" holds 0, 1 or 2 as written by Save_Step2. 1 shows the code page and starts its
        // countdown; 2 calls showNext twice, from the phone page past the code page to the password page.
        step = PrefsHelper.preferences_slid.getInt("Step2", 0);

        if(step == 2 ){
            stepFlipper.showNext();
            stepFlipper.showNext();
        }else if(step == 1 ){
            stepFlipper.showNext();
            startCountdown();
        }

    }


    /**
     * Sends the new password for the given mobile with route ChangePassword. Only a Status 1
     * answer with Action Login resets the saved step to 0, so the next visit starts again at the
     * phone page. The Blocked branch leaves the saved step as it is.
     */
    private void changePassword(String mobile,String Password) {

        if (new NetworkChecker(this).isConnected()) {
            // The loader opened here is closed by the no-argument hideLoading() on every exit path:
            // failure, response and the catch below.
            AppUtils.sh_load(this);
            // Any exception thrown while building or sending the request ends in the catch below.
            // That catch only closes the loader and shows no dialog.
            try {
                AppUtils.CP_READ_PHONE_STATE(this);
                Map<String, Object> param = new HashMap<>();
                param.put("RouteOpration","ChangePassword");
                param.put("IMEI", AppUtils.getDeviceID(this));
                param.put("Token", ActivitySplash.token);
                param.put("Mobile", mobile);
                // The user id is read from MainActivity's static status, which must already hold a
                // subscription status. Otherwise this line throws, and the catch below is all that
                // runs.
                param.put("FireBaseUser_id",MainActivity.status.getSubscriptionStatus().getUserId());
                param.put("Password", Password);


                ApiClient.getApiService().getStatus(param).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        // A transport failure shows a generic error dialog. It keeps the current
                        // page and step, so the user can tap again.
                        AppUtils.dialog(ForgetPasswordActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> res) {

                        AppUtils.hideLoading();
                        if (res.isSuccessful()) {

                            response = res.body();
                            // Status 1 means the Action names the next move: a message dialog, the
                            // login screen or the block screen. An Action that matches none of
                            // these does nothing after the loader closes.
                            if (response.Status.equals("1")){

                                if (response.Action.equals("ChangePassword")){
                                    AppUtils.dialog(ForgetPasswordActivity.this, "رسالة", response.Message);
                                }else if (response.Action.equals("Login")){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    // This runs after finish(), because finish only schedules the
                                    // close and does not stop this method.
                                    PrefsHelper.Save_Step2(0);
                                }else if (response.Action.equals("Blocked")){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    finish();
                                }


                            }else if (response.Status.equals("0")){
                                // Status 0 hands the server's Action and Message to
                                // isCheckResponse. Concatenating with the empty string turns a
                                // null field into the text "null" instead of throwing.
                                AppUtils.isCheckResponse(res,ForgetPasswordActivity.this.getBaseContext(),""+ response.Action,""+response.Message,0);
                                call.cancel();
                            }

                        } else {
                            AppUtils.isCheckResponse(res,ForgetPasswordActivity.this.getBaseContext(),"","",0);
                            call.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }

        } else {
            // Offline, nothing is sent and no loader is shown; EmptyActivity is opened on top of
            // this screen instead.
            startActivity(new Intent(this, EmptyActivity.class));
        }

    }

    /**
     * Request for the first page, with route ForgotPassword. The Action picks the next move.
     * VerifyMobile moves to the code page and starts the timer. ChangePassword skips straight to
     * the password page. Blocked and ContactSupport leave for their own screens. ForgotPassword
     * only shows the message.
     */
    private void requestPasswordReset(String mobile) {

        if (new NetworkChecker(this).isConnected()) {
            AppUtils.sh_load(this);
            try {
                AppUtils.CP_READ_PHONE_STATE(this);
                Map<String, Object> param = new HashMap<>();
                param.put("RouteOpration","ForgotPassword");
                param.put("IMEI", AppUtils.getDeviceID(this));
                param.put("Token", ActivitySplash.token);
                param.put("Mobile", mobile);
                param.put("FireBaseUser_id",MainActivity.status.getSubscriptionStatus().getUserId());


                ApiClient.getApiService().getStatus(param).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(ForgetPasswordActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> res) {

                        AppUtils.hideLoading();
                        if (res.isSuccessful()) {

                            response = res.body();
                            if (response.Status.equals("1")){

                                if (response.Action.equals("ForgotPassword")){
                                    AppUtils.dialog(ForgetPasswordActivity.this, "رسالة", response.Message);
                                }else if (response.Action.equals("VerifyMobile")){

                                    // The step is saved before the flipper moves, so bindViews can
                                    // reopen on the code page if the activity is created again.
                                    PrefsHelper.Save_Step2(1);
                                    stepFlipper.showNext();
                                    startCountdown();
                                    step = 1;


                                }else if (response.Action.equals(StatusCode.Blocked.toString())){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else if (response.Action.equals("ChangePassword")){
                                    PrefsHelper.Save_Step2(2);
                                    // Two flips take the flipper from page 0 to page 2. This
                                    // request is only sent from go_next while step is 0.
                                    stepFlipper.showNext();
                                    stepFlipper.showNext();
                                    step = 2;
                                }else if (response.Action.equals(StatusCode.ContactSupport.toString())){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), SupportActivity.class);
                                    startActivity(intent);
                                    finish();

                                }



                            }else if (response.Status.equals("0")){
                                // Unlike changePassword, Status 0 here only shows the server's
                                // message in a dialog and leaves the page as it is.
                                AppUtils.dialog(ForgetPasswordActivity.this, "رسالة", response.Message);
                            }

                        }else {
                            AppUtils.isCheckResponse(res,ForgetPasswordActivity.this.getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }

        } else {
            startActivity(new Intent(this, EmptyActivity.class));
        }

    }




    /**
     * Request for the code page, with route MobileVerifyUser, sending the joined digits as
     * PINCode. ChangePassword moves one page forward to the password page. Login and Blocked leave
     * the screen and do not touch the saved step.
     */
    private void verifyMobile(String pinCode, String mobile) {

        if (new NetworkChecker(this).isConnected()) {
            AppUtils.sh_load(this);
            try {
                AppUtils.CP_READ_PHONE_STATE(this);
                Map<String, Object> param = new HashMap<>();
                param.put("RouteOpration","MobileVerifyUser");
                param.put("IMEI", AppUtils.getDeviceID(this));
                param.put("Token", ActivitySplash.token);
                param.put("Mobile", mobile);
                param.put("FireBaseUser_id",MainActivity.status.getSubscriptionStatus().getUserId());
                param.put("PINCode", pinCode);

                ApiClient.getApiService().getStatus(param).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(ForgetPasswordActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> res) {

                        AppUtils.hideLoading();
                        if (res.isSuccessful()) {

                            response = res.body();
                            if (response.Status.equals("1")){

                                if (response.Action.equals("ChangePassword")){
                                    PrefsHelper.Save_Step2(2);
                                    // One flip is enough here, because go_next only sends this
                                    // request while step is 1, from the code page.
                                    stepFlipper.showNext();
                                    step = 2;
                                }else if (response.Action.equals("Blocked")){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else if (response.Action.equals("Login")){
                                    Intent intent = new Intent(ForgetPasswordActivity.this.getBaseContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }



                            }else if (response.Status.equals("0")){
                                AppUtils.dialog(ForgetPasswordActivity.this, "رسالة", response.Message);
                            }

                        }else {
                            AppUtils.isCheckResponse(res,ForgetPasswordActivity.this.getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }

        } else {
            startActivity(new Intent(this, EmptyActivity.class));
        }

    }



    /**
     * Asks the server, with route ResendPINCodeUser, to send a new code to the given mobile. It
     * never moves the flipper or changes step. Its only visible results are the loader and, for
     * Status 0 or an unsuccessful response, a message.
     */
    private void resendOtp(String mobile) {

        if (new NetworkChecker(this).isConnected()) {
            AppUtils.sh_load(this);
            try {
                AppUtils.CP_READ_PHONE_STATE(this);
                Map<String, Object> param = new HashMap<>();
                param.put("RouteOpration","ResendPINCodeUser");
                param.put("IMEI", AppUtils.getDeviceID(this));
                param.put("Token", ActivitySplash.token);
                param.put("Mobile", mobile);
                param.put("FireBaseUser_id",MainActivity.status.getSubscriptionStatus().getUserId());


                ApiClient.getApiService().getStatus(param).enqueue(new Callback<PaymentStatusResponse>() {
                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        AppUtils.hideLoading();
                        AppUtils.dialog(ForgetPasswordActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                    }

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> res) {

                        AppUtils.hideLoading();
                        if (res.isSuccessful()) {

                            response = res.body();
                            // on success there is nothing more to do
                            if (response.Status.equals("1")){
                                return;
                            }else if (response.Status.equals("0")){
                                AppUtils.dialog(ForgetPasswordActivity.this, "رسالة", response.Message);
                            }

                        }else {
                            AppUtils.isCheckResponse(res,ForgetPasswordActivity.this.getBaseContext(),"","",0);
                            call.cancel();
                        }

                    }
                });
            } catch (Exception e) {
                AppUtils.hideLoading();
            }

        } else {
            startActivity(new Intent(this, EmptyActivity.class));
        }

    }


    /**
     * Closes the screen without resetting the saved step, so the next visit reopens on the same
     * page through bindViews.
     */
    public void go_finsh(View view){
        finish();
    }


    /**
     * Handler for the next button. With no network it opens EmptyActivity. Otherwise it validates
     * the page given by step and calls the matching request: page 0 saves the phone and calls
     * requestPasswordReset, page 1 joins the code and calls verifyMobile, and page 2 checks the
     * passwords and calls changePassword.
     */
    public void go_next(View view){

        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(getBaseContext(), EmptyActivity.class));
        }else {


            if (step == 0){
                // request for reset password....
                phoneLayout.setErrorEnabled(false);

                // An empty field sets the layout error and puts focus back on the field. Otherwise
                // the number is saved again and the reset request is sent with it.
                if (phoneInput.getText().toString().isEmpty()){

                    phoneLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                    phoneInput.requestFocus();

                }else {
                    PrefsHelper.Save_Phone(phoneInput.getText().toString());
                    requestPasswordReset(phoneInput.getText().toString());
                }

        }else if (step == 1){




            // Goes ahead when at least one box has text. The phone is then read back from the
            // "Phone" preference, not from the page-0 field.
            if (
                    !code1Input.getText().toString().isEmpty() ||
                    !code2Input.getText().toString().isEmpty() ||
                    !code3Input.getText().toString().isEmpty() ||
                    !code4Input.getText().toString().isEmpty() ||
                    !code5Input.getText().toString().isEmpty() ||
                    !code6Input.getText().toString().isEmpty()
            ){
                // request for verify account ....
                String mobile = PrefsHelper.preferences_slid.getString("Phone", "");
                // Boxes are joined in order after trimming. Example: 1, 2, 3, 4, 5, 6 gives
                // "123456". An empty box adds nothing, so three filled boxes give a
                // three-character code.
                String code = code1Input.getText().toString().trim()+
                        code2Input.getText().toString().trim()+
                        code3Input.getText().toString().trim()+
                        code4Input.getText().toString().trim()+
                        code5Input.getText().toString().trim()+
                        code6Input.getText().toString().trim();

                verifyMobile(code, mobile);
            }else {
                AppUtils.dialog(ForgetPasswordActivity.this, "رسالة","عزيزي المستخدم يجب أن تدخل رمز التحقق!");
            }
        }else if (step == 2){
            // request for change password

            confirmPassLayout.setErrorEnabled(false);
            // Both layouts are cleared before the checks, so a message left from an earlier tap
            // does not stay on screen.
            passLayout.setErrorEnabled(false);

            // The checks run in order and stop at the first failure: password empty, password
            // under 6 characters, confirm empty, confirm under 6 characters, mismatch, and last,
            // password equal to the stored phone. Example: "abc12" has length 5, so the second
            // check rejects it before the confirm field is read.
            if (passInput.getText().toString().isEmpty()){
                passLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                passInput.requestFocus();

                return;
            } else if (passInput.length() < 6){
                passLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                passInput.requestFocus();
                return;
            } else if (confirmPassInput.getText().toString().isEmpty()){
                confirmPassLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                confirmPassInput.requestFocus();

                return;
            }else if (confirmPassInput.length() < 6){
                confirmPassLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                confirmPassInput.requestFocus();
                return;
            } else if (!confirmPassInput.getText().toString().equals(passInput.getText().toString())){
                confirmPassLayout.setError("عزيزي المستخدم كلمة المرور غير متطابقة");
                confirmPassInput.requestFocus();

                return;
            } else if (passInput.getText().toString().equals(PrefsHelper.preferences_slid.getString("Phone", ""))){
                passLayout.setError("عزيزي المستخدم كلمة المرور يجب ان تكون مختلفة عن الجوال");
                passInput.requestFocus();
                return;
            }

            // Reached only when every check above has passed. The mobile comes from the stored
            // "Phone" preference.
            String mobile = PrefsHelper.preferences_slid.getString("Phone", "");
            changePassword(mobile, passInput.getText().toString());
            Log.d("CHK_Registration_USER", "0");

        }

        }


    }
    /**
     * Handler for the resend button. It hides the button until the new two-minute countdown ends,
     * then restarts the timer and asks for a new code for the stored phone. The timer starts
     * before the request, so it runs even if the request fails.
     */
    public void go_otp(View view){
        resendButton.setVisibility(View.GONE);
        startCountdown();
        resendOtp(PrefsHelper.preferences_slid.getString("Phone", ""));
        Log.d("CHK_RE_USER", "1");

    }


    /**
     * bindViews relies on the layout set just before it, and it also restores the page saved by
     * Save_Step2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        bindViews();

    }
}
