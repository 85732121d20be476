/*
 * Browses and edits the directories of one FTP server inside a ViewPager page, using a single
 * static FTPClient that the dialogs, tasks and listeners in the class share. The current directory
 * is kept as a stack of folder names. listFilesTask turns that stack into the static path, changes
 * to that directory, lists it into fileList and has voids_functions fill theList for the list or
 * grid view. Selections, pending cuts and single-item actions are kept as strings in listItems,
 * cutItems and downloadingItems, built from the directory, the name, a type marker and a
 * "__s@ze__" size part, so rows and cells find their selected state by string equality. Rename,
 * create and paste run from dialogs and list the directory again when their progress dialog is
 * dismissed. onViewCreated must run before any of this, because it creates both adapters, binds
 * the views and reads the stored credentials.
 */
package com.dradavia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.dradavia.monetize.fb_intersitial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/**
 * Keeps the connection, adapters, progress bar and result label in static fields, so the static
 * reconnect and disconnectTask can reach them without an instance; the rest of the state belongs
 * to the instance and is shared by the inner classes.
 */
public class remoteFiles extends Fragment {
	static Adapter adapter;
	public static Button back;
	public static Button _refresh;
	/**
	 * One FTP session for the whole class: listing, rename, store, makeDirectory and move all go
	 * through it, and reconnect reopens it in place when a NOOP fails.
	 */
	static FTPClient con = new FTPClient();
	/**
	 * Models for the current directory, refilled by voids_functions.remoteListFolders or
	 * Search_Sort and emptied by clear on either adapter.
	 */
	ArrayList<Model> theList = new ArrayList<>();
	/**
	 * Current selection. Each entry is "/" + directory + "/" + name + type + "__s@ze__" + size;
	 * for a file "a.txt" in "docs" with type "__f@le__" that is "/docs/a.txt__f@le____s@ze__"
	 * followed by the size text. Contains, indexOf and remove match only when every part agrees
	 * with the key a row or cell builds.
	 */
	ArrayList<String> listItems = new ArrayList<>();
	/**
	 * Items waiting for paste: either a copy of listItems after a multi cut, or one plain path
	 * after a single cut; cutFiles strips the markers and the size part, so both forms can be
	 * moved.
	 */
	ArrayList<String> cutItems = new ArrayList<>();
	ArrayList<String> pather = new ArrayList<>();
	/**
	 * Holds the single item for the row, cell or file-menu action under way; it is cleared and
	 * refilled before each use, and the delete button of singleFileDialog acts on whatever the
	 * last tap stored here.
	 */
	ArrayList<String> downloadingItems = new ArrayList<>();
	static ProgressBar loadingProgress;
	static TextView _connectionResult;
	Activity activity;
	Context mContext;
	Animation slide_down, slide_up, slide_up_bottomview, slide_down_bottomview, blink, blink_taskView, animation;
	String _theHost, _theUser, _thePass, _thePort;
	Button _downloadAll, _delete, _add, _multiunSelecet, _multiSelecet, _sort, _remote_paste, _cutAll;
	Dialog _renameDialog;
	LinearLayout _bottom_view;
	File default_folder;
	EditText _edt_search;
	ArrayAdapter<String> adapter2;
	/**
	 * Value of path when the items were cut; cutFiles compares it with path at paste time and
	 * moves nothing when they are equal.
	 */
	String copiedPath;
	ViewPager viewPager;
	/**
	 * Folder names below the root, outermost first; an empty stack means "/". Names containing
	 * brackets are stored with placeholders.
	 */
	Stack<String> stack = new Stack<>();
	/**
	 * Absolute directory last listed, ending in "/", such as "/docs/"; written by listFilesTask
	 * and read by cut, paste and download code.
	 */
	static String path;
	String theDir = voids_functions.theDir;
	String color = "nope";
	/**
	 * List selection mode: while true, a row tap toggles selection instead of opening the item;
	 * hideBottomView sets it back to false.
	 */
	boolean selected = false;
	Dialog _sortDialog;
	/**
	 * Extension filter loaded when page 1 is selected. An empty string lets everything through;
	 * otherwise an item passes when the filter string contains its extension as returned by
	 * voids_functions.getExtension.
	 */
	String filter;
	boolean isAlive;
	boolean isCopy = false;
	RelativeLayout _functions, _functionsTheme;
	TextView _pathStack;
	HorizontalScrollView _pathScroll;
	GridView grid;
	static ImageAdapter gridAdapter;
	Button gridStyle;
	int textColor, background, viewBackground;
	ConstraintLayout _remoteFilesConst;
	sharedPreferences shPrefs;
	/**
	 * State for prepareAds: init tells whether the next call shows the interstitial, and count is
	 * the number of calls so far.
	 */
	public int count = 0; boolean init = true;
	/**
	 * Current sort key, one of "byName", "bySizeAscend", "bySizeDescend", "byDate" or "byType" as
	 * set by sortDialog; it is static, so it stays in effect across new listings.
	 */
	static String sort = "byName";
	Dialog _addDialog;
	TextView selectedCount;
	/**
	 * Raw listing of the current directory; search, sort and select-all read it, and listFilesTask
	 * sets it to null when the directory change fails.
	 */
	FTPFile[] fileList;
	Button terminalButton;
	Animation _fade_in, _fade_out, slide_upGrid;
	Dialog singleFileDialog;
	/**
	 * _permission is true when write access to external storage is not granted. once is the grid's
	 * mode flag: true means a tap opens the item, false (after a long press) means a tap toggles
	 * its selection.
	 */
	boolean _permission, once = true;
	/**
	 * The thread policy that permits network access is installed before the view is inflated,
	 * because reconnect and many FTP calls here run directly on the main thread from click
	 * listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		return inflater.inflate(R.layout.remote_files, container, false);
	}
	/**
	 * Binds in order: adapters and views first, then the local folder check, then the button
	 * listeners, then the saved credentials that onPageSelected later compares against.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		ListView listview = view.findViewById(R.id.listview);
		back = view.findViewById(R.id.back_button);
		loadingProgress = view.findViewById(R.id.tx_loading);
		_sort = view.findViewById(R.id.sort);
		adapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, listItems);
		// adapter (list) and gridAdapter (grid) wrap the same theList. Clearing or filling through
		// one changes the other's data too, so both are notified wherever the list changes.
		adapter = new Adapter(getActivity(), theList);
		gridAdapter = new ImageAdapter(getContext(), theList);
		_bottom_view = view.findViewById(R.id.bottom_menu);
		_downloadAll = view.findViewById(R.id.download);
		_delete = view.findViewById(R.id.rm_delete);
		_edt_search = view.findViewById(R.id.edt_serarch);
		_add = view.findViewById(R.id.add);
		_multiunSelecet = view.findViewById(R.id.multiunSelect);
		_multiSelecet = view.findViewById(R.id.multiSelect);
		_refresh = view.findViewById(R.id.refresh);
		shPrefs = new sharedPreferences();
		viewPager = MainActivity.viewPager;
		_connectionResult = view.findViewById(R.id.connectionResult);
		_functions = view.findViewById(R.id.include);
		_functionsTheme = view.findViewById(R.id.includeTheme);
		activity = getActivity();
		mContext = getContext();
		_remote_paste = view.findViewById(R.id.remote_paste);
		_remote_paste.bringToFront();
		_cutAll = view.findViewById(R.id.remot_cut);
		_pathStack = view.findViewById(R.id.pathStack);
		_pathScroll = view.findViewById(R.id.pathScroll);
		grid = view.findViewById(R.id.simpleGrid);
		gridStyle = view.findViewById(R.id.remote_grid);
		_remoteFilesConst = view.findViewById(R.id.remoteFilesConst);
		selectedCount = view.findViewById(R.id.selectedCount);
		slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_anim);
		slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_anim);
		slide_up_bottomview = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_bottomview_anim);
		slide_down_bottomview = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_bottomview_anim);
		blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_anim);
		blink_taskView = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_taskview);
		_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
		_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_anim);
		// True when write permission is missing; in that case permission is requested and the
		// local folder is not created here.
		_permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
		default_folder = new File(theDir);
		terminalButton = view.findViewById(R.id.terminalButton);
		if (_permission) {
			voids_functions.requestPermission(getActivity());
		}
		else {
			// The local folder is created only when permission is held; success or failure is
			// written to the private log.
			File this_folder = new File(theDir);
			if (!this_folder.exists()) {
				if(this_folder.mkdir()){
					voids_functions.saveFilePrivate("L/Succ: "+getString(R.string.default_folder_created)+"^^^Created^^^"+voids_functions.getDate(),getContext());
				}
				else{
					voids_functions.saveFilePrivate("L/Err: "+getString(R.string.default_folder_not_created)+"^^^Created^^^"+voids_functions.getDate(),getContext());
				}
			}
		}
		back.setOnClickListener(v->{
			// Back first drops an active selection; only when nothing is selected does it move up
			// one directory.
			if (!listItems.toString().equals("[]")) {
				listItems.clear();
				hideBottomView();
				selectedCount.setText("");
				_multiunSelecet.setVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				selected = false;
			} else {
				_getPreviousPath();
			}
		});
		terminalButton.setOnClickListener(vw -> {
			voids_functions.terminalDialog terminalDialog = new voids_functions.terminalDialog();
			try {
				terminalDialog.showDialog(getActivity());
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		_downloadAll.setOnClickListener(v->{
			// The session is checked before the selection is downloaded; the local folder is
			// created when it is missing or when permission is lacking, and the result of mkdir is
			// not checked.
			reconnect(getActivity());
			if (!listItems.isEmpty()) {
				if (!default_folder.exists() || _permission) {
					default_folder.mkdir();
				}
				prepareAds();
				new voids_functions.multiFileDownload().showDialog(listItems, getActivity(), con, _theHost, _theUser, path, "remote");
			}
		});
		_refresh.setOnClickListener(v->{
			reconnect(getActivity());
			new listFilesTask().execute();
		});
		_connectionResult.setOnClickListener(v->{
			_connectionResult.setVisibility(View.INVISIBLE);
			// With a 500 ms total and a 1000 ms interval no tick arrives, so the timer only delays
			// the reconnect by half a second.
			new CountDownTimer(500, 1000) {
				@Override
				public void onTick(long l) {
				}
				@Override
				public void onFinish() {
					// Any mode other than "retry" clears the stack, so this reconnect starts again
					// at the root.
					initialise("no");
					loadingProgress.setVisibility(View.VISIBLE);
				}
			}.start();
		});
		// Menu ids 0 and 1 pick file or folder; addFileDialog tells them apart by comparing the
		// title it receives with the same string resources.
		_add.setOnClickListener(v->{
			PopupMenu popupMenu = new PopupMenu(activity, v);
			Menu menu=popupMenu.getMenu();
			menu.add(0,0,0,getString(R.string.add_file));
			menu.add(0,1,1,getString(R.string.add_folder));
			addFileDialog addFile = new addFileDialog();
			popupMenu.show();
			popupMenu.setOnMenuItemClickListener(menuItem -> {
				switch (menuItem.getItemId())
				{
					case 0:addFile.showDialog(activity, getString(R.string.add_file)); return true;
					case 1:addFile.showDialog(activity, getString(R.string.add_folder)); return true;
				}
				return true;
			});
		});
		_edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Both adapters are emptied before every edit and onTextChanged refills them from
				// fileList, so each search runs on the last server listing and not on rows already
				// filtered.
				if(!adapter.isEmpty()){
					adapter.clear();
					gridAdapter.clear();
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String gridViewTag = voids_functions.readFilePrivate(getContext(), "gridRemote");
				// The query is lowercased, and the current sort key and grid setting are passed so
				// the results keep the active order and layout.
				Search_Sort.remoteSearch(fileList,s.toString().toLowerCase(),activity, adapter,gridAdapter,grid,gridViewTag,sort);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		_sort.setOnClickListener(v->new sortDialog().showDialog(getActivity()));
		// Paste moves whatever cutItems holds into the current path; a long press cancels the
		// pending cut by clearing the list and fading the button out.
		_remote_paste.setOnClickListener(v-> new cutMultiFiles().showDialog(activity,cutItems));
		_remote_paste.setOnLongClickListener(v->{
			_remote_paste.startAnimation(_fade_out);
			_fade_out.setFillAfter(true);
			cutItems.clear();
			return true;
		});
		// Snapshot of the saved credentials; onPageSelected compares against these to decide
		// whether the connection must be rebuilt.
		_theUser = shPrefs.theUser(getActivity());
		_thePass = shPrefs.thePass(getActivity());
		_thePort = shPrefs.thePort(getActivity());
		_theHost = shPrefs.theHost(getActivity());
		color = voids_functions.readFilePrivate(getContext(), "color");
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}
			@Override
			public void onPageSelected(int position) {
				/* Reconnect when the credentials or the policy flag have changed */
				if (position == 1 & ((!_theUser.equals(shPrefs.theUser(getActivity()))) ||
						(!_thePass.equals(shPrefs.thePass(getActivity()))) ||
						(!_theHost.equals(shPrefs.theHost(getActivity())))||
						(!_thePort.equals(shPrefs.thePort(getActivity())))||
						(shPrefs.policy(getActivity()).equals("1")))) {
					// Reached only on page 1 when a credential differs from the snapshot or the
					// policy flag is "1"; because "&" evaluates both sides, the preferences are
					// read on every page change. The flag goes back to "0" so the next visit does
					// not reconnect again, and initialise refreshes the snapshot.
					shPrefs.setPrivacy(getActivity(),"0");
					adapter.clear();
					gridAdapter.clear();
					loadingProgress.setVisibility(View.VISIBLE);
					_connectionResult.setVisibility(View.INVISIBLE);
					// The old session is closed, then after one second initialise reconnects;
					// without a network only a toast is shown and the views stay empty.
					try {
						con.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					new CountDownTimer(1000, 1000) {
						@Override
						public void onTick(long l) {
						}
						@Override
						public void onFinish() {
							if (isNetworkAvailable(mContext)) {
								MainActivity.clearTerminal(getContext());
								initialise("no");
								isAlive = true;
							} else {
								voids_functions.customToast(getActivity(), getString(R.string.no_internet_connection), "error");
							}
						}
					}.start();
				}
				if (position == 1) {
					Handler refreshHandler = new Handler(Looper.getMainLooper());
					// A stored "refresh" value of "uploaded" makes the page relist 500 ms later
					// and then blanks the value, so each such mark causes one refresh.
					String refresh = voids_functions.readFilePrivate(getContext(), "refresh");
					if (refresh.equals("uploaded")) {
						refreshHandler.postDelayed(() -> {
							new listFilesTask().execute();
							voids_functions.saveMe("", "refresh", getContext());
						}, 500);
					}
					// Theme colours and the filter are reloaded each time page 1 comes into view.
					updateRemoteTheme();
					filter = shPrefs.filter(activity);
				}
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		listview.setAdapter(adapter);
		grid.setAdapter(gridAdapter);
		gridStyle.setOnClickListener(v->{
			// An empty "gridRemote" value means list mode; the click switches to "Grid" or back
			// and relists, so remoteListFolders fills the chosen view.
			if(voids_functions.readFilePrivate(getContext(),"gridRemote").equals("")){
				grid.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
				new listFilesTask().execute();
				voids_functions.saveMe("Grid","gridRemote",getActivity());
			}
			else{
				voids_functions.saveMe("","gridRemote",getActivity());
				new listFilesTask().execute();
			}
		});
	}
	/**
	 * Static so code outside this fragment can close the shared session.
	 */
	public static void disconnectTask() throws IOException {
		con.disconnect();
	}
	/**
	 * Checks the shared session with a NOOP. A false reply reconnects through connectToServerTools
	 * and returns to path. An IOException hides the spinner and, only while the label still holds
	 * the no_connection text, shows "Disconnected" and empties both views. The UI part is posted
	 * with runOnUiThread because listFilesTask calls this off the main thread.
	 */
	protected static void reconnect(Activity activity) {
		try {
			if (con.sendNoOp()) {
				System.out.println(activity.getString(R.string.connection_is_alive));
			}
			else{
				voids_functions.connectToServerTools(activity, con);
				try {
					// A new session does not start in the browsed directory, so the working
					// directory is set back to path; a failure here is only printed.
					con.changeWorkingDirectory(path);
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		} catch (IOException e) {
			System.out.println("Connection is not alive!");
			activity.runOnUiThread(() -> {
				loadingProgress.setVisibility(View.INVISIBLE);
				if (_connectionResult.getText().toString().equals(activity.getString(R.string.no_connection))) {
					_connectionResult.setVisibility(View.VISIBLE);
					_connectionResult.setText(R.string.disconnected);
					adapter.clear();
					gridAdapter.clear();
					adapter.notifyDataSetChanged();
					gridAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * Compares the stored "color" with the cached value; on a change it relists after 200 ms if
	 * still connected and caches the new value. It then sets textColor and background, which both
	 * adapters read in getView for every row.
	 */
	public void updateRemoteTheme() {
		if (!voids_functions.readFilePrivate(getContext(), "color").equals(color)) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (con.isConnected()) {
					new listFilesTask().execute();
				}
				color = voids_functions.readFilePrivate(getContext(), "color");
			}, 200);
		}
		textColor=getResources().getColor(R.color.black);
		background=getResources().getColor(R.color.layout_back);
		viewBackground= voids_functions.theColor(activity);
		_pathStack.setTextColor(textColor);
		_pathStack.setBackgroundColor(background);
		_edt_search.setHintTextColor(getResources().getColor(R.color.grey));
		_edt_search.setTextColor(getResources().getColor(R.color.white));
		_functions.setBackgroundColor(viewBackground);
		grid.setBackgroundColor(background);
		_functionsTheme.setBackgroundColor(background);
		_bottom_view.setBackground(getResources().getDrawable(R.drawable.black_button));
		_pathScroll.setBackgroundColor(background);
	}
	/**
	 * getActiveNetworkInfo returns null when no network is active, which counts as unavailable.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}
	/**
	 * Full reconnect: clears both views, resets the path label to "/", reloads the four
	 * credentials, keeps the stack only for mode "retry", then connects and lists.
	 * Integer.parseInt throws NumberFormatException when the stored port is not a number.
	 */
	public void initialise(String mode) {
		adapter.clear();
		gridAdapter.clear();
		_pathStack.setText("/");
		_theHost = shPrefs.theHost(getActivity());
		_thePort = shPrefs.thePort(getActivity());
		_theUser = shPrefs.theUser(getActivity());
		_thePass = shPrefs.thePass(getActivity());
		if (!mode.equals("retry")) {
			stack.clear();
		}
		File this_folder = new File(theDir);
		if (!this_folder.exists()) {
			this_folder.mkdir();
		}
		// The connect result is shown through _connectionResult; listFilesTask then runs reconnect
		// once more before changing directory.
		voids_functions.connectToServer(getActivity(), con, _theHost, Integer.parseInt(_thePort), _theUser, _thePass, _connectionResult, "true");
		new listFilesTask().execute();
	}
	/* Show the buttons on the bottom menu*/
	private void showBottomView() {
		_bottom_view.bringToFront();
		_bottom_view.setVisibility(View.VISIBLE);
		_bottom_view.startAnimation(slide_up_bottomview);
		_multiunSelecet.setVisibility(View.VISIBLE);
		slide_up_bottomview.setFillAfter(true);
	}
	/* Show the functions bar in place of the placeholder bar*/
	private void showFunctionsView() {
		_functions.setVisibility(View.VISIBLE);
		_functions.startAnimation(blink);
		_functionsTheme.setVisibility(View.INVISIBLE);
		blink.setFillAfter(true);
	}
	/* Hide the buttons on the bottom menu*/
	void hideBottomView() {
		// Hiding the bar also leaves list selection mode; listItems itself is left as it is, so
		// callers clear it when needed.
		_multiunSelecet.bringToFront();
		_multiSelecet.setVisibility(View.INVISIBLE);
		_bottom_view.setVisibility(View.INVISIBLE);
		_bottom_view.startAnimation(slide_down_bottomview);
		slide_down_bottomview.setFillAfter(true);
		selected = false;
	}
	/**
	 * Shows the interstitial on the first call and then on calls 9, 19, 29 and so on. Trace: call
	 * 1 shows it and sets init false; calls 2 to 8 only count; after call 8 count is 8, which ends
	 * in "8", so init becomes true and call 9 shows; the next time count ends in "8" is 18. A call
	 * made while the fragment is not resumed still uses up its turn.
	 */
	private void prepareAds() {
		if(init){
			if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
				fb_intersitial.showIt(getActivity());
			}
			init = false;
		}
		count ++;
		String _count = String.valueOf(count);
		if ( _count.endsWith("8") ) {
			init = true;
		}
	}
	/*get the previous directory path */
	public void _getPreviousPath() {
		// Pops the innermost folder and relists; at the root the stack is empty, so only the
		// message label is hidden.
		try {
			if (stack.size() != 0) {
				stack.remove(stack.size() - 1);
				new listFilesTask().execute();
			}
			if (_connectionResult.getVisibility() == View.VISIBLE) {
				_connectionResult.setVisibility(View.INVISIBLE);
			}
		} catch (NoSuchElementException n) {
		}
	}
	/* save the given content to a local file */
	public void saveToLocal(String content, File file) {
		// FileWriter without append mode replaces any existing content; a failure is written to
		// the private log together with host and user.
		try {
			FileWriter fw = new FileWriter(file);
			//Append content to the file and close it
			fw.append(content);
			fw.flush();
			fw.close();
		} catch (IOException i) {
			voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_saving_previewed_file) + file.toString() + getString(R.string.reason_log) + i.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "" + voids_functions.getDate() + "^^^Runtime^^^", getContext());
		}
	}
	/**
	 * List rows for theList. Besides binding the row, getView registers the row's click,
	 * long-click, icon and menu listeners, each capturing the row's model and its selection key.
	 */
	public class Adapter extends ArrayAdapter<Model> {
		public Adapter(Context context, ArrayList<Model> files) {
			super(context, 0, files);
		}
		@SuppressLint({"ViewHolder", "InflateParams", "WorldReadableFiles"})
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			Model model = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout._remote_file_row, parent, false);

			}
			TextView displayName = convertView.findViewById(R.id.displayName);
			TextView permView = convertView.findViewById(R.id.permission);
			TextView time = convertView.findViewById(R.id.timeText);
			TextView fileCount = convertView.findViewById(R.id.fileCount);
			TextView size = convertView.findViewById(R.id.size);
			ImageView image = convertView.findViewById(R.id.image);
			ImageView threeDot = convertView.findViewById(R.id.threeDot);
			RelativeLayout layout=convertView.findViewById(R.id.remoteRowMain);
			// Directory of the row without a leading slash, built from the stack like path but
			// with the list brackets dropped. Stack [docs, x1^^^12^^^] gives "docs/x[1]"; an empty
			// stack gives "", so keys at the root begin with "//". Placeholders are restored only
			// after the list brackets are removed, so real brackets survive.
			String pth = stack.toString().replace("[", "").replace("]", "").replace(", ", "/").replace("/..", "").replace("1^^^","[").replace("2^^^","]");

				// The "animate" setting picks the row animation; any value other than "Fade" or
				// "None" falls back to the slide.
				if (voids_functions.readFilePrivate(getContext(), "animate").equals("Slide")) {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
				} else if (voids_functions.readFilePrivate(getContext(), "animate").equals("Fade")) {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
				} else if (voids_functions.readFilePrivate(getContext(), "animate").equals("None")) {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
				} else {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
				}

			convertView.startAnimation(animation);
			displayName.setTextColor(textColor);
			permView.setTextColor(textColor);
			time.setTextColor(textColor);
			size.setTextColor(textColor);
			layout.setBackgroundColor(background);
			displayName.setText(model.name);
			permView.setText(model.perm);
			size.setText(model.size);
			time.setText(model.time);
			image.setImageDrawable(model._icon);
			// The ".." row shows the count of the other rows, so a directory listed as six rows
			// shows five.
			if (displayName.getText().toString().equals("..")) {
				fileCount.setVisibility(View.VISIBLE);
				fileCount.setText(getString(R.string.file_count) + (adapter.getCount() - 1));
			} else {
				fileCount.setVisibility(View.INVISIBLE);
				fileCount.setText("");
			}
			if (displayName.getText().toString().equals("..")) {
				permView.setText("");
				time.setText("");
			}
			// Binding any row means a listing has arrived, so the spinner and the message label
			// are hidden.
			loadingProgress.setVisibility(View.INVISIBLE);
			_connectionResult.setVisibility(View.INVISIBLE);
			// Hides the bar when a rebind finds that the selection was emptied elsewhere.
			if (_bottom_view.getVisibility() == View.VISIBLE & listItems.isEmpty()) {
				hideBottomView();
			}
			// Recycled rows must restore their look: a selected key shows the selected icon and
			// green, any other row the theme background.
			if (listItems.contains("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size)) {
				image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
				layout.setBackgroundColor(getResources().getColor(R.color.green));
			}
			else{
				layout.setBackgroundColor(background);
			}
			// In the list an empty size marks a folder; the menu is offered for folders other than
			// "..".
			if(size.getText().equals("")&(!displayName.getText().toString().equals(".."))){
				threeDot.setVisibility(View.VISIBLE);
			}
			else{
				threeDot.setVisibility(View.INVISIBLE);
			}
			File file = new File("/" + pth + "/" + displayName.getText().toString());
			threeDot.setOnClickListener(v->{
				PopupMenu popupMenu = new PopupMenu(getActivity(), v);
				Menu menu=popupMenu.getMenu();
				menu.add(0,0,0,R.string.cut);
				menu.add(0,1,1,R.string.rename);
				menu.add(0,2,2,R.string.download);
				menu.add(0,3,3,R.string.delete);
				menu.add(0,4,4,R.string.set_permission);
				menu.add(0,5,5,R.string.calculate_size);
				menu.add(0,6,6,R.string.propertiesRemote);
				popupMenu.show();
				popupMenu.setOnMenuItemClickListener(menuItem -> {
					switch (menuItem.getItemId())
					{
						// A cut from the menu stores path + "/" + name, so "/docs/" and "pics"
						// give "/docs//pics"; cutFiles takes the text after the last "/" as the
						// name.
						case 0:
							isCopy = true;
							cutItems.clear();
							cutItems.add(remoteFiles.path + "/" + displayName.getText().toString());
							copiedPath = path;
							_remote_paste.startAnimation(_fade_in);
							_fade_in.setFillAfter(true);
							return true;
						case 1:
							new renameDialog().showDialog(getActivity(), file, image.getDrawable());
							return true;
						// Every branch starts the same download; the branches only decide whether
						// mkdir is attempted first.
						case 2:
							/* Download into the local folder, creating it if needed */
							downloadingItems.clear();
							downloadingItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							if (default_folder.exists() && !_permission) {
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, remoteFiles.path, "remote");
							} else if (default_folder.mkdir()) {
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, remoteFiles.path, "remote");
							} else {
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, remoteFiles.path, "remote");
							}
							return true;
						// The one item goes into downloadingItems so deleteMultiFiles can take it
						// like a multi-selection.
						case 3:
							downloadingItems.clear();
							downloadingItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(file.getName())
									.setMessage(getString(R.string.want_to_delete))
									.setCancelable(false)
									.setPositiveButton(getString(R.string.yes), (dialog, which) -> new voids_functions.deleteMultiFiles().showDialog(activity, con, downloadingItems, filter))
									.setNegativeButton(getString(R.string.no), (dialog, which) -> {
									}).show();
							return true;
						// Ids 4 to 6 only show the getProVersion dialog; case 6 falls through to
						// the empty default.
						case 4:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
							return true;
						case 5:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
							return true;
						case 6:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
						default:
							break;
					}
					return true;
				});
			});
			// Rebound on every getView, so the row bound last owns the shared bottom-bar
			// listeners, and ImageAdapter rebinds them too. This selects every entry in fileList
			// except "." and "..": directories always, files only when filter is empty or contains
			// their extension.
			_multiunSelecet.setOnClickListener(v->{
				listItems.clear();
				for (FTPFile ftpFile : fileList) {
					String name = ftpFile.getName();
					if (!(name.equals("..") | name.equals("."))) {
						if (ftpFile.isDirectory()) {
							if (filter.equals("")) {
								listItems.add("/" + pth + "/" + ftpFile.getName() + "__d@r____s@ze__");
								selectedCount.setText(String.valueOf(listItems.size()));
							} else {
								listItems.add("/" + pth + "/" + ftpFile.getName() + "__d@r____s@ze__");
								selectedCount.setText(String.valueOf(listItems.size()));
							}
						} else if (ftpFile.isFile()) {
							if (filter.equals("")) {
								// Files carry their size as formatted by voids_functions.longByte;
								// directory keys end right after "__s@ze__", whereas the grid's
								// select-all appends "fol".
								listItems.add("/" + pth + "/" + ftpFile.getName() + "__f@le____s@ze__" + voids_functions.longByte(ftpFile.getSize()));
								selectedCount.setText(String.valueOf(listItems.size()));
							} else if (filter.contains(voids_functions.getExtension(ftpFile.getName()))) {
								listItems.add("/" + pth + "/" + ftpFile.getName() + "__f@le____s@ze__" + voids_functions.longByte(ftpFile.getSize()));
								selectedCount.setText(String.valueOf(listItems.size()));
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				// After select-all the other bottom-bar button takes the front so the next tap can
				// clear everything.
				_multiSelecet.bringToFront();
				_multiSelecet.setVisibility(View.VISIBLE);
				_multiunSelecet.setVisibility(View.INVISIBLE);
			});
			// Clears the whole selection and hides the bar.
			_multiSelecet.setOnClickListener(v->{
				listItems.clear();
				selectedCount.setText("");
				adapter.notifyDataSetChanged();
				hideBottomView();
			});
			_cutAll.setOnClickListener(v->{
				if (!listItems.isEmpty()) {
					// A separate copy is taken so later changes to the selection do not alter what
					// will be pasted; copiedPath records the source directory.
					cutItems=(ArrayList<String>) listItems.clone();
					copiedPath=path;
					_remote_paste.startAnimation(_fade_in);
					_fade_in.setFillAfter(true);
					prepareAds();
					hideBottomView();
				}
			});
			// Deletion of all selected items runs only after confirmation, and listItems itself is
			// handed to deleteMultiFiles.
			_delete.setOnClickListener(v->{
				if (!listItems.isEmpty()) {
					new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.delete) + "?")
							.setMessage(getString(R.string.want_to_delete))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
								prepareAds();
								new voids_functions.deleteMultiFiles().showDialog(activity, con, listItems, filter);
							})
							.setNegativeButton(getString(R.string.no), (dialog, which) -> {
							}).show();
				}
			});
			// Effectively final copy of the row view for the lambdas below.
			View rowView = convertView;
			/* Tapping the icon toggles the selection of the row */
			image.setOnClickListener(v->{
				if (!displayName.getText().toString().equals("..")) {
					// indexOf returns -1 when the row is not selected yet; the first selection
					// also slides the bottom bar in.
					int index = listItems.indexOf("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
					_bottom_view.setVisibility(View.VISIBLE);
					rowView.startAnimation(animation);
					selected=true;
					if (index == -1) {
						if (listItems.toString().equals("[]")) {
							listItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
							layout.setBackgroundColor(getResources().getColor(R.color.green));
							selectedCount.setText(String.valueOf(listItems.size()));
							showBottomView();
						} else {
							listItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
							layout.setBackgroundColor(getResources().getColor(R.color.green));
							selectedCount.setText(String.valueOf(listItems.size()));
						}
					} else {
						listItems.remove("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
						selectedCount.setText(String.valueOf(listItems.size()));
						layout.setBackgroundColor(background);
						if (listItems.toString().equals("[]")) {
							hideBottomView();
							selected=false;
							selectedCount.setText("");
							_multiunSelecet.setVisibility(View.INVISIBLE);
						}
						image.setImageDrawable(model._icon);
					}
				}
			});
			/* Long press switches to selection mode and selects the row */
			rowView.setOnLongClickListener(v->{
				selected=true;
				// callOnClick runs the listener set on this row at the end of getView, after
				// selected has already been set to true.
				rowView.callOnClick();
				return true;
			});
			rowView.setOnClickListener(new RemoteFilesAdapterClickListener(this, displayName, pth, model, rowView, image, layout, size));
			return rowView;
		}

		/* Row click: selects or deselects in selection mode, else opens a folder or the file menu */
		public void onRowItemClick(TextView displayName, String pth, Model model, View rowView, ImageView image, RelativeLayout layout, TextView size, View view) {
			if (selected) {
				if (!displayName.getText().toString().equals("..")) {
					int index = listItems.indexOf("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
					_bottom_view.setVisibility(View.VISIBLE);
					rowView.startAnimation(animation);
					selected=true;
					if (index == -1) {
						if (listItems.toString().equals("[]")) {
							listItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
							layout.setBackgroundColor(getResources().getColor(R.color.green));
							selectedCount.setText(String.valueOf(listItems.size()));
							showBottomView();
						} else {
							listItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
							image.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
							layout.setBackgroundColor(getResources().getColor(R.color.green));
							selectedCount.setText(String.valueOf(listItems.size()));
						}
					} else {
						listItems.remove("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
						selectedCount.setText(String.valueOf(listItems.size()));
						if (listItems.toString().equals("[]")) {
							hideBottomView();
							selectedCount.setText("");
							_multiunSelecet.setVisibility(View.INVISIBLE);
							selected=false;
						}
						layout.setBackgroundColor(background);
						image.setImageDrawable(model._icon);
					}
				}
			}
			else {
				// Outside selection mode, ".." goes up one level, or relists the root when the
				// stack is already empty.
				if (displayName.getText().toString().equals("..")) {
					if (stack.isEmpty()) {
						new listFilesTask().execute();
					} else {
						_getPreviousPath();
					}
				} else if (size.getText().equals("")) {
					if((displayName.getText().toString().contains("["))|
							(displayName.getText().toString().contains("]"))){
						// Brackets are swapped for "1^^^" and "2^^^" before pushing. The path
						// is later built from stack.toString(), whose own "[" and "]" are
						// stripped, and listFilesTask and pth swap the placeholders back after
						// that step. For example "x[1]" is pushed as "x1^^^12^^^".
						stack.push(displayName.getText().toString().replace("[","1^^^").replace("]","2^^^"));
					}else{
						stack.push(displayName.getText().toString());
					}
					// Listing the new path also clears the selection, since its keys named the
					// previous directory.
					new listFilesTask().execute();
				} else {
					// The row's key is placed in downloadingItems so the delete button of the file
					// menu acts on this file.
					activity.runOnUiThread(() -> {
						downloadingItems.clear();
						downloadingItems.add("/" + pth + "/" + displayName.getText().toString() + model.type + "__s@ze__" + model.size);
						new singleFileDialog().showDialog(getActivity(),displayName.getText().toString(),image.getDrawable(), new File("/" + pth + "/" + displayName.getText().toString()), model.type, model.size);
					});
				}
			}
		}
	}
	/**
	 * Filled by remoteListFolders. The list adapter treats an empty size as a folder and the grid
	 * adapter treats "fol" as one; type is concatenated into every selection key, and
	 * singleFileDialog downloads only when type is "__f@le__".
	 */
	public static class Model {
		/* Display in gridview */
		public String name;
		public String perm;
		public String time;
		/* Display in gridview */
		public String size;
		public Drawable _icon;
		public String type;
		public Model(String name, String perm,String size, String time, Drawable icon, String type) {
			this.name = name;
			this.perm = perm;
			this.time = time;
			this.size = size;
			this._icon = icon;
			this.type = type;
		}
	}
	/**
	 * File menu dialog. It stores the Dialog in the field of the same name so every button can
	 * dismiss it; delete works on downloadingItems, which the caller filled for this file just
	 * before showing.
	 */
	private class singleFileDialog{
		void showDialog(Activity activity, String name, Drawable icon, File file, String mode, String size){
			singleFileDialog = new Dialog(activity);
			singleFileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			singleFileDialog.setCancelable(true);
			singleFileDialog.setContentView(R.layout.remotesinglefile_menu);
			ImageView filenameImage = singleFileDialog.findViewById(R.id.dialog2_file_icon);
			TextView renameFile = singleFileDialog.findViewById(R.id.rename_file);
			TextView filenameText = singleFileDialog.findViewById(R.id.dialog2_filename);
			filenameText.setText(name);
			TextView delete = singleFileDialog.findViewById(R.id.dialog_delete);
			TextView download = singleFileDialog.findViewById(R.id.dialog2_download);
			TextView cut = singleFileDialog.findViewById(R.id.remote_single_cut);
			TextView perm = singleFileDialog.findViewById(R.id.remote_perm);
			TextView open = singleFileDialog.findViewById(R.id.remote_open);
			TextView properties = singleFileDialog.findViewById(R.id.fileProperties);
			filenameImage.setImageDrawable(icon);
			delete.setOnClickListener(view -> new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(file.getName())
					.setMessage(R.string.want_to_delete)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
						new voids_functions.deleteMultiFiles().showDialog(activity, con, downloadingItems, filter);
						singleFileDialog.dismiss();
					})
					.setNegativeButton(getString(R.string.no), (dialog, which) -> singleFileDialog.dismiss())
					.show());
			download.setOnClickListener(v -> {
				reconnect(getActivity());
				// A download runs only for type "__f@le__"; the three branches differ in whether
				// mkdir or a permission request happens first.
				if (default_folder.exists() && !_permission) {
					if (mode.equals("__f@le__")) {
						new voids_functions.singleFileDownload().showDialog(getActivity(), con, _theHost, _theUser, file.toString(), size);
					}
				} else if (default_folder.mkdir()) {
					if (mode.equals("__f@le__")) {
						new voids_functions.singleFileDownload().showDialog(getActivity(), con, _theHost, _theUser, file.toString(), size);
					}
				} else {
					voids_functions.requestPermission(getActivity());
					if (mode.equals("__f@le__")) {
						new voids_functions.singleFileDownload().showDialog(getActivity(), con, _theHost, _theUser, file.toString(), size);
					}
				}
				singleFileDialog.dismiss();
			});
			renameFile.setOnClickListener(vw->{
				new renameDialog().showDialog(activity, file, icon);
				singleFileDialog.dismiss();
			});
			properties.setOnClickListener(vv ->{
				prepareAds();
				new connectionsTab.getProVersion().showDialog(getContext());
				singleFileDialog.dismiss();
			});
			// A cut from this menu stores the plain absolute path of the file, without markers.
			cut.setOnClickListener(vn ->{
				isCopy=false;
				_remote_paste.startAnimation(_fade_in);
				_fade_in.setFillAfter(true);
				_remote_paste.bringToFront();
				copiedPath = path;
				cutItems.clear();
				cutItems.add(file.toString());
				singleFileDialog.dismiss();
			});
			perm.setOnClickListener(vm -> {
				prepareAds();
				new connectionsTab.getProVersion().showDialog(getContext());
				singleFileDialog.dismiss();
			});
			open.setOnClickListener(vj -> {
				prepareAds();
				new connectionsTab.getProVersion().showDialog(getContext());
				singleFileDialog.dismiss();
			});
			// Each opening of the menu counts toward prepareAds.
			prepareAds();
			singleFileDialog.show();
		}
	}
	/**
	 * Each option stores the static sort key and resorts fileList into the views; the grid setting
	 * is read once, when the dialog opens.
	 */
	private class sortDialog{
		void showDialog(Activity activity){
			_sortDialog = new Dialog(activity);
			_sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_sortDialog.setCancelable(true);

			_sortDialog.setContentView(R.layout.sort_menu);
			TextView by_sizeA = _sortDialog.findViewById(R.id.sort_by_size_ascending);
			TextView by_sizeD = _sortDialog.findViewById(R.id.sort_by_size_descending);
			TextView by_name = _sortDialog.findViewById(R.id.sort_by_name);
			TextView by_date = _sortDialog.findViewById(R.id.sort_by_date);
			TextView by_type = _sortDialog.findViewById(R.id.sort_by_type);
			String gridViewTag = voids_functions.readFilePrivate(getContext(), "gridRemote");

			by_sizeA.setOnClickListener(v->{
				sort="bySizeAscend";
				Search_Sort.remoteSort(fileList,activity, adapter,gridAdapter,grid,gridViewTag,sort);
				_sortDialog.dismiss();
			});
			by_sizeD.setOnClickListener(v->{
				sort="bySizeDescend";
				Search_Sort.remoteSort(fileList,activity, adapter,gridAdapter,grid,gridViewTag,sort);
				_sortDialog.dismiss();
			});
			by_date.setOnClickListener(v->{
				sort="byDate";
				Search_Sort.remoteSort(fileList,activity, adapter,gridAdapter,grid,gridViewTag,sort);
				_sortDialog.dismiss();
			});
			by_name.setOnClickListener(v->{
				sort="byName";
				Search_Sort.remoteSort(fileList,activity, adapter,gridAdapter,grid,gridViewTag,sort);
				_sortDialog.dismiss();
			});
			by_type.setOnClickListener(v->{
				sort="byType";
				Search_Sort.remoteSort(fileList,activity, adapter,gridAdapter,grid,gridViewTag,sort);
				_sortDialog.dismiss();
			});
			_sortDialog.show();
		}
	}
	/**
	 * Progress dialog for a rename. The rename runs synchronously on the calling thread before the
	 * dialog is shown, so the buttons are already in their final state when it appears; dismissing
	 * it relists the directory.
	 */
	public class renameFileDialog{
		TextView fileSize, taskName, fileName;
		ImageView completed;
		Button p_cancel, ok;
		LinearLayout linearTask;
		void showDialog(Activity activity, File file, String newFile){
			final Dialog p = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
			p.requestWindowFeature(Window.FEATURE_NO_TITLE);
			p.setCancelable(false);
			p.setContentView(R.layout.process_dialog);
			taskName = p.findViewById(R.id.p_taskName);
			fileName = p.findViewById(R.id.p_fileName);
			fileSize = p.findViewById(R.id.p_size);
			completed = p.findViewById(R.id.p_completed);
			p_cancel = p.findViewById(R.id.p_cancel);
			// The cancel button is collapsed to zero size, leaving OK as the only way out since
			// the dialog is not cancelable.
			ViewGroup.LayoutParams cancelParams = p_cancel.getLayoutParams();
			cancelParams.height = 0;
			cancelParams.width = 0;
			p_cancel.setLayoutParams(cancelParams);
			ok = p.findViewById(R.id.p_ok);
			linearTask = p.findViewById(R.id.taskView);
			ok.setOnClickListener(vi-> p.dismiss());
			p_cancel.setOnClickListener(vw-> p.dismiss());
			p.setOnDismissListener(dialogInterface -> new listFilesTask().execute());
			taskName.setText(getString(R.string.renaming));
			ok.setEnabled(false);
			p_cancel.setEnabled(true);
			renameFile(file,newFile);
			ok.setEnabled(true);
			p_cancel.setEnabled(false);
			prepareAds();
			p.show();
		}
		/**
		 * con.rename sends the absolute old path and the bare new name, which the server resolves
		 * against its working directory: "/docs/a.txt" and "b.txt" while in "/docs/" give
		 * "/docs/b.txt". Server replies go to the terminal log, and the outcome to the private
		 * log.
		 */
		void renameFile(File file, String newFile){
			try {
				boolean result = con.rename(file.toString(), newFile);
				String[] replies = con.getReplyStrings();
				voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_rename) + "\n" + Arrays.toString(replies), getActivity());
				taskName.setText(getString(R.string.renaming));
				fileName.setText(file.getName());
				if (result) {
					fileName.setText(getString(R.string.file_renamed));
					linearTask.setBackgroundColor(getResources().getColor(R.color.green));
					voids_functions.selectIcon(getActivity(), completed, "success");
					voids_functions.saveFilePrivate("L/Succ: " + file + getString(R.string.renamed_to) + con.printWorkingDirectory() + "/" + newFile + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Rename^^^" + voids_functions.getDate(), getContext());
				} else {
					fileName.setText(getString(R.string.file_not_renamed));
					linearTask.setBackgroundColor(getResources().getColor(R.color.red));
					voids_functions.selectIcon(getActivity(), completed, "error");
					voids_functions.saveFilePrivate("L/Err: " + file + getString(R.string.not_renamed) + con.printWorkingDirectory() + "/" + newFile + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Rename^^^" + getString(R.string.reason_log) + Arrays.toString(replies) + voids_functions.getDate(), getContext());
				}
			} catch (IOException i) {
				// An IOException is only logged; the dialog keeps its "renaming" text.
				voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.when_renaming_file) + file.toString() + getString(R.string.reason_log) + i.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + voids_functions.getDate() + "^^^Runtime^^^", getContext());
			}
		}
	}
	/**
	 * Rename prompt prefilled with the current name; the permissions text is collapsed to zero
	 * height.
	 */
	private class renameDialog{
		void showDialog(Activity activity, final File file, Drawable icon){
			_renameDialog = new Dialog(activity);
			_renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_renameDialog.setCancelable(true);
			_renameDialog.setContentView(R.layout.rename_dialog);
			ImageView iconView = _renameDialog.findViewById(R.id.ren_fileIcon);
			iconView.setImageDrawable(icon);
			TextView filename = _renameDialog.findViewById(R.id.ren_fileName);
			filename.setText(file.getName());
			EditText newFilename = _renameDialog.findViewById(R.id.ren_editText);
			newFilename.setText(file.getName());
			Button renameButton = _renameDialog.findViewById(R.id.ren_buttonRename);
			TextView permissionsText = _renameDialog.findViewById(R.id.permissionsText);
			ViewGroup.LayoutParams params = permissionsText.getLayoutParams();
			params.height = 0;
			permissionsText.setLayoutParams(params);
			// The session is checked before the rename, and the new name is used exactly as typed.
			renameButton.setOnClickListener(vi -> {
				reconnect(getActivity());
				new renameFileDialog().showDialog(activity, file, newFilename.getText().toString());
				_renameDialog.dismiss();
			});
			_renameDialog.show();
		}
	}
	/**
	 * Progress dialog for creating an item: mode "file" uploads a file, any other mode makes a
	 * directory. The work runs synchronously before the dialog is shown; an IOException propagates
	 * to addFileDialog, which logs it, so the dialog never appears.
	 */
	public class createFileDialog{
		TextView fileSize, taskName, fileName;
		ImageView completed;
		Button p_cancel, ok;
		LinearLayout linearTask;
		void showDialog(Activity activity, String filename, String mode) throws IOException {
			final Dialog p = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
			p.requestWindowFeature(Window.FEATURE_NO_TITLE);
			p.setCancelable(false);
			p.setContentView(R.layout.process_dialog);
			taskName = p.findViewById(R.id.p_taskName);
			fileName = p.findViewById(R.id.p_fileName);
			fileSize = p.findViewById(R.id.p_size);
			completed = p.findViewById(R.id.p_completed);
			p_cancel = p.findViewById(R.id.p_cancel);
			ViewGroup.LayoutParams cancelParams = p_cancel.getLayoutParams();
			cancelParams.height = 0;
			cancelParams.width = 0;
			p_cancel.setLayoutParams(cancelParams);
			ok = p.findViewById(R.id.p_ok);
			linearTask = p.findViewById(R.id.taskView);
			ok.setOnClickListener(vi -> p.dismiss());
			p_cancel.setOnClickListener(vw -> p.dismiss());
			/* refresh on dismiss */
			p.setOnDismissListener(dialogInterface -> new listFilesTask().execute());
			taskName.setText(getString(R.string.creating_file));
			fileName.setText(filename);
			/* Show progress */
			ok.setEnabled(false);
			p_cancel.setEnabled(true);
			if (mode.equals("file")) {
				createFile(filename);
				ok.setEnabled(true);
				p_cancel.setEnabled(false);
				taskName.setText(getString(R.string.task_completed));
			} else {
				createDir(filename);
				ok.setEnabled(true);
				p_cancel.setEnabled(false);
				taskName.setText(getString(R.string.task_completed));
			}
			prepareAds();
			p.show();
		}
		void createFile(String filenameS) throws IOException {
			// A fixed temporary file in the local default folder is uploaded as the new remote
			// file. createNewFile returns false if that file already exists, which leads to the
			// error toast and a failed task.
			@SuppressLint("SdCardPath")
			File file = new File(theDir + "/newFile");
			/* If the temporary local file was created */
			if (file.createNewFile()) {
				/* Give the file some content */
				saveToLocal(" ", file);
				/* Change dialog values */
				taskName.setText(getString(R.string.creating_file));
				fileName.setText(filenameS);
				/* Copy from local to server */
				FileInputStream in = new FileInputStream(file);
				// The target is the working directory plus the name: "/docs" and "a.txt" give
				// "/docs/a.txt". A failed upload still closes and removes the temporary file, so
				// it does not block the next creation.
				boolean result;
				try {
					result = con.storeFile(con.printWorkingDirectory() + "/" + filenameS, in);
				} catch (IOException e) {
					in.close();
					file.delete();
					throw e;
				}
				String[] replies = con.getReplyStrings();
				voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_create_file) + "\n" + Arrays.toString(replies), getActivity());
				// The stream is closed only after the server replies have been read and logged.
				in.close();
				/* Successful */
				if (result) {
					voids_functions.saveFilePrivate("L/Succ: " + filenameS + getString(R.string.created_in) + con.printWorkingDirectory() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Created^^^" + voids_functions.getDate(), getContext());
					fileName.setText(getString(R.string.task_completed));
					linearTask.setBackgroundColor(getResources().getColor(R.color.green));
					voids_functions.selectIcon(getActivity(), completed, "success");
					/* Delete the file (local) that was copied to server */
					file.delete();
				}
				/* Unsuccessful */
				else {
					fileName.setText(getString(R.string.task_failed));
					voids_functions.saveFilePrivate("L/Err: " + filenameS + getString(R.string.not_created_in) + con.printWorkingDirectory() + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Created^^^" + getString(R.string.reason_log) + Arrays.toString(replies) + voids_functions.getDate(), getContext());
					/* Delete the file (local) that wasn't copied to server */
					file.delete();
					linearTask.setBackgroundColor(getResources().getColor(R.color.red));
					voids_functions.selectIcon(getActivity(), completed, "error");
				}
				/* Show message if file could not be created */
			} else {
				voids_functions.customToast(getActivity(), getString(R.string.garant_permission), "error");
				fileName.setText(getString(R.string.task_failed));
				linearTask.setBackgroundColor(getResources().getColor(R.color.red));
				voids_functions.selectIcon(getActivity(), completed, "error");
			}
		}
		/**
		 * makeDirectory takes the bare name, so the folder is created inside the server's current
		 * working directory.
		 */
		void createDir(String filename) throws IOException {
			/* Change dialog texts */
			taskName.setText(getString(R.string.creating_file));
			fileName.setText(filename);
			boolean result = con.makeDirectory(filename);
			String[] replies = con.getReplyStrings();
			voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_make_dir) + "\n" + Arrays.toString(replies), getActivity());
			/* Directory created successful */
			if (result) {
				fileName.setText(getString(R.string.task_completed));
				voids_functions.saveFilePrivate("L/Succ: " + filename + " " + getString(R.string.created_in) + con.printWorkingDirectory() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Created^^^" + voids_functions.getDate(), getContext());
				linearTask.setBackgroundColor(getResources().getColor(R.color.green));
				voids_functions.selectIcon(getActivity(), completed, "success");
			}
			/* Unsuccessful */
			else {
				fileName.setText(getString(R.string.task_failed));
				voids_functions.saveFilePrivate("L/Err: " + filename + " " + getString(R.string.not_created_in) + con.printWorkingDirectory() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Created^^^" + getString(R.string.reason_log) + Arrays.toString(replies) + voids_functions.getDate(), getContext());
				linearTask.setBackgroundColor(getResources().getColor(R.color.red));
				voids_functions.selectIcon(getActivity(), completed, "error");
			}
		}
	}
	/**
	 * Prompt for a new name; the title decides between file and folder by comparing it with the
	 * same string resources the popup used. The prompt closes only after the synchronous work has
	 * finished.
	 */
	private class addFileDialog{
		void showDialog(Activity activity, String type){
			_addDialog = new Dialog(activity);
			_addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_addDialog.setCancelable(true);
			_addDialog.setContentView(R.layout.add_menu);
			TextView add_type = _addDialog.findViewById(R.id.add_Type);
			add_type.setText(type);
			Button add_button = _addDialog.findViewById(R.id.add_addButton);
			EditText add_edit = _addDialog.findViewById(R.id.add_editText);
			add_button.setOnClickListener(v->{
				reconnect(getActivity());
				if (type.equals(getString(R.string.add_file))) {
					try {
						new createFileDialog().showDialog(activity, add_edit.getText().toString(), "file");
					} catch (IOException i) {
						voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.when_creating_file_logs) + add_edit.getText().toString() + getString(R.string.reason_log) + i.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "" + voids_functions.getDate() + "^^^Runtime^^^", getContext());
					}
				} else if (type.equals(getString(R.string.add_folder))) {
					try {
						new createFileDialog().showDialog(activity, add_edit.getText().toString(), "folder");
					} catch (IOException i) {
						voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_creating_folder) + add_edit.getText().toString() + getString(R.string.reason_log) + i.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "" + voids_functions.getDate() + "^^^Runtime^^^", getContext());
					}
				}
				_addDialog.dismiss();
			});
			prepareAds();
			_addDialog.show();
		}
	}
	/**
	 * Lists the current directory. onPreExecute runs first on the main thread; doInBackground
	 * rebuilds path, changes directory and lists, posting every view change back to the main
	 * thread.
	 */
	private class listFilesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			// Path trace: stack [docs, x1^^^12^^^] prints "[docs, x1^^^12^^^]", becomes "/docs,
			// x1^^^12^^^", then "/docs/x1^^^12^^^", then "/docs/x[1]", and finally "/docs/x[1]/".
			if (stack.toString().equals("[]")) {
				/* Empty stack means the root directory */
				path = "/";
			} else {
				/* Build the path from the stack, restoring the bracket placeholders */
				path = stack.toString().replace("[", "/").replace("]", "").replace(", ", "/").replace("/..", "").replace("1^^^","[").replace("2^^^","]") + "/";
			}
			try {
				reconnect(activity);
				// The directory change decides between a listing and the "no files here" message;
				// its reply is appended to the terminal log.
				boolean changeWorkingDirectory=con.changeWorkingDirectory(path);
				String reply = con.getReplyString();
				voids_functions.saveFilePrivate("^^^terminal^^^"+getString(R.string.reply_cwd)+path+"\n"+reply, getActivity());
				if (changeWorkingDirectory) {
					fileList = con.listFiles();
					activity.runOnUiThread(() -> {
						_connectionResult.setVisibility(View.INVISIBLE);
						// After each successful listing the hidden label holds the no_connection
						// text; reconnect and the catch below show "Disconnected" only while that
						// text is in place.
						_connectionResult.setText(getString(R.string.no_connection));
						final String gridViewTag = voids_functions.readFilePrivate(getContext(), "gridRemote");
						voids_functions.remoteListFolders(activity, adapter, gridAdapter,fileList,mContext, grid, gridViewTag,sort);
						voids_functions.updatePathStack(_pathScroll,_pathStack, path,"","",pather);
						if (_functions.getVisibility() == View.INVISIBLE) {
							showFunctionsView();
						}
						// The stored path records the last listed directory, and the selection is
						// cleared because its keys belong to the previous directory.
						shPrefs.setPath(activity,path);
						listItems.clear();
					});
				}
				else {
					// null records that no listing exists for this path.
					fileList=null;
					activity.runOnUiThread(() -> {
						_remoteFilesConst.setBackgroundColor(getResources().getColor(R.color.white));
						adapter.clear();
						gridAdapter.clear();
						adapter.notifyDataSetChanged();
						gridAdapter.notifyDataSetChanged();
						loadingProgress.setVisibility(View.INVISIBLE);
						_connectionResult.setText(getString(R.string.no_files_here));
						_connectionResult.setVisibility(View.VISIBLE);
					});
				}
			} catch (IOException | ParserInitializationException e) {
				// listFiles() throws ParserInitializationException when no listing parser fits the
				// server. It is logged like an I/O error; the spinner is hidden and, as in
				// reconnect(), "Disconnected" replaces only the no_connection text.
				voids_functions.saveFilePrivate("L/Err: "+getString(R.string.ioexception_log)+getString(R.string.while_cwd)+getString(R.string.reason_log)+e.getMessage()+ getString(R.string.host_user_is)+_theHost+"/"+_theUser+"^^^Runtime^^^"+ voids_functions.getDate(), getContext());
				activity.runOnUiThread(() -> {
					loadingProgress.setVisibility(View.INVISIBLE);
					if (_connectionResult.getText().toString().equals(getString(R.string.no_connection))) {
						_connectionResult.setVisibility(View.VISIBLE);
						_connectionResult.setText(R.string.disconnected);
					}
				});
			}
			return null;
		}
		/**
		 * Runs on the main thread before the background work: the old rows go at once, the spinner
		 * shows, and once returns the grid to tap-to-open mode.
		 */
		@Override
		protected void onPreExecute() {
			if (adapter != null) {
				adapter.clear();
				gridAdapter.clear();
			}
			activity.runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
			once = true;
		}
	}
	/**
	 * Pastes cutItems into the current path. The progress dialog is not cancelable; the cutFiles
	 * task reconnects, moves each item and then enables OK, and dismissing the dialog relists.
	 */
	public class cutMultiFiles{
		TextView fileSize, taskName, fileName;
		ImageView completed;
		Button p_cancel, ok;
		LinearLayout linearTask;
		/* Shows dialog with progress while it moving files */
		void showDialog(Activity activity, ArrayList<String> list){
			final Dialog p = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
			p.requestWindowFeature(Window.FEATURE_NO_TITLE);
			p.setCancelable(false);
			p.setContentView(R.layout.process_dialog);
			taskName = p.findViewById(R.id.p_taskName);
			fileName = p.findViewById(R.id.p_fileName);
			fileSize = p.findViewById(R.id.p_size);
			completed = p.findViewById(R.id.p_completed);
			p_cancel = p.findViewById(R.id.p_cancel);
			ViewGroup.LayoutParams cancelParams = p_cancel.getLayoutParams();
			cancelParams.height = 0;
			cancelParams.width = 0;
			p_cancel.setLayoutParams(cancelParams);
			ok = p.findViewById(R.id.p_ok);
			linearTask = p.findViewById(R.id.taskView);
			ok.setOnClickListener(vi -> p.dismiss());
			p_cancel.setOnClickListener(vw -> p.dismiss());
			/* refresh on dismiss */
			p.setOnDismissListener(dialogInterface -> new listFilesTask().execute());
			taskName.setText(getString(R.string.moving));
			ok.setEnabled(false);
			p_cancel.setEnabled(true);
			prepareAds();
			new cutFiles(list).execute();
			p.show();
		}
		@SuppressLint("SdCardPath")
		/* AsyncTask to move files */
		class cutFiles extends AsyncTask<Void, Void, Void> {
			ArrayList<String> list;
			cutFiles(ArrayList<String> list){
				this.list=list;
			}
			/**
			 * Pasting into the directory the items were cut from only shows a warning whose
			 * buttons just close it; nothing is moved, and the completion block below still clears
			 * cutItems.
			 */
			@Override
			protected Void doInBackground(Void... s) {
				/* Compare copiedpath and path for same path */
				if (copiedPath.equals(path)) {
					/* Show alert dialog when pasting into the path the files were cut from */
					getActivity().runOnUiThread(() -> new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.already_same_path))
							.setMessage("Moving files to same directory where they were cut could erase all of them!")
							.setCancelable(false)
							.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
							})
							.setNegativeButton(getString(R.string.no), (dialog, which) -> {
							}).show());
				} else {
					/* move files to another path in server */
					for (String item : list) {
						/* Get filename */
						String string_file = item.split("__s@ze__")[0].replace("__f@le__", "").replace("__d@r__", "");
						getActivity().runOnUiThread(() -> fileName.setText(string_file));
						// Moving "/docs/a.txt" while path is "/pics/" passes "/pics///a.txt" as
						// the new name.
						try {
							/* Move the file */
							if (filter.equals("")) {
								// The target keeps the source's last path segment, leading slash
								// included, appended under path. With a filter set, only entries
								// whose extension it lists are moved; the rest are skipped without
								// a log entry.
								boolean result = con.rename(string_file, path + "/" + string_file.substring(string_file.lastIndexOf("/")));
								String[] replies = con.getReplyStrings();
								voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_move) + "\n" + Arrays.toString(replies), getActivity());
								getActivity().runOnUiThread(() -> {
									if (result) {
										voids_functions.saveFilePrivate("L/Succ: " + string_file.substring(string_file.lastIndexOf("/")) + getString(R.string.moved_to) + path + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^CutMove^^^" + voids_functions.getDate(), getContext());
										linearTask.setBackgroundColor(getResources().getColor(R.color.green));
									} else {
										voids_functions.saveFilePrivate("L/Err: " + string_file.substring(string_file.lastIndexOf("/")) + getString(R.string.not_moved_to) + path + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^CutMove^^^" + getString(R.string.reason_log) + Arrays.toString(replies) + voids_functions.getDate(), getContext());
										linearTask.setBackgroundColor(getResources().getColor(R.color.red));
									}
								});
							} else if (filter.contains(voids_functions.getExtension(string_file.substring(string_file.lastIndexOf("/"))))) {
									boolean result = con.rename(string_file, path + "/" + string_file.substring(string_file.lastIndexOf("/")));
									String[] replies = con.getReplyStrings();
									voids_functions.saveFilePrivate("^^^terminal^^^" + getString(R.string.reply_move) + "\n" + Arrays.toString(replies), getActivity());
									getActivity().runOnUiThread(() -> {
										if (result) {
											voids_functions.saveFilePrivate("L/Succ: " + string_file.substring(string_file.lastIndexOf("/")) + getString(R.string.moved_to) + path + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^CutMove^^^" + voids_functions.getDate(), getContext());
											linearTask.setBackgroundColor(getResources().getColor(R.color.green));
										} else {
											voids_functions.saveFilePrivate("L/Err: " + string_file.substring(string_file.lastIndexOf("/")) + getString(R.string.not_moved_to) + path + " " + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^CutMove^^^" + getString(R.string.reason_log) + Arrays.toString(replies) + voids_functions.getDate(), getContext());
											linearTask.setBackgroundColor(getResources().getColor(R.color.red));
										}
									});
							}
						} catch (IOException c) {
							// A failure is logged and the loop goes on to the next item.
							voids_functions.saveFilePrivate("L/Err: " + getString(R.string.ioexception_log) + getString(R.string.while_moving_files) + string_file + getString(R.string.reason_log) + c.getMessage() + getString(R.string.host_user_is) + _theHost + "/" + _theUser + "" + voids_functions.getDate() + "^^^Runtime^^^", getContext());
						}
					}
				}
				// Once the loop ends, OK is enabled, the task is shown as completed in green and
				// cutItems is cleared; the outcome of each move is kept in the log.
				getActivity().runOnUiThread(() -> {
					ok.setEnabled(true);
					p_cancel.setEnabled(false);
					voids_functions.selectIcon(activity, completed, "success");
					_remote_paste.startAnimation(_fade_out);
					_fade_out.setFillAfter(true);
					cutItems.clear();
					linearTask.setBackgroundColor(getResources().getColor(R.color.green));
					taskName.setText(getString(R.string.task_completed));
					fileName.setText(getString(R.string.file_moved));
				});
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the main thread, so the session check finishes before the background
				// loop starts.
				reconnect(getActivity());
			}

			@Override
			protected void onProgressUpdate(Void... voids) {
			}
		}
	}
	/**
	 * Grid cells for theList. Selection mode here is tracked by once instead of selected, and the
	 * bottom-bar listeners registered on each bind build grid-style keys.
	 */
	class ImageAdapter extends ArrayAdapter<Model> {
		public ImageAdapter(Context context, ArrayList<Model> files) {
			super(context, 0, files);
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			Model model = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_row, parent, false);
			}
			// Same directory string as in the list adapter, so keys built here match those built
			// there.
			String pth = stack.toString().replace("[", "").replace("]", "").replace(", ", "/").replace("/..", "").replace("1^^^","[").replace("2^^^","]");
			if (voids_functions.readFilePrivate(getContext(), "animate").equals("Slide")) {
				slide_upGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
			} else if (voids_functions.readFilePrivate(getContext(), "animate").equals("Fade")) {
				slide_upGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
			} else if (voids_functions.readFilePrivate(getContext(), "animate").equals("None")) {
				slide_upGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
			} else {
				slide_upGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
			}
			convertView.startAnimation(slide_upGrid);
			TextView name = convertView.findViewById(R.id.item_text);
			TextView size = convertView.findViewById(R.id.gridFileSize);
			TextView fileCount = convertView.findViewById(R.id.fileCount);
			// "fol" marks a folder, whose size is hidden.
			if (!model.size.equals("fol")) {
				size.setVisibility(View.VISIBLE);
				size.setText(model.size);
			} else {
				size.setVisibility(View.INVISIBLE);
			}
			// Names longer than 13 characters get ".." after the getSafeSubstring result; shorter
			// ones are shown as returned. ".." itself is short, so the check below still finds it.
			if (model.name.length() > 13) {
				String subStr = voids_functions.getSafeSubstring(model.name, 18);
				name.setText(subStr + "..");
			} else {
				String subStr = voids_functions.getSafeSubstring(model.name, 18);
				name.setText(subStr);
			}
			if (name.getText().toString().equals("..")) {
				fileCount.setVisibility(View.VISIBLE);
				fileCount.setText(getString(R.string.file_count) + (adapter.getCount() - 1));
			} else {
				fileCount.setVisibility(View.INVISIBLE);
				fileCount.setText("");
			}
			ImageView icon = convertView.findViewById(R.id.item_image);
			ImageView threeDot = convertView.findViewById(R.id.threedot_grid);
			/*==========================================SET THEME===============================================*/
			icon.setImageDrawable(model._icon);
			name.setTextColor(textColor);
			loadingProgress.setVisibility(View.INVISIBLE);
			_connectionResult.setVisibility(View.INVISIBLE);
			if(model.size.equals("fol")&!model.name.equals("..")){
				threeDot.setVisibility(View.VISIBLE);
			}
			else{
				threeDot.setVisibility(View.INVISIBLE);
			}
			/*==========================================TURN OFF BOTTOM MENU===============================================*/
			/* Don't show buttom menu */
			if ((_bottom_view.getVisibility() == View.VISIBLE) & listItems.isEmpty()) {
				// An empty selection also resets once, returning the grid to tap-to-open.
				hideBottomView();
				once = true;
			}
			/* Show selected icon on image */
			if (listItems.contains("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size)) {
				// Recycled cells show the selected icon when their key is in listItems; unselected
				// cells keep model._icon, set above.
				icon.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
			}
			/*==========================================DISPLAY BOTTOM MENU===============================================*/
			_multiunSelecet.setOnClickListener(v -> {
				// Grid select-all: directory keys end in "__s@ze__fol", matching grid folder cells
				// whose size is "fol"; files follow the same filter rule as in the list.
				listItems.clear();
				for (FTPFile file : fileList) {
					String d = file.getName();
					if (!(d.equals("..") | d.equals("."))) {
						if (file.isDirectory()) {
							if (filter.equals("")) {
								listItems.add("/" + pth + "/" + file.getName() + "__d@r____s@ze__fol");
								selectedCount.setText(String.valueOf(listItems.size()));
							} else {
								listItems.add("/" + pth + "/" + file.getName() + "__d@r____s@ze__fol");
								selectedCount.setText(String.valueOf(listItems.size()));
							}
						} else if (file.isFile()) {
							if (filter.equals("")) {
								listItems.add("/" + pth + "/" + file.getName() + "__f@le____s@ze__" + voids_functions.longByte(file.getSize()));
								selectedCount.setText(String.valueOf(listItems.size()));
							} else if (filter.contains(voids_functions.getExtension(file.getName()))) {
								listItems.add("/" + pth + "/" + file.getName() + "__f@le____s@ze__" + voids_functions.longByte(file.getSize()));
								selectedCount.setText(String.valueOf(listItems.size()));
							}
						}

						gridAdapter.notifyDataSetChanged();
					}
				}
				_multiSelecet.bringToFront();
				_multiSelecet.setVisibility(View.VISIBLE);
				_multiunSelecet.setVisibility(View.INVISIBLE);
			});
			_multiSelecet.setOnClickListener(v -> {
				listItems.clear();
				selectedCount.setText("");
				gridAdapter.notifyDataSetChanged();
				hideBottomView();
				once = true;
			});
			_cutAll.setOnClickListener(v -> {
				if (!listItems.isEmpty()) {
					cutItems = (ArrayList<String>) listItems.clone();
					copiedPath = path;
					/* Animate for paste button */
					_remote_paste.startAnimation(_fade_in);
					_fade_in.setFillAfter(true);
					hideBottomView();
					prepareAds();
					once = true;
				}
			});
			_delete.setOnClickListener(v -> {
				if (!listItems.isEmpty()) {
					new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.delete) + "?")
							.setMessage(getString(R.string.want_to_delete))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
								prepareAds();
								new voids_functions.deleteMultiFiles().showDialog(activity, con, listItems, filter);
							})
							.setNegativeButton(getString(R.string.no), (dialog, which) -> {
							}).show();
				}
			});
			/*========================================================================================================================*/
			convertView.setOnClickListener(v -> {
				// Tap handling: ".." always goes up or relists the root; a folder opens only while
				// once is true; a file opens its menu while once is true and otherwise toggles its
				// selection.
				if (model.name.equals("..")) {
					if (stack.isEmpty()) {
						new listFilesTask().execute();
					} else {
						_getPreviousPath();
					}
				} else if (model.size.equals("fol") & once) {
					// After a long press once is false, so a folder tap falls to the else branch
					// and toggles that folder's key instead of opening it.
					if((model.name.contains("["))|(model.name.contains("]"))){
						stack.push(model.name.replace("[","1^^^").replace("]","2^^^"));
					}else{
						stack.push(model.name);
					}
					new listFilesTask().execute();
				} else {
					if (once) {
						/* Show the single file menu */
						activity.runOnUiThread(() -> {
							downloadingItems.clear();
							downloadingItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
							new singleFileDialog().showDialog(getActivity(),model.name,icon.getDrawable(), new File("/" + pth + "/" + model.name), model.type, model.size );
						});
					}
					else {
						/* Toggle the selection of this item */
						int index = listItems.indexOf("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
						if (index == -1) {
							if(listItems.toString().equals("[]")){
								listItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
								selectedCount.setText(String.valueOf(listItems.size()));
								icon.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
								threeDot.setVisibility(View.INVISIBLE);
								showBottomView();
							}
							else{
								listItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
								threeDot.setVisibility(View.INVISIBLE);
								selectedCount.setText(String.valueOf(listItems.size()));
								icon.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
							}
						} else {
							listItems.remove("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
							selectedCount.setText(String.valueOf(listItems.size()));
							// When the last item is removed the bar hides and once goes back to
							// true.
							if (listItems.toString().equals("[]")) {
								hideBottomView();
								once = true;
								selectedCount.setText("");
								_multiunSelecet.setVisibility(View.INVISIBLE);
							}
							if(model.size.equals("fol")){
								threeDot.setVisibility(View.VISIBLE);
							}else{
								threeDot.setVisibility(View.INVISIBLE);
							}
							icon.setImageDrawable(model._icon);
						}
					}
				}
			});
			// A long press only adds: an unselected cell is added (the first one also shows the
			// bar), a selected one stays selected, and once becomes false either way.
			convertView.setOnLongClickListener(v -> {
				threeDot.setVisibility(View.INVISIBLE);
				if(listItems.toString().equals("[]")){
					listItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
					selectedCount.setText(String.valueOf(listItems.size()));
					icon.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
					showBottomView();
				}
				else if (!listItems.contains("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size)) {
					listItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
					selectedCount.setText(String.valueOf(listItems.size()));
					icon.setImageDrawable(getResources().getDrawable(R.drawable.selected_icon));
				}
				once = false;
				return true;
			});
			File file = new File("/" + pth + "/" + model.name);
			threeDot.setOnClickListener(v->{
				// The session is checked before the menu opens.
				reconnect(getActivity());
				PopupMenu popupMenu = new PopupMenu(getActivity(), v);
				Menu menu=popupMenu.getMenu();
				menu.add(0,0,0,R.string.cut);
				menu.add(0,1,1,R.string.rename);
				menu.add(0,2,2,R.string.download);
				menu.add(0,3,3,R.string.delete);
				menu.add(0,4,4,R.string.set_permission);
				menu.add(0,5,5,R.string.calculate_size);
				menu.add(0,6,6,R.string.propertiesRemote);
				popupMenu.show();
				popupMenu.setOnMenuItemClickListener(menuItem -> {
					switch (menuItem.getItemId())
					{
						case 0:
							isCopy = true;
							cutItems.clear();
							// As in the list, path already ends in "/", so "/docs/" and "pics"
							// give "/docs//pics".
							cutItems.add(remoteFiles.path + "/" + model.name);
							copiedPath = path;
							_remote_paste.startAnimation(_fade_in);
							_fade_in.setFillAfter(true);
							return true;
						case 1:
							new renameDialog().showDialog(getActivity(), file, icon.getDrawable());
							return true;
						case 2:
							/* Download into the local folder, creating it if needed */
							downloadingItems.clear();
							downloadingItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
							if (default_folder.exists() && !_permission) {
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, remoteFiles.path, "remote");
							} else if (default_folder.mkdir()) {
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, remoteFiles.path, "remote");
							} else {
								// In this branch the download starts before permission is
								// requested.
								new voids_functions.multiFileDownload().showDialog(downloadingItems, getActivity(), con, _theHost, _theUser, path, "remote");

								/* Request permission to write on ext_local folder */
								voids_functions.requestPermission(getActivity());
							}
							return true;
						case 3:
							downloadingItems.clear();
							downloadingItems.add("/" + pth + "/" + model.name + model.type + "__s@ze__" + model.size);
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(file.getName())
									.setMessage(getString(R.string.want_to_delete))
									.setCancelable(false)
									.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
										new voids_functions.deleteMultiFiles().showDialog(activity, con, downloadingItems, filter);
									})
									.setNegativeButton(getString(R.string.no),
											(dialog, which) -> {

											}).show();
							return true;
						case 4:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
							return true;
						case 5:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
							return true;
						case 6:
							prepareAds();
							new connectionsTab.getProVersion().showDialog(getContext());
						default:
							break;
					}
					return true;
				});
			});
			return convertView;
		}
	}
}
