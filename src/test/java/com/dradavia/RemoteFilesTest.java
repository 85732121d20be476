/*
 * Drives the Remote files tab of MainActivity under Robolectric against an FtpTestServer whose
 * root is rebuilt before each test. The root holds a Docs tree, a bracketed folder, an empty
 * folder, small files, a 100000-byte random big.bin and the folder many. start() also fixes the
 * download folder and sort order, starts the app and saves one connection; each test then calls
 * open() to connect and list the root on page. Helpers find rows by their on-screen text, advance
 * the paused main looper and answer the app's dialogs and popup menus. Results are checked on the
 * server's root, in the local download folder and in the app's log file thefile.txt.
 */
package com.dradavia;

import static com.dradavia.TestApp.dialog;
import static com.dradavia.TestApp.longPress;
import static com.dradavia.TestApp.until;
import static com.dradavia.TestApp.yes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * The Remote files tab (jobs 13-23) against a real FTP server, from the app's start and a saved
 * connection. A tall screen keeps every row of the 41-entry folder on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h5000dp")
public class RemoteFilesTest {
    /** The 41 entries of "many": capitals are folders. In this date order the old folder-first
     * comparator breaks TimSort's contract. */
    static final String[] MANY = ("w00 l01 G02 D03 w04 f05 g06 Q07 e08 c09 h10 S11 l12 u13 e14 F15 n16 V17 i18"
            + " M19 W20 O21 S22 r23 T24 F25 V26 N27 Y28 U29 m30 C31 D32 b33 A34 v35 D36 W37 v38 c39 j40").split(" ");
    /**
     * Each file in many takes EXT[i % 3] by its index: w00 (0) gets .txt, w04 (4) gets .png and
     * f05 (5) gets .mp3.
     */
    static final String[] EXT = {".txt", ".png", ".mp3"};
    /**
     * A second server on the first one's root and port, made only by the reconnect test; stop()
     * closes it when it is set.
     */
    FtpTestServer again;
    FtpTestServer server;
    MainActivity main;
    View page;
    /**
     * Content of big.bin, filled from a seeded Random so every run writes the same 100000 bytes
     * and the download can be compared byte for byte.
     */
    byte[] big = new byte[100000];

    @Before
    public void start() throws Exception {
        // The download folder is fixed to external storage's Download/FTP Client before the app
        // starts, and local() resolves paths under it.
        voids_functions.theDir = Environment.getExternalStorageDirectory() + "/Download/FTP Client";
        new File(voids_functions.theDir).mkdirs();
        // This static field would otherwise carry an earlier sort choice, so it is reset to name
        // order before the app starts.
        remoteFiles.sort = "byName";
        server = new FtpTestServer();
        server.file("Docs/a.txt", "alpha");
        server.file("Docs/Inner/deep.txt", "deep");
        server.file("Docs/pic.png", "png");
        server.file("[tagged]/inside.txt", "in");
        server.file("Notes.TXT", "notes");
        server.file("Readme.txt", "read me");
        server.file("Docs.zip", "zip");
        server.file("photo.png", "photo");
        // An empty folder cannot come from server.file, so it is made directly.
        new File(server.root, "Empty").mkdir();
        new Random(4).nextBytes(big);
        Files.write(new File(server.root, "big.bin").toPath(), big);
        long now = System.currentTimeMillis();
        for (int i = 0; i < MANY.length; i++) {
            // Names starting with a capital become folders with no extension, and the others
            // become files with an extension picked by index.
            File f = new File(server.root, "many/" + MANY[i] + (Character.isUpperCase(MANY[i].charAt(0)) ? "" : EXT[i % 3]));
            if (Character.isUpperCase(MANY[i].charAt(0))) {
                f.mkdirs();
            } else {
                // Index i gives (i + 1) * 10 bytes of 'x': w00.txt is 10 bytes, l01.png 20, and so
                // on up to j40 at 410, so size rises with the index.
                server.file("many/" + f.getName(), new String(new char[(i + 1) * 10]).replace('\0', 'x'));
            }
            // Index i is aged i + 1 hours, so index 0 is the newest; age and size both follow
            // MANY's order, which the sort test relies on.
            f.setLastModified(now - (i + 1) * 3600_000L);
        }
        main = TestApp.startMain();
        Dialog add = TestApp.typeConnection(main, server, FtpTestServer.PASS);
        add.findViewById(R.id.add_db).performClick();
        // Lets the saved connection reach the Connections list before page is taken from fragment
        // 1, the Remote tab.
        idle(100);
        page = fragment(1);
    }

    @After
    public void stop() {
        server.stop();
        if (again != null) {
            again.stop();
        }
    }

    /** Taps the saved connection (after setting its filter, if any); the Remote tab lists the root. */
    void open(String filter) {
        // Row 0 is the only saved connection.
        View row = ((AbsListView) fragment(0).findViewById(R.id.main_listView)).getChildAt(0);
        if (filter != null) {
            row.findViewById(R.id.filterIcon).performClick();
            ((EditText) dialog().findViewById(R.id.filterET)).setText(filter);
            dialog().findViewById(R.id.bt_setFilter).performClick();
            idle(100);
            // The row is fetched again after the filter is set, since the list may have rebound
            // its views.
            row = ((AbsListView) fragment(0).findViewById(R.id.main_listView)).getChildAt(0);
        }
        row.performClick();
        // The idle call moves the paused looper past delayed work, and the wait then holds until
        // the root listing appears, recognised by its Docs row.
        idle(1100);
        until(() -> shown().contains("[Docs]"));
    }

    View fragment(int i) {
        // Indexes the fragments in the manager's order; the tests use 0 for Connections, 1 for
        // Remote files and 2 for Local files.
        return main.getSupportFragmentManager().getFragments().get(i).getView();
    }

    static void idle(long ms) {
        // Robolectric's paused main looper runs nothing by itself, so this moves its clock forward
        // by ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String shown() {
        return TestApp.screen(page);
    }

    /** Waits for the progress dialog to finish and taps OK, which re-lists where the task does. */
    static void ok() {
        // The progress dialog is captured first, so the wait and the tap go to that dialog.
        Dialog progress = dialog();
        until(() -> progress.findViewById(R.id.p_ok).isEnabled());
        progress.findViewById(R.id.p_ok).performClick();
        idle(100);
    }

    static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the newest popup's listener directly with the item of that id rather than a
        // position; in these tests 1 renames, 2 downloads and 3 deletes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    void click(int id) {
        page.findViewById(id).performClick();
        idle(100);
    }

    AbsListView shownList() {
        AbsListView grid = page.findViewById(R.id.simpleGrid);
        // Only the visible one of the two views has a height, so a positive grid height means grid
        // mode.
        return grid.getHeight() > 0 ? grid : page.findViewById(R.id.listview);
    }

    View row(String name) {
        View[] found = new View[1];
        try {
            // Polls until some child's text starts with [name], and the last match wins; a name
            // already in brackets such as [tagged] is looked for as [[tagged]].
            until(() -> {
                AbsListView list = shownList();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (TestApp.screen(list.getChildAt(i)).startsWith("[" + name + "]")) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(name + " not shown in " + shown());
        }
        return found[0];
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        AbsListView list = shownList();
        // Starts at 1 to skip the first row, which inside a folder is the ".." entry, leaving only
        // the listed names.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.displayName)).getText().toString());
        }
        return names;
    }

    void tap(String name, String then) {
        row(name).performClick();
        // Waiting for then confirms the tap changed the listing before the caller goes on.
        row(then);
    }

    boolean marked(String name) {
        View row = row(name);
        // Selected rows are marked by a green background on remoteRowMain.
        return ((ColorDrawable) row.findViewById(R.id.remoteRowMain).getBackground()).getColor()
                == main.getColor(R.color.green);
    }

    String count() {
        return ((TextView) page.findViewById(R.id.selectedCount)).getText().toString();
    }

    File remote(String path) {
        return new File(server.root, path);
    }

    static File local(String path) {
        return new File(voids_functions.theDir, path);
    }

    String read(String name) {
        try {
            // Reads a file in the app's private files folder; a missing file gives an empty
            // string, so contains() checks fail instead of throwing.
            return new String(Files.readAllBytes(new File(main.getFilesDir(), name).toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    void sortBy(int id) {
        click(R.id.sort);
        dialog().findViewById(id).performClick();
        idle(200);
    }

    @Test
    public void browsesFoldersUpAndDownRefreshesRetriesAndSwitchesToGrid() throws Exception {
        open(null);
        String root = shown();
        // In name order folders come first, so many precedes big.bin and Docs precedes Docs.zip.
        assertTrue(root, root.indexOf("[many]") < root.indexOf("[big.bin]") && root.indexOf("[Docs]") < root.indexOf("[Docs.zip]"));
        // The size of the 100000-byte big.bin reads 100.0 kB, and the date uses a four-digit year
        // and a 12-hour clock with AM or PM.
        assertTrue(root, root.contains("[big.bin] [100.0 kB] [") && root.matches("(?s).*\\[\\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d [AP]M\\].*"));
        tap("Docs", "Inner");
        assertTrue(shown().contains("[ / Docs / ]"));
        tap("Inner", "deep.txt");
        tap("..", "pic.png");
        // The back button returns from Docs to the root, and the system back below does the same
        // from [tagged].
        click(R.id.back_button);
        until(() -> shown().contains("[many]"));
        tap("[tagged]", "inside.txt");
        main.onBackPressed();
        until(() -> shown().contains("[many]"));
        row("Empty").performClick();
        // An empty folder shows its path, the ".." row and an item count of zero.
        until(() -> shown().contains("[ / Empty / ] [..] [Items: 0]"));
        tap("..", "many");
        // A file added on the server shows up when the root is listed again through "..", whereas
        // later.txt needs the refresh button.
        server.file("fresh.txt", "new");
        tap("..", "fresh.txt");
        server.file("later.txt", "new");
        click(R.id.refresh);
        until(() -> shown().contains("[later.txt]"));

        click(R.id.remote_grid);
        // Switching to the grid keeps the same folder and browsing works there too; a second click
        // returns to the list.
        until(() -> shownList() == page.findViewById(R.id.simpleGrid) && shown().contains("[Docs]"));
        tap("Docs", "Inner");
        tap("..", "many");
        click(R.id.remote_grid);
        until(() -> shownList() == page.findViewById(R.id.listview) && shown().contains("[Docs]"));

        int port = server.port;
        // Stopping the server makes refresh fail and show connectionResult, and the port is kept
        // for the second server.
        server.stop();
        click(R.id.refresh);
        TextView result = page.findViewById(R.id.connectionResult);
        until(() -> result.getVisibility() == View.VISIBLE);
        // Tapping the result retries while the server is still down, so the message must stay
        // visible but no longer read Disconnected.
        result.performClick();
        idle(600);
        until(() -> result.getVisibility() == View.VISIBLE && !result.getText().toString().equals("Disconnected"));
        // The listing this tap started runs on the app's serial background executor: it ends before the
        // server comes back, so it cannot run into the next tap's connect on the shared client.
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        until(() -> ended.getCount() == 0);
        // A new server on the same root and port lets the next tap reconnect; success hides the
        // result and lists the root again.
        again = new FtpTestServer(server.root, port);
        result.performClick();
        idle(600);
        until(() -> shown().contains("[Docs]") && result.getVisibility() != View.VISIBLE);
    }

    @Test
    public void downloadsFromTheFileSheetAndAFolderMenuIntoTheDownloadFolderAndLocalTabShowsIt() throws Exception {
        // An empty subfolder checks that a folder download recreates empty folders locally.
        remote("Docs/Inner/Blank").mkdir();
        open(null);
        tap("Docs", "Inner");
        row("Inner").findViewById(R.id.threeDot).performClick();
        // Item 2 of the folder menu downloads Inner and its tree into the download folder.
        pick(2);
        ok();
        assertTrue(local("Inner/deep.txt").exists() && local("Inner/Blank").isDirectory());
        click(R.id.back_button);
        tap("[tagged]", "inside.txt");
        row("inside.txt").performClick();
        dialog().findViewById(R.id.dialog2_download).performClick();
        idle(300);
        // inside.txt holds "in", two bytes, so its length shows the download has finished.
        until(() -> local("inside.txt").length() == 2);
        click(R.id.back_button);
        until(() -> shown().contains("[big.bin]"));
        row("big.bin").performClick();
        dialog().findViewById(R.id.dialog2_download).performClick();
        idle(300);
        until(() -> local("big.bin").length() == big.length);
        assertArrayEquals(big, Files.readAllBytes(local("big.bin").toPath()));
        // The download is also written to the app's log file as a success entry.
        until(() -> read("thefile.txt").contains("L/Succ: /big.bin downloaded"));

        // Tab 2 is Local files; the loop taps Download, then FTP Client, each time waiting for the
        // next level's content, ending at big.bin.
        MainActivity.tabs.getTabAt(2).select();
        View localTab = fragment(2);
        idle(300);
        until(() -> TestApp.screen(localTab).contains("[Download]"));
        AbsListView files = localTab.findViewById(R.id.local_listview);
        for (String folder : new String[]{"Download", "FTP Client"}) {
            for (int i = 0; i < files.getChildCount(); i++) {
                if (TestApp.screen(files.getChildAt(i)).startsWith("[" + folder + "]")) {
                    files.getChildAt(i).performClick();
                    break;
                }
            }
            idle(300);
            until(() -> TestApp.screen(localTab).contains(folder.equals("Download") ? "[FTP Client]" : "[big.bin]"));
        }
    }

    @Test
    public void downloadsASelectionWithAFolderTreeUnderTheRowFilterThenCreatesInTheListedFolder() throws Exception {
        // The .txt filter is case-sensitive, so Notes.TXT is hidden.
        open(".txt");
        assertFalse(shown().contains("[Notes.TXT]"));
        // A long press selects Docs and starts selection, and tapping Readme.txt's icon adds it,
        // giving a count of 2.
        longPress(row("Docs"));
        row("Readme.txt").findViewById(R.id.image).performClick();
        assertEquals("2", count());
        click(R.id.download);
        idle(300);
        ok();
        assertEquals("alpha", new String(Files.readAllBytes(local("Docs/a.txt").toPath())));
        assertTrue(local("Docs/Inner/deep.txt").exists() && local("Readme.txt").exists());
        // The filter also applies inside the downloaded tree, so Docs/pic.png is left out.
        assertFalse(local("Docs/pic.png").exists());

        // After OK the listing is back at the root, so the new folder is made there and not in
        // Docs.
        create(1, "After");
        assertTrue(remote("After").isDirectory());
        assertFalse(remote("Docs/After").exists());
    }

    @Test
    public void deletesFilesFoldersAndSelectionsInListAndGridAndCancelLogs() throws Exception {
        open(null);
        row("Notes.TXT").performClick();
        // Deletion is tried from each entry point: the file sheet, item 3 of the folder menu and a
        // selection's delete button. Each is confirmed with yes and finished with OK.
        dialog().findViewById(R.id.dialog_delete).performClick();
        yes();
        ok();
        assertFalse(remote("Notes.TXT").exists());
        row("[tagged]").findViewById(R.id.threeDot).performClick();
        pick(3);
        yes();
        ok();
        assertFalse(read("thefile.txt"), remote("[tagged]").exists());
        assertTrue(read("thefile.txt").contains("L/Succ: /[tagged] deleted"));
        longPress(row("big.bin"));
        row("photo.png").findViewById(R.id.image).performClick();
        click(R.id.rm_delete);
        yes();
        ok();
        assertFalse(remote("big.bin").exists() || remote("photo.png").exists());

        // The same entry points again in grid mode, where the folder menu opens from
        // threedot_grid.
        click(R.id.remote_grid);
        until(() -> shownList() == page.findViewById(R.id.simpleGrid) && shown().contains("[Docs.zip]"));
        row("Docs.zip").performClick();
        dialog().findViewById(R.id.dialog_delete).performClick();
        yes();
        ok();
        assertFalse(remote("Docs.zip").exists());
        until(() -> shown().contains("[many]"));
        row("many").findViewById(R.id.threedot_grid).performClick();
        pick(3);
        yes();
        ok();
        assertFalse(remote("many").exists());
        until(() -> shown().contains("[Docs]"));
        longPress(row("Docs"));
        click(R.id.rm_delete);
        yes();
        ok();
        assertFalse(remote("Docs").exists());

        until(() -> shown().contains("[Readme.txt]"));
        longPress(row("Readme.txt"));
        click(R.id.rm_delete);
        yes();
        // Cancelling the progress dialog of a confirmed delete must write the cancel entry to the
        // log.
        dialog().findViewById(R.id.p_cancel).performClick();
        idle(600);
        assertTrue(read("thefile.txt").contains("L/Err: Process canceled"));
    }

    @Test
    public void renamesAFileAndAFolder() throws Exception {
        open(null);
        row("Notes.TXT").performClick();
        dialog().findViewById(R.id.rename_file).performClick();
        ((EditText) dialog().findViewById(R.id.ren_editText)).setText("Renamed.TXT");
        // The rename is done on the server before the result's OK is tapped.
        dialog().findViewById(R.id.ren_buttonRename).performClick();
        assertTrue(remote("Renamed.TXT").exists() && !remote("Notes.TXT").exists());
        dialog().findViewById(R.id.p_ok).performClick();
        until(() -> shown().contains("[Renamed.TXT]"));
        row("Docs").findViewById(R.id.threeDot).performClick();
        // Item 1 of the folder menu renames, and renaming a folder carries its whole tree to the
        // new name.
        pick(1);
        ((EditText) dialog().findViewById(R.id.ren_editText)).setText("Papers");
        dialog().findViewById(R.id.ren_buttonRename).performClick();
        assertTrue(remote("Papers/Inner/deep.txt").exists() && !remote("Docs").exists());
    }

    @Test
    public void createsAFileAndAFolderAndReportsAFailure() throws Exception {
        open(null);
        // Each row holds a kind, a name and the expected result: 0 makes a file, 1 makes a folder,
        // and a folder named like the existing Docs fails.
        String[][] made = {{"0", "new.txt", "Task completed"}, {"1", "Made", "Task completed"}, {"1", "Docs", "Task failed"}};
        for (String[] add : made) {
            Dialog result = create(Integer.parseInt(add[0]), add[1]);
            // The task name reads the same either way, and the outcome is in p_fileName with a
            // colour and icon to match: red and close_button on failure, green and selected_icon
            // on success.
            assertEquals("Task completed", ((TextView) result.findViewById(R.id.p_taskName)).getText().toString());
            assertEquals(add[2], ((TextView) result.findViewById(R.id.p_fileName)).getText().toString());
            assertEquals(main.getColor(add[2].equals("Task failed") ? R.color.red : R.color.green),
                    ((ColorDrawable) result.findViewById(R.id.taskView).getBackground()).getColor());
            assertEquals(add[2].equals("Task failed") ? R.drawable.close_button : R.drawable.selected_icon,
                    shadowOf(((ImageView) result.findViewById(R.id.p_completed)).getDrawable()).getCreatedFromResId());
            result.findViewById(R.id.p_ok).performClick();
            until(() -> shown().contains("[" + add[1] + "]"));
        }
        // A new file is created holding a single space.
        assertEquals(" ", new String(Files.readAllBytes(remote("new.txt").toPath())));
        assertTrue(remote("Made").isDirectory());

        // A file of the temporary file's name in the download folder: nothing can be made.
        Files.write(local("newFile").toPath(), "mine".getBytes());
        Dialog blocked = create(0, "blocked.txt");
        assertEquals("Task failed", ((TextView) blocked.findViewById(R.id.p_fileName)).getText().toString());
        assertEquals(main.getColor(R.color.red), ((ColorDrawable) blocked.findViewById(R.id.taskView).getBackground()).getColor());
        assertEquals(R.drawable.close_button,
                shadowOf(((ImageView) blocked.findViewById(R.id.p_completed)).getDrawable()).getCreatedFromResId());
        assertFalse(remote("blocked.txt").exists());
        // The failed create leaves the user's file in the download folder as it was.
        assertEquals("mine", new String(Files.readAllBytes(local("newFile").toPath())));
    }

    @Test
    public void aFileCreateCutOffByTheServerLeavesNoTemporaryFileBehind() throws Exception {
        open(null);
        // With the server gone the create fails, and the temporary newFile must not remain in the
        // download folder.
        server.stop();
        create(0, "lost.txt");
        assertFalse(local("newFile").exists());
    }

    /** Add, then New file (0) or New folder (1), the name and Add; returns the task dialog. */
    private Dialog create(int kind, String name) {
        click(R.id.add);
        // Item 0 of the add menu is New file and item 1 is New folder.
        pick(kind);
        ((EditText) dialog().findViewById(R.id.add_editText)).setText(name);
        dialog().findViewById(R.id.add_addButton).performClick();
        idle(100);
        return dialog();
    }

    @Test
    public void movesSeveralItemsAndLongPressOnPasteCancels() throws Exception {
        open(null);
        longPress(row("Notes.TXT"));
        row("Readme.txt").findViewById(R.id.image).performClick();
        // Cuts Notes.TXT and Readme.txt, and the paste below runs after entering Docs.
        click(R.id.remot_cut);
        tap("Docs", "Inner");
        click(R.id.remote_paste);
        ok();
        assertTrue(remote("Docs/Notes.TXT").exists() && remote("Docs/Readme.txt").exists());
        assertFalse(remote("Notes.TXT").exists() || remote("Readme.txt").exists());

        tap("..", "big.bin");
        longPress(row("big.bin"));
        click(R.id.remot_cut);
        tap("many", "w00.txt");
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A long press on paste opens no dialog and drops the cut, so the later paste moves
        // nothing and big.bin stays at the root.
        longPress(page.findViewById(R.id.remote_paste));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        click(R.id.remote_paste);
        ok();
        assertTrue(remote("big.bin").exists() && !remote("many/big.bin").exists());
    }

    @Test
    public void selectsByLongPressAndIconSelectsAllAndClearsInListAndGrid() throws Exception {
        open(null);
        longPress(row("Docs.zip"));
        // A long press selects one row and shows the bottom menu.
        assertEquals("1", count());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_menu).getVisibility());
        // Re-sorting keeps the selection on Docs.zip and off Docs.
        sortBy(R.id.sort_by_name);
        until(() -> shown().contains("[Docs.zip]"));
        assertTrue(marked("Docs.zip"));
        assertFalse(marked("Docs"));
        row("Notes.TXT").findViewById(R.id.image).performClick();
        assertEquals("2", count());
        // Selects all 9 root entries: Docs, [tagged], Empty, many, Docs.zip, Notes.TXT,
        // Readme.txt, big.bin and photo.png. multiSelect then clears them and hides the menu.
        click(R.id.multiunSelect);
        assertEquals("9", count());
        idle(100);
        assertTrue(marked("Docs") && marked("big.bin"));
        click(R.id.multiSelect);
        assertEquals("", count());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_menu).getVisibility());

        click(R.id.remote_grid);
        until(() -> shownList() == page.findViewById(R.id.simpleGrid) && shown().contains("[Docs]"));
        longPress(row("Docs"));
        assertEquals("1", count());
        // In the grid, tapping a row while selecting toggles it instead of opening it.
        row("Notes.TXT").performClick();
        assertEquals("2", count());
        click(R.id.multiunSelect);
        assertEquals("9", count());
        idle(100);
        ImageView icon = row("Docs").findViewById(R.id.item_image);
        // A selected grid item shows selected_icon in place of its image.
        assertEquals(R.drawable.selected_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.multiSelect);
        assertEquals("", count());
    }

    @Test
    public void sortsTheFortyEntryFolderEveryWayAndSearchesWhateverTheCase() throws Exception {
        // The filter lets all three extensions through, so all 41 entries of many are listed.
        open(".txt.png.mp3");
        tap("many", "w00.txt");
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < MANY.length; i++) {
            if (Character.isUpperCase(MANY[i].charAt(0))) {
                folders.add(MANY[i]);
            } else {
                files.add(MANY[i] + EXT[i % 3]);
            }
        }
        // Folders are expected first in every order, always by name regardless of case.
        folders.sort(String.CASE_INSENSITIVE_ORDER);
        // Age and size both follow MANY's order, so newest and smallest keep that order, largest
        // reverses it and byName sorts it.
        List<String> newest = new ArrayList<>(files);
        List<String> byName = new ArrayList<>(files);
        byName.sort(String.CASE_INSENSITIVE_ORDER);
        List<String> smallest = new ArrayList<>(files);
        List<String> largest = new ArrayList<>(files);
        Collections.reverse(largest);

        sortBy(R.id.sort_by_date);
        assertEquals(join(folders, newest), names());
        sortBy(R.id.sort_by_size_ascending);
        assertEquals(join(folders, largest), names());
        sortBy(R.id.sort_by_size_descending);
        assertEquals(join(folders, smallest), names());
        sortBy(R.id.sort_by_name);
        assertEquals(join(folders, byName), names());
        sortBy(R.id.sort_by_type);
        // For type order only the files are checked: each extension must be no greater than the
        // next.
        List<String> types = names().subList(folders.size(), names().size());
        for (int i = 1; i < types.size(); i++) {
            assertTrue(types.toString(), voids_functions.getExtension(types.get(i - 1)).compareTo(voids_functions.getExtension(types.get(i))) <= 0);
        }

        sortBy(R.id.sort_by_name);
        ((EditText) page.findViewById(R.id.edt_serarch)).setText("W");
        idle(200);
        // The search matches W and w alike, and folders W20 and W37 come before the files w00.txt
        // and w04.png.
        assertEquals(List.of("W20", "W37", "w00.txt", "w04.png"), names());
    }

    static List<String> join(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    @Test
    public void terminalShowsTheGreetingAndTheRepliesOfLaterTransfers() throws Exception {
        open(null);
        // The terminal first shows the server's greeting; after a download it also holds the
        // transfer-complete reply.
        click(R.id.terminalButton);
        String terminal = ((TextView) dialog().findViewById(R.id.t_terminal)).getText().toString();
        assertTrue(terminal, terminal.contains("220 Service ready for new user."));
        dialog().dismiss();
        row("Readme.txt").performClick();
        dialog().findViewById(R.id.dialog2_download).performClick();
        idle(300);
        // Readme.txt holds "read me", seven bytes.
        until(() -> local("Readme.txt").length() == 7);
        ok();
        click(R.id.terminalButton);
        terminal = ((TextView) dialog().findViewById(R.id.t_terminal)).getText().toString();
        assertTrue(terminal, terminal.contains("226 Transfer complete."));
    }

    @Test
    public void proItemsShowTheGetProDialogThatOpensTheStorePage() throws Exception {
        open(null);
        // View ids from R are larger than 6, so they take the file-sheet branch; 4, 5 and 6 are
        // folder-menu item ids.
        for (int id : new int[]{R.id.remote_perm, R.id.remote_open, R.id.fileProperties, 4, 5, 6}) {
            if (id > 6) {
                row("Notes.TXT").performClick();
                dialog().findViewById(id).performClick();
            } else {
                row("Docs").findViewById(R.id.threeDot).performClick();
                pick(id);
            }
            View pro = dialog().findViewById(R.id.mainLayout);
            assertNotNull(pro);
            pro.performClick();
            // Tapping the dialog body starts an activity whose data string is the store page.
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=com.apk_devops_pro_ftp_client", store.getDataString());
            dialog().dismiss();
        }
        // No pro item changes anything on the server.
        assertTrue(remote("Docs").isDirectory() && remote("Notes.TXT").isFile());
    }

    @Test
    public void connectionsToolThenSwipeToAnotherPageKeepsTheRemoteClient() throws Exception {
        open(null);
        tap("Docs", "Inner");
        MainActivity.tabs.getTabAt(0).select();
        idle(100);
        ((AbsListView) fragment(0).findViewById(R.id.main_listView)).getChildAt(0).findViewById(R.id.three_dot).performClick();
        // Item 3 of the connection's menu, once confirmed, leaves Docs/Inner as a folder in the
        // download folder.
        pick(3);
        yes();
        ok();
        assertTrue(local("Docs/Inner").isDirectory());
        MainActivity.tabs.getTabAt(3).select();
        idle(1500);
        // After moving to tab 3 the shared remote client must still be connected, and the Remote
        // page must still show Inner or its content.
        assertTrue(remoteFiles.con.isConnected());
        assertTrue(shown(), shown().contains("[deep.txt]") || shown().contains("[Inner]"));
    }
}
