/*
 * Launches the app from its manifest launcher and checks the gates met at the start: the
 * privacy-policy dialog, the password dialog once a password is saved, the help screen, and the
 * double Back to exit. Several launches in one test share stored state, so a choice made in one
 * launch (agree, save password) shapes the next. `TestApp.until` polls where the next activity is
 * only started after background work.
 */
package com.dradavia;

import static com.dradavia.ConnectionsTabTest.log;
import static com.dradavia.ConnectionsTabTest.toast;
import static com.dradavia.ConnectionsTabTest.type;
import static com.dradavia.TestApp.dialog;
import static com.dradavia.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: policy and password gates, the help screen, and Back on the Connections tab. */
@RunWith(RobolectricTestRunner.class)
public class StartGatesTest {

    @Test
    public void declineClosesAndLogsAgreeOpensMainAndLaterStartsSkipThePolicy() throws Exception {
        Activity first = TestApp.launch();
        Dialog policy = dialog();
        policy.findViewById(R.id.decline).performClick();
        // Three seconds of looper time lets any delayed step run before checking that nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertTrue(log(first).contains("Privacy policy not accepted"));

        Activity second = TestApp.launch();
        Dialog again = dialog();
        // A new policy dialog on the second launch shows that declining saved nothing.
        assertNotSame(policy, again);
        again.findViewById(R.id.agree).performClick();
        TestApp.openStarted(second);

        Activity later = TestApp.launch();
        // No new dialog appears on a later launch, so the latest dialog is still the one agreed to
        // earlier, and the policy is skipped.
        assertSame(again, dialog());
        until(() -> shadowOf(later).peekNextStartedActivity() != null);
        TestApp.openStarted(later);
    }

    @Test
    public void afterAPasswordIsSetTheNextStartAsksForIt() throws Exception {
        MainActivity main = TestApp.startMain();
        SettingsTest.password(main, "", "2468", "2468", R.id.savePass);
        assertEquals(splash_screen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity gate = TestApp.launch();
        Dialog auth = dialog();
        type(auth, R.id.pass, "1111");
        auth.findViewById(R.id.enterPass).performClick();
        // A wrong entry turns the dialog's background red.
        assertEquals(gate.getColor(R.color.red), ((ColorDrawable) auth.findViewById(R.id.authLayout).getBackground()).getColor());
        assertEquals("Password is incorrect", toast());
        assertTrue(log(gate).contains("Login attempt failed"));
        // Even after three seconds a wrong password starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(gate).getNextStartedActivity());

        // The same dialog takes a second try, and the right password then opens MainActivity.
        type(auth, R.id.pass, "2468");
        auth.findViewById(R.id.enterPass).performClick();
        until(() -> shadowOf(gate).peekNextStartedActivity() != null);
        TestApp.openStarted(gate);
    }

    @Test
    public void howToUseOpensTheHelpScreenInFullScreen() throws Exception {
        MainActivity main = TestApp.startMain();
        Dialog s = SettingsTest.settings(main);
        // Full screen is turned on and saved first, so the help screen can be checked for it.
        s.findViewById(R.id.fullScreen).performClick();
        SettingsTest.close(s);
        main.findViewById(R.id.how_to_use).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        // The help activity is built from the exact intent main started.
        Activity screen = Robolectric.buildActivity(how_to_use_app.class, help).setup().get();
        assertTrue(TestApp.screen(screen.findViewById(R.id.how_to_mainLayout)).contains("tap + to add a server"));
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backOnTheConnectionsTabExitsOnlyOnASecondPressWithinASecond() throws Exception {
        MainActivity main = TestApp.startMain();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 1100 ms is past the one-second window, so the next press counts as a first press again
        // and does not exit; a press 500 ms later is inside the window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
