/*
 * Robolectric tests that drive the account screens through their own views against the test server
 * from AppTest. Each test starts the app, follows the activities each step launches with next, and
 * reads dialogs, field errors and ViewFlipper pages. PINs come from server.lastPin instead of SMS.
 * Several tests end by logging in again, to prove what the server and the local table now hold.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrivel.goyemen.activity.BlockActivity;
import com.zenrivel.goyemen.activity.ChangeDeviceActivity;
import com.zenrivel.goyemen.activity.ForgetPasswordActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.RegisterActivity;
import com.zenrivel.goyemen.activity.VerifyActivity;
import com.zenrivel.goyemen.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-8: log in, register, verify the mobile, reset the password, new device, change password, log out. */
public class AccountTest extends AppTest {
    /**
     * Logging in with this mobile opens VerifyActivity, as logInOutcomes and
     * verifyTheMobileThenLogIn check.
     */
    private static final String UNVERIFIED = "772345678";
    /**
     * The six one-digit code boxes, in the order typePin fills them.
     */
    private static final int[] CODE = {R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5,
            R.id.et_code_6};

    /**
     * Taps the login entry on a fresh MainActivity with a null view and returns the LoginActivity
     * that this starts.
     */
    private static LoginActivity openLogin() {
        startApp().go_login(null);
        return next(LoginActivity.class);
    }

    /**
     * Fills both fields before clicking, because validation runs on the click; errors are read
     * only afterwards.
     */
    private static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_phone, mobile);
        type(login, R.id.et_password, password);
        click(login.getWindow().getDecorView(), R.id.btn_login);
    }

    /** Types the PIN the server sent (there is no SMS) into the six code boxes. */
    private void typePin(Activity activity, String mobile) {
        // The PIN must have at least six characters. substring(i, i + 1) puts character i into box
        // i.
        String pin = server.lastPin(mobile);
        for (int i = 0; i < 6; i++) {
            type(activity, CODE[i], pin.substring(i, i + 1));
        }
    }

    private static void tap(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static int page(Activity activity) {
        // Index of the page shown in the ViewFlipper with id next. In registration, 0 is the first
        // form, 1 the details, 2 the code and 3 success.
        return ((ViewFlipper) activity.findViewById(R.id.next)).getDisplayedChild();
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when no error shows. Converted to String so assertEquals compares text, not
        // CharSequence instances.
        return error == null ? null : error.toString();
    }

    /**
     * Returns the same activity so a tab switch can chain onto startLoggedIn.
     */
    private static MainActivity tab(MainActivity main, int item) {
        click(main.findViewById(R.id.navigation), item);
        return main;
    }

    @Test
    public void logInShowsTheAccount() {
        MainActivity main = tab(startLoggedIn(CUSTOMER), R.id.navigation_profile);
        TextView balance = main.findViewById(R.id.tv_balance);
        // The balance arrives asynchronously, so the test polls until it starts with the server's
        // value.
        waitUntil(() -> balance.getText().toString().startsWith("50000"));
        assertEquals("أحمد صالح", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.id.navigation_profile, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void logInFieldChecksAndWrongPassword() {
        LoginActivity login = openLogin();
        // Checks in order: empty mobile, a 7-digit mobile where 9 are needed, then empty password.
        // Each blocks the request, so no activity starts.
        logIn(login, "", PASSWORD);
        assertEquals("عزيزي المستخدم حقل الجوال مطلوب!", error(login, R.id.let_phone));
        logIn(login, "7712345", PASSWORD);
        assertEquals("عزيزي المستخدم حقل الجوال 9 أرقام!", error(login, R.id.let_phone));
        logIn(login, CUSTOMER, "");
        assertEquals("عزيزي المستخدم حقل كلمة المرور مطلوب!", error(login, R.id.let_pass));
        assertEquals(null, peekStarted());

        // Only a well-formed login reaches the server, which answers the wrong password with a
        // dialog.
        logIn(login, CUSTOMER, "654321");
        waitUntil(() -> dialogTexts().contains("كلمة المرور غير صحيحة"));
    }

    @Test
    public void logInAfterTheNetworkComesBack() {
        MainActivity main = startApp();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.go_login(null);
        LoginActivity login = next(LoginActivity.class);
        // Offline, LoginActivity opens EmptyActivity, yet the same login screen still works once
        // the network returns.
        next(EmptyActivity.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        logIn(login, CUSTOMER, PASSWORD);
        next(MainActivity.class);
    }

    @Test
    public void logInOutcomes() {
        LoginActivity login = openLogin();
        // The same LoginActivity is reused for three mobiles: unverified, not yet registered and
        // blocked. Each opens its own screen.
        logIn(login, UNVERIFIED, PASSWORD);
        next(VerifyActivity.class);
        logIn(login, "711234567", PASSWORD);
        next(RegisterActivity.class);
        // The not-registered case also stores "Step" as 2 in PrefsHelper.preferences_slid.
        assertEquals(2, PrefsHelper.preferences_slid.getInt("Step", 0));
        logIn(login, "701234567", PASSWORD);
        next(BlockActivity.class);
    }

    @Test
    public void registerACustomer() {
        LoginActivity login = openLogin();
        tap(login, "إنشاء حساب جديد");
        RegisterActivity reg = next(RegisterActivity.class);
        String mobile = "775550001";
        type(reg, R.id.et_name, "سامي عبده قاسم الشرعبي");
        type(reg, R.id.et_phone, mobile);
        type(reg, R.id.et_pass, "sami2024");
        type(reg, R.id.et_pass_re, "sami2024");
        tap(reg, "التالي");
        assertEquals(1, page(reg));

        type(reg, R.id.et_address, "تعز - المظفر");
        click(reg.getWindow().getDecorView(), R.id.et_brithdy);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March. That is why the stored PrithDate checked below
        // has month 03.
        date.updateDate(1995, 2, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(reg, R.id.et_brithdy_loc, "تعز");
        click(reg.getWindow().getDecorView(), R.id.et_city);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        click(reg.getWindow().getDecorView(), R.id.et_type_outh);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        type(reg, R.id.et_num_outh, "03030987654");
        type(reg, R.id.et_job, "مهندس");
        click(reg.getWindow().getDecorView(), R.id.ch_pol);
        // getNextStartedActivity also removes the policy link's view intent from the queue, so the
        // next call to next finds the activity that follows.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        tap(reg, "التالي");
        waitUntil(() -> page(reg) == 2);

        typePin(reg, mobile);
        tap(reg, "تأكيد");
        waitUntil(() -> page(reg) == 3);
        // After the PIN, page 3 is the success page.
        assertTrue(shownTexts(reg.getWindow().getDecorView()).contains("تم إنشاء حسابك بنجاح"));

        tap(reg, "الذهاب للرئيسية");
        next(MainActivity.class).go_login(null);
        logIn(next(LoginActivity.class), mobile, "sami2024");
        next(MainActivity.class);
        // The row saved at login keeps the name in column 1, the birth date as yyyy-MM-dd, and the
        // mobile as MobileWhatsapp.
        Cursor user = MainActivity.db_local.get_data();
        assertTrue(user.moveToFirst());
        assertEquals("سامي عبده قاسم الشرعبي", user.getString(1));
        assertEquals("1995-03-20", user.getString(user.getColumnIndex("PrithDate")));
        assertEquals(mobile, user.getString(user.getColumnIndex("MobileWhatsapp")));
        user.close();
    }

    @Test
    public void registerFieldChecks() {
        tap(openLogin(), "إنشاء حساب جديد");
        RegisterActivity reg = next(RegisterActivity.class);
        // A three-part name is rejected. A later check rejects a mobile with an unsupported
        // prefix, and then a password equal to the mobile. None of them leaves page 0.
        type(reg, R.id.et_name, "سامي عبده قاسم");
        tap(reg, "التالي");
        assertEquals("عزيزي المستخدم هذا ليس اسماً رباعياً", error(reg, R.id.til_name));
        type(reg, R.id.et_name, "سامي عبده قاسم الشرعبي");
        type(reg, R.id.et_phone, "781234567");
        tap(reg, "التالي");
        assertEquals("عزيزي المستخدم هذا الرقم غير مدعوم", error(reg, R.id.til_phone));
        type(reg, R.id.et_phone, "771234567");
        type(reg, R.id.et_pass, "771234567");
        type(reg, R.id.et_pass_re, "771234567");
        tap(reg, "التالي");
        assertEquals("عزيزي المستخدم كلمة المرور يجب ان تكون مختلفة عن الجوال", error(reg, R.id.til_pass));
        assertEquals(0, page(reg));
    }

    @Test
    public void verifyTheMobileThenLogIn() {
        LoginActivity login = openLogin();
        logIn(login, UNVERIFIED, PASSWORD);
        VerifyActivity verify = next(VerifyActivity.class);
        tap(verify, "تأكيد");
        // Confirming with no code shows a dialog instead of calling the server.
        assertTrue(dialogTexts().contains("عزيزي المستخدم يجب أن تدخل رمز التحقق!"));
        typePin(verify, UNVERIFIED);
        tap(verify, "تأكيد");
        // A verified mobile returns to a LoginActivity, where the same credentials now reach
        // MainActivity.
        logIn(next(LoginActivity.class), UNVERIFIED, PASSWORD);
        next(MainActivity.class);
    }

    @Test
    public void resetAForgottenPassword() {
        LoginActivity login = openLogin();
        tap(login, "نسيت كلمة المرور؟");
        ForgetPasswordActivity left = next(ForgetPasswordActivity.class);
        type(left, R.id.et_phone, CUSTOMER);
        tap(left, "التالي");
        waitUntil(() -> page(left) == 1);
        // reopened by the system, it shows the code page again
        assertEquals(1, page(Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get()));
        // left on the code page, a reset started again from the registration screen begins at the phone page
        tap(login, "إنشاء حساب جديد");
        tap(next(RegisterActivity.class), "نسيت كلمة المرور؟");
        ForgetPasswordActivity reset = next(ForgetPasswordActivity.class);
        type(reset, R.id.et_phone, CUSTOMER);
        tap(reset, "التالي");
        waitUntil(() -> page(reset) == 1);
        typePin(reset, CUSTOMER);
        tap(reset, "التالي");
        waitUntil(() -> page(reset) == 2);
        type(reset, R.id.et_pass, "new7890");
        type(reset, R.id.et_pass_re, "new7890");
        tap(reset, "التالي");
        LoginActivity again = next(LoginActivity.class);
        logIn(again, CUSTOMER, PASSWORD);
        // After the reset, the old password fails and only the new one logs in.
        waitUntil(() -> dialogTexts().contains("كلمة المرور غير صحيحة"));
        logIn(again, CUSTOMER, "new7890");
        next(MainActivity.class);
    }

    @Test
    public void confirmANewDevice() {
        setDeviceId("356938035643809");
        startLoggedIn(CUSTOMER);
        // Logs in under one device id, then switches it, so the next login for the same mobile
        // goes to ChangeDeviceActivity.
        setDeviceId("356938035643817");
        LoginActivity login = openLogin();
        logIn(login, CUSTOMER, PASSWORD);
        ChangeDeviceActivity device = next(ChangeDeviceActivity.class);
        type(device, R.id.et_phone, CUSTOMER);
        tap(device, "التالي");
        waitUntil(() -> page(device) == 1);
        // Confirming the PIN registers the new device, and the following login reaches
        // MainActivity.
        typePin(device, CUSTOMER);
        tap(device, "التالي");
        logIn(next(LoginActivity.class), CUSTOMER, PASSWORD);
        next(MainActivity.class);
    }

    @Test
    public void changeThePasswordWhileLoggedIn() {
        MainActivity main = tab(startLoggedIn(CUSTOMER), R.id.navigation_profile);
        click(main.getWindow().getDecorView(), R.id.btn_change_pass);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) sheet.findViewById(R.id.et_pass_old)).setText(PASSWORD);
        ((TextView) sheet.findViewById(R.id.et_pass)).setText("chg4567");
        ((TextView) sheet.findViewById(R.id.et_pass_re)).setText("chg4567");
        click(sheet, R.id.bt_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The default is true, so false proves that LOGINN was stored as false.
        assertFalse(PrefsHelper.preferences_slid.getBoolean("LOGINN", true));
        logIn(login, CUSTOMER, "chg4567");
        next(MainActivity.class);
    }

    @Test
    public void logOutFromTheExitDialog() {
        MainActivity main = tab(startLoggedIn(CUSTOMER), R.id.navigation_more);
        tap(main, "خروج");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so the finish has happened before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        MainActivity next = tab(startApp(), R.id.navigation_more);
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_login).getVisibility());
        // A fresh app shows the login row, and the local user table is empty.
        assertEquals(0, MainActivity.db_local.get_data().getCount());
    }
}
