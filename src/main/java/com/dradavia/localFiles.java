/*
 * Browses device storage from the external storage root and shows each folder in a list or a grid,
 * both built on one shared list of Model rows. The static path string is rebuilt from a stack of
 * folder names, and listFilesTask lists that path and passes the resulting array and both adapters
 * to voids_functions.localListFolders. Selection is kept in listItems, the clipboard in cutItems
 * together with isCopy and copiedPath, and single-row actions in singleItems. The inner dialog
 * classes for create, rename, delete, move, copy, upload, properties and open read these shared
 * fields when they run, and most of them start listFilesTask when their dialog is dismissed.
 * Uploads go through the FTPClient read from remoteFiles.
 */
package com.dradavia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.dradavia.monetize.fb_intersitial;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.jsibbold.zoomage.ZoomageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * The StaticFieldLeak suppression covers the inner, non-static AsyncTask subclasses (listing,
 * copy, move, delete, upload, folder size). Each of them holds this fragment while it runs and
 * reaches back into fields such as path, listItems and the dialog views.
 */
@SuppressLint("StaticFieldLeak")
public class localFiles extends Fragment {

    /**
     * Base folder read from voids_functions when the fragment is built. Its ".temp" subfolder is
     * wiped each time page 2 is selected, and a pending "downloaded" refresh relists only when the
     * current path contains this folder's text.
     */
    String theDir = voids_functions.theDir;
    /**
     * List-mode adapter. It and gridAdapter are both built on theList, and ArrayAdapter uses the
     * list it is given as its backing store. A clear() or add() through either adapter therefore
     * changes the rows that the other one shows.
     */
    viewAdapter adapter;
    ImageAdapter gridAdapter;
    ListView listView;
    /**
     * Static field. Each onViewCreated overwrites it with the back button of the newest layout.
     */
    static Button back;
    Button _refresh, _add, _multiunSelecet, _multiSelecet, _local_delete, _local_upload, _local_paste, _local_copy;
    TextView selectedCount, _pathStack;
    LinearLayout _bottom_view;
    EditText _edt_search;
    RelativeLayout _up_view;
    Animation slide_down, slide_up, slide_down_bottomview, slide_up_bottomview;
    Animation animation = null, slideGrid;
    Animation blink_taskView, blink;
    /**
     * Current folder as an absolute string ending in "/", e.g. root + "/DCIM/Camera/". It is
     * static and is read by dialogs and tasks when they run, not when they are built. Selection
     * entries use path + name, while clipboard and single-row entries use path + "/" + name. File
     * collapses the doubled separator, but string lookups in listItems only match the path + name
     * form.
     */
    static String path;
    /**
     * Remote folder that uploads go into. uploadFiles copies it from remoteFiles.path when it
     * starts, and preExecuteTask moves the client into it.
     */
    String remotePath;
    /**
     * Chooses the paste action: true runs copyMultiFiles and false runs cutMultiFiles. Every copy
     * or cut action sets it together with cutItems and copiedPath.
     */
    boolean isCopy = false;
    /**
     * Rows behind both adapters. They are changed only through the adapters, which are passed to
     * voids_functions.localListFolders and Search_Sort.
     */
    ArrayList<Model> theList = new ArrayList<>();
    /**
     * Current selection, stored as path + name strings. hideBottomView and every run of
     * listFilesTask clear it, so an action that still needs the selection after the bar closes
     * must clone it first.
     */
    ArrayList<String> listItems = new ArrayList<>();
    /**
     * Clipboard of absolute paths waiting for a paste. Copy and cut either replace it with a clone
     * of listItems or clear it and add one path. A finished paste, a cancelled copy or a long
     * press on the paste button empties it.
     */
    ArrayList<String> cutItems = new ArrayList<>();
    /**
     * Breadcrumb list passed to voids_functions.updatePathStack. _getBack removes the entry that
     * equals the text now shown and puts "/" back when the list would otherwise be empty.
     */
    ArrayList<String> pather = new ArrayList<>();
    /**
     * One-entry list reused for actions on a single row: open, upload and delete. Callers clear
     * and refill it right before each use, so the same list object can be handed to the dialogs.
     */
    ArrayList<String> singleItems = new ArrayList<>();
    /**
     * Folder names from root down to the current folder. path is rebuilt from the stack's
     * toString() form, so the stack and path must change together.
     */
    Stack<String> stack = new Stack<>();
    /**
     * Theme value last applied. updateLocalTheme compares it with the stored "color" value to
     * decide whether the rows must be rebuilt.
     */
    String color = "nope", _theUser, _theHost;
    /**
     * Kept in a field so the add button's listener, created inside showDialog, can dismiss it.
     */
    Dialog _addDialog;
    sharedPreferences shPrefs;
    /**
     * Dialog handles held in fields so listeners created inside each showDialog can dismiss their
     * own dialog later.
     */
    Dialog _renameDialog, _sortDialog, _singleFileDialog, _fileProperties;
    /**
     * Running byte total for the properties dialog. calculateSize adds into it from the task
     * thread through the whole recursion. It is reset to 0 before the single-file menu opens
     * properties and again when a properties dialog is dismissed.
     */
    long size;
    /**
     * Grid tap mode. true makes a tap open a file or enter a folder, and false makes a tap toggle
     * selection. A long press sets it false. listFilesTask.onPreExecute, emptying the selection
     * and the grid's bottom-bar actions set it back to true.
     */
    boolean once = true;
    /**
     * List-mode counterpart of once. While it is true, a row tap toggles selection instead of
     * opening the row.
     */
    boolean selected = false;
    Button _sort, _cutAll, button;
    /**
     * FTP connection read from the static field in remoteFiles when this fragment is built. Upload
     * code passes it to voids_functions.connectToServerTools before storing files.
     */
    public FTPClient con = remoteFiles.con;
    VideoView local_videoview;
    RelativeLayout videoView_layout, local_play_video;
    Button local_close_dialog;
    /**
     * Ad gate used by prepareAds. true means the next call shows an interstitial.
     */
    boolean init = true;
    /**
     * Counts prepareAds calls. Counts whose decimal text ends in 8 re-arm init.
     */
    public int count = 0;
    /**
     * Result of the last listFiles() call on path. Search and sort reuse it instead of listing
     * again, so they work on the folder that was listed last.
     */
    File[] fileList;
    GridView grid;
    HorizontalScrollView _pathScroll;
    Button gridStyle;
    int viewBackground, background, textColor;
    /**
     * Sort key shared by listing, search and sort. sortDialog sets it, and because the field is
     * static it stays in effect for later listings.
     */
    static String sort = "byName";
    ViewPager viewPager;
    /**
     * Timer from the latest progress call. The copy code cancels it after each transfer.
     */
    CountDownTimer countDownTimer;
    Animation _fade_in, _fade_out;
    /**
     * Folder the clipboard was filled from. Paste compares it with path to detect a paste into the
     * same folder, and a finished paste sets it to "".
     */
    String copiedPath;
    /**
     * External storage root that every path here is built on.
     */
    String root = Environment.getExternalStorageDirectory().getPath();

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup container, Bundle savedInstanceState) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        return inflater.inflate(R.layout.local_files, container, false);
    }


    /**
     * Binds views, loads animations and wires listeners. Nothing is listed here: the first listing
     * happens when page 2 of the pager is selected while the adapter is still empty.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = MainActivity.viewPager;

        listView = view.findViewById(R.id.local_listview);
        adapter = new viewAdapter(getActivity(), theList);

        gridAdapter = new ImageAdapter(getContext(), theList);
        back = view.findViewById(R.id.local_back_button);
        _refresh = view.findViewById(R.id.local_refresh);
        _add = view.findViewById(R.id.local_add);
        _multiunSelecet = view.findViewById(R.id.local_multiunSelect);
        _multiSelecet = view.findViewById(R.id.local_multiSelect);
        _bottom_view = view.findViewById(R.id.local_bottom_menu);
        _local_delete = view.findViewById(R.id.local_rm_delete);
        _local_upload = view.findViewById(R.id.local_upload);
        _local_paste = view.findViewById(R.id.local_paste);
        _sort = view.findViewById(R.id.local_sort);
        _cutAll = view.findViewById(R.id.local_cut);
        _local_copy = view.findViewById(R.id.local_copy);
        _edt_search = view.findViewById(R.id.local_edt_serarch);
        _up_view = view.findViewById(R.id.include);

        // Its only use is in sortDialog, where clicking this fragment-level view dismisses the
        // open sort dialog.
        button = view.findViewById(R.id.nulll);
        _pathStack = view.findViewById(R.id.pathStack);
        _pathScroll = view.findViewById(R.id.pathScroll);
        gridStyle = view.findViewById(R.id.local_grid);
        selectedCount = view.findViewById(R.id.selectedCount);
        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_anim);
        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_anim);
        slide_up_bottomview = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_bottomview_anim);
        slide_down_bottomview = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_bottomview_anim);
        blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_anim);
        blink_taskView = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_taskview);
        _fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
        _fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);
        shPrefs = new sharedPreferences();
        local_videoview = view.findViewById(R.id.local_videoView);
        videoView_layout = view.findViewById(R.id.videoView_layout);
        local_play_video = view.findViewById(R.id.local_play_video);
        local_close_dialog = view.findViewById(R.id.local_close_dialog);
        grid = view.findViewById(R.id.simpleGrid);

        // Empties both adapters and lists again. An empty stack prints as "[]" and means the root,
        // so path is first reset to root + "/". Otherwise the current path is listed again.
        _refresh.setOnClickListener(v -> {
            adapter.clear();
            gridAdapter.clear();
            if (stack.toString().equals("[]")) {
                path = root + "/";
                new listFilesTask().execute();
            } else {
                new listFilesTask().execute();
            }

        });

        _add.setOnClickListener(v -> {
            // Popup ids 0 and 1 choose a file or a folder. The localized title string itself is
            // passed to addFileDialog, which compares it with the same resources to decide what to
            // create.
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);

            popupMenu.getMenu().add(0, 0, 0, getString(R.string.add_file));
            popupMenu.getMenu().add(0, 1, 1, getString(R.string.add_folder));
            addFileDialog dialog = new addFileDialog();
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case 0:
                        dialog.showDialog(getActivity(), getString(R.string.add_file));
                        break;

                    case 1:
                        dialog.showDialog(getActivity(), getString(R.string.add_folder));
                        break;
                }
                return true;
            });

        });

        _sort.setOnClickListener(v -> new sortDialog().showDialog(getActivity()));

        // Snapshot of the theme at setup. updateLocalTheme rebuilds the rows later when the stored
        // value differs from this one.
        color = voids_functions.readFilePrivate(getContext(), "color");
        // Temp folder under theDir, captured once by the page listener below.
        final File temp = new File(theDir + "/.temp/");
        // Listener on the pager taken from MainActivity. All of its work is tied to page index 2.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                final Handler handler = new Handler(Looper.getMainLooper());
                if (position == 2) {
                    // After 200 ms, lists only if no rows are shown yet. Returning to the page
                    // therefore keeps the folder already shown instead of reloading the root.
                    handler.postDelayed(() -> {
                        if (adapter.isEmpty()) {
                            initialise();
                        }
                    }, 200);
                    // Leftover temp files are removed on each visit to page 2, through the
                    // recursive deleteTempDir.
                    if (temp.exists()) {
                        deleteTempDir(getContext(), temp);
                    }

                    // Applies the theme on every visit, so a color change made on another page
                    // shows up here.
                    updateLocalTheme();
                    // A stored "refresh" value of "downloaded" requests a relist 500 ms later, but
                    // only if the current path contains theDir. Saving "" clears the flag at once,
                    // so the next visit does not relist again.
                    if (voids_functions.readFilePrivate(getContext(), "refresh").equals("downloaded")) {
                        handler.postDelayed(() -> {
                            if (path.contains(theDir)) {
                                new listFilesTask().execute();
                            }
                        }, 500);
                        voids_functions.saveMe("", "refresh", getContext());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        _edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change first empties both adapters, so the search result replaces the
                // shown rows instead of adding to them.
                if (!adapter.isEmpty() || !gridAdapter.isEmpty()) {
                    gridAdapter.clear();
                    adapter.clear();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Searches the cached fileList of the current folder for the typed text, using the
                // stored grid setting and the current sort key.
                Search_Sort.localSearch(getActivity(), fileList, charSequence.toString(), getContext(), adapter, gridAdapter, grid, voids_functions.readFilePrivate(getContext(), "grid"), sort);
                // count is the number of characters inserted. 0 means text was only removed, and the
                // full folder is reloaded through refresh, replacing the search result.
                if (count == 0) {
                    adapter.clear();
                    gridAdapter.clear();
                    _refresh.callOnClick();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // The paste target is the folder shown now. isCopy picks copy or move for the entries in
        // the clipboard.
        _local_paste.setOnClickListener(view1 -> {
            if (isCopy) {
                new copyMultiFiles().showDialog(getActivity(), cutItems, new File(path));
            } else {
                new cutMultiFiles().showDialog(getActivity(), cutItems, new File(path));
            }
        });

        // Long press cancels the clipboard by clearing cutItems and fading the paste button out.
        // setFillAfter keeps the faded state after the animation ends, and returning true stops a
        // click from firing as well.
        _local_paste.setOnLongClickListener(view12 -> {
            _local_paste.startAnimation(_fade_out);
            _fade_out.setFillAfter(true);
            cutItems.clear();
            return true;
        });

        // Back has three levels, checked in order. An open video overlay is closed first.
        // Otherwise, if anything is selected, the selection is dropped and the bar hidden.
        // Otherwise the view goes up one folder.
        back.setOnClickListener(view13 -> {
            if (local_play_video.getVisibility() == View.VISIBLE) {
                local_close_dialog.callOnClick();
            } else if (local_play_video.getVisibility() == View.INVISIBLE && !listItems.toString().equals("[]")) {
                // Clearing the selection must be followed by notifying both adapters, because the
                // green highlight and selected icon are set only when rows are bound.
                listItems.clear();
                hideBottomView();
                selectedCount.setText("");
                _multiunSelecet.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                selected = false;


            } else {

                // Nothing selected and no video open, so the view moves to the parent folder.
                _getBack();
            }

        });

        listView.setAdapter(adapter);

        grid.setAdapter(gridAdapter);

        // Toggles the stored "grid" value between "" and "Grid". Switching to grid first stretches
        // the GridView to full height. listFilesTask reads the setting on every run, so the relist
        // is what actually switches the view.
        gridStyle.setOnClickListener(view12 -> {
            if (voids_functions.readFilePrivate(getContext(), "grid").equals("")) {

                ViewGroup.LayoutParams params = grid.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                grid.setLayoutParams(params);
                voids_functions.saveMe("Grid", "grid", getActivity());
                new listFilesTask().execute();
            } else {
                voids_functions.saveMe("", "grid", getActivity());
                new listFilesTask().execute();
            }

        });
        // Cut-all does nothing while the selection is empty.
        _cutAll.setOnClickListener(view14 -> {
            if (!listItems.isEmpty()) {
                isCopy = false;

                // A clone is needed because hideBottomView, called just below, clears listItems.
                // Sharing the same list would leave the clipboard empty.
                cutItems = (ArrayList<String>) listItems.clone();
                _local_paste.startAnimation(_fade_in);
                _fade_in.setFillAfter(true);

                // Records the source folder so a later paste into this same folder is detected.
                copiedPath = path;
                // Raised above sibling views so the faded-in paste button can receive taps.
                _local_paste.bringToFront();
                hideBottomView();
            }
        });
        local_close_dialog.setOnClickListener(view15 -> {
            // The bare path "shutdown" makes videoPlay take its stopPlayback branch, and it is
            // used only for that.
            videoPlay(new File("shutdown"));
            // Hidden after playback stops, because videoPlay makes the overlay visible even for
            // the "shutdown" call.
            local_play_video.setVisibility(View.INVISIBLE);
        });

        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the list underneath.
        local_play_video.setOnClickListener(view16 -> {

        });
    }

    /**
     * Does two jobs. If the stored color changed and rows are shown, it schedules a rebuild after
     * 200 ms and records the new color, so the rebuild runs once per change. It then reloads the
     * colors that both adapters read on every bind, which must be set before rows are drawn.
     */
    public void updateLocalTheme() {
        if (!voids_functions.readFilePrivate(getContext(), "color").equals(color) && !adapter.isEmpty()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                theList.clear();
                adapter.clear();
                gridAdapter.clear();
                new listFilesTask().execute();
                System.out.println("Thid run from !color.color");
                color = voids_functions.readFilePrivate(getContext(), "color");
            }, 200);
        }
        // textColor and background are fields rather than locals because viewAdapter and
        // ImageAdapter read them on every bind.
        textColor = getResources().getColor(R.color.black);
        background = getResources().getColor(R.color.layout_back);
        viewBackground = voids_functions.theColor(getContext());

        _edt_search.setHintTextColor(getResources().getColor(R.color.grey));
        _edt_search.setTextColor(getResources().getColor(R.color.white));
        _up_view.setBackgroundColor(viewBackground);
        _pathScroll.setBackgroundColor(background);
        _pathStack.setTextColor(textColor);
        grid.setBackgroundColor(background);
        _bottom_view.setBackground(getResources().getDrawable(R.drawable.black_button));

    }

    /**
     * Same as refresh, but also writes the root path into the breadcrumb text before the first
     * listing.
     */
    private void initialise() {

        adapter.clear();
        gridAdapter.clear();

        if (stack.toString().equals("[]")) {
            path = root + "/";
            _pathStack.setText(path);
            new listFilesTask().execute();
        } else {
            new listFilesTask().execute();
        }
    }


    /**
     * Works depth first: children are removed before the folder, since File.delete() succeeds only
     * on an empty directory. listFiles() returns null for a plain file, which ends the recursion.
     * Each removed path goes to the media scanner so its index drops the entry. A failed delete is
     * skipped and nothing is reported.
     */
    static void deleteTempDir(Context context, File dir) {
        File[] files = dir.listFiles();

        if (files != null) {
            for (File f : files) {
                deleteTempDir(context, f);
            }
        }
        if (dir.delete())
            MediaScannerConnection.scanFile(context, new String[]{dir.getAbsolutePath()}, null, null);

    }

    /**
     * Shows copy progress for one file by polling file lengths. The timer is built on the UI
     * thread because CountDownTimer posts its ticks through a Handler on the creating thread's
     * looper, while the copy code calls this from a background thread.
     */
    @SuppressLint("SetTextI18n")
    public void progress(File sourceFile, File destinationFile, TextView _taskSize) {
        // The copy code posts countDownTimer.cancel() to the UI thread after calling this. The UI
        // queue runs posts in order, so the field already holds this timer when the cancel runs.
        getActivity().runOnUiThread(() -> {
            // 50,000,000 ms is about 13.9 hours, so in practice the timer runs until it is
            // cancelled. Every 500 ms it compares the destination length with the source length,
            // e.g. longByte(3,145,728) + " of " + longByte(10,485,760) while a 10 MiB file is a
            // third copied.
            countDownTimer = new CountDownTimer(50000000, 500) {

                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {

                    if (destinationFile.exists()) {

                        long size = destinationFile.length();
                        long totalSize = sourceFile.length();

                        try {
                            _taskSize.setText(voids_functions.longByte(size) + " of " + voids_functions.longByte(totalSize));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }

                // Writes the same text one last time if the timer ever runs its full length.
                // Exceptions from longByte or setText are printed and ignored.
                public void onFinish() {

                    if (destinationFile.exists()) {

                        long size = destinationFile.length();
                        long totalSize = sourceFile.length();

                        try {
                            _taskSize.setText(voids_functions.longByte(size) + " of " + voids_functions.longByte(totalSize));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                }
            }.start();
        });

    }

    /**
     * Brings the bar above the list, slides it up and shows the select-all button. fillAfter keeps
     * the bar in its end position once the slide finishes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBottomView() {

        _bottom_view.bringToFront();
        _bottom_view.setVisibility(View.VISIBLE);

        _bottom_view.startAnimation(slide_up_bottomview);
        _multiunSelecet.setVisibility(View.VISIBLE);

        slide_up_bottomview.setFillAfter(true);
    }

    /**
     * Besides hiding the bar, this clears listItems and resets selected, so the list leaves
     * selection mode. Callers that still need the selection must take a copy before calling it.
     */
    void hideBottomView() {
        listItems.clear();
        _multiunSelecet.bringToFront();

        _multiSelecet.setVisibility(View.INVISIBLE);
        _bottom_view.setVisibility(View.INVISIBLE);

        _bottom_view.startAnimation(slide_down_bottomview);
        slide_down_bottomview.setFillAfter(true);
        selected = false;
    }

    // Shows an interstitial on the first action and again after every count ending in 8
    private void prepareAds() {
        // Trace: call 1 shows the ad, clears init and makes count 1. Calls 2 to 7 show nothing.
        // Call 8 makes count 8 and re-arms init, and call 9 shows the ad. Call 18 re-arms it again
        // and call 19 shows. The ad appears only while the fragment is at least RESUMED, but init
        // is cleared either way, so a call made while paused uses up that turn.
        if (init) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) { //fb intersitial
                fb_intersitial.showIt(getActivity());
            }

            init = false;
        }

        if (String.valueOf(++count).endsWith("8")) {
            init = true;
        }
    }

    /**
     * Goes up one folder. An empty stack prints as "[]" and means the root, so in that case only
     * an error toast is shown.
     */
    public void _getBack() {

        if (this.stack.toString().equals("[]")) {
            voids_functions.customToast(getActivity(), getString(R.string.last_folder), "error");
        } else {
            if (this.stack.size() != 0) {
                // Pops the deepest folder name. The size check repeats the emptiness test done
                // above.
                this.stack.remove(this.stack.size() - 1);
            }
            // Rebuilds path from the stack's text. [DCIM, Camera] becomes [DCIM] after the pop,
            // then "/DCIM", giving root + "/DCIM/". Popping the last name leaves "[]", which turns
            // into "/", giving root + "//"; File resolves that to root.
            path = root + this.stack.toString().replace("[", "/").replace("]", "").replace(", ", "/") + "/";
            // Drops the breadcrumb entry equal to the text now shown. If that empties the list,
            // "/" is put back so updatePathStack always gets at least the root entry.
            pather.remove(_pathStack.getText().toString());
            if (pather.toString().equals("[]")) {
                pather.add("/");

            }
            new listFilesTask().execute();
        }
    }

    /**
     * Reconnects the shared client and changes into remotePath. An IOException is logged together
     * with host and user and is not rethrown, so the calling upload keeps going.
     */
    public void preExecuteTask() {
        try {
            voids_functions.connectToServerTools(getActivity(), con);
            con.changeWorkingDirectory(remotePath);
        } catch (IOException e) {
            voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_cwd) + getString(R.string.reason_log) + e.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + voids_functions.getDate() + "^^^Runtime^^^", getContext());
            e.printStackTrace();
        }
    }

    /**
     * List-mode row adapter over theList. Its rows read fragment state (path, listItems, selected,
     * colors) at bind time and in their listeners.
     */
    public class viewAdapter extends ArrayAdapter<Model> {

        public viewAdapter(@NonNull Context context, ArrayList<Model> list) {
            super(context, 0, list);
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            final Model item = getItem(position);

            final View view;
            // Reuses a recycled row when one is given. Every later step resets the colors, icon
            // and listeners, because a recycled view still carries the previous row's state.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout._local_file_row, parent, false);
            } else {
                view = convertView;
            }
            RelativeLayout rowMain = view.findViewById(R.id.localRowMain);

            final TextView name = view.findViewById(R.id.displayName);
            final TextView perm = view.findViewById(R.id.permission);
            final TextView date = view.findViewById(R.id.timeText);
            final TextView _fileCount = view.findViewById(R.id.fileCount);
            final TextView size = view.findViewById(R.id.size);
            final ImageView image = view.findViewById(R.id.local_image);
            final ImageView three_dot = view.findViewById(R.id.threeDot);

            // Colors come from the fields that updateLocalTheme fills.
            rowMain.setBackgroundColor(background);
            name.setTextColor(textColor);
            perm.setTextColor(textColor);
            date.setTextColor(textColor);
            size.setTextColor(textColor);


            // The stored "animate" value is read up to three times per bind. An empty or unknown
            // value falls back to the slide animation. The result goes into the shared animation
            // field, and the tap handlers replay it on this row.
            if (voids_functions.readFilePrivate(getContext(), "animate").equals("Slide")) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
            } else if (voids_functions.readFilePrivate(getContext(), "animate").equals("Fade")) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
            } else if (voids_functions.readFilePrivate(getContext(), "animate").equals("None")) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
            }
            // Reloads the shared blink animation on every bind.
            blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_anim);
            view.startAnimation(animation);

            name.setText(item.name);
            size.setText(item.size);
            date.setText(item.date);
            perm.setText(item.perm);


            // The ".." row carries the item count. adapter.getCount() - 1 leaves out the ".." row
            // itself, so 11 rows show 10.
            if (name.getText().toString().equals("..")) {
                _fileCount.setVisibility(View.VISIBLE);
                _fileCount.setText(getString(R.string.file_count) + (adapter.getCount() - 1));
            } else {
                _fileCount.setVisibility(View.INVISIBLE);
                _fileCount.setText("");
            }
            final String fileName = name.getText().toString();
            // The extension test is case-sensitive, so "IMG.JPG" falls through to the model's own
            // icon. Image and video names get a placeholder bitmap set first and a thumbnail load
            // for the full file path.
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".gif")) {

                Bitmap placeholder = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.image_file_icon)).getBitmap();

                // The placeholder is set on the shared ImagePreview object right before each load
                // request, so this load uses the image icon.
                ImagePreview.INSTANCE.setPlaceholder(placeholder);
                ImagePreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);

            } else if (fileName.endsWith(".m4v") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".mov") || fileName.endsWith(".avi") ||
                    fileName.endsWith(".mpg") || fileName.endsWith(".flv") || fileName.endsWith(".mp4")) {

                Bitmap placeholder = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.video_client_file)).getBitmap();

                // Same pattern for video names, using the shared VideoPreview object and the video
                // icon as placeholder.
                VideoPreview.INSTANCE.setPlaceholder(placeholder);
                VideoPreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);
            } else {
                image.setImageDrawable(item.icon);
            }

            // When a relist has emptied listItems but the bar is still visible, binding any row
            // hides the bar.
            if (listItems.toString().equals("[]") & (_bottom_view.getVisibility() == View.VISIBLE)) {
                hideBottomView();
            }
            // Highlights rows whose path + name is in listItems. This is checked on every bind
            // because a recycled view keeps the previous row's highlight.
            if (listItems.contains(path + name.getText().toString())) {
                image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                rowMain.setBackgroundColor(getResources().getColor(R.color.green));
            } else {
                rowMain.setBackgroundColor(background);
            }
            // The menu dot is shown for rows whose size text is empty, except the ".." row.
            if (size.getText().equals("") & !name.getText().toString().equals("..")) {
                three_dot.setVisibility(View.VISIBLE);
            } else {
                three_dot.setVisibility(View.INVISIBLE);
            }

            // Names starting with "." are drawn at half opacity. Anything starting with ".." is
            // excluded, which covers ".." and also names such as "...".
            if (item.name.startsWith(".") & !item.name.startsWith("..")) {
                image.setAlpha(0.5f);
            } else {
                image.setAlpha(1f);
            }

            // Per-row menu. Ids 0 to 5 map to copy, cut, rename, upload, delete and properties.
            // The File for this row is built when the dot is tapped, from the path and name shown
            // at that moment.
            three_dot.setOnClickListener(v -> {

                File file = new File(path + "/" + name.getText().toString());

                PopupMenu popupMenu = new PopupMenu(getActivity(), v);

                popupMenu.getMenu().add(0, 0, 0, R.string.copy);
                popupMenu.getMenu().add(0, 1, 1, R.string.cut);
                popupMenu.getMenu().add(0, 2, 2, R.string.rename);
                popupMenu.getMenu().add(0, 3, 3, R.string.upload);
                popupMenu.getMenu().add(0, 4, 4, R.string.delete);
                popupMenu.getMenu().add(0, 5, 5, R.string.propertiesLocal);

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case 0:
                            // Copy and cut differ only in isCopy. Both replace the clipboard with
                            // this one path, record the source folder and fade the paste button
                            // in.
                            isCopy = true;
                            cutItems.clear();
                            copiedPath = path;
                            cutItems.add(path + "/" + name.getText().toString());
                            _local_paste.bringToFront();
                            _local_paste.startAnimation(_fade_in);
                            _fade_in.setFillAfter(true);
                            break;

                        case 1:
                            isCopy = false;
                            cutItems.clear();
                            copiedPath = path;
                            cutItems.add(path + "/" + name.getText().toString());
                            _local_paste.bringToFront();
                            _local_paste.startAnimation(_fade_in);
                            _fade_in.setFillAfter(true);
                            break;

                        case 2:
                            new renameDialog().showDialog(getActivity(), file, image.getDrawable());

                            break;
                        // Upload is blocked with a toast when the stored host reads
                        // "NotConnected". Otherwise the single path goes to uploadMultiFiles with
                        // the shared client.
                        case 3:
                            singleItems.clear();
                            singleItems.add(path + "/" + name.getText().toString());
                            _theHost = shPrefs.theHost(getActivity());
                            if (_theHost.equals("NotConnected")) {
                                getActivity().runOnUiThread(() -> voids_functions.customToast(getActivity(), getString(R.string.not_conneted_host), "error"));
                            } else {
                                new uploadMultiFiles().showDialog(getActivity(), singleItems, con);
                            }
                            break;
                        case 4:
                            singleItems.clear();
                            singleItems.add(path + "/" + name.getText().toString());
                            // Delete asks first. setCancelable(false) means the question can be
                            // closed only with Yes or No.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.delete) + "?")
                                    .setMessage(getString(R.string.want_to_delete))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                        if (!singleItems.isEmpty()) {
                                            new deleteAllDirectories().showDialog(getActivity(), singleItems);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    })
                                    .show();
                            break;
                        case 5:
                            new propertiesDialog().showDialog(getActivity(), new File(path + "/" + name.getText().toString()));
                            break;
                    }
                    return true;
                });
            });


            // Deletes the selection after asking. listItems itself, not a copy, goes to the delete
            // task, which reads it when it runs.
            _local_delete.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.delete) + "?")
                            .setMessage(getString(R.string.want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                if (!listItems.isEmpty()) {
                                    new deleteAllDirectories().showDialog(getActivity(), listItems);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            })
                            .show();

                }
            });

            // Uploads the whole selection when a host is connected.
            _local_upload.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    _theHost = shPrefs.theHost(getActivity());
                    if (_theHost.equals("NotConnected")) {
                        getActivity().runOnUiThread(() -> voids_functions.customToast(getActivity(), getString(R.string.not_conneted_host), "error"));
                    } else {
                        new uploadMultiFiles().showDialog(getActivity(), listItems, con);
                    }

                }
            });

            // Lists the folder again from disk and selects every entry as path + name, the same
            // form the row highlight checks. The count text and a repaint are updated once per
            // entry. The two select buttons then swap places.
            _multiunSelecet.setOnClickListener(view1 -> {

                listItems.clear();
                File[] files = new File(path).listFiles();
                for (File file : files) {
                    if (!file.getName().equals("..") && !file.getName().equals(".")) {
                        listItems.add(path + file.getName());
                        selectedCount.setText(String.valueOf(listItems.size()));
                        adapter.notifyDataSetChanged();

                    }

                }
                _multiSelecet.bringToFront();
                _multiSelecet.setVisibility(View.VISIBLE);
                _multiunSelecet.setVisibility(View.INVISIBLE);


            });


            // Clears the selection and repaints, leaving the bottom bar open.
            _multiSelecet.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    listItems.clear();
                    selectedCount.setText("");
                    adapter.notifyDataSetChanged();
                }
            });


            // Copies the selection to the clipboard. The clone is taken before hideBottomView
            // clears listItems.
            _local_copy.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    isCopy = true;
                    copiedPath = path;

                    cutItems = (ArrayList<String>) listItems.clone();
                    _local_paste.bringToFront();
                    _local_paste.startAnimation(_fade_in);
                    _fade_in.setFillAfter(true);
                    hideBottomView();
                }
            });

            // Enters selection mode and lets this row's click handler toggle it. Returning true
            // consumes the event, so the release is not taken as a tap.
            view.setOnLongClickListener(v -> {
                selected = true;
                view.callOnClick();

                return true;
            });

            // A row tap works in two modes. In selection mode it toggles this row, except for
            // "..". Otherwise it opens the file menu, goes up on "..", or enters the folder.
            view.setOnClickListener(v -> {

                if (selected) {
                    if (!name.getText().toString().equals("..")) {
                        // -1 means this row is not selected yet, so the tap adds it.
                        final int index = listItems.indexOf(path + name.getText().toString());
                        _bottom_view.setVisibility(View.VISIBLE);
                        view.startAnimation(animation);
                        selected = true;
                        if (index == -1) {
                            // The first selection also slides the bottom bar in; later selections
                            // only add to the list.
                            if (listItems.toString().equals("[]")) {

                                listItems.add(path + name.getText().toString());
                                selectedCount.setText(String.valueOf(listItems.size()));
                                image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                                rowMain.setBackgroundColor(getResources().getColor(R.color.green));

                                showBottomView();
                            } else {
                                listItems.add(path + name.getText().toString());
                                selectedCount.setText(String.valueOf(listItems.size()));
                                image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                                rowMain.setBackgroundColor(getResources().getColor(R.color.green));


                            }
                        } else {
                            // Deselecting removes the entry and restores the background. If the
                            // selection becomes empty, the bar and the select-all button are
                            // hidden. The thumbnail is then reloaded the same way as at bind time,
                            // because selecting replaced it with the selected icon.
                            listItems.remove(path + name.getText().toString());
                            selectedCount.setText(String.valueOf(listItems.size()));
                            rowMain.setBackgroundColor(background);

                            if (listItems.toString().equals("[]")) {
                                hideBottomView();
                                selectedCount.setText("");
                                _multiunSelecet.setVisibility(View.INVISIBLE);

                            }
                            if (!fileName.endsWith(".png") && !fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".gif")) {
                                if (fileName.endsWith(".m4v") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".mov") || fileName.endsWith(".avi") ||
                                        fileName.endsWith(".mpg") || fileName.endsWith(".flv") || fileName.endsWith(".mp4")) {

                                    VideoPreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);

                                } else {
                                    image.setImageDrawable(item.icon);
                                }
                            } else {

                                ImagePreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);
                            }
                        }
                    }
                } else {
                    File file = new File(path + "/" + name.getText().toString());
                    // A type equal to the Model.FILEZ marker means a file, which opens the
                    // single-file menu with this row's current icon.
                    if (item.type.equals(Model.FILEZ)) {

                        singleItems.clear();
                        singleItems.add(path + "/" + name.getText().toString());

                        new singleFileDialog().showDialog(getActivity(), name.getText().toString(), image.getDrawable(), file, singleItems);

                    } else if (name.getText().toString().equals("..")) {
                        _getBack();
                    } else {
                        // Entering a folder pushes its name and rebuilds path. Stack [DCIM] plus
                        // "Camera" prints "[DCIM, Camera]", which becomes "/DCIM/Camera", giving
                        // root + "/DCIM/Camera/". The replace("/..", "") step removes any "/.."
                        // text from the result.
                        stack.push(name.getText().toString());
                        path = root + stack.toString().replace("[", "/").replace("]", "").replace(", ", "/").replace("/..", "") + "/";

                        new listFilesTask().execute();
                    }
                }
            });

            // Tapping the icon starts selection mode (selected = true) without a long press and
            // toggles this row with the same steps as a row tap in selection mode.
            image.setOnClickListener(v -> {
                if (!name.getText().toString().equals("..")) {
                    final int index = listItems.indexOf(path + name.getText().toString());
                    _bottom_view.setVisibility(View.VISIBLE);
                    view.startAnimation(animation);
                    selected = true;
                    if (index == -1) {
                        if (listItems.toString().equals("[]")) {

                            listItems.add(path + name.getText().toString());
                            selectedCount.setText(String.valueOf(listItems.size()));
                            image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                            rowMain.setBackgroundColor(getResources().getColor(R.color.green));

                            showBottomView();
                        } else {
                            listItems.add(path + name.getText().toString());
                            selectedCount.setText(String.valueOf(listItems.size()));
                            image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                            rowMain.setBackgroundColor(getResources().getColor(R.color.green));


                        }
                    } else {
                        listItems.remove(path + name.getText().toString());
                        selectedCount.setText(String.valueOf(listItems.size()));
                        rowMain.setBackgroundColor(background);

                        if (listItems.toString().equals("[]")) {
                            hideBottomView();
                            selectedCount.setText("");
                            _multiunSelecet.setVisibility(View.INVISIBLE);

                        }
                        if (!fileName.endsWith(".png") && !fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".gif")) {
                            if (fileName.endsWith(".m4v") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".mov") || fileName.endsWith(".avi") ||
                                    fileName.endsWith(".mpg") || fileName.endsWith(".flv") || fileName.endsWith(".mp4")) {
                                VideoPreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);
                            } else {
                                image.setImageDrawable(item.icon);
                            }
                        } else {

                            ImagePreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), image);
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Fullscreen viewer for one file. showDialog picks a viewer from "Image", "PDF" or "Text", and
     * any other value shows only the name bar.
     */
    public class openFileDialog {
        Button f_close_dialog, f_save_text, f_extend_text;
        WebView f_webView;
        TextView f_fileName;
        ZoomageView f_imageview;
        EditText f_readtext;
        PDFView f_pdf;
        ScrollView f_editScroll;
        RelativeLayout f_closer;

        /**
         * Declared to throw FileNotFoundException because the text viewer opens its stream before
         * its try block. Every caller catches the exception and prints it.
         */
        void showDialog(Activity activity, String what, File path_file) throws FileNotFoundException {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.file_open_dialog);

            f_imageview = dialog.findViewById(R.id.f_imageview);
            f_pdf = dialog.findViewById(R.id.f_pdf);
            f_readtext = dialog.findViewById(R.id.f_readtext);
            f_editScroll = dialog.findViewById(R.id.editScroll);
            f_closer = dialog.findViewById(R.id.closer);
            f_webView = dialog.findViewById(R.id.f_webView);
            f_fileName = dialog.findViewById(R.id.f_fileName);
            f_close_dialog = dialog.findViewById(R.id.f_close_dialog);
            f_save_text = dialog.findViewById(R.id.f_save_text);
            f_extend_text = dialog.findViewById(R.id.f_extend_text);
            f_fileName.setText(path_file.getName());

            // Switches between wrapped lines and horizontally scrolling lines. After each switch
            // the editor's layout params are forced to fill the dialog in both directions.
            f_extend_text.setOnClickListener(view -> {
                if (f_readtext.isHorizontalScrollBarEnabled()) {

                    f_readtext.setHorizontallyScrolling(false);
                    f_readtext.setHorizontalScrollBarEnabled(false);
                } else {
                    f_readtext.setHorizontallyScrolling(true);
                    f_readtext.setHorizontalScrollBarEnabled(true);

                }

                ViewGroup.LayoutParams params = f_readtext.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                f_readtext.setLayoutParams(params);
            });

            f_close_dialog.setOnClickListener(view -> dialog.dismiss());

            dialog.setOnDismissListener(dialog1 -> dialog1.dismiss());


            // The mode string must match one of the three labels exactly. An unknown mode leaves
            // all viewers hidden.
            switch (what) {
                case "Image":
                    imageView(path_file);
                    break;
                case "PDF":
                    pdfView(path_file);
                    break;
                case "Text":
                    f_extend_text.setVisibility(View.VISIBLE);
                    readScripts(path_file);
                    break;
            }

            dialog.show();

        }


        void imageView(File path_file) {
            if (path_file.getName().endsWith(".gif")) {
                f_webView.setVisibility(View.VISIBLE);
                f_webView.bringToFront();

                final WebSettings webSettings = f_webView.getSettings();
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowContentAccess(true);
                f_webView.getSettings().setBuiltInZoomControls(true);
                f_webView.getSettings().setDisplayZoomControls(true);
                f_webView.getSettings().setLoadWithOverviewMode(true);
                f_webView.getSettings().setUseWideViewPort(true);


                f_webView.loadUrl(Uri.fromFile(path_file).toString());

            } else {
                f_imageview.setVisibility(View.VISIBLE);
                try {

                    Bitmap _bmp = BitmapFactory.decodeFile(path_file.toString());
                    f_imageview.setImageBitmap(_bmp);

                } catch (IllegalArgumentException e) {
                    voids_functions.saveFilePrivate("L/Err: " + getString(R.string.illegalargumentexception) + getString(R.string.while_previewing_image) + path_file.toString() + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                }
            }
        }

        /**
         * Loads a text file into the editable field and arms the save button. Lines are joined
         * with "\n", so a file with "\r\n" endings or no final newline is saved back with "\n"
         * endings and a trailing newline.
         */
        void readScripts(File path_file) throws FileNotFoundException {
            f_editScroll.setVisibility(View.VISIBLE);
            f_editScroll.bringToFront();

            f_save_text.setVisibility(View.VISIBLE);
            f_save_text.bringToFront();


            final StringBuilder text = new StringBuilder();
            // Opened before the try block, so a missing file surfaces as FileNotFoundException to
            // the caller instead of being logged here.
            FileInputStream fis = new FileInputStream(path_file);

            try {

                final BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

                String line;
                while ((line = reader.readLine()) != null) {

                    text.append(line);
                    text.append("\n");

                }

                reader.close();

            } catch (IOException e) {
                voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_reading_text) + path_file.toString() + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());

            }

            f_readtext.setText(text.toString());
            text.setLength(0);

            // Save writes the editor's current text back to the same file.
            f_save_text.setOnClickListener(view -> saveToLocal(getActivity(), f_readtext.getText().toString(), path_file));
        }

        /**
         * FileWriter(File) truncates the file, and the whole text is written in one append. On
         * success the change is logged, a toast is shown and the listing is refreshed so the new
         * size appears. An IOException is only logged.
         */
        void saveToLocal(Activity activity, String text, File localFile) {

            FileWriter fileWriter;
            try {
                fileWriter = new FileWriter(localFile);

                fileWriter.append(text);

                fileWriter.flush();
                fileWriter.close();
                voids_functions.saveFilePrivate("L/Succ: " + localFile.toString() + activity.getString(R.string.editted_successfully) + "^^^Edit^^^" + voids_functions.getDate(), activity);
                voids_functions.customToast(activity, activity.getString(R.string.file_saved), "success");
                _refresh.callOnClick();

            } catch (IOException e) {
                voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_saving_previewed_file) + localFile.toString() + getString(R.string.reason_log) + e.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + voids_functions.getDate() + "^^^Runtime^^^", getContext());

            }
        }

        /**
         * Renders the PDF from its first page, with vertical swiping, annotation rendering and a
         * drag handle for scrolling.
         */
        void pdfView(File path_file) {

            f_pdf.setVisibility(View.VISIBLE);
            f_pdf.bringToFront();

            f_pdf.fromFile(path_file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(getActivity()))
                    .load();
        }
    }

    /**
     * Properties sheet for one file or folder. A folder's size is summed on a background task that
     * writes into the fragment's shared size field.
     */
    private class propertiesDialog {
        ImageView extensionIcon;
        TextView propName, propSize, propTime, propPerm, propPath, propExtension, propMainUser, propUser, propMainGroup, propGroup;
        calculateSizeTask sizeTask;

        void showDialog(Activity activity, File file) {
            _fileProperties = new Dialog(activity);
            _fileProperties.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _fileProperties.setCancelable(true);
            _fileProperties.setContentView(R.layout.file_properties);
            extensionIcon = _fileProperties.findViewById(R.id.propExtensionIcon);
            propName = _fileProperties.findViewById(R.id.propName);
            propSize = _fileProperties.findViewById(R.id.propSize);
            propTime = _fileProperties.findViewById(R.id.propTime);
            propPerm = _fileProperties.findViewById(R.id.propPerm);
            propPath = _fileProperties.findViewById(R.id.propPath);
            propExtension = _fileProperties.findViewById(R.id.propExtension);
            propMainUser = _fileProperties.findViewById(R.id.propMainUser);
            propUser = _fileProperties.findViewById(R.id.propUser);
            propMainGroup = _fileProperties.findViewById(R.id.propMainGroup);
            propGroup = _fileProperties.findViewById(R.id.propGroup);

            // One LayoutParams object with height 0 is applied to all four owner and group views,
            // collapsing them in this dialog.
            final ViewGroup.LayoutParams params = propUser.getLayoutParams();
            params.height = 0;
            propMainUser.setLayoutParams(params);
            propUser.setLayoutParams(params);
            propMainGroup.setLayoutParams(params);
            propGroup.setLayoutParams(params);

            propName.setText(file.getName());

            // lastModified is in milliseconds and is formatted in UTC, not the device time zone. A
            // missing file reports 0, which formats as the epoch.
            Date lastModDate = new Date(file.lastModified());
            // The pattern uses the 24-hour HH together with the a marker, so both appear side by
            // side.
            DateFormat formatter = new SimpleDateFormat("d.M.yyyy HH:mm a");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            propTime.setText(formatter.format(lastModDate));

            // Placeholder text first. A file gets its length at once, and a folder starts the
            // background walk.
            propSize.setText(R.string.calculating_size);
            sizeTask = new calculateSizeTask(activity, propSize, file);
            if (file.isFile()) {
                propSize.setText(voids_functions.longByte(file.length()));

            } else {
                sizeTask.execute();
            }

            propPerm.setText(voids_functions.permission(file));
            propExtension.setText(voids_functions.getExtension(file.getName()));

            extensionIcon.setImageDrawable(voids_functions.localDrawable(getContext(), file.getName()));
            // Shows the current folder, which is the file's parent as listed, not the file's full
            // path.
            propPath.setText(path);

            // Stops this dialog's sum and resets the running total so the next dialog starts from
            // zero.
            _fileProperties.setOnDismissListener(dialog -> {
                sizeTask.cancel(true);
                size = 0;
            });

            _fileProperties.show();
        }

        /**
         * Adds the length of every entry below directoryName to the shared size field, including
         * each subfolder's own entry length, and posts the running total after each file. Example:
         * files of 1,000 and 3,000 bytes plus an empty subfolder whose entry reports 4,096 end at
         * 8,096.
         */
        @SuppressLint("SetTextI18n")
        void calculateSize(Activity activity, TextView sizeInString, File directoryName) {

            File[] fileList = directoryName.listFiles();
            // An unreadable folder lists as null and adds nothing; the walk goes on.
            if (fileList == null) {
                return;
            }
            for (File file : fileList) {
                // Checked for every entry, so dismissing the dialog stops the walk within one
                // entry. Outer recursion frames see the same flag and return as well.
                if (sizeTask.isCancelled()) {
                    return;
                }
                size = size + file.length();

                if (!file.getName().equals(".") && !file.getName().equals("..")) {
                    if (file.isFile()) {
                        activity.runOnUiThread(() -> sizeInString.setText(getString(R.string.calculating_size) + " " + voids_functions.longByte(size)));

                    } else if (file.isDirectory() || !file.isFile()) {
                        calculateSize(activity, sizeInString, file);
                    }
                }
            }
        }

        /**
         * Runs calculateSize off the UI thread for one folder. The owning dialog cancels it on
         * dismiss.
         */
        class calculateSizeTask extends AsyncTask<Void, Void, Void> {
            Activity activity;
            TextView _taskSize;
            File file;

            calculateSizeTask(Activity activity, TextView _taskSize, File file) {
                this.activity = activity;
                this._taskSize = _taskSize;
                this.file = file;
            }

            @Override
            protected void onPreExecute() {


            }

            @SuppressLint("SetTextI18n")
            @Override
            protected Void doInBackground(Void... mVoid) {
                // isCancelled is checked once at the start. After the walk the label is finalized
                // on the UI thread. If no file was ever reported, the text still equals the bare
                // calculating string and shows a total of "0 B". Otherwise the calculating prefix
                // is stripped and the total prefix put in front.
                if (!isCancelled()) {
                    try {
                        calculateSize(activity, _taskSize, file);
                    } catch (NullPointerException e) {
                        // unreadable folders are skipped
                    }
                    activity.runOnUiThread(() -> {
                        if(_taskSize.getText().toString().equals(getString(R.string.calculating_size))){
                            _taskSize.setText(getString(R.string.total) + "0 B");
                        }else {
                            _taskSize.setText(getString(R.string.total) + _taskSize.getText().toString().replace(getString(R.string.calculating_size),""));
                        }


                    });
                }
                return null;
            }
        }
    }

    /**
     * Action menu for one file: open, rename, upload, cut, copy, share, delete and properties.
     * Most actions close the menu after starting, and each opening counts toward prepareAds.
     */
    private class singleFileDialog {

        void showDialog(Activity activity, String fileName, Drawable fileIcon, File filePath, ArrayList<String> singleItems) {
            _singleFileDialog = new Dialog(activity);
            _singleFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _singleFileDialog.setCancelable(true);
            _singleFileDialog.setContentView(R.layout.localsinglefile_menu);

            ImageView _fileIcon = _singleFileDialog.findViewById(R.id.dialog2_file_icon);
            TextView _local_rename = _singleFileDialog.findViewById(R.id.local_single_rename);
            TextView _file_name = _singleFileDialog.findViewById(R.id.local_single_filename);
            _file_name.setText(fileName);
            TextView _local_delete = _singleFileDialog.findViewById(R.id.local_single_delete);
            TextView _local_upload = _singleFileDialog.findViewById(R.id.local_single_upload);
            TextView _local_cut = _singleFileDialog.findViewById(R.id.local_single_cut);
            TextView _local_copy = _singleFileDialog.findViewById(R.id.local_single_copy);
            TextView _local_open = _singleFileDialog.findViewById(R.id.local_single_open);
            TextView _local_share = _singleFileDialog.findViewById(R.id.local_single_share);
            TextView _localProperties = _singleFileDialog.findViewById(R.id.localProperties);
            _fileIcon.setImageDrawable(fileIcon);

            // Delete asks first. Yes and No both close the menu, and Yes then passes the one-entry
            // list to the delete dialog.
            _local_delete.setOnClickListener(view -> new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(filePath.getName())
                    .setMessage(R.string.want_to_delete)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        _singleFileDialog.dismiss();
                        new deleteAllDirectories().showDialog(activity, singleItems);
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, which) ->
                            _singleFileDialog.dismiss())
                    .show());

            // Picks a viewer by case-sensitive extension: images, .mp4 and .3gp in the video
            // overlay, .txt in the editor, and .pdf. Any other file gets a popup for choosing a
            // viewer by hand, where "other" goes to voids_functions.openFileOther. path_file is
            // path + name, the same file as filePath.
            _local_open.setOnClickListener(view -> {
                final String p_file = filePath.getName();
                final String path_file = path + p_file;

                if (p_file.endsWith(".jpg") || p_file.endsWith(".png") || p_file.endsWith(".jpeg") || p_file.endsWith(".gif")) {
                    openFileDialog dialog = new openFileDialog();
                    try {
                        dialog.showDialog(getActivity(), "Image", filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    _singleFileDialog.dismiss();

                } else if (p_file.endsWith(".mp4") || p_file.endsWith(".3gp")) {
                    _singleFileDialog.dismiss();

                    videoPlay(filePath);

                } else if (p_file.endsWith(".txt")) {

                    openFileDialog dialog = new openFileDialog();
                    try {
                        dialog.showDialog(getActivity(), "Text", new File(path_file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    _singleFileDialog.dismiss();
                } else if (p_file.endsWith(".pdf")) {
                    openFileDialog dialog = new openFileDialog();

                    try {
                        dialog.showDialog(getActivity(), "PDF", filePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    _singleFileDialog.dismiss();
                } else {
                    // Manual choice for unknown extensions. Ids 0 to 4 map to text, image, video,
                    // PDF and other.
                    PopupMenu popupMenu = new PopupMenu(activity, _local_open);

                    popupMenu.getMenu().add(0, 0, 0, R.string.text);
                    popupMenu.getMenu().add(0, 1, 1, R.string.image);
                    popupMenu.getMenu().add(0, 2, 2, R.string.Video);
                    popupMenu.getMenu().add(0, 3, 3, R.string.pdf);
                    popupMenu.getMenu().add(0, 4, 4, R.string.other);

                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case 0:
                                openFileDialog dialog = new openFileDialog();
                                try {
                                    dialog.showDialog(getActivity(), "Text", new File(path_file));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                _singleFileDialog.dismiss();

                                break;

                            case 1:
                                openFileDialog dialog2 = new openFileDialog();
                                try {
                                    dialog2.showDialog(getActivity(), "Image", filePath);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                _singleFileDialog.dismiss();

                                break;

                            case 2:

                                _singleFileDialog.dismiss();
                                videoPlay(filePath);

                                break;

                            case 3:
                                openFileDialog dialog3 = new openFileDialog();
                                try {
                                    dialog3.showDialog(getActivity(), "PDF", filePath);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                _singleFileDialog.dismiss();

                                break;
                            case 4:
                                voids_functions.openFileOther(activity, filePath);
                                _singleFileDialog.dismiss();

                                break;
                        }
                        return true;
                    });
                }
            });

            _local_rename.setOnClickListener(view -> {
                new renameDialog().showDialog(getActivity(), filePath, fileIcon);
                _singleFileDialog.dismiss();
            });
            // Uses the fragment's singleItems list. Both callers pass that same list as
            // singleItems, so it holds this file. The menu closes whether or not a host is
            // connected.
            _local_upload.setOnClickListener(view -> {
                _theHost = shPrefs.theHost(getActivity());
                if (_theHost.equals("NotConnected")) {
                    getActivity().runOnUiThread(() -> voids_functions.customToast(getActivity(), getString(R.string.not_conneted_host), "error"));
                } else {
                    new uploadMultiFiles().showDialog(getActivity(), localFiles.this.singleItems, con);

                }

                _singleFileDialog.dismiss();
            });
            // Cut replaces the clipboard with this file and records its folder. The file stays in
            // place until a paste runs.
            _local_cut.setOnClickListener(view -> {

                isCopy = false;

                _local_paste.bringToFront();
                _local_paste.startAnimation(_fade_in);
                _fade_in.setFillAfter(true);

                cutItems.clear();
                copiedPath = path;
                cutItems.add(path + "/" + filePath.getName());

                _singleFileDialog.dismiss();
            });
            // Same as cut but with isCopy true, so a paste copies the file instead of moving it.
            _local_copy.setOnClickListener(view -> {


                isCopy = true;

                _local_paste.startAnimation(_fade_in);
                _local_paste.bringToFront();
                _fade_in.setFillAfter(true);

                cutItems.clear();
                copiedPath = path;
                cutItems.add(path + "/" + filePath.getName());
                _singleFileDialog.dismiss();

            });
            _local_share.setOnClickListener(view -> {

                Intent intent = new Intent(Intent.ACTION_SEND);
                final Uri uriFile = Uri.fromFile(filePath);

                voids_functions.saveFilePrivate("L/Succ: " + filePath.toString() + getString(R.string.was_loaded_to_share) + "^^^Share^^^" + voids_functions.getDate(), getContext());

                intent.setType("*/*");

                intent.putExtra(Intent.EXTRA_STREAM, uriFile);
                startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
                _singleFileDialog.dismiss();

            });
            // Resets the running total before opening properties. The menu stays open behind the
            // new dialog.
            _localProperties.setOnClickListener(view -> {
                size = 0;
                new propertiesDialog().showDialog(activity, filePath);
            });
            prepareAds();
            _singleFileDialog.show();
        }
    }

    /**
     * Name prompt for a new file or folder. The title string decides which one by comparison with
     * the add_file and add_folder resources. An empty name builds path + "/", which File resolves
     * to the current folder; that folder exists, so the "already exists" result is shown.
     */
    private class addFileDialog {

        void showDialog(final Activity activity, final String _what) {
            _addDialog = new Dialog(activity);
            _addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _addDialog.setCancelable(true);
            _addDialog.setContentView(R.layout.add_menu);
            TextView title = _addDialog.findViewById(R.id.add_Type);
            title.setText(_what);
            Button addButton = _addDialog.findViewById(R.id.add_addButton);
            EditText _theEditText = _addDialog.findViewById(R.id.add_editText);

            addButton.setOnClickListener(view -> {
                createFile createFile = new createFile();
                if (_what.equals(getString(R.string.add_file))) {
                    createFile.showDialog(getActivity(), new File(path + "/" + _theEditText.getText().toString()), "file");

                } else if (_what.equals(getString(R.string.add_folder))) {
                    createFile.showDialog(getActivity(), new File(path + "/" + _theEditText.getText().toString()), "folder");

                }
                _addDialog.dismiss();
            });

            _addDialog.show();
        }
    }

    private class renameDialog {

        /**
         * Opens with the current name already filled in and the permissions row collapsed. The
         * rename itself is done by renameFile, after which this dialog closes.
         */
        void showDialog(Activity activity, File filePath, Drawable icon) {
            _renameDialog = new Dialog(activity);
            _renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _renameDialog.setCancelable(true);
            _renameDialog.setContentView(R.layout.rename_dialog);
            ImageView _fileIcon = _renameDialog.findViewById(R.id.ren_fileIcon);
            _fileIcon.setImageDrawable(icon);
            TextView _getFileName = _renameDialog.findViewById(R.id.ren_fileName);
            _getFileName.setText(filePath.getName());
            TextView _permission = _renameDialog.findViewById(R.id.permissionsText);
            EditText _theEditText = _renameDialog.findViewById(R.id.ren_editText);
            _theEditText.setText(filePath.getName());
            Button _rename = _renameDialog.findViewById(R.id.ren_buttonRename);
            final ViewGroup.LayoutParams params = _permission.getLayoutParams();
            params.height = 0;
            _permission.setLayoutParams(params);

            _rename.setOnClickListener(view -> {
                new renameFile().showDialog(getActivity(), filePath, _theEditText.getText().toString());
                _renameDialog.dismiss();

            });
            _renameDialog.show();
        }
    }

    private class sortDialog {

        /**
         * Each option stores its key in the static sort field, re-sorts the cached fileList of the
         * current folder into the adapters and closes the dialog. The grid setting is read once,
         * when the dialog opens.
         */
        void showDialog(Activity activity) {
            _sortDialog = new Dialog(activity);
            _sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _sortDialog.setCancelable(true);
            _sortDialog.setContentView(R.layout.sort_menu);
            TextView sizeAscend = _sortDialog.findViewById(R.id.sort_by_size_ascending);
            TextView sizeDescend = _sortDialog.findViewById(R.id.sort_by_size_descending);
            TextView name = _sortDialog.findViewById(R.id.sort_by_name);
            TextView date = _sortDialog.findViewById(R.id.sort_by_date);
            TextView type = _sortDialog.findViewById(R.id.sort_by_type);

            // button is a view in the fragment's layout, not in this dialog. Its listener is
            // replaced with one that closes the sort dialog opened now.
            button.setOnClickListener(view -> _sortDialog.dismiss());

            final String gridType = voids_functions.readFilePrivate(getContext(), "grid");
            sizeAscend.setOnClickListener(view -> {
                sort = "bySizeAscend";
                Search_Sort.localSort(activity, new File(path), fileList, getContext(), adapter, gridAdapter, grid, gridType, sort);
                _sortDialog.dismiss();
            });
            sizeDescend.setOnClickListener(view -> {
                sort = "bySizeDescend";
                Search_Sort.localSort(activity, new File(path), fileList, getContext(), adapter, gridAdapter, grid, gridType, sort);
                _sortDialog.dismiss();
            });
            date.setOnClickListener(view -> {
                sort = "byDate";
                Search_Sort.localSort(activity, new File(path), fileList, getContext(), adapter, gridAdapter, grid, gridType, sort);
                _sortDialog.dismiss();
            });
            name.setOnClickListener(view -> {
                sort = "byName";
                Search_Sort.localSort(activity, new File(path), fileList, getContext(), adapter, gridAdapter, grid, gridType, sort);
                _sortDialog.dismiss();
            });
            type.setOnClickListener(view -> {
                sort = "byType";
                Search_Sort.localSort(activity, new File(path), fileList, getContext(), adapter, gridAdapter, grid, gridType, sort);
                _sortDialog.dismiss();
            });

            _sortDialog.show();
        }
    }

    public class createFile {

        Button ok, p_cancel;
        TextView fileName, fileSize, taskName;
        ImageView completed;
        LinearLayout linearTask;

        /**
         * Shows a result dialog, then creates the entry synchronously on the UI thread. Dismissing
         * with OK relists the folder. The cancel button is collapsed to 0x0 because there is
         * nothing to cancel.
         */
        void showDialog(final Activity activity, final File newFolder, final String which) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);
            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);

            p_cancel = dialog.findViewById(R.id.p_cancel);
            ViewGroup.LayoutParams params = p_cancel.getLayoutParams();
            params.height = 0;
            params.width = 0;
            p_cancel.setLayoutParams(params);
            ok = dialog.findViewById(R.id.p_ok);

            linearTask = dialog.findViewById(R.id.taskView);

            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());
            taskName.setText(getString(R.string.creating_file));
            fileName.setText(newFolder.getName());
            fileSize.setText("");

            prepareAds();
            dialog.show();
            // "file" calls createNewFile. Any other value makes a folder.
            if (which.equals("file")) {
                _createFile(newFolder);
            } else {
                _createFolder(newFolder);
            }
        }

        /**
         * Has three outcomes: already exists (checked first, red), created (green), and
         * createNewFile returning false (red). An IOException is only logged, so the dialog keeps
         * its "creating" text and the new name.
         */
        void _createFile(File newFile) {
            if (!newFile.exists()) {
                try {
                    if (newFile.createNewFile()) {

                        fileName.setText(getString(R.string.file_created));
                        linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                        voids_functions.selectIcon(getActivity(), completed, "success");
                        voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.new_file) + newFile.getName() + getString(R.string.created_in) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());

                    } else {

                        fileName.setText(getString(R.string.file_not_created));
                        linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                        voids_functions.selectIcon(getActivity(), completed, "error");

                        voids_functions.saveFilePrivate("L/Err: " + getString(R.string.new_file) + newFile.getName() + getString(R.string.failed_to_create) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());
                    }

                } catch (IOException e) {
                    voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.when_creating_file_logs) + newFile.toString() + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                }

            } else if (newFile.exists()) {
                fileName.setText(getString(R.string.file_exits));
                linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                voids_functions.selectIcon(getActivity(), completed, "error");
                voids_functions.saveFilePrivate("L/Err: " + newFile.getName() + getString(R.string.already_exists_in) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());
            }
        }

        /**
         * mkdir creates a single level, so a missing parent makes it return false and shows the
         * red "not created" state.
         */
        void _createFolder(File newFolder) {

            taskName.setText(R.string.creating_folder);
            if (!newFolder.exists()) {
                if (newFolder.mkdir()) {

                    fileName.setText(getString(R.string.folder_created));
                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                    voids_functions.selectIcon(getActivity(), completed, "success");

                    voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.new_folder) + newFolder.getName() + getString(R.string.created_in) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());

                } else {
                    fileName.setText(getString(R.string.folder_not_created));
                    linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                    voids_functions.selectIcon(getActivity(), completed, "error");
                    voids_functions.saveFilePrivate("L/Err: " + getString(R.string.new_folder) + newFolder.getName() + getString(R.string.failed_to_create) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());

                }

            } else if (newFolder.exists()) {
                fileName.setText(getString(R.string.folder_exits));
                linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                voids_functions.selectIcon(getActivity(), completed, "error");
                voids_functions.saveFilePrivate("L/Err: " + newFolder.getName() + getString(R.string.already_exists_in) + path + "^^^Created^^^" + voids_functions.getDate(), getContext());
            }

        }
    }

    public class renameFile {

        Button ok, p_cancel;
        TextView fileName, fileSize, taskName;
        ImageView completed;
        LinearLayout linearTask;

        /**
         * Performs the rename before the dialog is shown, so the result is already on screen when
         * it opens. Dismissing with OK relists.
         */
        void showDialog(Activity activity, File from, String to) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);
            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);

            p_cancel = dialog.findViewById(R.id.p_cancel);
            ViewGroup.LayoutParams params = p_cancel.getLayoutParams();
            params.height = 0;
            params.width = 0;
            p_cancel.setLayoutParams(params);
            ok = dialog.findViewById(R.id.p_ok);

            linearTask = dialog.findViewById(R.id.taskView);

            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());
            taskName.setText(getString(R.string.renaming));
            fileSize.setText("");

            prepareAds();
            renameFile(from, to);
            dialog.show();
        }

        public void renameFile(File from, String to) {
            // The target is the current folder plus the new name, so a rename keeps the item in
            // the shown folder. An existing entry that is neither a file nor a directory matches
            // neither branch, and the dialog keeps only its "renaming" title.
            File newFile = new File(path + "/" + to);
            if (from.exists()) {
                if (from.isFile()) {
                    if (from.renameTo(newFile)) {
                        voids_functions.selectIcon(getActivity(), completed, "success");
                        fileName.setText(R.string.file_renamed);
                        linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                        voids_functions.saveFilePrivate("L/Succ: " + from.toString() + getString(R.string.renamed_to) + to + getString(R.string._in) + path + "^^^Rename^^^" + voids_functions.getDate(), getContext());

                    } else {
                        voids_functions.selectIcon(getActivity(), completed, "error");
                        fileName.setText(R.string.file_not_renamed);
                        linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                        voids_functions.saveFilePrivate("L/Err: " + from.toString() + getString(R.string.not_renamed) + to + getString(R.string._in) + path + "^^^Rename^^^" + voids_functions.getDate(), getContext());

                    }
                } else if (from.isDirectory() & from.exists()) {
                    if (from.renameTo(newFile)) {
                        voids_functions.selectIcon(getActivity(), completed, "success");
                        fileName.setText(R.string.folder_renamed);
                        linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                        voids_functions.saveFilePrivate("L/Succ: " + from.toString() + getString(R.string.renamed_to) + to + getString(R.string._in) + path + "^^^Rename^^^" + voids_functions.getDate(), getContext());

                    } else {
                        voids_functions.selectIcon(getActivity(), completed, "error");
                        fileName.setText(R.string.folder_not_renamed);
                        linearTask.setBackgroundColor(getResources().getColor(R.color.red));

                        voids_functions.saveFilePrivate("L/Err: " + from.toString() + getString(R.string.not_renamed) + to + getString(R.string._in) + path + "^^^Rename^^^" + voids_functions.getDate(), getContext());
                    }
                }
            } else {
                // A source that no longer exists shows the red not-found message and is logged
                // against the current path.
                fileName.setText(R.string.destination_not_exits);
                linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                voids_functions.selectIcon(getActivity(), completed, "error");
                voids_functions.saveFilePrivate("L/Err: " + from.toString() + getString(R.string.does_not_exists) + path + "^^^Rename^^^" + voids_functions.getDate(), getContext());
            }
        }
    }


    public class deleteAllDirectories {

        Button ok, p_cancel;
        TextView fileName, fileSize, taskName;
        ImageView completed;
        LinearLayout linearTask;

        /**
         * Cancel stays disabled until the task starts after 300 ms; at that point OK is disabled
         * and cancel enabled. The completion post enables OK again, and dismissal relists. The
         * task gets the very list passed in, either listItems or singleItems.
         */
        void showDialog(Activity activity, ArrayList<String> listItems) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);
            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);

            p_cancel = dialog.findViewById(R.id.p_cancel);

            ok = dialog.findViewById(R.id.p_ok);

            linearTask = dialog.findViewById(R.id.taskView);

            p_cancel.setEnabled(false);
            deleteAllFilesTask deleteTask = new deleteAllFilesTask(listItems);
            p_cancel.setOnClickListener(view -> {
                deleteTask.cancel(true);
                dialog.dismiss();
            });
            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());
            taskName.setText(getString(R.string.deleting));

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                prepareAds();
                ok.setEnabled(false);
                p_cancel.setEnabled(true);
                deleteTask.execute();
            }, 300);

            dialog.show();
        }

        /**
         * Deletes depth first, children before the parent, since File.delete() needs an empty
         * directory. The label shows each name, and the bar color reflects the most recent result.
         * It is called inside a UI-thread block, so touching views directly is allowed here.
         */
        void deleteAllDirectory(File directoryToBeDelete) {
            taskName.setText(R.string.deleting_dirs);
            File[] allContents = directoryToBeDelete.listFiles();
            if (allContents != null) {
                for (File file : allContents) {
                    deleteAllDirectory(file);
                }

            }
            fileName.setText(directoryToBeDelete.getName());
            if (directoryToBeDelete.delete()) {
                voids_functions.saveFilePrivate("L/Succ: " + directoryToBeDelete.toString() + getString(R.string.deleted_for_logs) + "^^^Delete^^^" + voids_functions.getDate(), getContext());
                linearTask.setBackgroundColor(getResources().getColor(R.color.green));

            } else {
                voids_functions.saveFilePrivate("L/Err: " + directoryToBeDelete.toString() + getString(R.string.not_deleted_for_logs) + "^^^Delete^^^" + voids_functions.getDate(), getContext());
                linearTask.setBackgroundColor(getResources().getColor(R.color.red));

            }
        }

        class deleteAllFilesTask extends AsyncTask<Void, Void, Void> {

            ArrayList<String> listItems;

            deleteAllFilesTask(ArrayList<String> listItems) {
                this.listItems = listItems;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onProgressUpdate(Void... aVoid) {
            }

            @Override
            protected Void doInBackground(Void... aVoid) {
                // isCancelled is checked once, before the whole deletion loop is posted to the UI
                // thread, so the file work runs on the main thread. The completion post is queued
                // after it and therefore runs once the loop has finished.
                if (!isCancelled())
                    getActivity().runOnUiThread(() -> {
                        taskName.setText(getString(R.string.deleting));
                        for (String entry : listItems) {
                            File _delete = new File(entry);
                            if (_delete.isFile()) {
                                if (_delete.delete()) {
                                    voids_functions.saveFilePrivate("L/Succ: " + entry + getString(R.string.deleted_for_logs) + "^^^Delete^^^" + voids_functions.getDate(), getContext());


                                    MediaScannerConnection.scanFile(getContext(), new String[]{_delete.getAbsolutePath()}, null, null);

                                    fileName.setText(_delete.getName() + getString(R.string.deleted));
                                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                                } else {
                                    taskName.setText(_delete.getName() + getString(R.string.not_deleted));
                                    voids_functions.saveFilePrivate("L/Err: " + entry + getString(R.string.not_deleted_for_logs) + " ^^^Delete^^^" + voids_functions.getDate(), getContext());
                                    linearTask.setBackgroundColor(getResources().getColor(R.color.red));

                                }

                            } else if (_delete.isDirectory() & !_delete.getName().equals("..")) {
                                deleteAllDirectory(_delete);
                                MediaScannerConnection.scanFile(getContext(), new String[]{_delete.getAbsolutePath()}, null, null);

                            }
                        }

                    });
                getActivity().runOnUiThread(() -> {
                    taskName.setText(getActivity().getString(R.string.completed));
                    ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                    voids_functions.selectIcon(getActivity(), completed, "success");
                });
                return null;
            }
        }
    }


    public class cutMultiFiles {

        Button ok, p_cancel;
        TextView fileName, fileSize, taskName;
        ImageView completed;
        LinearLayout linearTask;

        /**
         * The cancel button is collapsed to 0x0. The move task starts before the dialog is shown,
         * and dismissing with OK relists.
         */
        void showDialog(final Activity activity, final ArrayList<String> copiedFiles, File dest) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);
            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);

            p_cancel = dialog.findViewById(R.id.p_cancel);
            ViewGroup.LayoutParams params = p_cancel.getLayoutParams();
            params.height = 0;
            params.width = 0;
            p_cancel.setLayoutParams(params);

            ok = dialog.findViewById(R.id.p_ok);
            linearTask = dialog.findViewById(R.id.taskView);

            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());
            taskName.setText(getString(R.string.moving));

            ok.setEnabled(false);
            p_cancel.setEnabled(true);

            prepareAds();
            new cutFiles(copiedFiles, dest).execute();

            dialog.show();
        }

        @SuppressLint("StaticFieldLeak")
        class cutFiles extends AsyncTask<Void, Void, Void> {

            ArrayList<String> copiedFiles;
            File dest;

            cutFiles(ArrayList<String> copiedFiles, File dest) {
                this.copiedFiles = copiedFiles;
                this.dest = dest;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onProgressUpdate(Void... aVoid) {
            }

            @Override
            protected Void doInBackground(Void... aVoid) {

                // When the clipboard came from the folder now shown, only a warning appears, both
                // of its buttons do nothing, and nothing is moved. The completion block below
                // still runs and empties the clipboard.
                if (copiedPath.equals(path)) {
                    getActivity().runOnUiThread(() ->
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.already_same_path))
                                    .setMessage("Moving files to same directory where they were cut could erase all of them!")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    })
                                    .show());

                } else {
                    for (String entry : copiedFiles) {


                        File copied = new File(entry);
                        // Files are moved with File.renameTo, which does not copy data. A missing
                        // destination folder is created first, and a false result is logged with
                        // the red bar.
                        if (copied.isFile()) {

                            getActivity().runOnUiThread(() -> fileName.setText(copied.getName()));

                            File destinationPath = new File(dest, copied.getName());

                            if (!dest.exists()) {
                                dest.mkdir();
                            }
                            boolean moved = copied.renameTo(destinationPath);

                            if (moved) {
                                getActivity().runOnUiThread(() -> {
                                    copied.delete();
                                    voids_functions.saveFilePrivate("L/Succ: " + copied.toString() + getString(R.string.moved_to) + path + "^^^CutMove^^^" + voids_functions.getDate(), getContext());

                                    // Scans the old path so the media index drops the moved entry.
                                    MediaScannerConnection.scanFile(getContext(), new String[]{copied.getAbsolutePath()}, null, null);

                                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                                });

                            } else {
                                getActivity().runOnUiThread(() -> {
                                    voids_functions.saveFilePrivate("L/Err: " + copied.toString() + getString(R.string.not_moved_to) + path + "^^^CutMove^^^" + voids_functions.getDate(), getContext());

                                    linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                                });
                            }
                        } else if (copied.isDirectory()) {
                            // Directories are also moved with renameTo, to path + "/" + folder
                            // name. The result is logged but does not change the bar color.
                            getActivity().runOnUiThread(() -> fileName.setText(copied.getName()));
                            File moveDir = new File(copied.getName());


                            boolean moved = copied.renameTo(new File(path + "/" + moveDir));
                            moveDir.mkdirs();
                            if (moved) {
                                voids_functions.saveFilePrivate("L/Succ: " + copied.toString() + getString(R.string.moved_to) + path + "^^^CutMove^^^" + voids_functions.getDate(), getContext());

                            } else {
                                voids_functions.saveFilePrivate("L/Err: " + copied.toString() + getString(R.string.not_moved_to) + path + "^^^CutMove^^^" + voids_functions.getDate(), getContext());

                            }
                        }

                    }
                }
                // Runs after the loop or the warning: marks the dialog complete, empties the
                // clipboard, fades the paste button out, blanks copiedPath and enables OK.
                getActivity().runOnUiThread(() -> {
                    taskName.setText(getActivity().getString(R.string.completed));
                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                    voids_functions.selectIcon(getActivity(), completed, "success");
                    cutItems.clear();
                    _local_paste.startAnimation(_fade_out);
                    _fade_out.setFillAfter(true);
                    copiedPath = "";
                    ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                });

                return null;
            }
        }
    }

    public class copyMultiFiles {

        Button ok, p_cancel;
        TextView taskName, fileName, fileSize;
        ImageView completed;
        LinearLayout linearTask;

        @SuppressLint("NotifyDataSetChanged")
        void showDialog(final Activity activity, final ArrayList<String> copiedFiles, final File destination) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);

            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);
            p_cancel = dialog.findViewById(R.id.p_cancel);
            ok = dialog.findViewById(R.id.p_ok);
            linearTask = dialog.findViewById(R.id.taskView);
            // Cancel resets the dialog to a finished, cancelled state, empties the clipboard and
            // fades the paste button out.
            p_cancel.setOnClickListener(v -> {
                taskName.setText(getString(R.string.process_cancel));
                fileName.setText(getString(R.string.process_cancel));
                linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                voids_functions.selectIcon(activity, completed, "success");
                cutItems.clear();
                _local_paste.startAnimation(_fade_out);
                _fade_out.setFillAfter(true);
                ok.setEnabled(true);
                p_cancel.setEnabled(false);
            });

            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());

            ok.setEnabled(false);

            p_cancel.setEnabled(true);

            taskName.setText(R.string.copying);

            prepareAds();
            new copyFiles(copiedFiles, destination).execute();
            dialog.show();
        }


        private class copyFiles extends AsyncTask<Void, Void, Void> {

            File dest;
            ArrayList<String> copiedFiles;

            copyFiles(ArrayList<String> copiedFiles, File destination) {

                this.copiedFiles = copiedFiles;
                this.dest = destination;

            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onProgressUpdate(Void... aVoid) {
            }

            @Override
            protected Void doInBackground(Void... aVoid) {
                // Pasting into the folder the items were copied from shows only a warning. The
                // completion block still runs afterwards.
                if (copiedPath.equals(path)) {
                    getActivity().runOnUiThread(() ->
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.already_same_path))
                                    .setMessage("Copying files to same directory where they were copied could erase all of them!")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    })
                                    .show());

                } else {
                    for (String entry : copiedFiles) {

                        File copied = new File(entry);

                        if (copied.isFile()) {

                            getActivity().runOnUiThread(() -> fileName.setText(copied.getName()));

                            // The target keeps the source name inside dest, and dest is created if
                            // it is missing.
                            File targetFile = new File(dest, copied.getName());

                            if (!dest.exists()) {
                                dest.mkdir();
                            }
                            // try-with-resources closes both channels even if the transfer throws.
                            // The output stream is opened first, so the target is created or
                            // truncated before the source is opened.
                            try (FileChannel outputChannel = new FileOutputStream(targetFile).getChannel();
                                 FileChannel inputChannel = new FileInputStream(copied).getChannel()) {

                                // Starts the progress timer before the transfer. transferTo
                                // returns the number of bytes it moved.
                                progress(copied, targetFile, fileSize);
                                long size = inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                                getActivity().runOnUiThread(() -> {

                                    // 0 bytes counts as failure here, so copying an empty file is
                                    // logged with the red bar.
                                    if (size <= 0) {
                                        countDownTimer.cancel();

                                        voids_functions.saveFilePrivate("L/Err: " + copied.toString() + getString(R.string.not_copied_to) + dest + "^^^Copy^^^" + voids_functions.getDate(), getContext());
                                        linearTask.setBackgroundColor(getResources().getColor(R.color.red));

                                    } else {
                                        countDownTimer.cancel();
                                        voids_functions.saveFilePrivate("L/Succ: " + copied.toString() + getString(R.string.copied_to) + dest + "^^^Copy^^^" + voids_functions.getDate(), getContext());
                                        linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                                    }


                                });
                            } catch (IOException e) {
                                voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_copying_file) + copied.toString() + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                                e.printStackTrace();
                            }
                        } else if (copied.isDirectory()) {
                            // A folder whose parent string equals path is skipped with a toast.
                            // Any other folder goes to copyFolder.
                            if (path.equals(copied.getParent())) {
                                voids_functions.customToast(getActivity(), "Already the same path!", "error");
                            } else {
                                getActivity().runOnUiThread(() -> fileName.setText(copied.getName()));
                                copyFolder(copied, dest);
                            }

                        }

                    }

                }
                // Marks the dialog complete, empties the clipboard, fades the paste button and
                // blanks copiedPath.
                getActivity().runOnUiThread(() -> {
                    taskName.setText(getString(R.string.completed));
                    fileName.setText(getString(R.string.task_completed));
                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                    voids_functions.selectIcon(getActivity(), completed, "success");
                    cutItems.clear();
                    _local_paste.startAnimation(_fade_out);
                    _fade_out.setFillAfter(true);
                    copiedPath = "";

                    ok.setEnabled(true);

                    p_cancel.setEnabled(false);


                });

                return null;
            }
        }

        /**
         * Creates destinationDir/name, copies its files, and recurses into subfolders. Example:
         * copying /a/photos to /b creates "/b/photos". For subfolder raw it makes "/b/photos/raw"
         * and calls copyFolder(raw, "/b/photos"), which rebuilds the same path and finds it
         * already present.
         */
        public void copyFolder(File directoryName, File destinationDir) {

            String dest = destinationDir + "/" + directoryName.getName();
            if (!new File(dest).exists()) {
                new File(dest).mkdir();
            }
            for (File f : directoryName.listFiles()) {
                if (f.isFile()) {


                    try (FileChannel outputChannelFolder = new FileOutputStream(dest + "/" + f.getName()).getChannel();
                         FileChannel inputChannelFolder = new FileInputStream(f).getChannel()) {
                        File targetFile = new File(dest + "/" + f.getName());
                        progress(f, targetFile, fileSize);
                        long size = inputChannelFolder.transferTo(0, inputChannelFolder.size(), outputChannelFolder);
                        getActivity().runOnUiThread(() -> {
                            // Here 0 bytes counts as success, so an empty file inside a folder is
                            // logged as copied.
                            if (size >= 0) {
                                countDownTimer.cancel();
                                voids_functions.saveFilePrivate("L/Succ: " + f.toString() + getString(R.string.copied_to) + dest + "^^^Copy^^^" + voids_functions.getDate(), getContext());
                                linearTask.setBackgroundColor(getResources().getColor(R.color.green));
                            } else {
                                countDownTimer.cancel();

                                voids_functions.saveFilePrivate("L/Err: " + f.toString() + getString(R.string.not_copied_to) + dest + "^^^Copy^^^" + voids_functions.getDate(), getContext());

                                linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                            }

                        });


                    } catch (IOException e) {
                        voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_copying_file) + f.toString() + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                        e.printStackTrace();
                    }
                } else if (f.isDirectory()) {
                    File targetFolder = new File(dest + "/" + f.getName());

                    // Recursion happens only when mkdir succeeds, so a subfolder that already
                    // exists at the target has its contents skipped.
                    if (targetFolder.mkdir()) {
                        copyFolder(f, new File(dest));
                    }
                }
            }
        }
    }

    /**
     * Lists path into the adapters. It is started after every change of folder, setting or file
     * operation.
     */
    private class listFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, clearing the rows and restoring
            // grid tap mode for the new listing.
            adapter.clear();
            gridAdapter.clear();
            once = true;

        }

        @SuppressLint("SetTextI18n")
        @Override
        protected Void doInBackground(Void... params) {

            // Every relist drops the current selection. This runs on the task's background thread.
            listItems.clear();
            final String gridType = voids_functions.readFilePrivate(getContext(), "grid");
            // The listing is posted back to the UI thread because it changes adapter contents. A
            // NullPointerException raised while listing is logged together with the path.
            getActivity().runOnUiThread(() -> {
                try {

                    fileList = new File(path).listFiles();

                    voids_functions.localListFolders(getActivity(), adapter, fileList, gridAdapter, grid, gridType, sort);
                    voids_functions.updatePathStack(_pathScroll, _pathStack, path, root, "", pather);


                } catch (NullPointerException e) {
                    voids_functions.saveFilePrivate("L/Err: " + getString(R.string.nullPointException) + getString(R.string.while_cwd) + path + getString(R.string.reason_log) + e.getMessage() + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                    e.printStackTrace();
                }

                // "List" refreshes the list adapter. Every other value, "" included, refreshes the
                // grid adapter.
                if (gridType.equals("List")) {


                    adapter.notifyDataSetChanged();

                } else {
                    gridAdapter.notifyDataSetChanged();


                }
            });

            return null;
        }
    }

    public class uploadMultiFiles {

        Button ok, p_cancel;
        TextView fileName, fileSize, taskName;
        ImageView completed;
        LinearLayout linearTask;


        /**
         * Starts the upload task and shows the dialog. Dismissing with OK relists, and the user
         * name is read here for the log lines.
         */
        void showDialog(final Activity activity, final ArrayList<String> listItems, final FTPClient con) {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.process_dialog);
            taskName = dialog.findViewById(R.id.p_taskName);
            fileName = dialog.findViewById(R.id.p_fileName);
            fileSize = dialog.findViewById(R.id.p_size);
            completed = dialog.findViewById(R.id.p_completed);

            p_cancel = dialog.findViewById(R.id.p_cancel);


            ok = dialog.findViewById(R.id.p_ok);

            linearTask = dialog.findViewById(R.id.taskView);

            // Cancel waits 500 ms, then aborts the transfer, closes the dialog, reconnects the
            // shared client, posts a notification and logs the cancel.
            p_cancel.setOnClickListener(view -> {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    try {

                        con.abort();
                        dialog.dismiss();
                        voids_functions.connectToServerTools(activity, con);
                        voids_functions.notifyMe(getActivity(), "completed");
                        voids_functions.saveFilePrivate("L/Err: " + getString(R.string.process_cancel) + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Canceled^^^" + voids_functions.getDate(), getContext());

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                }, 500);

            });


            ok.setOnClickListener(view -> dialog.dismiss());
            dialog.setOnDismissListener(dialog1 -> new listFilesTask().execute());

            ok.setEnabled(false);

            p_cancel.setEnabled(true);

            taskName.setText(R.string.uploading);
            _theUser = shPrefs.theUser(activity);

            prepareAds();
            new uploadFiles(listItems, con).execute();
            dialog.show();
        }

        /**
         * Uploads one local folder into destination, recursing into subfolders. The caller must
         * handle IOException.
         */
        void uploadFolder(final File folder, final String destination) throws IOException {

            // Joins destination and the folder name, then collapses "//". With destination "/" and
            // folder "pics", "//pics" becomes "/pics".
            String remoteFolder = (destination + "/" + folder.getName()).replace("//", "/");
            con.changeWorkingDirectory(destination);

            // Creates the remote folder when the joined text of the current listing does not
            // contain remoteFolder.
            if (!Arrays.toString(con.listFiles()).contains(remoteFolder)) {

                con.makeDirectory(remoteFolder);
            }
            for (File file : folder.listFiles()) {
                if (!file.getName().equals(".") && !file.getName().equals("..")) {
                    if (file.isFile()) {

                        getActivity().runOnUiThread(() -> fileName.setText(file.getName()));

                        final InputStream input = new FileInputStream(file);
                        CopyStreamAdapter streamListener = new CopyStreamAdapter() {

                            @Override
                            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                getActivity().runOnUiThread(() -> {

                                    // Progress text is updated only when the running total ends in
                                    // "000", which limits UI posts. 4,096,000 updates the text,
                                    // 4,096 does not.
                                    if (String.valueOf(totalBytesTransferred).endsWith("000")) {
                                        fileSize.setText(voids_functions.longByte(totalBytesTransferred) + " of " + voids_functions.longByte(file.length()));
                                    }

                                });

                            }
                        };
                        con.setCopyStreamListener(streamListener);

                        final boolean done;
                        try {
                            // Stores the file at an absolute remote path. The finally block closes
                            // the input even if storeFile throws.
                            done = con.storeFile(remoteFolder + "/" + file.getName(), input);
                        } finally {
                            input.close();
                        }

                        // Server reply lines are saved with the terminal marker, whether the store
                        // succeeded or not.
                        String[] _reply = con.getReplyStrings();
                        voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_uploading) + file.toString() + ": - " + Arrays.toString(_reply), getActivity());
                        if (done) {
                            getActivity().runOnUiThread(() -> {

                                fileSize.setText("0 MB");
                                voids_functions.saveFilePrivate("L/Succ: " + file.toString() + getString(R.string.uploaded_to) + remoteFolder + getString(R.string.host_user_is) + _theHost + "/" + _theUser + " ^^^Upload^^^" + voids_functions.getDate(), getContext());
                                linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                            });

                        } else {
                            getActivity().runOnUiThread(() -> {
                                fileSize.setText("0 MB");
                                linearTask.setBackgroundColor(getResources().getColor(R.color.red));

                                voids_functions.saveFilePrivate("L/Err: " + file.toString() + getString(R.string.not_uploaded_to) + remoteFolder + getString(R.string.host_user_is) + _theHost + "/" + _theUser + getString(R.string.reason_log) + Arrays.toString(_reply) + "^^^Upload^^^" + voids_functions.getDate(), getContext());


                            });

                        }
                    } else if (file.isDirectory() || !file.isFile()) {

                        // Creates the subfolder, then recurses with remoteFolder as the new
                        // destination, and the nested call rebuilds the same path. Example:
                        // "/pics" with subfolder "raw" makes "/pics/raw", and uploadFolder(raw,
                        // "/pics") recomputes remoteFolder as "/pics/raw".
                        con.makeDirectory(remoteFolder + "/" + file.getName());
                        con.changeWorkingDirectory(remoteFolder + "/" + file.getName());


                        uploadFolder(file, remoteFolder);
                    }
                }
            }

        }

        /**
         * Uploads each selected path into remotePath on a background thread, sending folders
         * through uploadFolder.
         */
        class uploadFiles extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            ArrayList<String> listItems;

            uploadFiles(ArrayList<String> listItems, FTPClient con) {
                this.listItems = listItems;
                this.con = con;
            }


            @Override
            protected void onPreExecute() {
                // Posts the "start" notification on the UI thread before any transfer begins.
                voids_functions.notifyMe(getActivity(), "start");
            }

            @Override
            protected void onProgressUpdate(Void... aVoid) {
            }

            @Override
            protected Void doInBackground(Void... aVoid) {
                // Copies the remote folder shown by remoteFiles, then reconnects and changes into
                // it before the loop.
                remotePath = remoteFiles.path;

                preExecuteTask();

                try {
                    con.changeWorkingDirectory(remotePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < listItems.size(); i++) {

                    final File file = new File(listItems.get(i));

                    // Plain files are stored into whatever directory the server reports as
                    // current, under their local name.
                    if (file.isFile() & !listItems.isEmpty()) {

                        getActivity().runOnUiThread(() -> fileName.setText(file.toString()));


                        try (InputStream ins = new FileInputStream(file)) {

                            CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                                @Override
                                public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {

                                    getActivity().runOnUiThread(() -> {

                                        if (String.valueOf(totalBytesTransferred).endsWith("000")) {
                                            fileSize.setText(voids_functions.longByte(totalBytesTransferred) + " of " + voids_functions.longByte(file.length()));
                                        }
                                    });

                                }
                            };
                            con.setCopyStreamListener(streamListener);
                            final boolean result = con.storeFile(con.printWorkingDirectory() + "/" + file.getName(), ins);

                            String[] _reply = con.getReplyStrings();
                            voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_uploading) + file.toString() + ": - " + Arrays.toString(_reply) + "\n", getActivity());

                            if (result) {
                                getActivity().runOnUiThread(() -> {

                                    fileSize.setText("0 MB");
                                    voids_functions.saveFilePrivate("L/Succ: " + file.toString() + getString(R.string.uploaded_to) + remotePath + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Upload^^^" + voids_functions.getDate(), getContext());
                                    linearTask.setBackgroundColor(getResources().getColor(R.color.green));

                                });


                            } else {

                                getActivity().runOnUiThread(() -> {
                                    voids_functions.saveFilePrivate("L/Err: " + file.toString() + getString(R.string.not_uploaded_to) + remotePath + getString(R.string.host_user_is) + _theHost + "/" + _theUser + getString(R.string.reason_log) + Arrays.toString(_reply) + "^^^Upload^^^" + voids_functions.getDate(), getContext());
                                    fileSize.setText("0 MB");
                                    linearTask.setBackgroundColor(getResources().getColor(R.color.red));
                                });


                            }


                        } catch (final IOException | RuntimeException e) {
                            voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_uploading_file) + file.toString() + getString(R.string.reason_log) + e.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + voids_functions.getDate() + "^^^Runtime^^^", getContext());
                            e.printStackTrace();

                        }

                    } else if (file.isDirectory() & !listItems.isEmpty()) {
                        try {

                            // Reads the host again so the folder upload's log lines name it.
                            _theHost = shPrefs.theHost(getActivity());
                            uploadFolder(file, remotePath);


                        } catch (IOException e) {
                            voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_uploading_file) + file.toString() + getString(R.string.reason_log) + e.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + voids_functions.getDate() + "^^^Runtime^^^", getContext());

                            e.printStackTrace();

                        }

                    }
                }
                // Posts the completion notification, saves "uploaded" under the refresh key and
                // enables OK on the UI thread.
                voids_functions.notifyMe(getActivity(), "completed");
                voids_functions.saveMe("uploaded", "refresh", getContext());
                getActivity().runOnUiThread(() -> {
                    taskName.setText(getActivity().getString(R.string.completed));
                    ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                    voids_functions.selectIcon(getActivity(), completed, "success");
                });
                return null;
            }
        }
    }

    /**
     * One row of the listing, shared by both adapters.
     */
    static class Model {
        /**
         * Marker compared with type. A row tap in list mode treats a match as a file.
         */
        static final String FILEZ = "__f@le__";
        /**
         * Marker compared with size. The grid adapter hides the size text and shows the menu dot
         * for rows that carry it.
         */
        static final String FOLDER = "fol";
        String name;
        String size;
        String perm;
        Drawable icon;
        String type;
        String date;

        Model(String name, String size, String perm, String date, Drawable icon, String type) {

            this.name = name;
            this.size = size;
            this.perm = perm;
            this.date = date;
            this.icon = icon;
            this.type = type;

        }
    }

    /**
     * Shows the video overlay and plays the file; the bare path "shutdown" stops playback instead,
     * which is how the close button uses it.
     */
    void videoPlay(File videoPath) {
        local_play_video.setVisibility(View.VISIBLE);

        local_play_video.bringToFront();
        if (!videoPath.getPath().equals("shutdown")) {
            // A new MediaController is built for each play and anchored to the overlay layout.
            // Playback starts right after the path is set.
            MediaController mc = new MediaController(getView().getContext());
            mc.setAnchorView(videoView_layout);
            local_videoview.setMediaController(mc);
            local_videoview.setVideoPath(videoPath.toString());

            local_videoview.requestFocus();
            local_videoview.start();
        } else {
            local_videoview.stopPlayback();
        }

    }

    /**
     * Grid cell adapter over the same theList. Its tap mode is driven by the once field instead of
     * selected.
     */
    class ImageAdapter extends ArrayAdapter<Model> {

        public ImageAdapter(Context context, ArrayList<Model> list) {
            super(context, 0, list);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
            final Model item = getItem(position);
            if (view == null) {


                view = LayoutInflater.from(getContext()).inflate(R.layout.grid_row, parent, false);
            }
            final TextView gridLabel = view.findViewById(R.id.item_text);
            final TextView gridFileSize = view.findViewById(R.id.gridFileSize);
            // Cells whose size equals the FOLDER marker hide the size text.
            if (!item.size.equals(Model.FOLDER)) {
                gridFileSize.setVisibility(View.VISIBLE);
                gridFileSize.setText(item.size);
            } else {
                gridFileSize.setVisibility(View.INVISIBLE);
            }

            // Names longer than 13 characters get ".." appended to getSafeSubstring(name, 18).
            if (item.name.length() > 13) {
                gridLabel.setText(voids_functions.getSafeSubstring(item.name, 18) + "..");
            } else {
                gridLabel.setText(voids_functions.getSafeSubstring(item.name, 18));
            }

            final ImageView thumbnail = view.findViewById(R.id.item_image);
            final ImageView gridThreeDot = view.findViewById(R.id.threedot_grid);
            final ConstraintLayout mainCons = view.findViewById(R.id.mainCons);
            final TextView _itemCount = view.findViewById(R.id.fileCount);
            thumbnail.setImageDrawable(item.icon);

            gridLabel.setTextColor(textColor);

            // The dot menu is shown for FOLDER cells other than "..".
            if (item.size.equals(Model.FOLDER) & !item.name.equals("..")) {
                gridThreeDot.setVisibility(View.VISIBLE);
            } else {
                gridThreeDot.setVisibility(View.INVISIBLE);
            }
            if (gridLabel.getText().toString().equals("..")) {
                _itemCount.setVisibility(View.VISIBLE);
                // Uses the list adapter's count. Both adapters share theList, so the number is the
                // same, minus one for the ".." cell.
                _itemCount.setText(getString(R.string.file_count) + (adapter.getCount() - 1));
            } else {
                _itemCount.setVisibility(View.INVISIBLE);
                _itemCount.setText("");
            }
            // The whole cell is dimmed for names starting with "." but not "..".
            if (item.name.startsWith(".") & !item.name.startsWith("..")) {
                mainCons.setAlpha(0.5f);
            } else {
                mainCons.setAlpha(1f);
            }


            final String fileName = item.name;
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".gif")) {

                Bitmap placeholder = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.image_file_icon)).getBitmap();

                ImagePreview.INSTANCE.setPlaceholder(placeholder);
                ImagePreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), thumbnail);

            } else if (fileName.endsWith(".m4v") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".mov") || fileName.endsWith(".avi") ||
                    fileName.endsWith(".mpg") || fileName.endsWith(".flv") || fileName.endsWith(".mp4")) {

                Bitmap placeholder = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.video_client_file)).getBitmap();

                VideoPreview.INSTANCE.setPlaceholder(placeholder);
                VideoPreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), thumbnail);
            } else {
                thumbnail.setImageDrawable(item.icon);
            }

            // Same setting lookup as the list, but an unknown value falls back to fade instead of
            // slide.
            if (voids_functions.readFilePrivate(getContext(), "animate").equals("Slide")) {
                slideGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
            } else if (voids_functions.readFilePrivate(getContext(), "animate").equals("Fade")) {
                slideGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
            } else if (voids_functions.readFilePrivate(getContext(), "animate").equals("None")) {
                slideGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
            } else {
                slideGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
            }


            view.startAnimation(slideGrid);


            // When once is true, a tap opens a file's menu or enters a folder. When once is false,
            // any tap except on ".." toggles selection. A file tapped in that mode also falls
            // through to the toggle.
            view.setOnClickListener(v -> {


                File file = new File(path + "/" + item.name);
                if (file.isFile() & once) {
                    singleItems.clear();
                    singleItems.add(path + "/" + item.name);
                    new singleFileDialog().showDialog(getActivity(), item.name, thumbnail.getDrawable(), file, singleItems);

                } else if (item.name.equals("..")) {
                    _getBack();
                } else {
                    if (once) {
                        stack.push(item.name);
                        // Same path rebuild as in the list: the stack prints "[DCIM, Camera]",
                        // which becomes root + "/DCIM/Camera/".
                        path = root + stack.toString().replace("[", "/").replace("]", "").replace(", ", "/").replace("/..", "") + "/";
                        new listFilesTask().execute();
                    } else {
                        // -1 means this cell is not selected yet. The first selection also slides
                        // the bar in.
                        int index = listItems.indexOf(path + item.name);
                        _bottom_view.setVisibility(View.VISIBLE);

                        if (index == -1) {
                            if (listItems.toString().equals("[]")) {

                                listItems.add(path + item.name);
                                selectedCount.setText(String.valueOf(listItems.size()));
                                thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                                gridThreeDot.setVisibility(View.INVISIBLE);
                                showBottomView();
                            } else {
                                listItems.add(path + item.name);
                                selectedCount.setText(String.valueOf(listItems.size()));
                                thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                                gridThreeDot.setVisibility(View.INVISIBLE);


                            }
                        } else {

                            listItems.remove(path + item.name);
                            selectedCount.setText(String.valueOf(listItems.size()));
                            if (listItems.toString().equals("[]")) {
                                selectedCount.setText("");
                                hideBottomView();
                                // Emptying the selection returns the grid to normal tap mode.
                                once = true;
                                _multiunSelecet.setVisibility(View.INVISIBLE);

                            }

                            if (item.size.equals(Model.FOLDER)) {
                                gridThreeDot.setVisibility(View.VISIBLE);
                            } else {
                                gridThreeDot.setVisibility(View.INVISIBLE);
                            }

                            if (!item.name.endsWith(".png") && !item.name.endsWith(".jpg") && !item.name.endsWith(".jpeg") && !item.name.endsWith(".gif")) {
                                if (item.name.endsWith(".m4v") || item.name.endsWith(".wmv") || item.name.endsWith(".3gp") || item.name.endsWith(".mov") || item.name.endsWith(".avi") ||
                                        item.name.endsWith(".mpg") || item.name.endsWith(".flv") || item.name.endsWith(".mp4")) {

                                    VideoPreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), thumbnail);

                                } else {
                                    thumbnail.setImageDrawable(item.icon);
                                }
                            } else {

                                ImagePreview.INSTANCE.loadBitmap(new File(path + "/" + item.name).getAbsolutePath(), thumbnail);
                            }
                        }
                    }
                }
            });


            // A long press selects the cell if it is not selected yet, but does not deselect it.
            // Setting once to false makes the following taps toggle selection.
            view.setOnLongClickListener(v -> {
                gridThreeDot.setVisibility(View.INVISIBLE);

                if (listItems.toString().equals("[]")) {

                    listItems.add(path + item.name);
                    selectedCount.setText(String.valueOf(listItems.size()));
                    thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                    showBottomView();
                } else if (!listItems.contains(path + item.name)) {

                    listItems.add(path + item.name);
                    selectedCount.setText(String.valueOf(listItems.size()));
                    thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
                }


                once = false;
                return true;
            });
            // Same as the list: binding any cell hides the bar when the selection is empty.
            if (listItems.toString().equals("[]") & (_bottom_view.getVisibility() == View.VISIBLE)) {
                hideBottomView();
            }
            if (listItems.contains(path + item.name)) {
                thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
            }
            // Bulk delete after asking. It resets tap mode as soon as the question is shown.
            _local_delete.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.delete) + "?")
                            .setMessage(getString(R.string.want_to_delete))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                if (!listItems.isEmpty()) {
                                    new deleteAllDirectories().showDialog(getActivity(), listItems);
                                }
                            })
                            .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            })
                            .show();
                    once = true;

                }
            });

            // Bulk upload. Tap mode is reset even when nothing is selected.
            _local_upload.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    _theHost = shPrefs.theHost(getActivity());
                    if (_theHost.equals("NotConnected")) {
                        getActivity().runOnUiThread(() -> voids_functions.customToast(getActivity(), getString(R.string.not_conneted_host), "error"));
                    } else {
                        new uploadMultiFiles().showDialog(getActivity(), listItems, con);
                    }

                }
                once = true;

            });

            // Lists the folder from disk again and selects every entry, repainting once per entry.
            _multiunSelecet.setOnClickListener(view1 -> {

                listItems.clear();
                File[] files = new File(path).listFiles();
                for (File file : files) {
                    if (!file.getName().equals("..") && !file.getName().equals(".")) {
                        listItems.add(path + file.getName());
                        selectedCount.setText(String.valueOf(listItems.size()));
                        gridAdapter.notifyDataSetChanged();

                    }

                }
                _multiSelecet.bringToFront();
                _multiSelecet.setVisibility(View.VISIBLE);
                _multiunSelecet.setVisibility(View.INVISIBLE);
                once = true;


            });


            // Clears the selection, leaves the bar open and resets tap mode.
            _multiSelecet.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    listItems.clear();
                    selectedCount.setText("");
                    gridAdapter.notifyDataSetChanged();
                }
                once = true;
            });


            // The clone is taken before hideBottomView clears listItems.
            _local_copy.setOnClickListener(view1 -> {
                if (!listItems.isEmpty()) {
                    isCopy = true;
                    copiedPath = path;

                    cutItems = (ArrayList<String>) listItems.clone();
                    _local_paste.bringToFront();
                    _local_paste.startAnimation(_fade_in);
                    _fade_in.setFillAfter(true);
                    hideBottomView();
                    once = true;
                }
            });

            // Same six-item menu as the list rows, with the same copy, cut, rename, upload, delete
            // and properties steps, using this cell's name and thumbnail.
            gridThreeDot.setOnClickListener(v -> {

                File file = new File(path + "/" + item.name);

                PopupMenu popupMenu = new PopupMenu(getActivity(), v);

                popupMenu.getMenu().add(0, 0, 0, R.string.copy);
                popupMenu.getMenu().add(0, 1, 1, R.string.cut);
                popupMenu.getMenu().add(0, 2, 2, R.string.rename);
                popupMenu.getMenu().add(0, 3, 3, R.string.upload);
                popupMenu.getMenu().add(0, 4, 4, R.string.delete);
                popupMenu.getMenu().add(0, 5, 5, R.string.propertiesLocal);

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case 0:
                            isCopy = true;
                            cutItems.clear();
                            copiedPath = path;
                            cutItems.add(path + "/" + item.name);
                            _local_paste.bringToFront();
                            _local_paste.startAnimation(_fade_in);
                            _fade_in.setFillAfter(true);
                            break;

                        case 1:
                            isCopy = false;
                            cutItems.clear();
                            copiedPath = path;
                            cutItems.add(path + "/" + item.name);
                            _local_paste.bringToFront();
                            _local_paste.startAnimation(_fade_in);
                            _fade_in.setFillAfter(true);
                            break;

                        case 2:
                            new renameDialog().showDialog(getActivity(), file, thumbnail.getDrawable());

                            break;
                        case 3:
                            singleItems.clear();
                            singleItems.add(path + "/" + item.name);
                            _theHost = shPrefs.theHost(getActivity());
                            if (_theHost.equals("NotConnected")) {
                                getActivity().runOnUiThread(() -> voids_functions.customToast(getActivity(), getString(R.string.not_conneted_host), "error"));
                            } else {
                                new uploadMultiFiles().showDialog(getActivity(), singleItems, con);
                            }
                            break;
                        case 4:
                            singleItems.clear();
                            singleItems.add(path + "/" + item.name);
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.delete) + "?")
                                    .setMessage(getString(R.string.want_to_delete))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                        if (!singleItems.isEmpty()) {
                                            new deleteAllDirectories().showDialog(getActivity(), singleItems);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    })
                                    .show();
                            break;
                        case 5:
                            new propertiesDialog().showDialog(getActivity(), new File(path + "/" + item.name));
                            break;
                    }
                    return true;
                });
            });

            return view;
        }
    }
}
