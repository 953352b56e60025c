/*
 * Checks under Robolectric that EmptyActivity's retry button keeps the activity open and shows a
 * toast while no network is active, then finishes the activity once a connected network appears.
 * setConnected swaps the active network on the ConnectivityManager shadow, so each click sees
 * whatever state was set just before it.
 */
package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    /**
     * A connected call installs a Wi-Fi NetworkInfo in the CONNECTED state. A disconnected call
     * sets the active network to null, which is how "no connection" is modelled here.
     */
    private static void setConnected(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void retryStaysOfflineAndLeavesOnline() {
        ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class);
        // Applied through controller.get() before setup(), so the activity's whole create, start
        // and resume lifecycle already runs offline.
        setConnected(controller.get(), false);
        EmptyActivity activity = controller.setup().get();
        View retry = activity.findViewById(R.id.btn_test);

        retry.performClick();
        assertEquals("لا يوجد إتصال حاول مرة اخرى", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        setConnected(activity, true);
        retry.performClick();
        assertTrue(activity.isFinishing());
    }
}
