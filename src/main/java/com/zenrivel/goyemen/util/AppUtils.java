/*
 * Static helpers shared by the app's screens: pixel and date conversions, status-bar and icon
 * tinting, date and list pickers, alert dialogs, QR rendering, screenshot saving and sharing, and
 * three server calls. The server flows share static state. sh_load creates the single
 * loadingDialog that every callback later closes with hideLoading. bottomSheet holds whichever
 * sheet go_change or go_trans opened last, so transferToWallet can dismiss it on success.
 * GenerateKeyAuth posts a request and, when Status is "1", opens go_trans. That sheet's send
 * button goes through TransferClickListener and ConfirmTransferListener into transferToWallet.
 * Other server answers go to isCheckResponse, which picks a screen from the action string.
 */
package com.zenrivel.goyemen.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.activity.BlockActivity;
import com.zenrivel.goyemen.activity.ErrorActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.SupportActivity;
import com.zenrivel.goyemen.model.BookingListResponse.BookingItem;
import com.zenrivel.goyemen.model.BookingListResponse.BookingItem.BookingPassenger;
import com.zenrivel.goyemen.model.BookingListResponse.BookingItem.BookingTicketInfo;
import com.zenrivel.goyemen.model.PaymentStatusResponse;
import com.zenrivel.goyemen.model.TransactionListResponse.TransactionItem;

import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static, so each dialog field holds only the latest instance of its kind, and
 * opening another one replaces the reference to the earlier one.
 */
public class AppUtils {
    /**
     * Set by sh_load and dismissed by hideLoading, so hideLoading may only run after sh_load has
     * created it at least once.
     */
    private static ProgressDialog loadingDialog;
    /**
     * Shared by go_change and go_trans. Each sheet's dismiss listener resets it to null, and
     * transferToWallet dismisses it when a transfer succeeds.
     */
    private static BottomSheetDialog bottomSheet;
    /**
     * Edge length in pixels of the square QR matrix Save_QR asks ZXing for; it is also the row
     * stride passed to setPixels.
     */
    public static final int WIDTH = 500;
    /**
     * Last file chosen by takeScreenshot. It is returned even when writing fails, and if an error
     * happens before it is reassigned, the previous call's file comes back.
     */
    static File screenshotFile;
    /**
     * Opaque ARGB colours that Save_QR uses for set and unset QR modules.
     */
    public static int black = 0xFF000000;
    public static int white = 0xFFFFFFFF;

    public static void CP_READ_PHONE_STATE(Context ctx){
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
        }
    }
    public static void CP_READ_STORGE(Context ctx){
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    /**
     * Uses ACTION_DIAL, which only opens the dialer with the number filled in and places no call,
     * so no call permission is involved.
     */
    public static void Call(Context ctx,String phone){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        ctx.startActivity(callIntent);
    }
    /**
     * Offline, the user is sent to EmptyActivity and nothing is posted. Online, the code shows the
     * spinner and posts a GenerateKeyAuth request with the device id and MainActivity's id and
     * token. On Status "1" it opens the transfer sheet, passing the server's TransactionID so the
     * later transfer request can quote it. ctx is cast to Activity for sh_load and go_trans, so it
     * must be one. phone, user_id and wallet_id are only passed through.
     */
    public static void GenerateKeyAuth(Context ctx, String opration_type , String phone,long user_id,String wallet_id){
        NetworkChecker networkChecker = new NetworkChecker(ctx);
        boolean isConnected = networkChecker.isConnected();
        if (!isConnected) {
            ctx.startActivity(new Intent(ctx, EmptyActivity.class));
        } else {
            try {
                // The spinner is shown before enqueueing so that every callback path, and the
                // catch block, has a dialog for hideLoading to close.
                sh_load((Activity) ctx);

                Map<String, Object> auth = new HashMap<>();
                auth.put("RouteOpration", "GenerateKeyAuth");
                auth.put("IMEI", getDeviceID(ctx));
                auth.put("User_id", MainActivity.id);
                auth.put("Token", MainActivity.token);
                auth.put("OprationType", opration_type);
                auth.put("NetWork_id", "0");
                ApiClient.getApiService().getStatusData(auth).enqueue(new Callback<PaymentStatusResponse>() {

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response) {
                        // Closed first so the spinner disappears whatever the outcome.
                        hideLoading();
                        if (response.isSuccessful()) {
                            if(response.body().Status.equals("1")){
                                go_trans((Activity) ctx,phone,user_id,wallet_id,response.body().TransactionID);
                            }else{
                                // The +"" turns a null Action or Message into the text "null"
                                // rather than a null reference, so the equals calls inside
                                // isCheckResponse still run. That value matches no status name and
                                // ends in the ErrorActivity branch.
                                isCheckResponse(response, ctx,response.body().Action+"",response.body().Message+"", 0);
                                call.cancel();
                            }
                        } else {
                            // An HTTP error passes an empty action and message, so the screen is
                            // chosen without any server text.
                            isCheckResponse(response, ctx,"","", 0);
                            call.cancel();
                        }


                    }

                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        // A network failure only clears the spinner; nothing else is shown.
                        hideLoading();


                    }
                });
            } catch (Exception e) {
                // Exceptions while building or enqueueing the request likewise only clear the
                // spinner.
                hideLoading();


            }
        }
    }
    /**
     * Encodes content as a WIDTH by WIDTH QR matrix with ZXing and paints each module black or
     * white into an ARGB_8888 bitmap. Returns null when ZXing rejects the input with
     * IllegalArgumentException; WriterException goes to the caller, which show_details_ticket
     * catches. For a 500 by 500 matrix the pixel array holds 250000 ints.
     */
    public static Bitmap Save_QR(Activity cn, String content) throws WriterException {
        Bitmap bitmap = null;
        com.google.zxing.common.BitMatrix result;
        try {
            result = new com.google.zxing.MultiFormatWriter().encode(content,
                    com.google.zxing.BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major layout: module (x, y) lands at index y*w + x, so row 2 of a 500-wide
            // matrix starts at 1000.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ?
                        black:white;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        Resources resources = cn.getResources();
        Bitmap bitmap_logo = BitmapFactory.decodeResource(resources, R.drawable.ic_logo);
        return bitmap;
    }
    /**
     * Ticket dialog from show_details_ticket, kept so the close button's lambda can dismiss it.
     */
    private static Dialog ticketDialog;

    /**
     * Body of the latest changePassword or transferToWallet response. It starts as an empty
     * instance rather than null.
     */
    private static PaymentStatusResponse lastResponse=new PaymentStatusResponse();
    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then creates the file if it is
     * absent and writes the bytes. The parent directory must already exist, which is why
     * show_details_ticket calls takeScreenshot first. IOException is printed and swallowed, so
     * callers get no sign of failure.
     */
    public static void SavsImage(File photoFile , Bitmap bitmap){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        try {
            photoFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(photoFile);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens url in a Custom Tab with the default share item, the page title shown, instant apps
     * allowed and the URL bar hiding on scroll. Uri.parse does no validation, so a malformed url
     * reaches launchUrl as it is.
     */
    public static void WebBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();

        intentBuilder.addDefaultShareMenuItem();
        intentBuilder.setShowTitle(true);
        intentBuilder.setInstantAppsEnabled(true);
        intentBuilder.enableUrlBarHiding();

        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * mutate() comes first so the colour filter lands on this icon's own drawable state and not on
     * the state shared with other users of the same resource. Items without an icon are skipped.
     */
    public static void changeMenuIconColor(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
    /**
     * The toolbar must already have a navigation icon, because the drawable is used without a null
     * check.
     */
    public static void changeNavigateionIconColor(Toolbar toolbar, int color) {
        Drawable drawable =  toolbar.getNavigationIcon();
        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Any exception is swallowed here, so a toolbar without an overflow icon simply stays as it
     * is.
     */
    public static void changeOverflowMenuIconColor(Toolbar toolbar, int color) {
        try {
            Drawable drawable =  toolbar.getOverflowIcon();
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
        }
    }

    /**
     * Only the colour is reset, to colorPrimaryDark on API 23 and later. The
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR that setSystemBarLight may have set stays in place.
     */
    public static void clearSystemBarLight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Places the text on the primary clip under the label "clipboard" and confirms with a short
     * toast.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context,"Text copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * One-button alert whose positive button only dismisses it; title and message come from the
     * caller as they are.
     */
    public static void dialog(Activity activiity ,String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activiity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("موافق", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }
    /**
     * Opens a date picker starting on today. The chosen date is written into v, which must be an
     * EditText, as yyyy-MM-dd via getFormattedDateShort. The dialog replaces whatever the shared
     * datePicker field held.
     */
    public static void dialogDatePicker(Activity activity , View v){
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // A fresh Calendar keeps the current time of day and only year, month and day are
                // replaced; the date-only format drops the time anyway. Both DatePicker and
                // Calendar count months from zero, so month index 2 is passed straight through and
                // prints as "03".
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                long timestamp = calendar.getTimeInMillis();

                ((EditText) v).setText(AppUtils.getFormattedDateShort(timestamp));
            }
        };

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity,
                R.style.CustomDatePickerDialogTheme, onDateSetListener,
                currentYear, currentMonth, currentDay);



        datePicker.show();
    }
    /**
     * Same flow as dialogDatePicker, except that the text goes into a MaterialButton, so v must be
     * one.
     */
    public static void dialogDatePicker2(Activity activity , View v){
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                long timestamp = calendar.getTimeInMillis();

                ((MaterialButton) v).setText(AppUtils.getFormattedDateShort(timestamp));
            }
        };

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity,
                R.style.CustomDatePickerDialogTheme, onDateSetListener,
                currentYear, currentMonth, currentDay);



        datePicker.show();
    }
    /**
     * Same as dialogDatePicker, with the latest selectable day capped at the current instant minus
     * one second.
     */
    public static void dialogDatePickerMin(Activity activity , View v){
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                long timestamp = calendar.getTimeInMillis();

                ((EditText) v).setText(AppUtils.getFormattedDateShort(timestamp));
            }
        };

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity,
                R.style.CustomDatePickerDialogTheme, onDateSetListener,
                currentYear, currentMonth, currentDay);
        // The cap is one second before now, so today stays selectable except in the first second
        // after midnight, when the cap falls on the previous day.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

        datePicker.show();
    }
    /**
     * Only the most recently opened picker is referenced; every dialogDatePicker variant
     * overwrites it.
     */
    private static DatePickerDialog datePicker;

    /**
     * The mirror of dialogDatePickerMin: the earliest selectable instant is now minus one second,
     * so past days are blocked and today onward is allowed.
     */
    public static void dialogDatePickerMix(Activity activity , View v){
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                long timestamp = calendar.getTimeInMillis();

                ((EditText) v).setText(AppUtils.getFormattedDateShort(timestamp));
            }
        };

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity,
                R.style.CustomDatePickerDialogTheme, onDateSetListener,
                currentYear, currentMonth, currentDay);
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        datePicker.show();
    }

    /**
     * Scales dp by screen density and rounds half up by adding 0.5 before the int cast. For
     * example, 10dp at density 2.75 gives 27.5 + 0.5, which is 28. Negative input truncates toward
     * zero, so it rounds differently.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Plain ACTION_VIEW intent. Any failure, such as no app handling the URL, becomes a long toast
     * instead of a crash.
     */
    public static void directLinkToBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,"Ops, Cannot open url", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same conversion as dip2px, done through applyDimension and Math.round; 10dp at density 2.75
     * also gives 28.
     */
    public static int dpToPx(Context c, int dp) {
        Resources r = c.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Parses yyyy-MM-dd and returns whole years as a string. One is subtracted when this year's
     * birthday is still ahead, judged first by month and then by day of month. A birthday one
     * month after today's month yields the year difference minus one. Unparseable text prints the
     * stack trace and returns "0". A future date throws IllegalArgumentException, which is not
     * caught here.
     */
    public static String getAge(String birthdate) {
        int age = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(birthdate);

            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            if (dob.after(now)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }

            age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

            int month1 = now.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            if (month2 > month1) {
                age--;
            } else if (month1 == month2) {
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1) {
                    age--;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(age);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE+"";
    }

    /**
     * Uses the telephony device id only when READ_PHONE_STATE is granted. If that call throws, or
     * returns null or empty, Settings.Secure.ANDROID_ID is used instead. The result is what the
     * server calls send as IMEI.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context ctx) {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null && ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // from Android 10 on, the device id is kept from apps: ANDROID_ID below stands in
            }
        }

        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Avoids repeating the maker when the model already begins with it: maker "A" with model "A 1"
     * gives "A 1", and model "1" gives "A 1". The startsWith check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getEmailFromName(String name) {
        if (name != null && !name.equals("")) {
            return name.replaceAll(" ", ".").toLowerCase().concat("@mail.com");
        }
        return name;
    }

    /**
     * These formatters build a new SimpleDateFormat on every call, using the device's default
     * locale for names and digits. The Long argument is unboxed by new Date, so null throws
     * NullPointerException.
     */
    public static String getFormattedDateEvent(Long dateTime) {
        SimpleDateFormat newFormat = new SimpleDateFormat("EEE, MMM dd yyyy");
        return newFormat.format(new Date(dateTime));
    }

    public static String getFormattedDateOnly(Long dateTime) {
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yy");
        return newFormat.format(new Date(dateTime));
    }

    /**
     * The pinned en-US locale keeps Western digits and the yyyy-MM-dd shape stable whatever the
     * device language. This text is what the date pickers write into their fields.
     */
    public static String getFormattedDateShort(Long dateTime) {
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale ("en", "US"));
        return newFormat.format(new Date(dateTime));
    }

    public static String getFormattedDateSimple(Long dateTime) {
        SimpleDateFormat newFormat = new SimpleDateFormat("MMMM dd, yyyy");
        return newFormat.format(new Date(dateTime));
    }

    public static String getFormattedTimeEvent(Long dateTime) {
        SimpleDateFormat newFormat = new SimpleDateFormat("h:mm a");
        return newFormat.format(new Date(dateTime));
    }

    public static String getHostName(String url) {
        try {
            URI uri = new URI(url);
            String hostname = uri.getHost();
            return hostname.startsWith("www.") ? hostname : "www." + hostname;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads the system display metrics, so it needs no Context and reports the whole display
     * rather than the app window.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the installed package's versionCode, or -1 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }
    /**
     * These views are reassigned each time go_change opens a sheet, and the save lambda reads
     * them, so they always point at the latest sheet's fields.
     */
    private static EditText oldPasswordField;
    private static EditText newPasswordField;
    private static EditText confirmPasswordField;
    private static TextInputLayout oldPasswordLayout;
    private static TextInputLayout newPasswordLayout;
    private static TextInputLayout confirmPasswordLayout;
    /**
     * Builds the change-password bottom sheet. A save tap runs its checks in order: connectivity
     * first; then the old password must equal the stored value and be non-empty; the new and
     * confirm fields need at least 6 characters; confirm must match new; and new must differ from
     * both the stored phone and the old password. Each failing check puts its message on its
     * TextInputLayout and returns, so only the first failure shows. After a confirmation dialog,
     * changePassword is called.
     */
    public static void go_change(Activity ctx){
        LayoutInflater inflater = ctx.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.change_password_fragment,null);
        layout.findViewById(R.id.bt_close).setOnClickListener(view1 -> bottomSheet.dismiss());
         oldPasswordField=layout.findViewById(R.id.et_pass_old);
         newPasswordField=layout.findViewById(R.id.et_pass);
         confirmPasswordField=layout.findViewById(R.id.et_pass_re);
         oldPasswordLayout=layout.findViewById(R.id.til_pass_old);
         newPasswordLayout=layout.findViewById(R.id.til_pass);
         confirmPasswordLayout=layout.findViewById(R.id.til_pass_re);
         bottomSheet = new BottomSheetDialog(ctx);
        bottomSheet.setContentView(layout);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
            bottomSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        layout.findViewById(R.id.bt_save).setOnClickListener(view1 -> {
            NetworkChecker networkChecker = new NetworkChecker(ctx);
            boolean isConnected = networkChecker.isConnected();
            if (!isConnected) {
                networkChecker.Show(ctx,"عزيزي المستخدم يجب توفر الاتصال لمتابعة العملية!");
            } else {
                // All three errors are cleared first so messages from an earlier tap don't linger
                // next to fields that now pass.
                confirmPasswordLayout.setErrorEnabled(false);
                newPasswordLayout.setErrorEnabled(false);
                oldPasswordLayout.setErrorEnabled(false);
                // The field is compared with the value stored under key "P" in
                // PrefsHelper.preferences_slid after Base64Codec decoding. This check runs before
                // the empty check, so an empty field gets the mismatch message unless the decoded
                // value is also empty.
                if(!oldPasswordField.getText().toString().equals(new Base64Codec(PrefsHelper.preferences_slid.getString("P","")).decode())){
                    oldPasswordLayout.setError("كلمة المرور غير صحيحة");
                    oldPasswordField.requestFocus();
                    return;
                }
                 if (oldPasswordField.getText().toString().isEmpty()) {
                    oldPasswordLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                    oldPasswordField.requestFocus();
                    return;
                }
                if (newPasswordField.getText().toString().isEmpty()) {
                    newPasswordLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                    newPasswordField.requestFocus();

                    return;
                }
                // EditText.length() counts the characters of its text: 5 fails this check and 6
                // passes.
                if(newPasswordField.length()<6){
                    newPasswordLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                    newPasswordField.requestFocus();
                    return;
                }
                if ( confirmPasswordField.getText().toString().isEmpty()) {
                    confirmPasswordLayout.setError("عزيزي المستخدم الحقل مطلوب!");
                    confirmPasswordField.requestFocus();
                    return;
                }
                if(confirmPasswordField.length()<6){
                    confirmPasswordLayout.setError("عزيزي المستخدم الحقل أكبر من ذلك");
                    confirmPasswordField.requestFocus();
                    return;
                }
                if(!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString())){
                    confirmPasswordLayout.setError("عزيزي المستخدم كلمة المرور غير متطابقة");
                    confirmPasswordField.requestFocus();
                    return;
                }
              // The new password may not equal the phone number stored under "Phone".
              if(newPasswordField.getText().toString().equals(PrefsHelper.preferences_slid.getString("Phone",""))){
                    newPasswordLayout.setError("عزيزي المستخدم كلمة المرور يجب ان تكون مختلفة عن الجوال");
                    newPasswordField.requestFocus();

                    return;
                }
                if(oldPasswordField.getText().toString().equals(newPasswordField.getText().toString())){
                    newPasswordLayout.setError("عزيزي المستخدم كلمة المرور يجب ان تكون مختلفة على كلمة المرور القديمة");
                    newPasswordField.requestFocus();

                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle( "تنبيه");
                builder.setMessage("هل تود تأكيد العملية؟");
                builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The phone sent comes from preferences, not from the form; only the new
                        // password is taken from the sheet.
                        changePassword(ctx,PrefsHelper.preferences_slid.getString("Phone",""),newPasswordField.getText().toString());
                        Log.d("CHK_Registration_USER", "0");

                    }
                });

                builder.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });

                builder.show();



            }
        });

        bottomSheet.show();
        // Resets the shared field once this sheet is dismissed by any means.
        bottomSheet.setOnDismissListener(dialog -> bottomSheet = null);
    }
    /**
     * Posts a ChangePassword request with the device id, phone, new password and token. When
     * Status is "1", the Action decides what follows. "ChangePassword" shows a non-cancelable
     * message whose OK leads to login. "Login" leads there at once. "Blocked" opens BlockActivity
     * and finishes the current screen. Status "0" shows the server message. HTTP errors go to
     * isCheckResponse, and network failures show msg_error.
     */
    private static void changePassword(Activity ctx,String phone,String password){
        sh_load(ctx);

        try {
            Map<String, Object> auth = new HashMap<>();

            auth.put("RouteOpration", "ChangePassword");
            auth.put("IMEI", getDeviceID(ctx));
            auth.put("Mobile", phone);
            auth.put("Password", password);
            auth.put("Token",MainActivity.token);
            ApiClient.getApiService().getStatusData(auth).enqueue(new Callback<PaymentStatusResponse>() {

                @Override
                public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response)  {
                    hideLoading();
                    if (response.isSuccessful()) {
                        lastResponse=response.body();
                        if (lastResponse.Status.equals("1")) {
                            if (lastResponse.Action.equals("ChangePassword")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle("رسالة");
                                builder.setMessage(lastResponse.Message);
                                builder.setCancelable(false);
                                builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // LoginActivity is started first and then the saved step
                                        // and the login flag are reset; the current activity is
                                        // not finished.
                                        ctx.startActivity(new Intent(ctx, LoginActivity.class));
                                        PrefsHelper.Save_Step2(0);
                                        PrefsHelper.LOGIN(false);
                                    }
                                });

                                builder.setNeutralButton("إلغاء", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();


                                    }
                                });

                                builder.show();
                            } else if (lastResponse.Action.equals("Login")) {
                                ctx.startActivity(new Intent(ctx, LoginActivity.class));
                                PrefsHelper.Save_Step2(0);
                                PrefsHelper.LOGIN(false);

                            } else if (lastResponse.Action.equals("Blocked")) {
                                Intent intent = new Intent(ctx, BlockActivity.class);
                                ctx.startActivity(intent);
                                ctx.finish();
                            }
                        } else if (lastResponse.Status.equals("0")){
                            dialog(ctx,"رسالة",lastResponse.Message);
                            }

                        } else {
                        // isCheckResponse adds FLAG_ACTIVITY_NEW_TASK to each intent, which
                        // Android requires when an activity is started from a non-Activity context
                        // like this base context.
                        isCheckResponse(response,ctx.getBaseContext(),"","", 0);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                    hideLoading();
                    dialog(ctx,"رسالة خطأ",ctx.getString(R.string.msg_error));

                }
            });
        } catch (Exception e) {
            hideLoading();

        }
    }
    /**
     * Offline, the user goes to EmptyActivity. Online, posts TransferToWallte with the user and
     * wallet ids, the destination wallet number, the amount exactly as typed, the token and the
     * TransactionID obtained by GenerateKeyAuth. Status "1" closes the transfer sheet and shows
     * the server message. "0" shows the message only. Any other status shows nothing beyond hiding
     * the spinner.
     */
    static void transferToWallet(Activity ctx, long user_id,
                                 String walltes_wallet_number,
                                 String TransAmount,
                                 String wallet_id,
                                 String transactionID) {
        NetworkChecker networkChecker = new NetworkChecker(ctx);
        boolean isConnected = networkChecker.isConnected();
        if (!isConnected) {
            ctx.startActivity(new Intent(ctx, EmptyActivity.class));
        } else {
            try {

                sh_load(ctx);
                Map<String, Object> auth = new HashMap<>();
                auth.put("RouteOpration", "TransferToWallte");
                auth.put("IMEI", getDeviceID(ctx));
                auth.put("User_id", user_id);
                auth.put("Wallet_id", wallet_id);
                auth.put("WalletNumber", walltes_wallet_number);
                auth.put("TransAmount", TransAmount);
                auth.put("Token", MainActivity.token);
                auth.put("TransactionID", transactionID);
                ApiClient.getApiService().getStatusData(auth).enqueue(new Callback<PaymentStatusResponse>() {

                    @Override
                    public void onResponse(Call<PaymentStatusResponse> call, Response<PaymentStatusResponse> response)  {
                        hideLoading();
                        if (response.isSuccessful()) {
                            lastResponse=response.body();
                            if (lastResponse.Status.equals("1")) {
                                    // Requires the go_trans sheet to still be open, because that
                                    // sheet's dismiss listener sets bottomSheet to null.
                                    bottomSheet.dismiss();
                                   dialog(ctx,"رسالة",lastResponse.Message);
                            } else if (lastResponse.Status.equals("0")){
                                dialog(ctx,"رسالة",lastResponse.Message);

                            }


                        } else {
                            isCheckResponse(response,ctx.getBaseContext(),"","", 0);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentStatusResponse> call, Throwable t) {
                        hideLoading();
                        dialog(ctx,"رسالة خطأ",ctx.getString(R.string.msg_error));
                    }
                });
            } catch (Exception e) {
                hideLoading();


            }
        }

    }
    /**
     * Inflates the transfer layout into a new bottom sheet. The send button's
     * TransferClickListener keeps the caller's phone, user_id, wallet_id and transactionID as
     * given now, and reads the number and amount fields only when the user confirms.
     */
    public static void go_trans(Activity ctx, String phone,long user_id,String wallet_id,String transactionID){
        LayoutInflater inflater = ctx.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.transfare_fragment,null);
        layout.findViewById(R.id.bt_close).setOnClickListener(view1 -> bottomSheet.dismiss());
        EditText et_phone = layout.findViewById(R.id.et_number);
        EditText et_amount = layout.findViewById(R.id.et_amount);
        layout.findViewById(R.id.bt_send).setOnClickListener( new TransferClickListener(et_phone, ctx, phone, et_amount, user_id, wallet_id, transactionID));
         bottomSheet = new BottomSheetDialog(ctx);
        bottomSheet.setContentView(layout);
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
            bottomSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        bottomSheet.show();
        bottomSheet.setOnDismissListener(dialog -> bottomSheet = null);
    }
    /**
     * Transaction details dialog from show_details, dismissed only by its own close button.
     */
    private static Dialog detailsDialog;

    /**
     * True only when the stored LOGINN flag is set and MainActivity.db_local's get_data returns at
     * least one row, so db_local must be initialised before this is called.
     */
    public static boolean icCheckUser(){
        return PrefsHelper.preferences_slid.getBoolean("LOGINN", false) && MainActivity.db_local.get_data().getCount()>0;
    }
    /**
     * Puts insert between each run of period characters, never before the first or after the last.
     * "12345678" with " " and 4 gives "1234 5678". "1234567" gives "1234 567", because the last
     * chunk is clipped by Math.min. Empty text gives "". A period of 0 throws ArithmeticException
     * in the capacity estimate, which is only a sizing hint.
     */
    public static String insertPeriodically(
            String text, String insert, int period)
    {
        StringBuilder builder = new StringBuilder(
                text.length() + insert.length() * (text.length() / period) + 1);

        int index = 0;
        String prefix = "";
        while (index < text.length())
        {
            // Don't put the insert in the very first iteration.
            builder.append(prefix);
            prefix = insert;
            builder.append(text.substring(index,
                    Math.min(index + period, text.length())));
            index += period;
        }
        return builder.toString();
    }
    /**
     * Chooses a screen by comparing action with StatusCode names. Blocked opens BlockActivity.
     * WrongData, WrongPath and WrongAuthriztion open ErrorActivity carrying message.
     * ContactSupport opens SupportActivity. Anything else, including an empty action, also opens
     * ErrorActivity with message. The response and type parameters are not read.
     */
    public static void isCheckResponse(Response<?> response, Context context,String action ,String message ,int type ) {
        if (action.equals(StatusCode.Blocked.toString())){
            context.startActivity(new Intent(context, BlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else if(action.equals(StatusCode.WrongData.toString())||action.equals(StatusCode.WrongPath.toString())||action.equals(StatusCode.WrongAuthriztion.toString()))
        {
            context.startActivity(new Intent(context, ErrorActivity.class).putExtra("msg",message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if(action.equals(StatusCode.WrongAuthriztion.toString())){
            context.startActivity(new Intent(context, ErrorActivity.class).putExtra("msg",message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else if(action.equals(StatusCode.ContactSupport.toString())){
            context.startActivity(new Intent(context, SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else {
            context.startActivity(new Intent(context, ErrorActivity.class).putExtra("msg",message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }

    }
    /**
     * Opens ErrorActivity with the throwable's message. No FLAG_ACTIVITY_NEW_TASK is added, so
     * context must be an Activity.
     */
    public static void isCheckResponse2(Throwable error, Context context ) {
            context.startActivity(new Intent(context, ErrorActivity.class).putExtra("msg",error.getMessage()));
    }
    /**
     * The pattern is compiled on every call, and matches() requires the whole string to fit, not
     * just a substring. A null email throws from the matcher.
     */
    public static boolean isEmailValid(String email) {
        String expression = "[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Posted so it runs after the pending layout pass, when targetView.getBottom() has its final
     * value. The horizontal position is fixed at 500.
     */
    public static void nestedScrollTo(final NestedScrollView nested, final View targetView) {
        nested.post(new Runnable() {
            @Override
            public void run() {
                nested.scrollTo(500, targetView.getBottom());
            }
        });
    }

    /**
     * Delegates to WebBrowser, so the page opens in a Custom Tab.
     */
    public static void openWebPage(Context context, String url) {
        WebBrowser(context, url);
    }

    /**
     * Inverse of dip2px, also rounding half up: 28px at density 2.75 is about 10.18, plus 0.5,
     * cast to 10.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * On API 23 and later, requests phone-state and storage access with request code 1900; the
     * answer arrives in the activity's onRequestPermissionsResult. The call returns at once, so
     * show_details_ticket goes on building its dialog while the system prompt is up.
     */
    private static void requestPhonePermissions(Activity activity) {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissions, 1900);
    }
    /**
     * Tries the store app through a market: URI first. Only when no app handles it, shown by
     * ActivityNotFoundException, does it open the web listing for the same package.
     */
    public static void rateAction(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent playStore = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(playStore);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }
    }
    /**
     * Draws the view into a bitmap of its own size over a white background, so transparent parts
     * come out white once saved as JPEG. The view must be laid out; a width or height of 0 makes
     * createBitmap throw IllegalArgumentException.
     */
    public static Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
     * setStatusBarColor to take effect. Runs only on API 21 and later.
     */
    public static void setSystemBarColor(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Same steps with a caller-chosen colour resource id, resolved here. setSystemBarColorInt
     * below takes a ready ARGB value instead.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(act.getResources().getColor(color));
        }
    }

    /**
     * Same steps applied to a dialog's own window; ctx is used only to resolve the colour
     * resource.
     */
    public static void setSystemBarColorDialog(Context ctx, Dialog dialog, @ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ctx.getResources().getColor(color));
        }
    }
    public static void setSystemBarColorInt(Activity act, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * ORs SYSTEM_UI_FLAG_LIGHT_STATUS_BAR into the content view's existing flags on API 23 and
     * later, keeping the other flags, so status bar icons draw dark.
     */
    public static void setSystemBarLight(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = act.findViewById(android.R.id.content);
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The dialog must already have a content view, because the view found under
     * android.R.id.content is used without a null check.
     */
    public static void setSystemBarLightDialog(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = dialog.findViewById(android.R.id.content);
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Unlike the setSystemBarColor variants, this one doesn't clear FLAG_TRANSLUCENT_STATUS.
     */
    public static void setSystemBarTransparent(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Creates a new non-cancelable ProgressDialog on every call and overwrites loadingDialog. If
     * an earlier one is still showing, hideLoading can reach only the newest.
     */
    public static void sh_load(Activity act){
        loadingDialog = new ProgressDialog(act);
        loadingDialog.setMessage("لحظة من فضلك...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    /**
     * Dismisses whichever dialog sh_load created last.
     */
    public static void hideLoading(){loadingDialog.dismiss();}

    /**
     * Writes the bitmap into photoFile through SavsImage before building the content URI. The
     * FileProvider authority string must match the provider declared for the app, and photoFile
     * must lie in a path that provider exposes. The read-grant flag lets the chosen app open the
     * URI.
     */
    public static void shareImage(Activity cn ,File photoFile , Bitmap bitmap){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/jpeg");

        SavsImage(photoFile,bitmap);

        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(cn, "com.zenrivel.goyemen.fileprovider", photoFile));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cn. startActivity(Intent.createChooser(share, "مشاركة التذكرة:"));

    }
    /**
     * Copies the TransactionItem fields into dialog_transaction as they are. The dialog is
     * non-cancelable, so only its close button dismisses it.
     */
    public static void show_details(Context con,TransactionItem model ){
        detailsDialog=new Dialog(con, R.style.CustomBottomSheetDialogTheme);
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailsDialog.setCancelable(false);
        detailsDialog.setContentView(R.layout.dialog_transaction);
        FloatingActionButton bt_close = detailsDialog.findViewById(R.id.bt_close);
        TextView tv_walltes_name = detailsDialog.findViewById(R.id.tv_walltes_name);
        TextView tv_transaction_date = detailsDialog.findViewById(R.id.tv_transaction_date);
        TextView tv_refernce_type = detailsDialog.findViewById(R.id.tv_refernce_type);
        TextView tv_owner_type = detailsDialog.findViewById(R.id.tv_owner_type);
        TextView tv_finitial_type = detailsDialog.findViewById(R.id.tv_finitial_type);
        TextView tv_trans_amount = detailsDialog.findViewById(R.id.tv_trans_amount);
        TextView tv_method_name = detailsDialog.findViewById(R.id.tv_method_name);
        TextView TransactionDescription = detailsDialog.findViewById(R.id.tv_Description);

        tv_walltes_name.setText(model.WalletName);
        tv_transaction_date.setText(model.TransactionDate);
        tv_refernce_type.setText(model.Refernce_type);
        tv_owner_type.setText(model.TransactionUser);
        tv_finitial_type.setText(model.TransactionType);
        tv_trans_amount.setText(model.TransactionAmount);
        tv_method_name.setText(model.method_id);
        TransactionDescription.setText(model.TransactionDescription);

        bt_close.setOnClickListener(v -> detailsDialog.dismiss());
        detailsDialog.show();

    }
    /**
     * con is cast to Activity, so it must be one. Requests permissions, then builds a
     * non-cancelable ticket dialog with a QR code of TicketNumber, the provider logo loaded by
     * Picasso with ic_logo as placeholder and error image, and the booking text. Share and
     * snapshot save a JPEG named after the ticket number under go-yemen/tickets in external
     * storage.
     */
    public static void show_details_ticket(Context con, BookingPassenger booking_passenger, BookingItem booking,BookingTicketInfo  booking_ticket_info ){

        requestPhonePermissions((Activity) con);
        ticketDialog=new Dialog(con);
        ticketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ticketDialog.setCancelable(false);
        ticketDialog.setContentView(R.layout.dialog_ticket);
        final View view = ticketDialog.findViewById(R.id.screen);

        ImageButton bt_share = ticketDialog.findViewById(R.id.bt_share);
        ImageButton bt_send_sms = ticketDialog.findViewById(R.id.bt_send_sms);
        ImageButton bt_snapshot = ticketDialog.findViewById(R.id.bt_snapshot);
        ImageButton bt_close = ticketDialog.findViewById(R.id.bt_close);

        TextView tv_num_outh = ticketDialog.findViewById(R.id.tv_num_outh);
        TextView tv_trip_name = ticketDialog.findViewById(R.id.tv_trip_name);
        TextView tv_trip_date = ticketDialog.findViewById(R.id.tv_trip_date);
        TextView tv_trip_time = ticketDialog.findViewById(R.id.tv_trip_time);
        TextView tv_time = ticketDialog.findViewById(R.id.tv_time);
        TextView tv_day = ticketDialog.findViewById(R.id.tv_day);
        TextView tv_price = ticketDialog.findViewById(R.id.tv_price);
        TextView tv_ticket_num = ticketDialog.findViewById(R.id.tv_ticket_num);
        final TextView tv_name = ticketDialog.findViewById(R.id.tv_name);
        TextView tv_num_seat = ticketDialog.findViewById(R.id.tv_num_seat);
        TextView tv_virsion = ticketDialog.findViewById(R.id.tv_virsion);
        TextView tv_age = ticketDialog.findViewById(R.id.tv_age);
        TextView tv_type = ticketDialog.findViewById(R.id.tv_type);
        TextView tv_loc_vision = ticketDialog.findViewById(R.id.tv_loc_vision);
        TextView tv_note = ticketDialog.findViewById(R.id.tv_note);
        TextView tv_desic = ticketDialog.findViewById(R.id.tv_desic);
        TextView tv_address = ticketDialog.findViewById(R.id.tv_address);
        TextView tv_status = ticketDialog.findViewById(R.id.tv_status);
        ImageView iv_logo_prov = ticketDialog.findViewById(R.id.iv_logo_prov);
        ImageView iv_qr = ticketDialog.findViewById(R.id.iv_qr);

        try {
            // +"" makes sure a String is encoded. If Save_QR returns null, setImageBitmap leaves
            // the view empty.
            iv_qr.setImageBitmap(Save_QR((Activity) con,booking_passenger.TicketNumber+""));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        Picasso.get().load(Urls.URL_image+booking.ProviderLogo).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(iv_logo_prov);

        tv_num_outh.setText(booking_passenger.PassengerCard);
        tv_status.setText(booking.Ticketstatus);
        tv_trip_date.setText(booking.Tripdate);
        tv_trip_name.setText(booking.TripName);
        tv_trip_time.setText(booking.TripStartTime);
        tv_time.setText(booking.TimeAttendance);
        tv_day.setText(booking.TodayTicket);
        tv_price.setText(booking_passenger.SeatPrice);
        tv_ticket_num.setText(booking_passenger.TicketNumber);
        tv_name.setText(booking_passenger.PassengerName);
        tv_num_seat.setText(booking_passenger.SeatNumber);
        // Issue date and time shown as one line joined by " | ".
        tv_virsion.setText(booking.IssueDate+" | "+booking.IssueTime);
        tv_age.setText(booking_passenger.PassengerAge);
        tv_type.setText(booking_ticket_info.ManualTicket);
        tv_loc_vision.setText(booking_ticket_info.IssueOfficeTicket);
        tv_note.setText(booking_ticket_info.VIPShahhaliAgency);
        tv_desic.setText(booking_ticket_info.DescribeFooterTicketImage);
        tv_address.setText(booking_ticket_info.AddressFooterTicketImage);



        bt_close.setOnClickListener(v -> ticketDialog.dismiss());
        bt_share.setOnClickListener(v -> {
            // takeScreenshot writes the whole window to the path and creates its folders.
            // shareImage then overwrites that file through SavsImage with this bitmap, which
            // covers only the ticket view.
            Bitmap bitmap=screenShot(view);
            File photoFile = takeScreenshot((Activity) con,view, Environment.getExternalStorageDirectory().getAbsolutePath()+"/go-yemen/tickets/"+tv_ticket_num.getText().toString()+".jpeg");
            shareImage((Activity) con,photoFile,bitmap);
        });    bt_snapshot.setOnClickListener(v -> {
            Bitmap bitmap=screenShot(view);
            File photoFile = takeScreenshot((Activity) con,view, Environment.getExternalStorageDirectory().getAbsolutePath()+"/go-yemen/tickets/"+tv_ticket_num.getText().toString()+".jpeg");
            // The toast shows whether or not writing succeeded, since SavsImage swallows
            // IOException.
            SavsImage(photoFile,bitmap);
            Toast.makeText(con,"تم حفظ التذكرة بنجاح في مجلد خاص بالتطبيق", Toast.LENGTH_SHORT).show();


        });
        // Shares booking.UrlTicketPath as plain text through the system chooser, so any app
        // accepting text/plain can receive it.
        bt_send_sms.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,  booking.UrlTicketPath);
            sendIntent.setType("text/plain");
            con. startActivity(Intent.createChooser(sendIntent, "مشاركة التذكرة"));
        });
        ticketDialog.show();

    }
    /**
     * Single-choice list with nothing preselected (-1). Tapping an option writes it into v, which
     * must be an EditText, and closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    public static void showlistDialog(Activity activity, final String options[], View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("إختر من القائمة");
        builder.setSingleChoiceItems(options, -1, (dialog, item) -> {
            ((EditText) v).setText(options[item]);
            dialog.dismiss();
        });
        builder.show();
    }







    /**
     * Captures the activity's whole decor view through its drawing cache, creates missing parent
     * directories and writes a quality-100 JPEG to filename. The view parameter is not read. Any
     * Throwable is printed, and the returned file may not have been written.
     */
    public static File takeScreenshot(Activity activity,View view, String filename) {
        try {
            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);

            // The cache is copied before it is disabled, because setDrawingCacheEnabled(false)
            // destroys the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            screenshotFile = new File(filename);
            if (!screenshotFile.exists())
                screenshotFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(screenshotFile);
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return screenshotFile;
    }

    /**
     * Lowercases the whole string with the default locale, then title-cases the first character
     * after each space character: "hello WORLD" gives "Hello World". Spaces are kept, and runs of
     * them are fine.
     */
    public static String toCamelCase(String str) {
        String string = str.toLowerCase();
        StringBuilder s = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : string.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            s.append(c);
        }
        return s.toString();
    }

    /**
     * Decides from the current rotation. Exactly 0 animates to 180 over 200 ms and returns true;
     * any other value animates back to 0 and returns false. During an animation the rotation is in
     * between, so a second tap sends the view back to 0.
     */
    public static boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Shows one TapTarget highlight over target in the tajawal font. It isn't cancelable, so it
     * ends only when the target is tapped. On finish, key is saved through PrefsHelper.Save_Learn.
     * Step and cancel events are ignored.
     */
    public static void tooltips(Activity activity,View target,String titile,String description,int key){
        Typeface type = ResourcesCompat.getFont(activity, R.font.tajawal);
        new com.getkeepsafe.taptargetview.TapTargetSequence(activity)
                .targets(
                        com.getkeepsafe.taptargetview.TapTarget.forView(target, titile, description)
                                .outerCircleColor(R.color.colorPrimaryDark)
                                .outerCircleAlpha(0.96f)
                                .titleTextSize(20)
                                .titleTextColor(R.color.white)
                                .descriptionTextSize(16)
                                .descriptionTextColor(R.color.white)
                                .textColor(R.color.white)
                                .drawShadow(true)
                                .cancelable(false)
                                .textTypeface(type)
                                .transparentTarget(true)
                                .drawShadow(true)
                                .targetRadius(60))
                .listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
                    }
                    @Override
                    public void onSequenceFinish() {
                        Map<String, Integer> update = new HashMap<>();
                        // The key's text form becomes the map key, so a key of 3 stores {"3": 3}.
                        update.put(key+"",key);
                        PrefsHelper.Save_Learn(update);
                    }
                    @Override
                    public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                    }
                })
                .start();

    }
    /**
     * Animated form of the overload below.
     */
    public static boolean toggleArrow(boolean isUP, View view) {
        return toggleArrow(isUP, view, true);
    }

    /**
     * Sets an absolute rotation from isUP instead of flipping the current one: true means 180 and
     * false means 0. With isAnimated false the duration is 0, so the view jumps. Returns isUP
     * unchanged.
     */
    public static boolean toggleArrow(boolean isUP, View view, boolean isAnimated) {
        if (isUP) {
            view.animate().setDuration(isAnimated ? 200 : 0).rotation(180);
            return true;
        } else {
            view.animate().setDuration(isAnimated ? 200 : 0).rotation(0);
            return false;
        }
    }
}
