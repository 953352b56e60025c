/*
 * Shows a dialog for editing the signed-in user's profile. onCreateView fills the text fields from
 * a local database cursor, hides some tabs for plain users, and wires the buttons. Each image
 * button starts the image picker with request code 1, 2 or 3. onActivityResult decodes the chosen
 * image and writes it as a JPEG file, which save and later views read back by the same name. Save
 * first asks for confirmation, then editProfile posts the text fields, and only a reply with
 * Status "1" chains uploadImages to send both document images. Both requests use the same API
 * method with a different "RouteOpration" value, and both callbacks overwrite the shared response
 * field.
 */
package com.zenrivel.goyemen.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.util.ApiClient;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built through newInstance with no arguments bundle, so every value shown is read again in
 * onCreateView rather than passed in.
 */
public class EditProfileFragment extends DialogFragment {
    /**
     * Set once in onCreateView, so the time stamp built on save reflects when the view was
     * created, not when the button was pressed.
     */
    private Calendar calendar;
    private View rootView;
    private TabLayout tabLayout;
    private ImageView authFrontImage, authBackImage, personImage;
    /**
     * Assigned in onCreateView after the cursor loop. Save and the editProfile callback both read
     * getUsers().get(0), so at least one stored user is expected.
     */
    private UserInfo userStore;
    /**
     * Only assigned by sh_load.
     */
    private ProgressDialog progressDialog;
    private Button saveButton;
    private ViewFlipper flipper;
    /**
     * Shared by both request callbacks; each reply replaces it, so it only holds the latest server
     * answer.
     */
    private PaymentStatusResponse response = new PaymentStatusResponse();
    private FloatingActionButton changeImageButton;
    private FloatingActionButton authFrontButton;
    private FloatingActionButton authBackButton;
    private ImageButton closeButton;
    /**
     * Bound in onCreateView; their text is sent as typed, and an empty field goes out as an empty
     * string.
     */
    private EditText nameInput, jobInput, addressInput, emailInput, whatsappInput, birthDateInput,
            birthPlaceInput, documentTypeInput, documentNumberInput, releaseDateInput, expireDateInput,
            releasePlaceInput, facebookInput, twitterInput, instagramInput, postalInput, faxInput, closestPersonNameInput,
            closestPersonPhoneInput, closestPersonRelationInput, businessTypeInput, businessNameInput;

    /**
     * On API 23 and above this asks at run time; below that, permissions are granted at install.
     * The request is asynchronous, so callers start the picker straight after without waiting for
     * the answer.
     */
    private void requestStoragePermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1001);
        }
    }

    /**
     * Writes the profile photo into a "go-yemen/logo" folder on external storage, which
     * onCreateView reads back as logo.jpg. The folder is created if missing, and an existing file
     * of the same name is deleted first.
     */
    private void saveBitmap(Bitmap bitmap, String imageFileName) {
        String file_path = "/sdcard/go-yemen/logo";
        File dir = new File(Environment.getExternalStorageDirectory() + "/go-yemen/logo");
        if (!dir.exists())
            new File(file_path).mkdirs();
        File file = new File(new File(file_path), imageFileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fOut = null;
        try {
            // Opening the stream creates the file empty. A null bitmap then throws inside compress
            // and lands in the catch, so an empty file is left behind.
            fOut = new FileOutputStream(file);
            // JPEG at quality 70, the same setting used for the private document files and the
            // upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            // Failures are only printed; the caller gets no sign that the write failed.
            e.printStackTrace();
        }
    }

    /**
     * Every reader and writer of the document images goes through this helper: onActivityResult
     * writes, save reads, onCreateView previews. The names "auth_.jpg" (front) and "auth_back.jpg"
     * (back) must therefore match everywhere. The files sit in app-private storage, and
     * getContext() is only non-null while attached.
     */
    private File documentImageFile(String imageFileName) {
        return new File(getContext().getFilesDir(), imageFileName);
    }

    private void saveDocumentBitmap(Bitmap bitmap, String imageFileName) {
        // try-with-resources closes the stream even when compress throws. Opening it truncates any
        // earlier file, so a failed write leaves an empty file instead of the old image.
        try (FileOutputStream fOut = new FileOutputStream(documentImageFile(imageFileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picked content read-only through the content resolver and decodes it at full size.
     * An unreadable uri throws FileNotFoundException, an IOException. Content that is not an image
     * makes decodeFileDescriptor return null, which callers pass on unchanged.
     */
    private Bitmap loadBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContext().getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Sends both document images in one request. Each name gets the server id appended: with base
     * "T" and id 42, the front is sent as "T-42" and the back as "T-b-42". The "-b-" infix keeps
     * the two names distinct even when name1 and name2 are equal.
     */
    private void uploadImages(long idServer, Bitmap first_img, String name1, Bitmap second_img, String name2) {
        // Each later path hides this loader again: both callbacks and the catch block.
        AppUtils.sh_load(getActivity());
        try {
            ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
            ByteArrayOutputStream bs2 = new ByteArrayOutputStream();

            name1 = name1 + "-" + idServer;
            // Compression happens in memory at quality 70. Base64.DEFAULT wraps its output with
            // line breaks, so the server receives multi-line strings.
            first_img.compress(Bitmap.CompressFormat.JPEG, 70, bs1);
            String str1 = Base64.encodeToString(bs1.toByteArray(), Base64.DEFAULT);

            name2 = name2 + "-b-" + idServer;
            // A null second_img, for example when auth_back.jpg was never written, throws here and
            // is handled by the catch below.
            second_img.compress(Bitmap.CompressFormat.JPEG, 70, bs2);
            String str2 = Base64.encodeToString(bs2.toByteArray(), Base64.DEFAULT);
            AppUtils.CP_READ_PHONE_STATE(getContext());
            Map<String, Object> map = new HashMap<String, Object>();
            // The server picks the operation from this key; editProfile uses the same API method
            // with "EditUserProfile".
            map.put("RouteOpration", "UploadsFileUser");
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("User_id", idServer);
            map.put("Token", MainActivity.token);
            map.put("name", name1);
            map.put("name2", name2);
            map.put("image", str1);
            map.put("image2", str2);
            // the token is kept out of the log
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("Token");
            Log.e("", MainActivity.gson.toJson(logMap));
            // enqueue returns at once, and the callbacks run later on the main thread, after this
            // method has returned.
            ApiClient.getApiService().getStatusData(map).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();

                    AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));
                }

                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response_body) {
                    AppUtils.hideLoading();
                    if (response_body.isSuccessful()) {
                        // The server Message is shown whatever its Status value, unlike in
                        // editProfile.
                        response = response_body.body();
                        AppUtils.dialog(getActivity(), "رسالة ", response.Message);

                        call.cancel();
                    } else {
                        // Non-2xx replies are handed to the shared response checker instead of
                        // being shown here.
                        AppUtils.isCheckResponse(response_body, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, such as a null bitmap, ends here. The
            // loader is removed and a generic error is shown; no request is sent.
            AppUtils.hideLoading();
            AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));
        }
    }

    /**
     * Sends the profile text fields. Save passes "" for n_first_photo and n_second_photo, so the
     * document images travel only through the chained uploadImages call. first_im, name_first and
     * second_im are carried through to that call unused until the reply arrives.
     */
    private void editProfile(long idServer, String whatsapp_number, String user_full_name,
                             String uaddress, String uemailaddress, String company,
                             String type_company, String auth_num, String type_auth,
                             String date_birth, String place_birth, String jobid,
                             String date_out, String date_entince, String place_out,
                             String n_first_photo, String n_second_photo,
                             String verlor_person, String verlor_number_phone, String verlor_relative,
                             String face, String twetter, String insta,
                             String fax_user, String post,
                             Bitmap first_im, String name_first, Bitmap second_im
    ) {
        // The loader stays up until a callback or the catch below hides it.
        AppUtils.sh_load(getActivity());
        try {
            AppUtils.CP_READ_PHONE_STATE(getContext());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("RouteOpration", "EditUserProfile");
            map.put("IMEI", AppUtils.getDeviceID(getContext()));
            map.put("User_id", idServer);
            map.put("UserShownName", user_full_name);//الاسم
            map.put("UserAddress", uaddress);
            map.put("MobileWhatsapp", whatsapp_number);
            map.put("UserEmail", uemailaddress);//الايميل
            map.put("UserBusiness", company);//اسم الشركة
            map.put("UserBusinessType", type_company);//نوع الشركة
            map.put("DocumentNo", auth_num);//رقم الوثيقة
            map.put("DocumentType", type_auth);//نوع الوثيقة
            map.put("PrithDate", date_birth);//تاريخ الميلاد
            map.put("PrithPlace", place_birth);//محل الميلاد
            map.put("ReleaseDate", date_out);//تاريخ الاصدار
            map.put("ExpireDate", date_entince);//تاريخ الانتهاء
            map.put("ReleasePlace", place_out);//محل الاصدار
            map.put("DocumentImage", n_first_photo);//صورة الوثيقة
            map.put("DocumentImageBack", n_second_photo);//الصورة الخلفية
            map.put("UserClosestPersonName", verlor_person);//اسم الشخص الاقرب
            map.put("UserClosestPersonMobile", verlor_number_phone);//هاتف الشخص الاقرب
            map.put("UserClosestPersonRelated", verlor_relative);//العلاقة
            map.put("UserFacebook", face);//الفيسبوك
            map.put("UserTwitter", twetter);//تويتر
            map.put("UserInstgram", insta);//الانستجرام
            map.put("UserFax", fax_user);//الفاكس
            map.put("UserBox", post);//صندوق البريد
            map.put("JobId", jobid);//المهنة
            map.put("Token", MainActivity.token);
            // the token is kept out of the log
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("Token");
            Log.e("", MainActivity.gson.toJson(logMap));
            ApiClient.getApiService().getStatusData(map).enqueue(new Callback<PaymentStatusResponse>() {
                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    AppUtils.hideLoading();

                    AppUtils.dialog(getActivity(), "رسالة خطأ", getString(R.string.msg_error));
                }

                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response_body) {
                    AppUtils.hideLoading();
                    if (response_body.isSuccessful()) {
                        response = response_body.body();
                        if (response.Status.equals("1")) {
                            // The id comes again from the first stored user, not from the idServer
                            // argument. name_first is used for both names; uploadImages tells them
                            // apart by adding "-b-" to the second.
                            uploadImages(userStore.getUsers().get(0).id, first_im, name_first, second_im, name_first);
                        } else if (response.Status.equals("0")) {
                            AppUtils.dialog(getActivity(), "رسالة ", response.Message);
                        }
                    } else {
                        AppUtils.isCheckResponse(response_body, getContext(), "", "", 0);
                        call.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // Unlike in uploadImages, no error dialog appears here, so a failure while building
            // the request only removes the loader.
            AppUtils.hideLoading();
        }
    }

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * per is the request code handed back to onActivityResult: 1 for the profile photo, 2 for the
     * document front, 3 for the back. The picker crops, compresses to at most 720 KB and limits
     * the result to 1080x1080 pixels.
     */
    public void get_img(int per) {

        ImagePicker.Companion.with(this)
                .crop()
                .compress(720)
                .maxResultSize(1080, 1080)
                .start(per);
    }

    /**
     * Shows the labels from R.array.Identity but stores a fixed code in the field: index 0 gives
     * "IDCard", 1 gives "PassPort", and any other index gives "FamilyCard". -1 means no item is
     * preselected. The cast expects the clicked view to be an EditText; the only caller is
     * documentTypeInput's listener.
     */
    public void go_type_auht(View view_e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("إختر من القائمة");
        // add a radio button list
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.Identity), -1, (dialog1, which) -> {
            // user checked an item
            if (which == 0) {
                ((EditText) view_e).setText("IDCard");
            } else if (which == 1) {
                ((EditText) view_e).setText("PassPort");
            } else {
                ((EditText) view_e).setText("FamilyCard");
            }

            // Dismissing inside the choice listener makes one tap both select and close, with no
            // OK button.
            dialog1.dismiss();

        });
        // show the alert dialog
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
        // survives configuration changes.
        ReservationViewModel viewModel = ViewModelProviders.of(this).get(ReservationViewModel.class);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap img = null;
        // Each branch needs RESULT_OK and non-null data, so cancelling the picker changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();

            try {
                // If decoding throws, img stays null and is still passed to saveBitmap, which
                // handles it inside its own catch.
                img = loadBitmapFromUri(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveBitmap(img, "logo.jpg");
            // The preview is set from the uri itself, not from the decoded bitmap, so it still
            // shows when the file write failed.
            personImage.setImageURI(selectedImage);
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            try {
                img = loadBitmapFromUri(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The front image goes to private storage under the name save reads back.
            saveDocumentBitmap(img, "auth_.jpg");

            authFrontImage.setImageURI(selectedImage);
        }
        // 3: صورة الوثيقة من الخلف
        else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            try {
                img = loadBitmapFromUri(selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same as the front, under "auth_back.jpg"; the preview below also uses the uri
            // directly.
            saveDocumentBitmap(img, "auth_back.jpg");

            authBackImage.setImageURI(selectedImage);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        closeButton = rootView.findViewById(R.id.bt_close);
        personImage = rootView.findViewById(R.id.iv_person);
        saveButton = rootView.findViewById(R.id.bt_save);
        authFrontImage = rootView.findViewById(R.id.iv_outh_);
        authBackImage = rootView.findViewById(R.id.iv_outh_back);
        changeImageButton = rootView.findViewById(R.id.btn_change_img);
        authFrontButton = rootView.findViewById(R.id.btn_outh_);
        authBackButton = rootView.findViewById(R.id.btn_outh_back);

        nameInput = rootView.findViewById(R.id.et_name); // الإسم
        jobInput = rootView.findViewById(R.id.et_job); // الوظيفة او المهنة
        addressInput = rootView.findViewById(R.id.et_address); // العنوان
        emailInput = rootView.findViewById(R.id.et_email); // البريد الإلكتروني
        whatsappInput = rootView.findViewById(R.id.et_whats); // رقم واتساب
        birthDateInput = rootView.findViewById(R.id.et_birth_date); // تاريخ الميلاد

        birthPlaceInput = rootView.findViewById(R.id.et_brithdy_loc); // محل الميلاد
        documentTypeInput = rootView.findViewById(R.id.et_type_outh); // نوع الوثيقة
        documentNumberInput = rootView.findViewById(R.id.et_num_outh); // رقم الوثيقة
        releaseDateInput = rootView.findViewById(R.id.et_date_release); // تاريخ الاصدار
        expireDateInput = rootView.findViewById(R.id.et_date_expire); // تاريخ الانتهاء
        releasePlaceInput = rootView.findViewById(R.id.et_place_release); // محل الاصدار
        facebookInput = rootView.findViewById(R.id.et_facebook); // رابط الفيسبوك
        twitterInput = rootView.findViewById(R.id.et_twitter); // رابط التويتر
        instagramInput = rootView.findViewById(R.id.et_instgram); // رابط الانستجرام
        postalInput = rootView.findViewById(R.id.et_postal); // صندوق بريد
        faxInput = rootView.findViewById(R.id.et_fax); // فاكس
        closestPersonNameInput = rootView.findViewById(R.id.et_name_p_close); // اسم أقرب شخص
        closestPersonPhoneInput = rootView.findViewById(R.id.et_phone_p_close); // هاتف أقرب شخص
        closestPersonRelationInput = rootView.findViewById(R.id.et_relative_relation); // صلة القرابة
        businessTypeInput = rootView.findViewById(R.id.et_type_bis); // نوع المؤسسة
        businessNameInput = rootView.findViewById(R.id.et_name_bis); // اسم المؤسسة

        calendar = Calendar.getInstance();


        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                // Offline, EmptyActivity is opened and nothing is sent; the confirmation dialog
                // only appears when connected.
                if (networkChecker.isConnected() != true) {
                    startActivity(new Intent(getContext(), EmptyActivity.class));
                } else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                    // Setting Dialog Title
                    alertDialog.setTitle("رسالة تنبيه");

                    // Setting Dialog Message
                    alertDialog.setMessage("عزيزي المستخدم هل تريد تأكيد العملية؟");

                    // On pressing the confirm button
                    alertDialog.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the document images written by onActivityResult in this or an
                            // earlier session. decodeFile returns null for a missing file, and
                            // that null reaches uploadImages only if the profile edit succeeds.
                            File root_check = documentImageFile("auth_.jpg");
                            File root_check_two = documentImageFile("auth_back.jpg");
                            Bitmap first = BitmapFactory.decodeFile(root_check.getAbsolutePath());
                            Bitmap second = BitmapFactory.decodeFile(root_check_two.getAbsolutePath());
                            // time stamp used as the base name of the uploaded document images
                            String t_time = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + (calendar.get(Calendar.DAY_OF_MONTH)) + calendar.get(Calendar.SECOND);
                            // Calendar fields are joined without separators or padding, and
                            // Calendar.MONTH counts from 0. So month 0, day 5 and second 7
                            // contribute "0", "5" and "7" after the year. The id is the first
                            // stored user's, and both document image names go out empty.
                            editProfile(userStore.getUsers().get(0).id, whatsappInput.getText().toString(), nameInput.getText().toString(),
                                    addressInput.getText().toString(), emailInput.getText().toString(), businessNameInput.getText().toString(),
                                    businessTypeInput.getText().toString(), documentNumberInput.getText().toString(), documentTypeInput.getText().toString(),
                                    birthDateInput.getText().toString(), birthPlaceInput.getText().toString(), jobInput.getText().toString(),
                                    releaseDateInput.getText().toString(), expireDateInput.getText().toString(), releasePlaceInput.getText().toString(), "", "",
                                    closestPersonNameInput.getText().toString(), closestPersonPhoneInput.getText().toString(), closestPersonRelationInput.getText().toString(),
                                    facebookInput.getText().toString(), twitterInput.getText().toString(), instagramInput.getText().toString(),
                                    faxInput.getText().toString(), postalInput.getText().toString(), first, t_time, second);
                        }
                    });

                    // on pressing cancel button
                    alertDialog.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    // Showing Alert Message
                    alertDialog.show();
                }
            }
        });

        // Each date field opens a picker helper and passes the clicked field along. The expiry
        // field uses a different helper from release and birth dates.
        expireDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dialogDatePickerMix(getActivity(), view);
            }
        });
        releaseDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dialogDatePickerMin(getActivity(), view);
            }
        });
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dialogDatePickerMin(getActivity(), view);
            }
        });
        // The document type is chosen from a list rather than typed.
        documentTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go_type_auht(view);
            }
        });

        // The loop visits every row, so with several rows the last row's values are the ones left
        // in the fields. The column indexes are fixed positions, so a change to the table's column
        // order must be mirrored here.
        Cursor cursor = MainActivity.db_local.get_data();
        // With no rows, LoginActivity is started, but the rest of this method still runs.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // A field is only filled when its column is not the literal text "null"; otherwise
                // the layout's own text stays.
                if (!cursor.getString(35).equals("null"))
                    jobInput.setText(cursor.getString(35));
                if (!cursor.getString(9).equals("null"))
                    nameInput.setText(cursor.getString(9));
                if (!cursor.getString(3).equals("null"))
                    emailInput.setText(cursor.getString(3));
                if (!cursor.getString(10).equals("null"))
                    addressInput.setText(cursor.getString(10));
                if (!cursor.getString(6).equals("null"))
                    whatsappInput.setText(cursor.getString(6));
                if (!cursor.getString(12).equals("null"))
                    birthDateInput.setText(cursor.getString(12));
                if (!cursor.getString(14).equals("null"))
                    documentTypeInput.setText(cursor.getString(14));
                if (!cursor.getString(15).equals("null"))
                    documentNumberInput.setText(cursor.getString(15));
                if (!cursor.getString(13).equals("null"))
                    birthPlaceInput.setText(cursor.getString(13));
                if (!cursor.getString(23).equals("null"))
                    releaseDateInput.setText(cursor.getString(23));
                if (!cursor.getString(24).equals("null"))
                    expireDateInput.setText(cursor.getString(24));
                if (!cursor.getString(26).equals("null"))
                    releasePlaceInput.setText(cursor.getString(26));
                if (!cursor.getString(29).equals("null"))
                    facebookInput.setText(cursor.getString(29));
                if (!cursor.getString(30).equals("null"))
                    twitterInput.setText(cursor.getString(30));
                if (!cursor.getString(31).equals("null"))
                    instagramInput.setText(cursor.getString(31));
                if (!cursor.getString(33).equals("null"))
                    postalInput.setText(cursor.getString(33));
                if (!cursor.getString(32).equals("null"))
                    faxInput.setText(cursor.getString(32));
                if (!cursor.getString(27).equals("null"))
                    closestPersonNameInput.setText(cursor.getString(27));
                if (!cursor.getString(28).equals("null"))
                    closestPersonPhoneInput.setText(cursor.getString(28));

                if (!cursor.getString(34).equals("null"))
                    closestPersonRelationInput.setText(cursor.getString(34));

                if (!cursor.getString(19).equals("null"))
                    businessTypeInput.setText(cursor.getString(19));
                if (!cursor.getString(18).equals("null"))
                    businessNameInput.setText(cursor.getString(18));
            }
        } else
            startActivity(new Intent(getContext(), LoginActivity.class));

        // Created after the cursor loop and before the tab check below, which already needs the
        // first user.
        userStore = new UserInfo(getContext());

        tabLayout = rootView.findViewById(R.id.tabs);
        flipper = rootView.findViewById(R.id.flipper);


        // Removing index 2 three times takes out the tabs originally at 2, 3 and 4, because each
        // removal shifts later tabs down one place. The remaining tabs keep positions 0 and 1,
        // which still match flipper children 0 and 1.
        if (userStore.getUsers().get(0).type.equals("User")) {
            tabLayout.removeTabAt(2);
            tabLayout.removeTabAt(2);
            tabLayout.removeTabAt(2);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the flipper child index, so tab order must
                // match the flipper's child order.
                flipper.setDisplayedChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts immediately after the permission request, without waiting for
                // the user's answer; code 1 routes the result to the profile photo branch.
                requestStoragePermissions();
                get_img(1);
            }
        });
        authBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermissions();
                get_img(3);
            }
        });
        authFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermissions();
                get_img(2);
            }
        });

        closeButton.setOnClickListener(this::onCloseClicked);

        // Reads the same external folder and name that saveBitmap writes for request code 1.
        final File root_check = new File(Environment.getExternalStorageDirectory() + "/go-yemen/logo/logo.jpg");
        if (root_check.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(root_check.getAbsolutePath());
            personImage.setImageBitmap(bitmap);
        }

        // Previews come from the private files written for request codes 2 and 3, so images chosen
        // in an earlier session show again.
        final File root_check_two = documentImageFile("auth_.jpg");
        if (root_check_two.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(root_check_two.getAbsolutePath());
            authFrontImage.setImageBitmap(bitmap);
        }
        final File root_check_thre = documentImageFile("auth_back.jpg");
        if (root_check_thre.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(root_check_thre.getAbsolutePath());
            authBackImage.setImageBitmap(bitmap);
        }

        // The tooltip appears while preference "8" is still 0. The same number 8 is passed to the
        // helper.
        if (PrefsHelper.preferences_slid.getInt("8", 0) == 0)
            AppUtils.tooltips(getActivity(), changeImageButton, "زر إختيار صورة للملف الشخصي",
                    "يتيح لك هذا الزر إختيار تغيير صورة ملفك الشخصي",
                    8);


        return rootView;
    }

    /**
     * Builds a progress dialog that cannot be cancelled, so it stays until code dismisses it.
     * setIndeterminate(true) makes the horizontal bar animate without showing a value.
     */
    public void sh_load() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("لحظة من فظلك..");
        progressDialog.setMessage("نقوم الان برفع صور الوثائق");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
