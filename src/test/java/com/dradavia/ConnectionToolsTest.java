/*
 * Checks the tools in a saved row's ⋮ menu against local FTP servers: the folders-only download,
 * the filtered delete, IP lookup, the command terminal and the Pro-only items. Each test starts a
 * fresh FtpTestServer and MainActivity, and stops the server afterwards. ConnectionsTabTest
 * helpers save rows, pick menu items by id, set filters and read toasts. TestApp finds dialogs,
 * confirms and polls until a condition holds. The item numbers pin the menu's layout.
 */
package com.dradavia;

import static com.dradavia.ConnectionsTabTest.filter;
import static com.dradavia.ConnectionsTabTest.menu;
import static com.dradavia.ConnectionsTabTest.remote;
import static com.dradavia.ConnectionsTabTest.row;
import static com.dradavia.ConnectionsTabTest.save;
import static com.dradavia.ConnectionsTabTest.toast;
import static com.dradavia.TestApp.dialog;
import static com.dradavia.TestApp.until;
import static com.dradavia.TestApp.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The row ⋮ tools of the Connections tab, each on the row's own server, and the [PRO] paywall. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionToolsTest {
    FtpTestServer server;
    MainActivity main;

    @Before
    public void start() throws Exception {
        server = new FtpTestServer();
        main = TestApp.startMain();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void downloadOnlyFoldersMakesTheRowServersTreeWithoutFiles() throws Exception {
        // A second server whose tree must not show up locally proves the tool works on the row's
        // own server, not on whatever the shared client last listed.
        FtpTestServer other = new FtpTestServer();
        other.file("otherTree/x.txt", "x");
        server.file("treeA/one.txt", "1");
        server.file("treeA/deep/two.txt", "2");
        server.file("treeB/three.jpg", "3");
        new File(voids_functions.theDir).getParentFile().mkdirs(); // the device's Download folder
        save(main, other);
        save(main, server);
        row(main, 0).performClick(); // browse the other server first: the shared client is on it
        // The listing arrives asynchronously, so the test polls for it before going back to the
        // Connections tab to reach the row menu.
        until(() -> remote(main).contains("otherTree"));
        MainActivity.tabs.getTabAt(0).select();

        // Row 1 is the second saved row, the one on server, since other was saved first.
        menu(main, 1, 3);
        yes();
        Dialog progress = dialog();
        until(() -> ((TextView) progress.findViewById(R.id.p_taskName)).getText().toString().equals("Task completed"));
        File dir = new File(voids_functions.theDir);
        assertTrue(new File(dir, "treeA/deep").isDirectory());
        assertTrue(new File(dir, "treeB").isDirectory());
        // treeA holds only its deep folder, so one.txt was not fetched.
        assertEquals(1, new File(dir, "treeA").list().length);
        assertEquals(0, new File(dir, "treeA/deep").list().length);
        assertEquals(0, new File(dir, "treeB").list().length);
        assertFalse(new File(dir, "otherTree").exists());
        // A green task header marks success. The failing case below expects red.
        assertEquals(main.getColor(R.color.green),
                ((ColorDrawable) progress.findViewById(R.id.taskView).getBackground()).getColor());
        // A cleared ongoing flag on notification 1 shows the finished task no longer pins its
        // notification.
        Notification last = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(0, last.flags & Notification.FLAG_ONGOING_EVENT);
        other.stop();
    }

    @Test
    public void deleteAllFilesDeletesTheRowsFilteredFilesAtEveryDepthAndKeepsFolders() throws Exception {
        File top = server.file("top.txt", "t");
        File pic = server.file("pic.jpg", "j");
        File a = server.file("docs/a.txt", "a");
        File b = server.file("docs/sub/b.txt", "b");
        File c = server.file("docs/sub/c.jpg", "c");
        save(main, server);
        // Two rows on the same server with different filters, so the deletion must use the filter
        // of the row it starts from.
        save(main, server);
        filter(main, 0, ".txt");
        filter(main, 1, ".jpg"); // the filter set last belongs to the other row

        // Row 0 carries .txt: text files at every depth go, jpg files stay, and the emptied
        // folders remain.
        menu(main, 0, 4);
        yes();
        Dialog progress = dialog();
        until(() -> ((TextView) progress.findViewById(R.id.p_taskName)).getText().toString().equals("Task completed"));
        assertFalse(top.exists());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(pic.exists());
        assertTrue(c.exists());
        assertTrue(new File(server.root, "docs/sub").isDirectory());
    }

    @Test
    public void deleteAllFilesOnARowWhoseServerIsDownEndsWithAFailureThatOkCloses() throws Exception {
        save(main, server);
        // Stopped after saving, so the task's connection attempt fails.
        server.stop();
        menu(main, 0, 4);
        yes();
        Dialog progress = dialog();
        // OK becomes enabled once the task has ended, here with an error.
        until(() -> progress.findViewById(R.id.p_ok).isEnabled());
        assertEquals(main.getColor(R.color.red),
                ((ColorDrawable) progress.findViewById(R.id.taskView).getBackground()).getColor());
        progress.findViewById(R.id.p_ok).performClick();
        assertFalse(progress.isShowing());
    }

    @Test
    public void resolveIpToastsTheAddress() {
        save(main, server);
        menu(main, 0, 6);
        // An address with no host name prints as a slash before the IP.
        assertEquals("/127.0.0.1", toast());
    }

    @Test
    public void sendCommandShowsTheServersReplyAndClosingEndsTheSession() {
        save(main, server);
        menu(main, 0, 7);
        Dialog terminal = dialog();
        TextView reply = terminal.findViewById(R.id.replyText);
        ((EditText) terminal.findViewById(R.id.commandEdit)).setText("PWD");
        // Reply 257 carries the working directory, and the user's home is shown as /.
        terminal.findViewById(R.id.sendCommand).performClick();
        assertTrue(reply.getText().toString(), reply.getText().toString().contains("257 \"/\""));

        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With the keyboard hidden, tapping the reply text must not bring it back.
        keyboard.hideSoftInputFromWindow(reply.getWindowToken(), 0);
        reply.performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Idling runs the queued main-thread work before checking that the shared client is closed
        // and the stored host is back to NotConnected.
        terminal.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(remoteFiles.con.isConnected());
        assertEquals("NotConnected", new sharedPreferences().theHost(main));
    }

    @Test
    public void proItemsAndTheGetProBannerShowTheGetProDialogThatAsksForTheStorePage() {
        save(main, server);
        // -1 stands for the Get Pro banner. 2, 5 and 8 are the paid menu items.
        for (int item : new int[] {2, 5, 8, -1}) {
            if (item < 0) {
                main.findViewById(R.id.getPro).performClick();
            } else {
                menu(main, 0, item);
            }
            Dialog pro = dialog();
            assertTrue(TestApp.screen(pro.getWindow().getDecorView()).contains("Get the Pro version"));
            // A tap anywhere on the dialog's main layout starts an ACTION_VIEW for the app's store
            // page.
            pro.findViewById(R.id.mainLayout).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.apk_devops_pro_ftp_client", store.getDataString());
            // Dismissed so that each round starts with no Pro dialog open.
            pro.dismiss();
        }
    }
}
