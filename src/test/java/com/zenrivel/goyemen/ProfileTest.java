/*
 * Exercises the profile tab and the "my details" screen: name and balance, the wallet picker under
 * multi-wallet, and the password and transfer dialogs. It also covers the guest and
 * expired-session paths, a missing local account, the agent's business fields, and the edit form
 * that saves fields and uploads two ID images. The nested Gallery provider, registered under the
 * "gallery" authority, serves JPEGs that photo() writes to the cache directory, so pick() can hand
 * the form a content Uri that the app opens like a gallery image. profileTab and confirm are
 * static so that other test classes can reuse them.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrivel.goyemen.activity.ErrorActivity;
import com.zenrivel.goyemen.activity.LoginActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.activity.ProfileActivity;
import com.zenrivel.goyemen.fragment.EditProfileFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import com.zenrivel.goyemen.util.Urls;

public class ProfileTest extends AppTest {

    /** Opens the profile tab of the bottom navigation and returns its view. */
    static View profileTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        // Selecting the item switches fragments asynchronously, so the helper waits for the
        // fragment tagged "profile" before returning its view.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("profile") != null);
        return main.getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    @Test
    public void profileTabShowsNameAndBalanceAndOpensPasswordAndTransfer() {
        View tab = profileTab(startLoggedIn(CUSTOMER));
        // The balance arrives from a server reply; the name and balance checked below are the
        // customer account's stored values.
        waitUntil(() -> !text(tab, R.id.tv_balance).isEmpty());
        assertEquals("أحمد صالح", text(tab, R.id.tv_name));
        assertEquals("50000.0", text(tab, R.id.tv_balance));
        // Without the multi-wallet option, the wallet spinner stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.accounts).getVisibility());

        click(tab, R.id.btn_change_pass);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_pass_old));
        // Dismissed so that the password dialog is not left over the tab when the transfer row is
        // clicked.
        ShadowDialog.getLatestDialog().dismiss();

        click(tab, R.id.ll_trans);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_number) != null);
    }

    @Test
    public void walletPickerSwitchesTheBalanceWhenMultiWalletIsOn() {
        // Set on the server before login, so the app picks the option up when it starts.
        server.option("ActivationMultiWallet", "Yes");
        View tab = profileTab(startLoggedIn(AGENT));
        waitUntil(() -> !text(tab, R.id.tv_balance).isEmpty());
        Spinner accounts = tab.findViewById(R.id.accounts);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        assertEquals("100000.0", text(tab, R.id.tv_balance));
        // Index 1 is the agent's second wallet. Its balance of 20000.0 is fetched after the
        // selection, hence the wait.
        accounts.setSelection(1);
        waitUntil(() -> text(tab, R.id.tv_balance).equals("20000.0"));
        assertEquals(AGENT + "2", accounts.getSelectedItem());
    }

    @Test
    public void profileTabSendsTheGuestToLoginAndAnExpiredSessionToTheErrorScreen() {
        profileTab(startApp());
        // A guest who opens the tab is sent to LoginActivity, which is checked through the started
        // intent's component.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = startLoggedIn(CUSTOMER);
        // the server restarts and forgets the session
        server.stop();
        server = BackendServer.start(0);
        // Urls.URL must follow the new server's address, or the app would keep calling the stopped
        // one; the token the app still holds is unknown to the new server.
        Urls.URL = server.url();
        profileTab(main);
        ErrorActivity error = next(ErrorActivity.class);
        assertEquals("انتهت صلاحية الجلسة، يرجى تسجيل الدخول من جديد", text(error.getWindow().getDecorView(), R.id.tv_msg));
        // The error screen's button closes it, which isFinishing confirms.
        click(error.getWindow().getDecorView(), R.id.btn_fetch);
        assertTrue(error.isFinishing());
    }

    /** Opens "my details" from the profile tab and waits for its GetProfile refresh. */
    static ProfileActivity details(MainActivity main) {
        clickText(profileTab(main), "بياناتي");
        ProfileActivity profile = next(ProfileActivity.class);
        // The progress dialog closing marks the refresh as done, so the field checks do not race
        // the reply.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return profile;
    }

    @Test
    public void myDetailsShowTheStoredProfile() {
        ProfileActivity profile = details(startLoggedIn(CUSTOMER));
        View root = profile.getWindow().getDecorView();
        assertEquals("أحمد صالح", text(root, R.id.tv_name));
        assertEquals("أحمد محمد علي صالح", text(root, R.id.ftv_name));
        assertEquals(CUSTOMER, text(root, R.id.tv_phone));
        assertEquals("01010123456", text(root, R.id.tv_num_outh));
        assertEquals("موظف", text(root, R.id.tv_job));
        // The business row stays hidden for a customer; the agent test below expects it visible
        // with the business name and type.
        assertEquals(View.GONE, root.findViewById(R.id.ll_type).getVisibility());
        click(root, R.id.btn_change_pass);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_pass_old));
    }

    @Test
    public void myDetailsWithNoStoredAccountShowItOnceFetched() {
        startLoggedIn(CUSTOMER);
        // Removes the stored account row for the logged-in id, so ProfileActivity starts with
        // nothing local to show.
        MainActivity.db_local.DELETE_ACCOUNT_USERS(MainActivity.id);
        // Only create() runs at first, to check that the activity does not close itself when no
        // account is stored; start() follows.
        ActivityController<ProfileActivity> empty = Robolectric.buildActivity(ProfileActivity.class).create();
        assertFalse(empty.get().isFinishing());
        empty.start();
        // the reply's reopening, not the permission request of onCreate, is the latest started
        replies();
        // The reopened ProfileActivity shows the name fetched from the server.
        assertEquals("أحمد صالح", text(next(ProfileActivity.class).getWindow().getDecorView(), R.id.tv_name));
    }

    @Test
    public void myDetailsShowTheAgentsBusiness() {
        View root = details(startLoggedIn(AGENT)).getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_type).getVisibility());
        assertEquals("مكتب الحكيمي للسفريات", text(root, R.id.tv_name_bis));
        assertEquals("وكالة سفر", text(root, R.id.tv_type_bis));
    }

    /** The gallery of the device: the picker hands back its content Uris. */
    public static class Gallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it keeps no state of its own.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not needed for serving picked images, and they return
            // null or zero.
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo taken on the device, as the gallery serves it. */
    static Uri photo(String name) throws Exception {
        // Writes a blank 40 by 30 JPEG at quality 90 under the given name, where Gallery.openFile
        // will look for it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The "gallery" authority only resolves after Robolectric.setupContentProvider has
        // registered Gallery under it, as the edit test does first.
        return Uri.parse("content://gallery/" + name);
    }

    /** Taps the button that starts the image picker and hands the picked image back as the host does. */
    static void pick(Activity activity, View root, int button, Uri image) {
        click(root, button);
        // The picker must be the latest start-for-result. Its intent is handed back to
        // receiveResult, so the result matches that request.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Delivers RESULT_OK with the image Uri as data, the way a picker returns a chosen file.
        // Idling then lets the app finish handling the result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditProfileFragment editor(ProfileActivity profile) {
        // The edit form is placed as a fragment in android.R.id.content; the cast fails if
        // anything else sits there.
        clickText(profile.getWindow().getDecorView(), "تعديل");
        return (EditProfileFragment) profile.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Requires the latest dialog to be an androidx AlertDialog. The idle afterwards lets the work
     * the button starts get under way before the caller checks.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editProfileSavesTheFieldsAndUploadsTheIdImages() throws Exception {
        // Must run before pick(), since the Uris from photo() use this authority.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        MainActivity main = startLoggedIn(CUSTOMER);
        ProfileActivity profile = details(main);
        View form = editor(profile).getView();
        assertEquals("موظف", text(form, R.id.et_job));
        type(profile, R.id.et_job, "مهندس");
        click(form, R.id.et_type_outh);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the ID type list is the one shown as PassPort.
        shadowOf(types).performItemClick(1);
        assertEquals("PassPort", text(form, R.id.et_type_outh));
        type(profile, R.id.et_num_outh, "B7654321");
        type(profile, R.id.et_name_p_close, "محمد صالح");
        type(profile, R.id.et_relative_relation, "أخ");
        type(profile, R.id.et_facebook, "facebook.example/ahmed");
        pick(profile, form, R.id.btn_outh_, photo("front.jpg"));
        pick(profile, form, R.id.btn_outh_back, photo("back.jpg"));

        click(form, R.id.bt_save);
        confirm();
        // The save is confirmed first, and then the test waits for the message that the ID images
        // were uploaded.
        waitUntil(() -> dialogMessage().equals("تم رفع صور الوثيقة بنجاح"));

        // shown again from the server's profile
        profile.finish();
        View again = editor(details(main)).getView();
        assertEquals("مهندس", text(again, R.id.et_job));
        assertEquals("PassPort", text(again, R.id.et_type_outh));
        assertEquals("B7654321", text(again, R.id.et_num_outh));
        assertEquals("محمد صالح", text(again, R.id.et_name_p_close));
        assertEquals("أخ", text(again, R.id.et_relative_relation));
        assertEquals("facebook.example/ahmed", text(again, R.id.et_facebook));
    }
}
