/*
 * Hosts a bottom navigation bar that swaps home, booking, Sadad, profile and more fragments into
 * one container. Many layout click handlers open other screens or web pages, most of them after a
 * connectivity check. The activity publishes shared state as statics: the local database, the
 * subscription state, the context, the application options, the token and the user id. onStart
 * refreshes the options and picks either the stored user token or the splash token, and onStop and
 * onDestroy zero four stored preference values. The exit dialog either finishes the activity or,
 * for a logged-in user, first clears the stored session and the local account.
 */
package com.zenrivel.goyemen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.onesignal.OSPermissionSubscriptionState;
import com.zenrivel.goyemen.ActivitySplash;
import com.zenrivel.goyemen.EmptyActivity;
import com.zenrivel.goyemen.R;
import com.zenrivel.goyemen.adapter2.LocalDatabase;
import com.zenrivel.goyemen.fragment.BookingFragment;
import com.zenrivel.goyemen.fragment.HomeFragment;
import com.zenrivel.goyemen.fragment.MoreFragment;
import com.zenrivel.goyemen.fragment.ProfileFragment;
import com.zenrivel.goyemen.fragment.SadadFragment;
import com.zenrivel.goyemen.model.ApplicationOptionsResponse;
import com.zenrivel.goyemen.util.AppUtils;
import com.zenrivel.goyemen.util.NetworkChecker;
import com.zenrivel.goyemen.util.PrefsHelper;
import com.zenrivel.goyemen.util.UserInfo;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    public static Gson gson=new Gson();
    /**
     * db_local is created anew in every onCreate, so LoginActivity can use it only after an
     * instance of this activity has been created.
     */
    @SuppressLint("StaticFieldLeak")

    public static LocalDatabase db_local;
    /**
     * Copied from ActivitySplash in onCreate; LoginActivity reads the user id from it.
     */
    public static OSPermissionSubscriptionState status;

    /**
     * Set in onStart: the saved Token preference when a stored user exists, otherwise the splash
     * token. It stays unchanged while offline or while options is null.
     */
    public static String token="";
    /**
     * Set from the saved ID preference only when a stored user exists; otherwise it keeps its
     * earlier value, which starts at 0.
     */
    public static long id=0;

    /**
     * The fragment last placed in R.id.fram. handleNavItem uses its tag to ignore a tap on the tab
     * already shown.
     */
    private Fragment currentFragment = null;

    private FragmentTransaction fragmentTransaction;


    private BottomNavigationView bottomNavigation;

    /**
     * Created in onCreate and recreated in onStart. Its user list decides which token is chosen
     * and whether logout deletes an account.
     */
    UserInfo userStore;

    public void go_about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void go_agent(View view) {
        AppUtils.openWebPage(this, "https://transport.example/ourAgent.php");
    }

    public void go_book(View view) {
        startActivity(new Intent(this, BookingMyActivity.class));
    }

    public void go_book_(View view) {
        showBookingFragment();
    }

    public void go_car(View view) {
        startActivity(new Intent(this, CarMyActivity.class));
    }

    public void go_car_req(View view) {
        startActivity(new Intent(this, CarReqActivity.class));
    }

    public void go_edit(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void go_finsh(View view) {
        showExitDialog();
    }
    public void go_go(View view) {
        AppUtils.openWebPage(this, "https://transport.example/agentRegisteration.php");
    }

    public void go_home(View view) {
        getSupportFragmentManager().getFragments().remove(0);
        showHomeFragment();
    }

    public void go_login(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void go_notfic(View view) {
        startActivity(new Intent(this, NotficationActivity.class));
    }

    public void go_offers(View view) {
        startActivity(new Intent(this, OffersActivity.class));
    }

    public void go_other(View view) {
        startActivity(new Intent(this, OtherMyActivity.class));
    }

    public void go_pay_use(View view) {
        startActivity(new Intent(this, PayUseActivity.class));
    }

    public void go_process(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            startActivity(new Intent(this, ProcessActivity.class));
        }
    }

    public void go_qurey(View view) {
        AppUtils.openWebPage(this, "https://transport.example/Policy.php?type=Public");
    }

    /**
     * Home is shown first, so it sits underneath SadadActivity or the offline screen when the user
     * comes back.
     */
    public void go_qurey2(View view) {
        showHomeFragment();
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            startActivity(new Intent(this, SadadActivity.class));
        }
    }

    public void go_sadad_adsl(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            // The screen needs the network and wallet the Sadad tab loads: it opens the tile.
            SadadFragment.openOnLoad = 3;
            // Selecting the tab goes through handleNavItem, which builds a new SadadFragment. If
            // Sadad is already the current tab it returns false instead, and openOnLoad stays set
            // until the next load. go_sadad_tel stores 4 where this handler stores 3.
            bottomNavigation.setSelectedItemId(R.id.navigation_sadad);
        }
    }

    public void go_sadad_tel(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            // The screen needs the network and wallet the Sadad tab loads: it opens the tile.
            SadadFragment.openOnLoad = 4;
            bottomNavigation.setSelectedItemId(R.id.navigation_sadad);
        }
    }

    public void go_share(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "تمتع بخدمات فريدة عبر تطبيق RideLink لخدمة النقل البري في اليمن تنزيل من هنا:" + "\n" + "https://link.example/download" + "\n" + "للمزيد زوروا موقعنا الاكتروني:" + "\n" + "https://transport.example");
        startActivity(Intent.createChooser(sharingIntent, "مشاركة التطبيق"));
    }

    public void go_statement(View view) {
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            startActivity(new Intent(this, WallteActivity.class));
        }
    }

    public void go_support(View view) {
        startActivity(new Intent(this, SupportActivity.class));
    }

    public void go_support_(View view) {
        // Does nothing until onStart has copied options from ActivitySplash.
        if (options != null) openWhatsApp(options.CustomerServiceWhatsApp);
    }

    public void go_use(View view) {
        if (options != null) AppUtils.openWebPage(this, options.UrlYou);
    }

    public void go_wallet(View view) {
        startActivity(new Intent(this, WallteActivity.class));
    }

    public void go_web(View view) {
        AppUtils.openWebPage(this, "https://developer.example/");
    }

    @SuppressLint("StaticFieldLeak")

    public static Context context;

    /**
     * Copied from ActivitySplash.options2 in onStart while online; null until then.
     */
    public static ApplicationOptionsResponse.ApplicationOptions options;

    /**
     * The statics are set first, so the fragments created below can read them. The home fragment
     * is added with replace and no back-stack entry, which makes it the base that later tab
     * switches stack on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status= ActivitySplash.status;
        this.context =this;
        db_local=new LocalDatabase(this, null,1);
        final View  v = getLayoutInflater().inflate(R.layout.activity_error, null);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_main);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        bottomNavigation = findViewById(R.id.navigation);

        currentFragment=HomeFragment.newInstance();

        fragmentTransaction.replace(R.id.fram, currentFragment,"home");
        fragmentTransaction.commit();
        userStore = new UserInfo(this);

        setupNavigation();
    }

    private void setupNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(this::handleNavItem);
    }

    /**
     * Each tab compares the current fragment's tag with its own. On a match it returns false, so
     * the reselection is not handled. Otherwise a new instance replaces the container, is added to
     * the back stack and the method returns true. Example: while home is shown, tapping Sadad
     * creates a SadadFragment tagged "sadad" and returns true.
     */
    private boolean handleNavItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_booking:
                if (currentFragment.getTag() != null &&
                        currentFragment.getTag().equals("booking")) {
                    return false;
                } else {
                    showBookingFragment();
                }
                break;

            case R.id.navigation_home:
                if (currentFragment.getTag() != null &&
                        currentFragment.getTag().equals("home")) {
                    return false;
                } else {
                    currentFragment = HomeFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fram,currentFragment, "home")
                            .addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;

            case R.id.navigation_sadad:
                if (currentFragment.getTag() != null &&
                        currentFragment.getTag().equals("sadad")) {
                    return false;
                } else {
                    currentFragment = SadadFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fram, currentFragment, "sadad")
                            .addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;

            case R.id.navigation_profile:
                if (currentFragment.getTag() != null &&
                        currentFragment.getTag().equals("profile")) {
                    return false;
                } else {
                    currentFragment = ProfileFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fram, currentFragment, "profile")
                            .addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;

            case R.id.navigation_more:
                if (currentFragment.getTag() != null &&
                        currentFragment.getTag().equals("more")) {
                    return false;
                } else {
                    currentFragment = MoreFragment.newInstance();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fram, currentFragment, "more")
                            .addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;

            // Unknown items are accepted without changing the fragment.
            default:
                return true;
        }
        return true;
    }

    /**
     * Unlike the tab path, this always builds a new booking fragment, even when booking is already
     * shown.
     */
    private void showBookingFragment() {
        currentFragment = BookingFragment.newInstance();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fram, currentFragment, "booking")
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showHomeFragment() {
        currentFragment = HomeFragment.newInstance();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fram, currentFragment, "home")
                .addToBackStack("20");
        fragmentTransaction.commit();
    }

    /**
     * With no body, back presses are consumed and never pop the fragment back stack or close the
     * activity; the exit dialog from go_finsh is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The logout button is added only when the LOGINN flag is set; the exit and cancel buttons are
     * always present.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("هل تود الخروج فعلاً؟");

        // Close the activity
        builder.setPositiveButton("موافق", (dialog, which) -> onExitConfirm(dialog, which));

        // Logout user if logged in
        if (PrefsHelper.preferences_slid.getBoolean("LOGINN", false)) {
            builder.setNegativeButton("خروج مستخدم", (dialog, which) -> onLogoutConfirm(dialog, which));
        }

        // Cancel dialog
        builder.setNeutralButton("إلغاء", (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * With a stored user, this clears the login flag, token, uid and phone, deletes the first
     * local account by its id, and then wipes PrefsHelper. With no stored users it only finishes.
     */
    private void onLogoutConfirm(DialogInterface dialog, int which) {
        if (userStore.getUsers().size() > 0) {
            PrefsHelper.LOGIN(false);
            PrefsHelper.Save_Token("");
            PrefsHelper.Save_UID(0);
            PrefsHelper.Save_Phone("");

            db_local.DELETE_ACCOUNT_USERS(userStore.getUsers().get(0).id);
            clearApplicationData();
        }
        finish();
    }

    /**
     * Deletes children depth first and returns false at the first failed deletion; otherwise it
     * then deletes dir itself. Example: for a/b/file it deletes file, then b, then a.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Runs each time the screen becomes visible, so token and id follow the latest login. A
     * logged-in user with a stored account gets the saved Token and ID preferences; anyone else
     * gets the splash token. When options is null the token is left unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!new NetworkChecker(this).isConnected()) {
            startActivity(new Intent(this, EmptyActivity.class));
        } else {
            options=ActivitySplash.options2;

            if (options != null) {
                if (AppUtils.icCheckUser()) {
                    if ((userStore = new UserInfo(this)).getUsers().size() > 0) {
                        token=PrefsHelper.preferences_slid.getString("Token","");
                        id=PrefsHelper.preferences_slid.getLong("ID",0);

                    } else {
                        token=ActivitySplash.token;
                    }
                } else {
                    token=ActivitySplash.token;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Zeroes LFC, LTC, LF and LT when the activity is destroyed; onStop zeroes the same four
        // values on every stop.
        PrefsHelper.Shar_LFC(0);
        PrefsHelper.Shar_LTC(0);
        PrefsHelper.Shar_LF(0);
        PrefsHelper.Shar_LT(0);
         super.onDestroy();
    }

    /**
     * Builds an smsto: URI with the given number and restricts the SENDTO intent to the package
     * set below. Any exception thrown while starting it shows a toast instead.
     */
    private void openWhatsApp(String phone) {
        try {
            Uri uri = Uri.parse("smsto:" + phone);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(i, ""));
        } catch (Exception e) {
            Toast.makeText(this, "المعذرة قم بتثبيت تطبيق وآتس آب", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        PrefsHelper.Shar_LFC(0);
        PrefsHelper.Shar_LTC(0);
        PrefsHelper.Shar_LF(0);
        PrefsHelper.Shar_LT(0);
         super.onStop();
    }

    /**
     * START is written after Delete, so that flag survives the wipe.
     */
    public void clearApplicationData() {
        PrefsHelper.Delete();
        PrefsHelper.START(true);


    }
}
