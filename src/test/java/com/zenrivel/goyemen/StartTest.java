/*
 * Checks the app's start under Robolectric: a normal launch ends on the main screen with the home
 * tab selected and the options and token in place, while a launch with no network or for a blocked
 * device ends on other screens. The tests use AppTest's helpers (startApp, click, next,
 * setDeviceId), and the second test changes the shadow ConnectivityManager in two steps, first
 * removing and then restoring the active network.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrivel.goyemen.activity.BlockActivity;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.fragment.HomeFragment;
import com.zenrivel.goyemen.fragment.MoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /** The README's start: launches the app as the host does and prints what the main screen shows. */
    @Test
    public void launcherLoadsOptionsAndOpensHome() {
        MainActivity main = startApp();
        // A non-null options2 shows that the splash loaded the options before the main screen
        // opened.
        assertNotNull(ActivitySplash.options2);
        // The main screen must hold the same token the splash obtained.
        assertEquals(ActivitySplash.token, MainActivity.token);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        // This only prints the visible texts for a reader of the test output and asserts nothing.
        System.out.println("Main screen:\n  " + String.join("\n  ", shownTexts(main.getWindow().getDecorView())));

        // One click on the More item must move both the selected item and the fragment tagged
        // "more".
        click(nav, R.id.navigation_more);
        assertEquals(R.id.navigation_more, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("more") instanceof MoreFragment);
    }

    @Test
    public void offlineOrRefusedStart() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network is kept so the second half can restore it after the offline launch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // setup() takes the splash through create, start and resume, so its startup check runs
        // with no active network.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        next(EmptyActivity.class);

        // the server refuses the options to a phone that a blocked account is bound to
        shadowOf(cm).setActiveNetworkInfo(online);
        // The device ID is set before the second splash is built, since that launch is the one
        // expected to end on BlockActivity.
        setDeviceId("358240051111110");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        next(BlockActivity.class);
    }
}
