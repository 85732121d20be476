/*
 * Drives the Connections tab's settings dialog through Robolectric and checks what each choice
 * changes. `settings` opens the dialog from the icon, `close` backs out and drains the main
 * looper, and `password` goes through settings into the password dialog and fills it in. The tests
 * then check the theme colour on the tab strip and system bars, the saved animation and
 * full-screen choices, and setting, changing and resetting a password. Each test gets a freshly
 * started MainActivity from `start`.
 */
package com.dradavia;

import static com.dradavia.ConnectionsTabTest.toast;
import static com.dradavia.ConnectionsTabTest.type;
import static com.dradavia.TestApp.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Settings on the Connections tab: theme colour, list animation, full screen, password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced before every test by `start`, so no test sees another's activity.
     */
    MainActivity main;

    @Before
    public void start() throws Exception {
        main = TestApp.startMain();
    }

    /**
     * `dialog()` idles the main looper and returns the latest dialog, so this relies on the icon
     * click showing the settings dialog.
     */
    static Dialog settings(MainActivity main) {
        main.findViewById(R.id.settingsIcon).performClick();
        return dialog();
    }

    static void close(Dialog d) {
        d.onBackPressed();
        // Back alone only queues the dismissal; idling runs the posted work so callers can assert
        // on its effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings > Password, then types the three fields and taps the button. */
    static Dialog password(MainActivity main, String current, String next, String confirm, int button) {
        settings(main).findViewById(R.id.addPassword).performClick();
        // The password dialog is the latest shown, so `dialog()` returns it rather than the
        // settings dialog behind it.
        Dialog d = dialog();
        type(d, R.id.currentPass, current);
        type(d, R.id.newPassword, next);
        type(d, R.id.confirmPass, confirm);
        // Callers pass `R.id.savePass` or `R.id.resetPass`; the dialog is returned open or closed
        // so tests can check which.
        d.findViewById(button).performClick();
        return d;
    }

    @Test
    public void eachOfTheThirteenColoursRecoloursTheTabStripAndBars() {
        // Each row pairs a swatch id in the picker with the colour resource that should then
        // appear on the tab strip and both system bars; there are thirteen rows.
        int[][] colours = {{R.id.red, R.color.red}, {R.id.green, R.color.green}, {R.id.grey, R.color.grey},
                {R.id.primary, R.color.colorPrimary}, {R.id.darkOrange, R.color.darkOrange}, {R.id.purple, R.color.purple},
                {R.id.orange, R.color.orange}, {R.id.blue, R.color.blue}, {R.id.darkblue, R.color.darkBlue},
                {R.id.brown, R.color.brown}, {R.id.oliver, R.color.oliver}, {R.id.magenta, R.color.magenta},
                {R.id.black, R.color.black}};
        for (int[] colour : colours) {
            // Settings is reopened each round because `close` dismissed it.
            Dialog s = settings(main);
            s.findViewById(R.id.theme_color).performClick();
            Dialog picker = dialog();
            picker.findViewById(colour[0]).performClick();
            assertFalse(picker.isShowing());
            close(s);
            int want = main.getColor(colour[1]);
            // The cast needs the tab strip's background to be a plain `ColorDrawable`.
            assertEquals(want, ((ColorDrawable) MainActivity.tabs.getBackground()).getColor());
            assertEquals(want, main.getWindow().getStatusBarColor());
            assertEquals(want, main.getWindow().getNavigationBarColor());
        }
    }

    @Test
    public void animationChoiceAndFullScreenAreSavedAndShown() {
        Dialog s = settings(main);
        s.findViewById(R.id.animateSwitch).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow hands over the menu's listener, so the item with id 1 is chosen directly; the
        // asserts below expect it to be Fade.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(1));
        s.findViewById(R.id.fullScreen).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.restartWaiting).getVisibility());
        close(s);

        // A fresh dialog shows that the choices were read back from storage, not kept in the old
        // dialog.
        s = settings(main);
        String shown = TestApp.screen(s.getWindow().getDecorView());
        // `TestApp.screen` writes each visible text as "[text] ", so this checks both the values
        // and their order.
        assertTrue(shown, shown.contains("[List animation] [Fade] [Full screen] "));
        assertTrue(((androidx.appcompat.widget.SwitchCompat) s.findViewById(R.id.fullScreen)).isChecked());
        assertEquals("Fade", voids_functions.readFilePrivate(main, "animate"));
        assertEquals("full", voids_functions.readFilePrivate(main, "full"));
    }

    @Test
    public void passwordIsSetChangedAndReset() {
        // An empty confirmation does not match "1234", so the dialog stays open and is backed out
        // of before the next try.
        Dialog d = password(main, "", "1234", "", R.id.savePass);
        assertEquals("Passwords do not match", toast());
        assertTrue(d.isShowing());
        d.onBackPressed();

        d = password(main, "", "1234", "1234", R.id.savePass);
        assertEquals("Password saved", toast());
        assertFalse(d.isShowing());
        // A first save starts the splash screen; `getNextStartedActivity` consumes that intent.
        assertEquals(splash_screen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        d = password(main, "1234", "5678", "5678", R.id.savePass);
        // Once a password exists, the same dialog is headed "Change password".
        assertEquals("Change password", ((TextView) d.findViewById(R.id.headText)).getText().toString());
        assertEquals("Password updated", toast());

        // "1234" is now the old password, so reset must fail until "5678" is given.
        d = password(main, "1234", "", "", R.id.resetPass);
        assertEquals("Current password is incorrect", toast());
        d.onBackPressed();
        password(main, "5678", "", "", R.id.resetPass);
        assertEquals("Password reset successfully", toast());
        settings(main).findViewById(R.id.addPassword).performClick();
        // After a reset the header is back to "Set password", so nothing is stored.
        assertEquals("Set password", ((TextView) dialog().findViewById(R.id.headText)).getText().toString());

        // An eleven-digit password is also accepted.
        password(main, "", "98765432109", "98765432109", R.id.savePass);
        assertEquals("Password saved", toast());
    }
}
