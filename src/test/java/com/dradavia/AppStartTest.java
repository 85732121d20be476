package com.dradavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start job: the launcher from the manifest, the policy dialog, then MainActivity's four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsPolicyThenMainActivityWithFourTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dradavia");
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        System.out.println("Splash screen: " + screen(splash.getWindow().getDecorView()));
        System.out.println("Dialog: " + screen(policy.getWindow().getDecorView()));
        policy.findViewById(R.id.agree).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, MainActivity.tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            MainActivity.tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, MainActivity.viewPager.getCurrentItem());
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            assertNotNull(page.getView());
            System.out.println("Tab " + MainActivity.tabs.getTabAt(i).getText() + ": " + screen(page.getView()));
        }
    }

    /** The texts a person sees on a view tree, in order. */
    static String screen(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            text.append(shown.length() > 0 ? "[" + shown + "] " : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
