/*
 * Shared Robolectric helpers that start the app as the launcher would and stand in for a user.
 * `launch` builds the manifest's launcher activity, `startMain` agrees to the policy and opens the
 * MainActivity that follows, and `openStarted` turns a started intent into a live MainActivity.
 * `dialog`, `until` and the touch helpers advance the main looper so that posted and delayed work
 * runs before callers assert, and `screen` flattens the visible texts into one string to compare
 * against.
 */
package com.dradavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would and waits for its work, for the tests. */
final class TestApp {

    private TestApp() {
    }

    /** The launcher activity of the manifest, created, started and resumed. */
    static Activity launch() throws Exception {
        // The storage permissions are held before the activity is created, so the launch does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The launcher is looked up in the package manager rather than named, so tests start
        // whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dradavia");
        // `setup()` runs create, start and resume; `asSubclass` throws if the launcher class is
        // not an Activity.
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** A first start: the launcher, Agree on the policy dialog, then the MainActivity it opens. */
    static MainActivity startMain() throws Exception {
        Activity splash = launch();
        // This is read without idling, so the policy dialog must already be showing when `setup()`
        // returns.
        Dialog policy = ShadowDialog.getLatestDialog();
        policy.findViewById(R.id.agree).performClick();
        return openStarted(splash);
    }

    /** Creates the MainActivity that the given activity has asked to start. */
    static MainActivity openStarted(Activity from) {
        // This removes the intent from the queue, so each started activity can be opened once; if
        // nothing was started, `next` is null and the assert line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps Add on the Connections tab and types the server's host, port, user and the password. */
    static Dialog typeConnection(MainActivity main, FtpTestServer server, String pass) {
        main.findViewById(R.id.add_connection).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_host)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.add_port)).setText(String.valueOf(server.port));
        ((EditText) add.findViewById(R.id.add_user)).setText(FtpTestServer.USER);
        ((EditText) add.findViewById(R.id.add_pass)).setText(pass);
        return add;
    }

    /** Runs the main looper, its clock moving on, until the condition holds; background tasks work meanwhile. */
    static void until(BooleanSupplier condition) {
        // There is a 15 s wall-clock limit. Each round moves the looper clock 50 ms, then sleeps
        // 20 ms of real time so background threads can progress before the next check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the condition holds or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** The latest dialog, once the main looper has run what was posted. */
    static Dialog dialog() {
        // Running posted work first catches dialogs that are shown through a post rather than at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps Yes on the latest alert dialog (the platform's or AndroidX's). */
    static void yes() {
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press as a finger makes it: down, held for a second, up. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time at (1,1). One second of looper time outlasts the
        // platform's long-press timeout, so the long click fires before the up.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // A short idle lets the work posted by the up event run before callers check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts a person sees on a view tree, in order. */
    static String screen(View view) {
        // A view that is hidden or gone adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // Empty texts are skipped; a TextView showing Fade adds "[Fade] ".
            text.append(shown.length() > 0 ? "[" + shown + "] " : "");
        }
        if (view instanceof ViewGroup) {
            // Children are read depth-first in layout order, which is the order the texts appear
            // in the string.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
