package com.dradavia;

import static com.dradavia.TestApp.until;
import static com.dradavia.TestApp.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

/** The Local files tab's jobs, from the app's start, on external storage holding several kinds of files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class LocalFilesTest {
    File ext;
    MainActivity main;
    localFiles local;

    @Before
    public void storage() throws Exception {
        ext = Environment.getExternalStorageDirectory();
        // sort is static, so it is reset to byName to keep a sort chosen by an earlier test from
        // carrying over.
        localFiles.sort = "byName";
        // A solid red 300x200 image. Thumbnail and full view are checked by pixel (5,5), and
        // decode keeps sample size 1 since 200/2=100 is below 128.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(new File(ext, "pic.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String clip = write("clip.mp4", "video").getPath();
        // The shadow retriever answers for this path with 320x240 metadata and a 320x240 frame at
        // 1 s, which the video thumbnail scales to 128.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Times one hour apart set the by-date order, newest first: notes.txt (+5 h), pic.png,
        // doc.pdf, data.bin, clip.mp4 (+1 h).
        write("notes.txt", "hello\n").setLastModified(1600000000000L + 5 * 3600000);
        write("doc.pdf", "%PDF-1.4").setLastModified(1600000000000L + 3 * 3600000);
        write("data.bin", "0123456789").setLastModified(1600000000000L + 2 * 3600000);
        new File(clip).setLastModified(1600000000000L + 3600000);
        new File(ext, "pic.png").setLastModified(1600000000000L + 4 * 3600000);
        write("Docs/Inner/deep.txt", "deep");
    }

    File write(String name, String content) throws Exception {
        File file = new File(ext, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    void openLocal() throws Exception {
        main = TestApp.startMain();
        MainActivity.tabs.getTabAt(2).select();
        local = (localFiles) main.getSupportFragmentManager().getFragments().get(2);
        // The listing is ready once its .. row is laid out. The .. row comes first even at the
        // storage root.
        until(() -> row("..") != null);
    }

    boolean grid() {
        // Grid mode is detected by the grid having a laid-out height.
        return local.grid.getHeight() > 0;
    }

    /**
     * Returns null when no laid-out child has that label, which lets until() wait for listings.
     */
    View row(String name) {
        ViewGroup list = grid() ? local.grid : local.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // List rows and grid cells use different label ids.
            TextView label = list.getChildAt(i).findViewById(grid() ? R.id.item_text : R.id.displayName);
            if (label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    List<String> names() {
        List<String> shown = new ArrayList<>();
        ViewGroup list = grid() ? local.grid : local.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(grid() ? R.id.item_text : R.id.displayName)).getText().toString());
        }
        return shown;
    }

    void enter(String folder, String shows) {
        row(folder).performClick();
        until(() -> names().contains(shows));
    }

    Bitmap thumb(String name) {
        ImageView image = row(name).findViewById(grid() ? R.id.item_image : R.id.local_image);
        // Expects a BitmapDrawable, which type icons also pass as.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    Dialog sheet(String name, int item) {
        row(name).performClick();
        // A row tap opens the file sheet. item is the id of a sheet button, and the dialog that
        // button opens is returned after idling.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the popup menu that the view opens; returns the menu's titles. */
    List<String> menu(View opener, int item) {
        opener.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        // Titles are collected before the item is picked. item is a menu item id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    void threeDot(String name, int item) {
        menu(row(name).findViewById(grid() ? R.id.threedot_grid : R.id.threeDot), item);
    }

    /** Waits for the task dialog to complete, then taps its OK. */
    void finish() {
        finish(ShadowDialog.getLatestDialog());
    }

    void finish(Dialog task) {
        // A finished task shows Completed with OK enabled. After OK, the test waits for the .. row
        // again while the listing is rebuilt.
        until(() -> task.findViewById(R.id.p_ok).isEnabled() && text(task, R.id.p_taskName).equals("Completed"));
        task.findViewById(R.id.p_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> row("..") != null);
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String log() throws Exception {
        // The same thefile.txt log that ConnectionsTabTest reads.
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "thefile.txt").toPath()));
    }

    void assertPlays(File video) {
        ShadowVideoView player = shadowOf(local.local_videoview);
        // Videos play in the tab's own video view, shown over the list.
        assertEquals(View.VISIBLE, local.local_play_video.getVisibility());
        assertEquals(video, new File(player.getVideoPath()));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void browseEntersFoldersAndShowsThumbnails() throws Exception {
        openLocal();
        assertEquals("[.., Docs, clip.mp4, data.bin, doc.pdf, notes.txt, pic.png]", names().toString());
        String notes = TestApp.screen(row("notes.txt"));
        // Name, size in bytes, a dotted date with a four-digit year and an AM/PM time, permission
        // flags, then the Menu icon.
        assertTrue(notes, notes.matches("\\[notes.txt\\] \\[6 B\\] \\[\\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d [AP]M\\] \\[-rw-\\] \\[Menu\\] "));
        assertTrue(TestApp.screen(row("Docs")).contains("[drwx]"));
        // Thumbnails are decoded off the main thread, so the test polls until the red image
        // replaces the placeholder.
        until(() -> thumb("pic.png").getPixel(5, 5) == 0xffff0000);
        // The 320x240 frame comes back as a THUMB_SIZE square, 128 wide.
        until(() -> thumb("clip.mp4").getWidth() == 128);
        // Files that are not media get a type icon resource instead of a thumbnail.
        assertTrue(shadowOf(thumb("notes.txt")).getDescription().endsWith("drawable/txt_file_icon"));

        enter("Docs", "Inner");
        enter("Inner", "deep.txt");
        // The path bar joins the folders from the storage root with slashes.
        assertEquals(" / Docs / Inner / ", local._pathStack.getText().toString());
        enter("..", "Inner");
        tap(R.id.local_back_button);
        until(() -> names().contains("pic.png"));
        write("later.txt", "new");
        // Refresh picks up later.txt, which was written after the listing was built.
        tap(R.id.local_refresh);
        until(() -> names().contains("later.txt"));

        tap(R.id.local_grid);
        // Eight entries: .., Docs, the five seeded files and later.txt.
        until(() -> grid() && names().size() == 8);
        until(() -> thumb("pic.png").getPixel(5, 5) == 0xffff0000);
        until(() -> thumb("clip.mp4").getWidth() == 128);
        enter("Docs", "Inner");
        // Switching back to the list inside Docs keeps the current folder.
        tap(R.id.local_grid);
        until(() -> !grid() && names().toString().equals("[.., Inner]"));
    }

    @Test
    public void aRecycledRowKeepsItsNewIconWhenTheOldThumbnailArrives() throws Exception {
        openLocal();
        // Binding pic.png starts its thumbnail decode. Rebinding the same view to notes.txt before
        // the decode ends replaces the placeholder with the text icon, so ImagePreview's drawable
        // check must drop the late red bitmap.
        View recycled = local.listView.getAdapter().getView(names().indexOf("pic.png"), null, local.listView);
        local.listView.getAdapter().getView(names().indexOf("notes.txt"), recycled, local.listView);
        ImageView image = recycled.findViewById(R.id.local_image);
        Drawable icon = image.getDrawable();
        // Half a second lets the pool finish decoding. Idling then runs the posted set, which must
        // change nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(icon, image.getDrawable());
    }

    @Test
    public void openShowsImageTextPdfAndVideoAndShares() throws Exception {
        File gif = new File(ext, "anim.gif");
        // A GIF file written from the embedded bytes, so it takes the web view path.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        openLocal();
        Dialog image = sheet("pic.png", R.id.local_single_open);
        ImageView zoom = image.findViewById(R.id.f_imageview);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(0xffff0000, ((BitmapDrawable) zoom.getDrawable()).getBitmap().getPixel(5, 5));
        image.findViewById(R.id.f_close_dialog).performClick();

        Dialog animated = sheet("anim.gif", R.id.local_single_open);
        WebView web = animated.findViewById(R.id.f_webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The GIF is loaded into the web view by its file URI.
        assertEquals(Uri.fromFile(gif).toString(), shadowOf(web).getLastLoadedUrl());
        animated.findViewById(R.id.f_close_dialog).performClick();

        Dialog text = sheet("notes.txt", R.id.local_single_open);
        EditText editor = text.findViewById(R.id.f_readtext);
        assertEquals("hello\n", editor.getText().toString());
        editor.setText("edited\nlines\n");
        // Save writes the editor text back to the file as typed.
        text.findViewById(R.id.f_save_text).performClick();
        assertEquals("edited\nlines\n", new String(Files.readAllBytes(new File(ext, "notes.txt").toPath())));
        text.findViewById(R.id.f_close_dialog).performClick();

        Dialog pdf = sheet("doc.pdf", R.id.local_single_open);
        assertEquals("doc.pdf", text(pdf, R.id.f_fileName));
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.f_pdf).getVisibility());

        sheet("clip.mp4", R.id.local_single_open);
        assertPlays(new File(ext, "clip.mp4"));
        // Back stops the video and hides the player.
        tap(R.id.local_back_button);
        assertEquals(View.INVISIBLE, local.local_play_video.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(local.local_videoview).getCurrentVideoState());

        // Share wraps an ACTION_SEND carrying the file URI in a chooser.
        sheet("doc.pdf", R.id.local_single_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(ext, "doc.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void chooserOpensAnotherTypeEachWay() throws Exception {
        write("report.docx", "PK");
        openLocal();
        File data = new File(ext, "data.bin");
        List<String> titles = new ArrayList<>();
        // way is the Open popup's item id, 0 to 4 (Text, Image, Video, PDF, Other), each forcing a
        // viewer on the .bin file.
        for (int way = 0; way < 5; way++) {
            row("data.bin").performClick();
            titles = menu(ShadowDialog.getLatestDialog().findViewById(R.id.local_single_open), way);
            Dialog shown = ShadowDialog.getLatestDialog();
            if (way == 0) {
                // The text view shows the single-line file with a newline after its line.
                assertEquals("0123456789\n", text(shown, R.id.f_readtext));
            } else if (way == 1) {
                assertEquals(View.VISIBLE, shown.findViewById(R.id.f_imageview).getVisibility());
            } else if (way == 2) {
                assertPlays(data);
                // The player is closed before the next round.
                tap(R.id.local_close_dialog);
            } else if (way == 3) {
                assertEquals(View.VISIBLE, shown.findViewById(R.id.f_pdf).getVisibility());
            } else {
                Intent view = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.fromFile(data), view.getData());
            }
        }
        assertEquals("[Text, Image, Video, PDF, Other]", titles.toString());
        row("report.docx").performClick();
        // Other sends ACTION_VIEW, and for .docx the type comes from the file's extension.
        menu(ShadowDialog.getLatestDialog().findViewById(R.id.local_single_open), 4);
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void createRenameAndDelete() throws Exception {
        openLocal();
        // Add item 0 creates a file and item 1 a folder. Each shows a result dialog that OK
        // closes.
        menu(main.findViewById(R.id.local_add), 0);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_editText)).setText("made.txt");
        add.findViewById(R.id.add_addButton).performClick();
        assertEquals("File created", text(ShadowDialog.getLatestDialog(), R.id.p_fileName));
        ShadowDialog.getLatestDialog().findViewById(R.id.p_ok).performClick();
        menu(main.findViewById(R.id.local_add), 1);
        add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_editText)).setText("Made");
        add.findViewById(R.id.add_addButton).performClick();
        assertEquals("Folder created", text(ShadowDialog.getLatestDialog(), R.id.p_fileName));
        ShadowDialog.getLatestDialog().findViewById(R.id.p_ok).performClick();
        until(() -> names().containsAll(Arrays.asList("Made", "made.txt")));
        assertTrue(new File(ext, "made.txt").isFile() && new File(ext, "Made").isDirectory());

        Dialog rename = sheet("made.txt", R.id.local_single_rename);
        EditText newName = rename.findViewById(R.id.ren_editText);
        assertEquals("made.txt", newName.getText().toString());
        newName.setText("renamed.txt");
        rename.findViewById(R.id.ren_buttonRename).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.p_ok).performClick();
        until(() -> names().contains("renamed.txt") && !names().contains("made.txt"));
        assertTrue(new File(ext, "renamed.txt").isFile());

        sheet("renamed.txt", R.id.local_single_delete);
        yes();
        finish();
        until(() -> !names().contains("renamed.txt"));
        threeDot("Docs", 4);
        yes();
        finish();
        until(() -> !names().contains("Docs"));
        // The long press starts selection with data.bin, and the tap adds doc.pdf, so the count is
        // two.
        TestApp.longPress(row("data.bin"));
        row("doc.pdf").performClick();
        assertEquals("2", local.selectedCount.getText().toString());
        tap(R.id.local_rm_delete);
        yes();
        finish();
        until(() -> names().toString().equals("[.., Made, clip.mp4, notes.txt, pic.png]"));
        // On disk, renamed.txt, Docs with its subtree, data.bin and doc.pdf are gone.
        assertEquals("[Made, clip.mp4, notes.txt, pic.png]", sorted(ext.list()));
    }

    static String sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void deleteCancelStopsTheWaitingDeletion() throws Exception {
        openLocal();
        List<Runnable> waiting = new ArrayList<>();
        // The device is busy: the deletion waits for its turn when Cancel is tapped.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        sheet("notes.txt", R.id.local_single_delete);
        yes();
        Dialog task = ShadowDialog.getLatestDialog();
        // Cancel is tapped while the deletion job is still held in the list, before it has
        // started.
        until(() -> task.findViewById(R.id.p_cancel).isEnabled());
        task.findViewById(R.id.p_cancel).performClick();
        // Restoring the serial executor and running the held jobs starts the cancelled deletion
        // late. It must see the cancel and leave notes.txt in place.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        waiting.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        until(() -> !task.isShowing() && names().contains("notes.txt"));
        assertTrue(new File(ext, "notes.txt").exists());
    }

    @Test
    public void copyAndCutPasteIntoAnotherFolder() throws Exception {
        // 100000 random bytes from seed 5. The label expected below, 100.0 kB, shows that longByte
        // counts 1000 bytes to the kB.
        byte[] big = new byte[100000];
        new Random(5).nextBytes(big);
        Files.write(new File(ext, "big.bin").toPath(), big);
        openLocal();
        sheet("big.bin", R.id.local_single_copy);
        // Copying shows the paste button with the fade-in animation.
        assertEquals(local._fade_in, local._local_paste.getAnimation());
        enter("Docs", "Inner");
        main.findViewById(R.id.local_paste).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        until(() -> text(copy, R.id.p_taskName).equals("Completed"));
        // The copy's progress timer ticks each 500 ms, which a short copy can end before: one tick shows the label.
        shadowOf(local.countDownTimer).invokeTick(0);
        assertEquals("100.0 kB of 100.0 kB", text(copy, R.id.p_size));
        finish();
        until(() -> names().contains("big.bin"));
        // Files.mismatch gives -1 for identical files. The source stays, since this was a copy.
        assertEquals(-1, Files.mismatch(new File(ext, "big.bin").toPath(), new File(ext, "Docs/big.bin").toPath()));
        assertTrue(new File(ext, "big.bin").exists());

        // Item 0 copies Inner, and pasting it into Docs, where it already is, brings up the
        // same-path alert. The negative button declines.
        threeDot("Inner", 0);
        main.findViewById(R.id.local_paste).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.already_same_path), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finish(refused);
        // Declining leaves Inner's contents unchanged.
        assertEquals("[deep.txt]", Arrays.toString(new File(ext, "Docs/Inner").list()));
        threeDot("Inner", 0);
        tap(R.id.local_back_button);
        until(() -> names().contains("pic.png"));
        tap(R.id.local_paste);
        finish();
        until(() -> names().contains("Inner"));
        assertEquals("deep", new String(Files.readAllBytes(new File(ext, "Inner/deep.txt").toPath())));

        sheet("notes.txt", R.id.local_single_copy);
        // A long press on paste must open no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        TestApp.longPress(main.findViewById(R.id.local_paste));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        TestApp.longPress(row("data.bin"));
        row("doc.pdf").performClick();
        // Cut moves the two selected files. After the paste into Docs they are there and no longer
        // at the root.
        tap(R.id.local_cut);
        enter("Docs", "Inner");
        tap(R.id.local_paste);
        finish();
        until(() -> names().containsAll(Arrays.asList("data.bin", "doc.pdf")));
        assertEquals("0123456789", new String(Files.readAllBytes(new File(ext, "Docs/data.bin").toPath())));
        assertFalse(new File(ext, "data.bin").exists() || new File(ext, "doc.pdf").exists());
    }

    @Test
    public void copyOfAnEmptyFileLogsOnlyItsFailure() throws Exception {
        write("empty.txt", "");
        openLocal();
        sheet("empty.txt", R.id.local_single_copy);
        enter("Docs", "Inner");
        tap(R.id.local_paste);
        finish();
        // A zero-byte source gets a could-not-be-copied log line and no success line.
        assertTrue(log().contains("empty.txt could not be copied to"));
        assertFalse(log().contains("empty.txt copied to"));
    }

    @Test
    public void propertiesShowFileAndFolderSizes() throws Exception {
        openLocal();
        row("notes.txt").performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.localProperties).performClick();
        Dialog file = ShadowDialog.getLatestDialog();
        assertEquals("notes.txt", text(file, R.id.propName));
        assertEquals("6 B", text(file, R.id.propSize));
        assertTrue(text(file, R.id.propTime).matches("\\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals("-rw-", text(file, R.id.propPerm));
        // The path shown is the parent folder, ending in a slash.
        assertEquals(ext + "/", text(file, R.id.propPath));
        file.cancel();
        menu.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected total counts Inner's directory length plus deep.txt's 4 bytes, without
        // Docs's own length. Note the two spaces after Total:.
        long total = new File(ext, "Docs/Inner").length() + 4;
        String size = "Total:  " + voids_functions.longByte(total);
        // Item 5 is Properties. A folder's sum is computed in the background, so the test polls
        // for it.
        threeDot("Docs", 5);
        Dialog folder = ShadowDialog.getLatestDialog();
        until(() -> text(folder, R.id.propSize).equals(size));
        folder.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        List<Runnable> waiting = new ArrayList<>();
        // Closing the dialog while its sum still waits to run, then opening it again.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        threeDot("Docs", 5);
        // The first dialog is closed while its sum job is still held.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        threeDot("Docs", 5);
        Dialog again = ShadowDialog.getLatestDialog();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Running both held sums must leave the reopened dialog showing the same total as before.
        waiting.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        until(() -> text(again, R.id.propSize).startsWith("Total"));
        assertEquals(size, text(again, R.id.propSize));
    }

    void sort(int by) {
        tap(R.id.local_sort);
        ShadowDialog.getLatestDialog().findViewById(by).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sortAndSearchInListAndGrid() throws Exception {
        openLocal();
        // Runs once in list mode, then in grid mode after the toggle at the end of the loop.
        for (boolean inGrid : new boolean[]{false, true}) {
            sort(R.id.sort_by_date);
            until(() -> names().toString().equals("[.., Docs, notes.txt, pic.png, doc.pdf, data.bin, clip.mp4]"));
            sort(R.id.sort_by_type);
            // By type, files follow their extensions: bin, mp4, pdf, png, txt.
            until(() -> names().toString().equals("[.., Docs, data.bin, clip.mp4, doc.pdf, pic.png, notes.txt]"));
            // The two size sorts give the files in opposite size orders.
            List<String> bySize = Arrays.asList("[.., Docs, clip.mp4, notes.txt, doc.pdf, data.bin, pic.png]",
                    "[.., Docs, pic.png, data.bin, doc.pdf, notes.txt, clip.mp4]");
            // Sizes are 5, 6, 8 and 10 bytes plus the larger PNG. Either direction is accepted for
            // the first sort, as long as the second sort reverses it.
            sort(R.id.sort_by_size_ascending);
            until(() -> bySize.contains(names().toString()));
            String oneWay = names().toString();
            sort(R.id.sort_by_size_descending);
            until(() -> bySize.contains(names().toString()) && !names().toString().equals(oneWay));
            sort(R.id.sort_by_name);
            until(() -> names().toString().equals("[.., Docs, clip.mp4, data.bin, doc.pdf, notes.txt, pic.png]"));
            // Only a grid cell shows the folder's ⋮.
            assertEquals(inGrid, row("Docs").findViewById(R.id.threedot_grid) != null
                    && row("Docs").findViewById(R.id.threedot_grid).getVisibility() == View.VISIBLE);
            // Search ignores case: DO matches Docs and doc.pdf, and .. stays listed.
            local._edt_search.setText("DO");
            until(() -> names().toString().equals("[.., Docs, doc.pdf]"));
            assertEquals(inGrid, row("Docs").findViewById(R.id.threedot_grid) != null
                    && row("Docs").findViewById(R.id.threedot_grid).getVisibility() == View.VISIBLE);
            local._edt_search.setText("");
            // Seven entries once the search is cleared.
            until(() -> names().size() == 7);
            tap(R.id.local_grid);
            until(() -> grid() != inGrid && names().size() == 7);
        }
    }

    @Test
    public void onlyTheSelectedRowsAreMarked() throws Exception {
        write("report.txt", "r");
        write("port.txt", "p");
        openLocal();
        for (boolean inGrid : new boolean[]{false, true}) {
            TestApp.longPress(row("report.txt"));
            assertEquals("1", local.selectedCount.getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.local_bottom_menu).getVisibility());
            sort(R.id.sort_by_name);
            until(() -> row("port.txt") != null);
            if (inGrid) {
                // The grid marks a selected cell by switching its image to selected_icon. The list
                // turns the row background green.
                assertEquals(R.drawable.selected_icon, shadowOf(((ImageView) row("report.txt").findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
                assertFalse(R.drawable.selected_icon == shadowOf(((ImageView) row("port.txt").findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
                // A second long press on the selected cell keeps it selected once.
                TestApp.longPress(row("report.txt"));
                assertEquals("1", local.selectedCount.getText().toString());
            } else {
                int green = main.getResources().getColor(R.color.green);
                assertEquals(green, ((ColorDrawable) row("report.txt").findViewById(R.id.localRowMain).getBackground()).getColor());
                assertFalse(green == ((ColorDrawable) row("port.txt").findViewById(R.id.localRowMain).getBackground()).getColor());
                tap(R.id.local_grid);
                until(() -> grid() && row("port.txt") != null);
            }
        }
    }

    View remoteRow(String name) {
        ViewGroup list = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A remote row is matched on its first bracketed text, its name.
            if (TestApp.screen(list.getChildAt(i)).startsWith("[" + name + "] ")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void uploadSendsFilesAndFoldersToTheRemoteFolder() throws Exception {
        FtpTestServer server = new FtpTestServer();
        try {
            server.file("inbox/old.txt", "old");
            main = TestApp.startMain();
            Dialog add = TestApp.typeConnection(main, server, FtpTestServer.PASS);
            // Quick connect, then open inbox, so every upload targets /inbox/.
            add.findViewById(R.id.quickConnect).performClick();
            until(() -> remoteRow("inbox") != null);
            remoteRow("inbox").performClick();
            until(() -> remoteRow("old.txt") != null);

            MainActivity.tabs.getTabAt(2).select();
            local = (localFiles) main.getSupportFragmentManager().getFragments().get(2);
            until(() -> row("notes.txt") != null);
            // One file from its sheet, the Docs folder from ⋮ item 3, then two selected files from
            // the bottom bar.
            sheet("notes.txt", R.id.local_single_upload);
            finish();
            until(() -> names().contains("notes.txt"));
            threeDot("Docs", 3);
            finish();
            until(() -> names().contains("Docs"));
            TestApp.longPress(row("pic.png"));
            row("doc.pdf").performClick();
            tap(R.id.local_upload);
            finish();
            for (String name : new String[]{"notes.txt", "Docs/Inner/deep.txt", "pic.png", "doc.pdf"}) {
                // Each upload lands under inbox with the same relative path, folders included,
                // byte for byte.
                assertEquals(name, -1, Files.mismatch(new File(ext, name).toPath(), new File(server.root, "inbox/" + name).toPath()));
            }
            // The log line gives the name, the target folder, then host and user.
            assertTrue(log().contains("notes.txt uploaded to /inbox/ Host/User: 127.0.0.1/tester"));
            assertFalse(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

            MainActivity.tabs.getTabAt(1).select();
            until(() -> remoteRow("notes.txt") != null && remoteRow("Docs") != null && remoteRow("pic.png") != null);
        } finally {
            server.stop();
        }
    }
}
