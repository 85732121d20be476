/*
 * Drives the app from launch through the policy dialog into MainActivity, using TestApp to launch,
 * to find the started activity and to print views as text. After Agree, the test selects each of
 * the four tabs in turn. Idling the main looper lets the pager switch, and then the test checks
 * the current item and that the page fragment at the same index has a view.
 */
package com.dradavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start job: the launcher from the manifest, the policy dialog, then MainActivity's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsPolicyThenMainActivityWithFourTabs() throws Exception {
        Activity splash = TestApp.launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        System.out.println("Splash screen: " + TestApp.screen(splash.getWindow().getDecorView()));
        System.out.println("Dialog: " + TestApp.screen(policy.getWindow().getDecorView()));
        policy.findViewById(R.id.agree).performClick();

        MainActivity main = TestApp.openStarted(splash);
        assertEquals(4, MainActivity.tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            MainActivity.tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, MainActivity.viewPager.getCurrentItem());
            // Relies on the fragment manager listing pages in the order the pager added them,
            // which stepping from tab 0 upward keeps equal to tab order.
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            assertNotNull(page.getView());
            System.out.println("Tab " + MainActivity.tabs.getTabAt(i).getText() + ": " + TestApp.screen(page.getView()));
        }
    }
}
