/*
 * Tests adding, quick-connecting, opening, editing, deleting and filtering saved connections on
 * the Connections tab, against a local FTP server seeded with two root files and one in a
 * subfolder. The static helpers are shared with ConnectionToolsTest. They type into dialogs, read
 * the last toast and the log file, fetch laid-out rows after idling, render whole lists through
 * their adapters, save a connection, pick row menu items and set a row filter. Remote listings are
 * read from fragment 1's list view.
 */
package com.dradavia;

import static com.dradavia.TestApp.dialog;
import static com.dradavia.TestApp.until;
import static com.dradavia.TestApp.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The Connections tab: add, quick connect, connect, edit, delete and the per-row filter. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTabTest {
    FtpTestServer server;
    MainActivity main;

    @Before
    public void start() throws Exception {
        server = new FtpTestServer();
        server.file("top.txt", "t");
        server.file("pic.jpg", "j");
        server.file("docs/a.txt", "a");
        main = TestApp.startMain();
    }

    @After
    public void stop() {
        server.stop();
    }

    // ---- helpers shared by the tests of this job group ----

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static String toast() {
        // Reads the text view with id text inside the latest toast's custom view, so it expects a
        // toast built with that layout to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static String log(Activity a) throws Exception {
        // The app's log file in internal storage, read whole.
        return new String(Files.readAllBytes(a.getFileStreamPath("thefile.txt").toPath()));
    }

    /** Row i of the saved connections, as laid out on the tab. */
    static View row(MainActivity main, int i) {
        // Idling first lets pending list updates lay out. getChildAt counts only laid-out
        // children, so i is an on-screen position.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) main.findViewById(R.id.main_listView)).getChildAt(i);
    }

    /** What a list shows, row by row (the rows below the fold included). */
    static String listed(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // that are not laid out are included too.
            text.append(TestApp.screen(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    static String remote(MainActivity main) {
        // Fragment 1 is the Remote files page, whose view must already exist.
        return listed(main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview));
    }

    static void save(MainActivity main, FtpTestServer server) {
        // Fills the new-connection dialog with the server's details and password through
        // TestApp.typeConnection, then taps the save button.
        TestApp.typeConnection(main, server, FtpTestServer.PASS).findViewById(R.id.add_db).performClick();
    }

    /** Taps row i's ⋮ and picks the menu item. */
    static void menu(MainActivity main, int i, int item) {
        row(main, i).findViewById(R.id.three_dot).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly. item is a menu item id, looked up by findItem, not
        // a position.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(item));
    }

    static void filter(MainActivity main, int i, String extensions) {
        row(main, i).findViewById(R.id.filterIcon).performClick();
        Dialog d = dialog();
        // Extensions are typed as given, such as .txt.
        type(d, R.id.filterET, extensions);
        d.findViewById(R.id.bt_setFilter).performClick();
    }

    // ---- the jobs ----

    @Test
    public void saveChecksTheFieldsStoresAndListsTheConnection() throws Exception {
        Dialog d = TestApp.typeConnection(main, server, FtpTestServer.PASS);
        EditText pass = d.findViewById(R.id.add_pass);
        d.findViewById(R.id.showPassword).performClick();
        // 1 is the plain text class (password shown). 129 adds the 128 password variation
        // (hidden).
        assertEquals(1, pass.getInputType());
        d.findViewById(R.id.showPassword).performClick();
        assertEquals(129, pass.getInputType());
        // Anonymous fills user and password with anonymous. Turning it off clears the password, so
        // the save attempt below has an empty field.
        d.findViewById(R.id.anonymous).performClick();
        assertEquals("anonymous", ((EditText) d.findViewById(R.id.add_user)).getText().toString());
        assertEquals("anonymous", pass.getText().toString());
        d.findViewById(R.id.anonymous).performClick();
        assertEquals("", pass.getText().toString());

        d.findViewById(R.id.add_db).performClick();
        assertEquals("Please fill in all fields", toast());
        assertEquals(0, ((ListView) main.findViewById(R.id.main_listView)).getCount());
        assertTrue(d.isShowing());

        type(d, R.id.add_user, FtpTestServer.USER);
        type(d, R.id.add_pass, FtpTestServer.PASS);
        d.findViewById(R.id.add_db).performClick();
        assertFalse(d.isShowing());
        // The row shows its number, host, port, user, masked password and the Filter and Menu
        // icons, in TestApp.screen's bracketed form.
        assertEquals("[1] [127.0.0.1] [" + server.port + "] [tester] [******] [Filter] [Menu] ", TestApp.screen(row(main, 0)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.emtpy_entry).getVisibility());
        // getAllData joins a row's fields with tabs.
        assertTrue(new DataBaseClass.DBHelper(main).getAllData().contains("127.0.0.1\t" + server.port + "\ttester\tsecret"));
    }

    @Test
    public void quickConnectListsTheServerRootWithoutSaving() {
        TestApp.typeConnection(main, server, FtpTestServer.PASS).findViewById(R.id.quickConnect).performClick();
        // Quick connect switches to page 1, Remote files.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // The listing arrives asynchronously, so the test polls for it.
        until(() -> remote(main).contains("top.txt"));
        assertTrue(remote(main).contains("[docs]"));
        assertTrue(remote(main).contains("[pic.jpg]"));
        // Quick connect saves no row.
        assertEquals(0, ((ListView) main.findViewById(R.id.main_listView)).getCount());
    }

    @Test
    public void tappingASavedRowListsThatServersRoot() {
        save(main, server);
        row(main, 0).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        until(() -> remote(main).contains("top.txt"));
        assertTrue(remote(main).contains("[docs]"));
    }

    @Test
    public void editChangesTheRowAndDeletingTheLastRowBringsTheEmptyPictureBack() {
        save(main, server);
        // Two rows, so the first deletion leaves one and the second brings back the empty picture.
        save(main, server);
        // Item 0 is Edit. Item 1, used below, is Delete.
        menu(main, 0, 0);
        Dialog edit = dialog();
        assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.edit_host)).getText().toString());
        type(edit, R.id.edit_host, "localhost");
        edit.findViewById(R.id.edit_db).performClick();
        // Edit keeps the row number and port and changes only the host.
        assertTrue(TestApp.screen(row(main, 0)).startsWith("[1] [localhost] [" + server.port + "]"));

        // left is the row count expected after each deletion: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            menu(main, 0, 1);
            yes();
            assertEquals(left, ((ListView) main.findViewById(R.id.main_listView)).getCount());
            assertEquals(left == 0 ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.emtpy_entry).getVisibility());
        }
    }

    @Test
    public void aRowsFilterIsStoredAndItsListingShowsOnlyThoseExtensions() {
        save(main, server);
        View icon = row(main, 0).findViewById(R.id.filterIcon);
        // The icon's drawable state is captured so the test can show that it changes once a filter
        // is set.
        Object before = icon.getBackground().getConstantState();
        filter(main, 0, ".txt");
        // The filter is stored against id 1, the first saved row.
        assertEquals(".txt", new DataBaseClass.DBHelper(main).getFilter(1));
        assertNotEquals(before, row(main, 0).findViewById(R.id.filterIcon).getBackground().getConstantState());

        row(main, 0).performClick();
        until(() -> remote(main).contains("top.txt"));
        assertTrue(remote(main).contains("[docs]"));
        // Folders are listed regardless of the filter. Files that do not match .txt are hidden.
        assertFalse(remote(main).contains("pic.jpg"));
    }
}
