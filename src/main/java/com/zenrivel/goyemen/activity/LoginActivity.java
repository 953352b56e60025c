/*
 * Collects a phone number and password, checks them locally, and posts them as a Login request
 * together with the device ID, the splash token, the device name and the subscription user id. The
 * Status and Action fields of the reply choose the next screen. A Home action saves the login
 * state, writes the user row to MainActivity.db_local and then fetches company details. When that
 * fetch succeeds, the reply is stored in the static company field and the app restarts into
 * MainActivity. Other actions open the block, verify, register or change-device screens, or show
 * the server's message, and losing the network at any step opens EmptyActivity.
 */
package com.zenrivel.goyemen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.api.ApiService;
import com.zenrivel.goyemen.model.CompanyDetailResponse;
import com.zenrivel.goyemen.model.ProfileResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.Base64Codec;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.StatusCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private TextInputLayout phoneLayout;
    private TextInputLayout passwordLayout;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Shared with other screens as a static. onCreate resets it to an empty instance and
     * fetchCompanyDetails replaces it with the server reply, so readers see the empty object until
     * that call succeeds.
     */
    public static CompanyDetailResponse company=new CompanyDetailResponse();

    /**
     * Asks for READ_PHONE_STATE whenever it is not granted. Request code 1 identifies this prompt
     * in any permission result callback.
     */
    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        }
    }

    /**
     * Runs only after a Home login. The request carries the device ID and the splash token. On an
     * HTTP success the body, which may be null, becomes the static company, and restart() clears
     * the task into MainActivity. Non-success replies go to AppUtils.isCheckResponse with an empty
     * action and message, while transport failures and exceptions thrown while building the call
     * show the generic error dialog.
     */
    private void fetchCompanyDetails() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("RouteOpration", "GetDetailCompany");
            params.put("IMEI", AppUtils.getDeviceID(this));
            params.put("Token", ActivitySplash.token);

            ApiClient.getApiService()
                    .getGetDetailCompany(params)
                    .enqueue(new Callback<CompanyDetailResponse>() {
                        @Override
                        public void onResponse(Call<CompanyDetailResponse> call,
                                               Response<CompanyDetailResponse> response) {
                            if (response.isSuccessful()) {
                                company = response.body();
                                restart();
                            } else {
                                AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<CompanyDetailResponse> call, Throwable t) {
                            AppUtils.dialog(LoginActivity.this,"رسالة خطأ", getString(R.string.msg_error));
                        }
                    });
        } catch (Exception e) {
            AppUtils.dialog(LoginActivity.this,"رسالة خطأ", getString(R.string.msg_error));
        }
    }

    /**
     * Binds the views and the login click handler before the connectivity check, so the form is
     * ready underneath if the offline screen is started on top.
     */
    private void initViews() {
        loginButton = findViewById(R.id.btn_login);
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        passwordLayout = findViewById(R.id.let_pass);
        phoneLayout = findViewById(R.id.let_phone);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this::validateAndLogin);

        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
            return;
        }
    }

    /**
     * Checks run in this order: network, empty phone, phone shorter than 9 characters, empty
     * password. The first failure shows its error on the matching TextInputLayout, focuses that
     * field and stops. Example: "77123" passes the empty test but fails the length test, because 5
     * < 9. Only the text length is checked, not that the characters are digits.
     */
    private void validateAndLogin(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
            return;
        }

        // Reset errors
        phoneLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        // Validate phone
        if (phoneInput.getText().toString().isEmpty()) {
            phoneLayout.setError("عزيزي المستخدم حقل الجوال مطلوب!");
            phoneInput.requestFocus();
            return;
        }

        if (phoneInput.getText().length() < 9) {
            phoneLayout.setError("عزيزي المستخدم حقل الجوال 9 أرقام!");
            phoneInput.requestFocus();
            return;
        }

        // Validate password
        if (passwordInput.getText().toString().isEmpty()) {
            passwordLayout.setError("عزيزي المستخدم حقل كلمة المرور مطلوب!");
            passwordInput.requestFocus();
            return;
        }

        // If validation passes, attempt login
        CHK_LOGIN_USER(phoneInput.getText().toString(), passwordInput.getText().toString());
    }

    /**
     * Holds the last decoded login reply; it is written inside the callback and read there
     * straight away.
     */
    ProfileResponse profileResponse;
    Gson gson=new Gson();

    /**
     * Shows the loading indicator and then sends the Login request. Every path through the
     * callback hides the indicator again, and so does an exception thrown while the call is being
     * built. FireBaseUser_id is read from MainActivity.status, which MainActivity.onCreate copies
     * from ActivitySplash.
     */
    public void CHK_LOGIN_USER(String user_name,String pass){
        if (!new NetworkChecker(LoginActivity.this).isConnected()) {
            startActivity(new Intent(LoginActivity.this,EmptyActivity.class));
        }else {
            try{
                AppUtils.sh_load(this);
                Map<String,Object> maps=new HashMap<>();
                maps.put("RouteOpration","Login");
                maps.put("IMEI",AppUtils.getDeviceID(this));
                maps.put("Token", ActivitySplash.token);
                maps.put("DeviceName",AppUtils.getDeviceName());
                maps.put("Mobile",user_name);
                maps.put("Password",pass);
                maps.put("FireBaseUser_id",MainActivity.status.getSubscriptionStatus().getUserId());
                ApiService apiService = ApiClient.getApiService();
                // Log the request without its credentials
                Map<String,Object> logMap=new HashMap<>(maps);
                logMap.remove("Password");
                logMap.remove("Token");
                Log.d("RouteOpration",""+gson.toJson(logMap));


                apiService.getProfile(maps).enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse( Call<ProfileResponse> call,  Response<ProfileResponse> response) {
                        AppUtils.hideLoading();
                        if (response.isSuccessful()) {
                            profileResponse = response.body();
                            Log.d("options",""+(profileResponse != null ? profileResponse.Action : null));
                            // The phone and the Base64Codec-encoded password are stored for every
                            // HTTP-successful reply before Status is checked, so a rejected login
                            // with Status "0" still overwrites them.
                            PrefsHelper.Save_Phone(phoneInput.getText().toString());
                            PrefsHelper.Shar_P(new Base64Codec(passwordInput.getText().toString()).encode());

                            // Status "1" means the login went through and Action names the next
                            // step. Any Status other than "1" or "0", or an unknown Action, does
                            // nothing beyond the saves above. This branch compares Action with
                            // string literals, while the "0" branch compares it with StatusCode
                            // names.
                            if (profileResponse.Status.equals("1")) {
                                if (profileResponse.Action.equals("Home")) {
                                    // The flag, token and user id are saved before the local
                                    // account row is written and the company fetch starts, so
                                    // MainActivity finds a logged-in state when restart() opens
                                    // it.
                                    PrefsHelper.LOGIN(true);
                                    PrefsHelper.Save_Token(profileResponse.Token);
                                    PrefsHelper.Save_UID(profileResponse.Data.User_id);

                                    // The local table is treated as holding one account: if any
                                    // row exists it is updated, otherwise one is inserted.
                                    if (MainActivity.db_local.get_data().getCount() > 0) {
                                        MainActivity.db_local.UPDATE_ACCOUNT_USERS(profileResponse.Data);
                                    } else {
                                        MainActivity.db_local.INSERT_ACCOUNT_USERS(profileResponse.Data);
                                    }
                                    fetchCompanyDetails();
                                } else if (profileResponse.Action.equals("Blocked")) {
                                    Intent intent = new Intent(getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    // A Blocked action finishes this screen, so back cannot return
                                    // to the login form; the other redirects leave this screen on
                                    // the stack.
                                    finish();
                                } else if (profileResponse.Action.equals("VerifyMobile")) {
                                    Intent intent = new Intent(getBaseContext(), VerifyActivity.class);
                                    startActivity(intent);
                                } else if (profileResponse.Action.equals("CompleteProfile")) {
                                    Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
                                    startActivity(intent);
                                    PrefsHelper.Save_Step(2);
                                }
                                else if (profileResponse.Action.equals("ConfirmeIMEI")) {

                                    Intent intent=new Intent(getBaseContext(), ChangeDeviceActivity.class);
                                    startActivity(intent);
                                }
                                else if (profileResponse.Action.equals("Allreadyloggedin")) {
                                    // Allreadyloggedin only closes this screen, returning to
                                    // whatever started it.
                                    finish();

                                }
                            } else if (profileResponse.Status.equals("0")) {
                                PrefsHelper.Save_Phone(phoneInput.getText().toString());

                                // A Login action with Status "0" is a rejected attempt: the
                                // server's Message is shown in a dialog and the user stays on the
                                // form.
                                if (profileResponse.Action.equals(StatusCode.Login.toString())){
                                    AppUtils.dialog(LoginActivity.this,"رسالة",profileResponse.Message);

                                }

                                else if (profileResponse.Action.equals(StatusCode.Blocked.toString())){
                                    Intent intent = new Intent(getBaseContext(), BlockActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else if (profileResponse.Action.equals(StatusCode.WrongPath.toString())){
                                    // WrongPath and WrongAuthriztion pass the server's action and
                                    // message to AppUtils.isCheckResponse instead of showing a
                                    // local dialog.
                                    AppUtils.isCheckResponse(response,getBaseContext(),""+profileResponse.Action,""+profileResponse.Message,0);
                                }
                                else if (profileResponse.Action.equals(StatusCode.WrongAuthriztion.toString())){
                                    AppUtils.isCheckResponse(response,getBaseContext(),""+profileResponse.Action,""+profileResponse.Message,0);
                                }

                                else if (profileResponse.Action.equals(StatusCode.VerifyMobile.toString())) {
                                    Intent intent = new Intent(getBaseContext(), VerifyActivity.class);
                                    startActivity(intent);
                                }
                                else if (profileResponse.Action.equals(StatusCode.ConfirmeIMEI.toString())) {
                                    Intent intent = new Intent(getBaseContext(), ChangeDeviceActivity.class);
                                    startActivity(intent);
                                }
                                else if (profileResponse.Action.equals("Allreadyloggedin")) {
                                    finish();
                                }
                            }
                        } else {
                            // Non-2xx replies pass an empty action and message, leaving
                            // AppUtils.isCheckResponse to judge from the Response alone.
                            AppUtils.isCheckResponse(response,getBaseContext(),"","",0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure( Call<ProfileResponse> call,  Throwable t) {
                        // The loader is hidden before the error dialog is shown.
                        AppUtils.hideLoading();
                        AppUtils.dialog(LoginActivity.this,"رسالة خطأ", getString(R.string.msg_error));
                    }
                });
            }
            catch (Exception e){
                AppUtils.hideLoading();
            }

        }
    }



    /**
     * Layout click handler that goes straight to MainActivity and clears the task through
     * restart().
     */
    public void go_finsh(View view) {
        restart();
    }

    /**
     * Starts a new LoginActivity on top of this one. startActivity returns before the new screen
     * appears, so the loader is shown and hidden almost at once.
     */
    public void go_main(View view) {
        AppUtils.sh_load(this);
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        AppUtils.hideLoading();
    }



    /**
     * Stores 0 through Save_Step2 before ForgetPasswordActivity starts, so that value is already
     * persisted when the new screen runs.
     */
    public void go_prog(View view) {
        PrefsHelper.Save_Step2(0);
        startActivity(new Intent(getBaseContext(), ForgetPasswordActivity.class));
    }

    public void go_reg(View view) {
        startActivity(new Intent(getBaseContext(), RegisterActivity.class));
    }

    /**
     * Hashes the bytes of s, in the platform default charset, with MD5 and returns 32 lowercase
     * hex characters. Each byte is masked to its unsigned value and formatted with %02x, so byte
     * -1 becomes 0xFF and then "ff". If MD5 is unavailable, it returns an empty string.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * initViews runs before company is reset and the permission is requested, so its offline
     * redirect can start before the permission prompt appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        company =new CompanyDetailResponse();
        requestPhonePermission();
    }




    /**
     * finishAffinity closes this activity and every activity below it in the task, so back from
     * MainActivity cannot return to login.
     */
    public void restart(){
        startActivity(new Intent(this,MainActivity.class));
        finishAffinity();
    }
}
