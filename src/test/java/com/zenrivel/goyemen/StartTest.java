package com.zenrivel.goyemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrivel.goyemen.activity.MainActivity;
import com.zenrivel.goyemen.fragment.HomeFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherLoadsOptionsAndOpensHome() {
        MainActivity main = startApp();
        assertNotNull(ActivitySplash.options2);
        assertEquals(ActivitySplash.token, MainActivity.token);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
    }
}
