/*
 * Shows the stored user account from MainActivity.db_local and refreshes it from the server.
 * onCreate fills the text views from the cursor, requests runtime permissions and shows a logo
 * image from external storage if that file exists. onStart calls GetProfile every time the
 * activity becomes visible, and a Status "1" reply overwrites the stored account. If onCreate
 * found no rows, that reply reopens this activity so the new rows are read. go_change_pass and
 * go_edit open the password change flow and an EditProfileFragment.
 */
package com.zenrivel.goyemen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.fragment.EditProfileFragment;
import com.zenrivel.goyemen.model.ProfileResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private TextView email, name, fullName, phone, address, birthDate, outhType,
            outhNumber, birthPlace, bisType, bisName, type, gender, job;
    private ImageView profileImage;
    private LinearLayout typeLayout;
    /**
     * Set only in onCreate when the cursor is empty, and read in the GetProfile callback. It is
     * false by default.
     */
    private boolean noStoredRows;


    private void requestAppPermissions() {
        final String[] requiredStuff = new String[]{android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Runtime permission requests exist only from API 23 (M). Older versions do not prompt
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(requiredStuff, 1900);
        }
    }


    /**
     * On Status "1" it replaces the stored account for MainActivity.id with the server's Data. It
     * does not touch the views; when onCreate found no stored rows, it reopens this activity.
     */
    public void GetProfile() {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {

                try {

                    // Opened inside the try so the catch can close it.
                    AppUtils.sh_load(this);

                    Map<String,Object> _jsons = new HashMap<>();
                    _jsons.put("RouteOpration", "GetProfile");
                    _jsons.put("IMEI", AppUtils.getDeviceID(this));
                    _jsons.put("Token", MainActivity.token);
                    _jsons.put("User_id", MainActivity.id);
                    ApiClient.getApiService().getGetProfile(_jsons).enqueue(new Callback<ProfileResponse>() {
                        @Override
                        public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                            AppUtils.hideLoading();
                            if (response.isSuccessful()) {
                                if (response.body().Status.equals("1")) {
                                    // Deleting before inserting makes the reply replace the rows
                                    // stored for this id instead of adding to them.
                                    MainActivity.db_local.DELETE_ACCOUNT_USERS(MainActivity.id);
                                    MainActivity.db_local.INSERT_ACCOUNT_USERS(response.body().Data);
                                    if (noStoredRows) {
                                        // The new instance's onCreate now finds rows, so its own
                                        // noStoredRows stays false. Its GetProfile reply then does
                                        // not restart the activity again.
                                        startActivity(new Intent(ProfileActivity.this, ProfileActivity.class));
                                        finish();
                                    }
                                }
                            } else {
                                AppUtils.isCheckResponse(response, getBaseContext(), "", "", 0);
                                call.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Call<ProfileResponse> call, Throwable t) {
                            AppUtils.hideLoading();
                            // The title is a fixed literal, and the message comes from
                            // R.string.msg_error.
                            AppUtils.dialog(ProfileActivity.this, "رسالة خطأ", getString(R.string.msg_error));
                        }
                    });
                } catch (Exception e) {
                    AppUtils.hideLoading();
                }

            }
        }


    /**
     * When offline, it shows a NetworkChecker message and stops. Otherwise it hands off to
     * AppUtils.go_change.
     */
    public void go_change_pass(View v) {
        if (!new NetworkChecker(this).isConnected()) {
            new NetworkChecker(this).Show(this, "عزيزي المستخدم يجب توفر الاتصال لمتابعة العملية!");
        } else {
            AppUtils.go_change(ProfileActivity.this);
        }
    }

    public void go_edit(View v) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = EditProfileFragment.newInstance();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The edit fragment is added over the whole content view and pushed on the back stack, so
        // Back returns to this profile.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

    }

    public void go_finsh(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profileImage = findViewById(R.id.iv_person);
        FloatingActionButton changePass = findViewById(R.id.btn_change_pass);
        typeLayout = findViewById(R.id.ll_type);
        name = findViewById(R.id.tv_name);
        fullName = findViewById(R.id.ftv_name);
        phone = findViewById(R.id.tv_phone);
        address = findViewById(R.id.tv_address);
        email = findViewById(R.id.tv_email);
        birthDate = findViewById(R.id.tv_bir_date);
        outhType = findViewById(R.id.tv_type_outh);
        outhNumber = findViewById(R.id.tv_num_outh);
        birthPlace = findViewById(R.id.tv_bir_loc);
        bisType = findViewById(R.id.tv_type_bis);
        bisName = findViewById(R.id.tv_name_bis);
        job = findViewById(R.id.tv_job);
        type = findViewById(R.id.tv_type);
        gender = findViewById(R.id.tv_gander);
        // The cursor columns are read by fixed index below, so the table's column order must match
        // these positions.
        Cursor cusor = MainActivity.db_local.get_data();
        requestAppPermissions();

        if (cusor.getCount() > 0) {
            // Each row writes into the same views. With two rows, the second row's values are the
            // ones displayed.
            while (cusor.moveToNext()) {
                name.setText(cusor.getString(9));
                fullName.setText(cusor.getString(1));
                phone.setText(cusor.getString(5));
                address.setText(cusor.getString(10));
                email.setText(cusor.getString(3));
                birthDate.setText(cusor.getString(12));
                outhType.setText(cusor.getString(14));
                outhNumber.setText(cusor.getString(15));
                birthPlace.setText(cusor.getString(13));
                type.setText(cusor.getString(4));
                gender.setText(cusor.getString(11));
                // A stored text of "null" counts as no value, and the view keeps its layout text.
                if (!cusor.getString(35).equals("null")) {
                    job.setText(cusor.getString(35));
                }
                // Only when column 4 equals "Agent" is the business section shown and filled. For
                // any other value it is hidden.
                if (cusor.getString(4).equals("Agent")) {
                    typeLayout.setVisibility(View.VISIBLE);
                    if (!cusor.getString(19).equals("null")) {
                        bisType.setText(cusor.getString(19));
                    }
                    if (!cusor.getString(18).equals("null")) {
                        bisName.setText(cusor.getString(18));
                    }
                } else {
                    typeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With no stored rows the views stay empty until GetProfile has stored the account;
            // it then starts this same activity again and closes the current one.
            noStoredRows = true;
        }
        // The image is decoded only if the file exists at this fixed path under external storage.
        // Otherwise the layout's image remains.
        File file = new File(Environment.getExternalStorageDirectory() + "/go-yemen/logo/logo.jpg");
        if (file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            profileImage.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate and on every return to the foreground, so the profile
        // is fetched and stored again each time.
        GetProfile();
    }
}
