/*
 * Drives MainActivity under Robolectric against an FtpTestServer that holds hello.txt, then checks
 * what the Logs tab shows. Each test starts the app and runs a session through the Connections and
 * Remote tabs: a failed login, a connect and a download. It then opens tab 3 and reads the rows by
 * their on-screen text, background colour and icon. A fresh server is made before each test and
 * stopped after it. main is set by start() and, in the terminal test, replaced by the activity
 * that the relaunched splash starts.
 */
package com.dradavia;

import static com.dradavia.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The Logs tab: the app's log after a user's session against a real FTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LogsTabTest {
    private FtpTestServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new FtpTestServer();
        server.file("hello.txt", "hello world");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logListFilterClearAndRefresh() throws Exception {
        start();
        failLogin();
        connectAndDownload();
        ListView logs = openLogs();
        // The full listing is kept so that clearing the filter and cancelling a clear can both be
        // compared against it exactly.
        String all = TestApp.screen(logs);
        assertRow(logs, "New host 127.0.0.1/tester added to database", R.color.green, R.drawable.add_icon);
        assertRow(logs, "Connected to 127.0.0.1 with user tester", R.color.green, R.drawable.connected);
        assertRow(logs, "/hello.txt downloaded Host/User: 127.0.0.1/tester Date:", R.color.green, R.drawable.download_button);
        assertRow(logs, "Login failed, wrong user name or password Host/User: 127.0.0.1/tester Date:", R.color.red, R.drawable.not_connected);

        EditText filter = main.findViewById(R.id.logs_edt_serarch);
        // Upper case on purpose: the row reads "downloaded", so this passes only if the search
        // ignores case.
        filter.setText("DOWNLOADED");
        main.findViewById(R.id.searchButton).performClick();
        until(() -> true);
        assertTrue(TestApp.screen(logs).contains("/hello.txt downloaded"));
        assertFalse(TestApp.screen(logs).contains("Login failed"));
        filter.setText("");
        main.findViewById(R.id.searchButton).performClick();
        // An empty filter must bring back every row, with the same text and order as the
        // unfiltered listing.
        until(() -> TestApp.screen(logs).equals(all));

        main.findViewById(R.id.logs_clear).performClick();
        // Declining the confirmation must leave the log intact, and the refresh below rereads it
        // and must match the saved listing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.logs_refresh).performClick();
        until(() -> true);
        assertEquals(all, TestApp.screen(logs));
        main.findViewById(R.id.logs_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the clear leaves a single row, the red entry the app writes about the clear
        // itself.
        until(() -> logs.getChildCount() == 1);
        assertRow(logs, "Logs cleared Date:", R.color.red, R.drawable.user_icon);

        // Writes an entry straight into the app's private log file; this entry carries a second
        // line, and after the refresh the list holds three rows.
        voids_functions.saveFilePrivate("L/Err: Upload failed^^^Upload^^^" + voids_functions.getDate() + "\nDisk full", main);
        main.findViewById(R.id.logs_refresh).performClick();
        until(() -> logs.getChildCount() == 3);
        assertRow(logs, "Upload failed Date:", R.color.red, R.drawable.upload_button);
        // Binding position 2 into the recycled "Upload failed" view must leave it with no
        // background, so a reused row does not keep another entry's colour.
        assertNull(logs.getAdapter().getView(2, rowWith(logs, "Upload failed"), logs).getBackground());
    }

    /**
     * Finds the row by text, then compares its ColorDrawable colour with the resource colour and
     * its icon's source resource id; a row whose background is not a ColorDrawable fails with a
     * ClassCastException.
     */
    private void assertRow(ListView logs, String text, int color, int icon) {
        View row = rowWith(logs, text);
        assertEquals(main.getColor(color), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.local_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void terminalShowsThisSessionsServerReplies() throws Exception {
        start();
        addConnectionAndTapIt(FtpTestServer.PASS);
        until(() -> TestApp.screen(main.findViewById(R.id.listview)).contains("hello.txt"));
        ((View) openLogs().getParent()).findViewById(R.id.terminalButton).performClick();
        // The terminal button is found through the logs list's parent, and its dialog must hold
        // the server's greeting from this session.
        String terminal = terminalText();
        assertTrue(terminal, terminal.contains("220 Service ready for new user."));

        // Launching again from the splash screen gives a new MainActivity, and its terminal must
        // be empty, so replies are kept only for the session that received them.
        Activity splash = TestApp.launch();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        main = TestApp.openStarted(splash);
        main.findViewById(R.id.terminalButton).performClick();
        assertEquals("", terminalText());
    }

    /**
     * Takes the newest dialog, which must be showing, and returns the text of its terminal view.
     */
    private static String terminalText() {
        Dialog terminal = ShadowDialog.getLatestDialog();
        assertTrue(terminal.isShowing());
        return ((TextView) terminal.findViewById(R.id.t_terminal)).getText().toString();
    }

    /** A first start, on a device whose external storage has its Download folder. */
    private void start() throws Exception {
        new File(voids_functions.theDir).getParentFile().mkdirs();
        main = TestApp.startMain();
    }

    /** Adds a connection, connects through its row and downloads hello.txt from the file sheet. */
    private void connectAndDownload() {
        addConnectionAndTapIt(FtpTestServer.PASS);
        ListView remote = main.findViewById(R.id.listview);
        until(() -> TestApp.screen(remote).contains("hello.txt"));
        View row = rowWith(remote, "hello.txt");
        row.performClick();
        // The file sheet is a dialog shown after the tap, so the wait is for the newest dialog to
        // have the download button.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_download) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_download).performClick();
        // Done once the progress dialog's OK is enabled and its text includes the task_completed
        // string.
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.findViewById(R.id.p_ok) != null && d.findViewById(R.id.p_ok).isEnabled()
                    && TestApp.screen(d.getWindow().getDecorView()).contains(main.getString(R.string.task_completed));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.p_ok).performClick();
    }

    /** Adds a connection with a wrong password and connects through it. */
    private void failLogin() {
        addConnectionAndTapIt("wrong");
        TextView result = main.findViewById(R.id.connectionResult);
        // A wrong password is reported through connectionResult with the check_password message.
        until(() -> result.getText().toString().equals(main.getString(R.string.check_password)));
    }

    private void addConnectionAndTapIt(String pass) {
        MainActivity.tabs.getTabAt(0).select();
        Dialog add = TestApp.typeConnection(main, server, pass);
        add.findViewById(R.id.add_db).performClick();
        ListView hosts = main.findViewById(R.id.main_listView);
        // Waits until every adapter row is laid out, so the last child is the last row, which is
        // taken to be the connection just added.
        until(() -> hosts.getChildCount() == hosts.getCount());
        hosts.getChildAt(hosts.getCount() - 1).performClick();
    }

    private ListView openLogs() {
        // Tab 3 is the Logs tab, and its list fills asynchronously, hence the wait for a first
        // row.
        MainActivity.tabs.getTabAt(3).select();
        ListView logs = main.findViewById(R.id.logs_listView);
        until(() -> logs.getChildCount() > 0);
        return logs;
    }

    /**
     * Returns the first laid-out row whose text contains text; only children on screen are
     * searched, and the h2000dp qualifier gives the list room for every row.
     */
    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.screen(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + TestApp.screen(list));
    }
}
