package com.dradavia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jsibbold.zoomage.ZoomageView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class voids_functions {

    /**
     * Running byte total shared by every calculateSizeDialog: showDialog zeroes it,
     * calculateDirSize adds listing sizes to it from a background task, and the completion block
     * zeroes it again. Because it is static, two size calculations running at the same time would
     * add into the same number.
     */
    public static long size;

    /**
     * Local root for downloads, for the preview cache under "/.temp/" and for the containment
     * check in isInsideDownloadDir. It is computed once, when the class loads, from the external
     * storage directory.
     */
    static String theDir = Environment.getExternalStorageDirectory().toString() + "/Download/FTP Client";

    /**
     * Single instance that supplies the theHost, theUser, thePort, thePass and filter values read
     * by the log lines, the reconnect path and the file filters throughout this class.
     */
    static sharedPreferences shPrefs = new sharedPreferences();

    /**
     * Containment check run before the multi-file and directory downloads create anything locally.
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. The separator in the prefix test matters: with base ".../FTP Client", a path
     * ".../FTP Client2/a" starts with the base but not with base + "/", so it is rejected. The
     * base itself passes, which lets theDir be created or reused. getCanonicalPath can throw
     * IOException, which goes to the caller.
     */
    private static boolean isInsideDownloadDir(File target) throws IOException {
        String base = new File(theDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Returns the first length characters, or the input unchanged when it is empty, null or
     * shorter; ("drwxr-xr-x 2 ...", 10) gives "drwxr-xr-x" and ("d", 10) gives "d". With length 1
     * on a raw listing it yields the type character that the listing sorts compare.
     */
    static String getSafeSubstring(String string,int length ){
        if(!TextUtils.isEmpty(string) && string.length() >= length) {
            return string.substring(0, length);
        }else{
            return string;
        }
    }

    /**
     * Tail counterpart of getSafeSubstring: ("abc", 1) gives "c", and input that is empty, null or
     * shorter than length comes back as it was.
     */
    static String getLastOfString(String string,int length) {
        if(!TextUtils.isEmpty(string) && string.length() >= length){
            return string.substring(string.length() - length);
        }else{
            return string;
        }
    }

    /**
     * Formats a byte count in decimal units of 1000 with one decimal place. Values from -999 to
     * 999 are printed as whole bytes, so 512 gives "512 B".
     */
    static String longByte(long bytes) {
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        // The iterator starts on 'k'; each loop pass divides by 1000 and moves to the next prefix.
        // Trace for 1,500,000: the loop runs once, bytes becomes 1500 and the prefix 'M', then
        // 1500 / 1000.0 prints "1.5 MB".
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The 999,950 threshold keeps values that would round up to "1000.0 kB" in the next unit:
        // 999,960 becomes 999 with 'M' and prints "1.0 MB", while 999,949 stays on 'k' and prints
        // "999.9 kB". Negative counts are handled the same way, giving "-1.5 kB" for -1500; the
        // progress timers strip that sign with replace("-", "").
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Suffix appended to log lines: a tab-separated label, then day, abbreviated month and year
     * joined by dashes, then a 24-hour time. The month name comes from the default locale, and any
     * dot inside it is turned into a dash by the same replace.
     */
    static String getDate() {
        return "_-_ Date:\t"+new SimpleDateFormat("d.MMM.yyyy HH:mm:ss").format(new Date()).replace(".","-");
    }

    /**
     * Returns everything from the last dot, so "a.tar.gz" gives ".gz". A name without a dot comes
     * back whole, so "README" gives "README", and the filter checks then admit such a file only
     * when the filter text contains its full name.
     */
    static String getExtension(String fileUrl) {
        if (fileUrl.contains(".")) {
            fileUrl = fileUrl.substring(fileUrl.lastIndexOf("."));
        }
        return fileUrl;
    }

    /**
     * Reads the owner execute bit as parsed from the server listing; an entry whose listing line
     * carried no permissions reports false.
     */
    static boolean hasExecutePermission(FTPFile file) {
        if (file.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a short permission label for a local path. A directory gives "d" followed by r, w and
     * x for each access granted, so full access gives "drwx"; a readable and writable file gives
     * "-rw-", and a read-only one "-r-". localListFolders writes the same rules inline.
     */
    static String permission(File f) {
        String result;
        if (f.isFile()) {
            result = "";
            if (f.canRead())
                result += "-r";
            if (f.canWrite())
                result += "w";
            if (f.canExecute() || !f.canExecute())
                result += "-";
        } else {
            result = "d";
            if (f.canRead())
                result += "r";
            if (f.canWrite())
                result += "w";
            if (f.canExecute())
                result += "x";
        }
        return result;
    }

    /**
     * Lists the client's current working directory and returns Arrays.toString of the entries,
     * "[]" when it is empty. An IOException from a dropped connection goes to the caller.
     */
    static String res(FTPClient ftpClient,String rootDir) throws IOException {
        FTPFile[] mFiles = ftpClient.listFiles();
        return Arrays.toString(mFiles);
    }

    /**
     * Uses the window token of view, so view must be attached to the window whose keyboard is
     * showing.
     */
    static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected; with no active network
        // the first test short-circuits to false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    static void updatePathStack(HorizontalScrollView _pathScroll,TextView _path,String filePath,String dir,String user,ArrayList pathStack){
        // Shows filePath relative to dir as a breadcrumb. With dir "/x/FTP Client" and filePath
        // "/x/FTP Client/pub/docs", the replaces give "/pub/docs" and then " / pub / docs", and
        // user is appended after that.
        _path.setText(filePath.replace(dir, "").replace("//", "/").replace("/", " / ")+user);
        // pathStack keeps each displayed breadcrumb once, in the order first seen; returning to a
        // path does not add it again.
        if (!pathStack.contains(_path.getText().toString())) {
            pathStack.add(_path.getText().toString());
        }
        // Scrolls the breadcrumb to its right end 100 ms later through the view's message queue,
        // so the newest segment is the one in view.
        _pathScroll.postDelayed(() -> _pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT), 100L);
    }

    /**
     * Persists one setting value per key into its own app-private file; MODE_PRIVATE replaces the
     * previous content. "pass" and any unknown key both write ".md", so an unknown key overwrites
     * that value. readFilePrivate uses the same key-to-file table and has to be changed together
     * with this one. IOExceptions are swallowed without a report.
     */
    static void saveMe(String myString,String setting,Context context) {
        try {
            OutputStreamWriter outputStreamWriter;
	        switch (setting) {
                case "grid":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".grid", Context.MODE_PRIVATE));
                    break;
		        case "color":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".mainColor", Context.MODE_PRIVATE));
                    break;
		        case "full":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".fullScreen", Context.MODE_PRIVATE));
                    break;
                case "black":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".blackTheme", Context.MODE_PRIVATE));
                    break;
                case "pass":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".md", Context.MODE_PRIVATE));
                    break;
              	case "animate":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".animate", Context.MODE_PRIVATE));
                    break;
                case "gridRemote":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".gridRemote", Context.MODE_PRIVATE));
                    break;
            	case "refresh":
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".refresh", Context.MODE_PRIVATE));
                    break;
            	default:
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput(".md", Context.MODE_PRIVATE));
                    break;
            }
            // Only myString is written, with no line break; readFilePrivate reads back just the
            // first line, so a value containing "\n" is cut at it.
            outputStreamWriter.write(myString);
            outputStreamWriter.close();
        } catch (IOException e) {

        }
    }

    /**
     * Writes to private storage: appends terminal replies, clears the terminal, or appends to the log file
     * @param text the text to be saved
     * @param contxt Application Context
     */
    static void saveFilePrivate(String text, Context contxt) {
        try {
            OutputStreamWriter outputStreamWriter = null;
            // Routing is by prefix: "^^^terminal^^^" appends to terminal.txt with the marker
            // removed, "^^^clear^^^" empties terminal.txt, and every other text, including the
            // "L/Succ: " and "L/Err: " lines, is appended to thefile.txt followed by a newline.
            if (text.startsWith("^^^terminal^^^") && !text.startsWith("^^^clear^^^")) {
                outputStreamWriter = new OutputStreamWriter(contxt.openFileOutput("terminal.txt", Context.MODE_APPEND));
                outputStreamWriter.write(text.replace("^^^terminal^^^", "") + "\n");
                outputStreamWriter.close();
            }else if (!text.startsWith("^^^terminal^^^") && text.startsWith("^^^clear^^^")){
                // MODE_PRIVATE truncates the file on open, so writing an empty string leaves
                // terminal.txt empty.
                outputStreamWriter = new OutputStreamWriter(contxt.openFileOutput("terminal.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write("");
                outputStreamWriter.close();
            }else{
                outputStreamWriter = new OutputStreamWriter(contxt.openFileOutput("thefile.txt", Context.MODE_APPEND));
                outputStreamWriter.write(text+"\n");
                outputStreamWriter.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads back a value stored by saveMe under the same key; unknown keys map to ".md" as they do
     * there. Only the first line is returned. A missing file, meaning the setting was never saved,
     * or an empty one gives "", which theColor and getFolderIcon treat as their default case.
     */
    static String readFilePrivate(Context context,String setting) {
        try {
            InputStream inputStream;
            switch (setting) {
                case "grid":
                    inputStream = context.openFileInput(".grid");
                    break;
                case "color":
                    inputStream = context.openFileInput(".mainColor");
                    break;
                case "black":
                    inputStream = context.openFileInput(".blackTheme");
                    break;
                case "full":
                    inputStream = context.openFileInput(".fullScreen");
                    break;
                case "pass":
                    inputStream = context.openFileInput(".md");
                    break;
                case "animate":
                    inputStream = context.openFileInput(".animate");
                    break;
                case "gridRemote":
                    inputStream = context.openFileInput(".gridRemote");
                    break;
                case "refresh":
                    inputStream = context.openFileInput(".refresh");
                    break;
                default:
                    inputStream = context.openFileInput(".md");
                    break;
            }

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // readLine returns null for an empty file; that case falls through to the final
                // return of "".
                String receiveString = bufferedReader.readLine();
                inputStream.close();
                if (receiveString != null)
                    return receiveString;
            } else {
                return "22";
            }
        }catch (FileNotFoundException ignored){
        }catch (IOException ignored) {
        }
        return "";
    }

    /**
     * Resolves the colour name saved under "color" to a colour resource. "primary", "" when
     * nothing was saved, and any unknown name all give colorPrimary.
     */
    public static int theColor(Context context) {
        switch (voids_functions.readFilePrivate(context,"color")) {
            case "orange":
                return context.getResources().getColor(R.color.orange);
            case "darkOrange":
                return context.getResources().getColor(R.color.darkOrange);
            case "green":
                return context.getResources().getColor(R.color.green);
            case "darkBlue":
                return context.getResources().getColor(R.color.darkBlue);
            case "red":
                return context.getResources().getColor(R.color.red);
            case "blue":
                return context.getResources().getColor(R.color.blue);
            case "black":
                return context.getResources().getColor(R.color.black);
            case "magenta":
                return context.getResources().getColor(R.color.magenta);
            case "purple":
                return context.getResources().getColor(R.color.purple);
            case "oliver":
                return context.getResources().getColor(R.color.oliver);
            case "grey":
                return context.getResources().getColor(R.color.grey);
            case "brown":
                return context.getResources().getColor(R.color.brown);
            case "primary":
            default:
                return context.getResources().getColor(R.color.colorPrimary);
        }
    }

    /**
     * Folder icon matching the saved colour name. Unlike theColor, "primary" and the default
     * differ here: "primary" gives vector_folder_primary, while "" or an unknown name gives the
     * plain vector_folder.
     */
    public static Drawable getFolderIcon(Activity activity) {
        switch (voids_functions.readFilePrivate(activity,"color")) {
            case "orange":
                return activity.getResources().getDrawable(R.drawable.vector_folder_orange);
            case "darkOrange":
                return activity.getResources().getDrawable(R.drawable.vector_folder_darkorange);
            case "green":
                return activity.getResources().getDrawable(R.drawable.vector_folder_green);
            case "darkBlue":
                return activity.getResources().getDrawable(R.drawable.vector_folder_darkblue);
            case "red":
                return activity.getResources().getDrawable(R.drawable.vector_folder_red);
            case "blue":
                return activity.getResources().getDrawable(R.drawable.vector_folder_blue);
            case "black":
                return activity.getResources().getDrawable(R.drawable.vector_folder_black);
            case "magenta":
                return activity.getResources().getDrawable(R.drawable.vector_folder_magenta);
            case "purple":
                return activity.getResources().getDrawable(R.drawable.vector_folder_purple);
            case "oliver":
                return activity.getResources().getDrawable(R.drawable.vector_folder_oliver);
            case "grey":
                return activity.getResources().getDrawable(R.drawable.vector_folder_grey);
            case "brown":
                return activity.getResources().getDrawable(R.drawable.vector_folder_brown);
            case "primary":
                return activity.getResources().getDrawable(R.drawable.vector_folder_primary);
            default:
                return activity.getResources().getDrawable(R.drawable.vector_folder);
        }
    }

    public static void requestPermission(Activity activity) {
        // Request code 1 identifies this request in the activity's permission result callback.
        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
    }

    /**
     * Shows a long custom toast; when "error" gets the error background and close icon, and every
     * other value gets the success background and icon.
     */
    static void customToast(Activity context,String msg,String when){
        LayoutInflater li = context.getLayoutInflater();
        @SuppressLint("InflateParams") View layout = li.inflate(R.layout.custom_toast_error,
                context.findViewById(R.id.toast_design));
        if (when.equals("error")){
            layout.setBackground(context.getResources().getDrawable(R.drawable.custom_toast_error));
            ((ImageView) layout.findViewById(R.id.toastImage)).setImageDrawable(context.getResources().getDrawable(R.drawable.close_button));
        }else{
            layout.setBackground(context.getResources().getDrawable(R.drawable.custom_toast_success));
            ((ImageView) layout.findViewById(R.id.toastImage)).setImageDrawable(context.getResources().getDrawable(R.drawable.success));
        }

        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);

        // setView makes the inflated layout replace the standard toast body.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Posts or replaces the single transfer notification, always with id 1, so a "completed" call
     * replaces the earlier progress one. Any state other than "completed" (callers pass "start"
     * and "Start") shows the progress layout and is marked ongoing, so the user cannot swipe it
     * away until it is replaced.
     */
    static void notifyMe(Activity activity, String state) {

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = null;

        if (state.equals("completed")){
            // Clears every notification this app has posted before the completed one goes up.
            NotificationManagerCompat.from(activity).cancelAll();
            remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notifications_complete);
        }else{
            remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notifications);
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent; tapping brings
        // MainActivity forward, and CLEAR_TOP with SINGLE_TOP hand the intent to an existing
        // instance instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not fail, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "download");
        builder.setAutoCancel(true);
        builder.setColor(activity.getResources().getColor(R.color.colorAccent));
        // 0 turns off the default sound, vibration and lights.
        builder.setDefaults(0);
        builder.setSmallIcon(R.drawable.notifications);
        builder.setCustomContentView(remoteViews);
        if (!state.equals("completed")){
            builder.setOngoing(true);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        nm.notify(1, notification);
    }

    /**
     * Shows a preview of the image file you are currently on; gifs are loaded in a WebView
     */
    static void imageView(Activity activity, FTPClient ftpClient, Dialog dialog, File whichFile, ImageView imageView, TextView _loading_text, Button _close_dialog, WebView _webView){
        // Picks the viewer by name: ".gif" goes to the WebView, loaded from whichFile's path
        // string, and every other name is downloaded into the cache and decoded as a bitmap. The
        // test is case-sensitive, so "A.GIF" takes the bitmap route.
        if (whichFile.getName().endsWith(".gif")) {
            _webView.setVisibility(View.VISIBLE);
            _webView.bringToFront();

            WebSettings webSettings = _webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            _webView.getSettings().setDisplayZoomControls(true);
            _webView.getSettings().setLoadWithOverviewMode(true);
            _webView.getSettings().setUseWideViewPort(true);
            webSettings.getMediaPlaybackRequiresUserGesture();

            _webView.loadUrl(whichFile.toString());
        }else{
            imageView.setVisibility(View.VISIBLE);
            imageView.bringToFront();
            // Cache folder theDir + "/.temp/"; mkdir creates only the last level, so theDir itself
            // must already exist.
            File caheImages = new File(theDir + "/.temp/");

            if (!caheImages.exists()) {
                caheImages.mkdir();
            }

            _loading_text.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper, so the download below runs 500
            // ms later on that same thread, after the loading text has been made visible.
            new Handler().postDelayed(() -> {
                boolean isRetrievingFile = false;
                try {
                    FileOutputStream imageStream = new FileOutputStream(caheImages.toString() + "/" + whichFile.getName());
                    // The remote path is the server's working directory plus the file name, so the
                    // client must already be inside the directory that holds the file. The stream
                    // is closed right after the transfer, before the file is read back.
                    isRetrievingFile = ftpClient.retrieveFile(ftpClient.printWorkingDirectory() + "/" + whichFile.getName(), imageStream);
                    imageStream.close();
                } catch (IOException e) {
                    saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_previewing_image) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                    _loading_text.setVisibility(View.VISIBLE);
                    _loading_text.setText(e.getMessage());
                }
                // An IOException above leaves the flag false, so after being logged that case also
                // ends in the dismiss and error toast below.
                if (isRetrievingFile) {
                    _loading_text.setVisibility(View.INVISIBLE);
                    File fileToOpen = new File(caheImages.toString() + "/" + whichFile.getName());
                    try {
                        // decodeFile returns null for data it cannot decode rather than throwing,
                        // and setImageBitmap(null) then shows no image.
                        Bitmap bmImg = BitmapFactory.decodeFile(fileToOpen.toString());
                        imageView.setImageBitmap(bmImg);
                    } catch (IllegalArgumentException e) {
                        saveFilePrivate("L/Err: " + activity.getString(R.string.illegalargumentexception) + activity.getString(R.string.while_previewing_image) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                    }

                } else {
                    // A failed transfer closes the whole viewer and reports through customToast.
                    dialog.dismiss();
                    customToast(activity,"File could not be loaded","error");
                }

            }, 500L);

            // Closing deletes the cached copy so each preview does not leave a file behind in
            // ".temp"; this listener is set only on the bitmap path.
            _close_dialog.setOnClickListener(viewerView -> {
                dialog.dismiss();
                new File(theDir + "/.temp/" + whichFile.getName()).delete();
            });
        }
    }
    /**
     * it provides a dialog for the user to see the edit/view the contents of text file you are currently on
     */
    static void readScripts(Activity activity, FTPClient ftpClient, Dialog dialog, File whichFile, EditText readText, ScrollView editScroll, TextView _loading_text, Button _close_dialog, Button _save_text) {
        // Collects the file text line by line, each followed by "\n".
        StringBuilder text = new StringBuilder();
        editScroll.bringToFront();
        readText.bringToFront();
        _save_text.bringToFront();
        // Same cache folder as the image preview; the editable copy stays here until the close
        // button deletes it.
        File caheReadFiles = new File(theDir + "/.temp/");
        if (!caheReadFiles.exists()) {
            caheReadFiles.mkdir();
        }
        _loading_text.setVisibility(View.VISIBLE);
        // Runs 500 ms later on the calling thread's looper. The remote copy is fetched first; when
        // that transfer reports failure, whichFile is read as a local path instead, so a local
        // text file can be shown in the same dialog.
        new Handler().postDelayed(() -> {
            try {
                FileInputStream fis;
                FileOutputStream textStream = new FileOutputStream(caheReadFiles.toString() + "/" + whichFile.getName());
                // Unlike imageView, the remote path appends whichFile.toString(), its whole path
                // string, while the cache file uses only getName(); with a bare name such as
                // "notes.txt" both refer to the same entry in the working directory.
                boolean isRetrievingFile = ftpClient.retrieveFile(ftpClient.printWorkingDirectory() + "/" + whichFile.toString(), textStream);
                textStream.close();
                if (isRetrievingFile) {
                    fis = new FileInputStream(caheReadFiles.toString() + "/" + whichFile.getName());
                } else {
                    // The cache file was already created for writing above, so a failed transfer
                    // can leave an empty file there; this branch reads whichFile instead.
                    fis = new FileInputStream(whichFile);
                    _loading_text.setVisibility(View.INVISIBLE);
                }
                _loading_text.setVisibility(View.INVISIBLE);
                try {
                    // InputStreamReader without a charset decodes with the platform default, which
                    // is UTF-8 on Android.
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (IOException e) {
                    saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_reading_text) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                }
                // setText and the visibility changes touch views, so readScripts has to be called
                // on the UI thread for this posted block to run there.
                readText.setText(text.toString());
                editScroll.setVisibility(View.VISIBLE);
                _save_text.setVisibility(View.VISIBLE);
                text.setLength(0);

            } catch (IOException e) {
                saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_reading_text) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
            }
        }, 500L);

        // Saving takes two steps: saveToLocal overwrites the cached copy with the editor text,
        // then that copy is uploaded over the remote file 500 ms later. A local write error is
        // logged inside saveToLocal, and the upload still goes ahead with whatever the cache file
        // holds.
        _save_text.setOnClickListener(clickedView -> {
            try {
                saveToLocal(activity,readText.getText().toString(),new File(theDir+ "/.temp/" + whichFile.getName()));
                // The stream stays open across the delay and is closed inside the posted block
                // after storeFile, whatever the upload result.
                InputStream savedFileStream = new FileInputStream(theDir + "/.temp/" + whichFile.getName());
                _loading_text.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    boolean isStoringFile = false;
                    try {
                        // Uses the same remote path form as the download above, so the upload
                        // replaces the file that was opened.
                        isStoringFile = ftpClient.storeFile(ftpClient.printWorkingDirectory() + "/" + whichFile.toString(), savedFileStream);
                    } catch (IOException e) {
                        saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_saving_previewed_file) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                    }
                    try {
                        savedFileStream.close();
                    } catch (IOException ignored) {
                    }
                    // saveToLocal has already shown a "saved" toast for the local write; this
                    // second toast reports the upload result.
                    if (isStoringFile) {
                        customToast(activity,activity.getString(R.string.file_saved),"success");
                    } else {
                        customToast(activity,activity.getString(R.string.file_not_saved),"error");
                    }
                    _loading_text.setVisibility(View.INVISIBLE);
                }, 500L);

            } catch (IOException e) {
                saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_saving_previewed_file) + whichFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
            }
        });

        // The cached copy is deleted on close whether or not it was saved.
        _close_dialog.setOnClickListener(viewerView -> {
            new File(theDir+ "/.temp/" + whichFile.getName()).delete();
            dialog.dismiss();
        });
    }

    /**
     * Writes content into editFile; FileWriter without append mode truncates first, so append here
     * writes onto an empty file. Success and failure both go to the log through saveFilePrivate,
     * and success also shows a toast.
     */
    static void saveToLocal(Activity activity,String content, File editFile) {
        try {
            FileWriter fw = new FileWriter(editFile);
            fw.append(content);
            fw.flush();
            fw.close();
            saveFilePrivate("L/Succ: " + editFile.toString() +activity.getString(R.string.editted_successfully)+"^^^Edit^^^" + getDate(), activity);
            customToast(activity,activity.getString(R.string.file_saved),"success");
        } catch (IOException e) {
            saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_saving_previewed_file) + editFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
        }
    }

    /**
     * Opens a local file in another app with ACTION_VIEW. The MIME type comes from the end of the
     * name, tested group by group, so the first matching group wins; the tests are case-sensitive,
     * so "PHOTO.JPG" gets no specific type.
     */
    static void openFileOther(Activity activity, File fileToOpen) {
        Uri uri = Uri.fromFile(fileToOpen);
        String mimeType = "*/*";
        String url = fileToOpen.getName();
        if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".bmp") || url.endsWith(".jpeg") || url.endsWith(".gif")) {
            mimeType= "image/*";
        } else if (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".wmv") || url.endsWith(".avi") || url.endsWith(".mov")){
            mimeType = "video/*";
        } else if (url.endsWith(".rar") || url.endsWith(".7z") || url.endsWith(".zip") || url.endsWith(".jar")){
            mimeType = "application/zip";
        } else if (url.endsWith(".apk")){
            mimeType = "application/vnd.android.package-archive";
        } else if (url.endsWith(".mp3") || url.endsWith(".wav") || url.endsWith(".amr") || url.endsWith(".mid") || url.endsWith(".opus")){
            mimeType = "audio/*";
        } else if (url.endsWith(".php") || url.endsWith(".txt") || url.endsWith(".css") || url.endsWith(".js") || url.endsWith(".bat") || url.endsWith(".xml") || !url.contains(".")){
            mimeType = "text/plain";
        } else if (url.contains(".")){
            if (url.endsWith(".pdf")){
                mimeType = "application/pdf";
            }else if (url.endsWith(".docx")){
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }else if (url.endsWith(".doc")){
                mimeType = "application/msword";
            }else if (url.endsWith(".xlsx")){
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }else if (url.endsWith(".xls")){
                mimeType = "application/vnd.ms-excel";
            }else if (url.endsWith(".html") || url.endsWith(".htm")){
                mimeType = "text/html";
            }
        }

        // unknown extensions keep "*/*", so Android offers every installed app
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the target activity start from this call, and READ_URI_PERMISSION grants
        // the receiving app read access to the given Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        activity.startActivity(intent);
    }

    /**
     * it's a function that connects the user to the FTP server
     */
    public static void connectToServer(Activity activity, FTPClient ftpClient, String host, int port, String user, String pass, TextView _status_text, String _logString){
        // Makes blocking network calls and posts view changes with runOnUiThread, so it is meant
        // to run on a background thread. The 6000 ms connect timeout bounds the wait for an
        // unreachable host.
        try {
            ftpClient.setConnectTimeout(6000);
            // Autodetect lets the client switch the control connection to UTF-8 when the server
            // advertises it, so non-ASCII names decode correctly.
            ftpClient.setAutodetectUTF8(true);
            ftpClient.connect(host,port);
            // The server's greeting reply goes to the terminal log after the host name.
            saveFilePrivate("^^^terminal^^^"+activity.getString(R.string.reply_connection)+host+"\n\n"+ftpClient.getReplyString(),activity);
            if (ftpClient.isConnected()) {
                // Passive mode and binary type are set only after a successful login. Binary
                // transfers keep file bytes unchanged, and passive mode has the client open the
                // data connections to the server.
                if (ftpClient.login(user, pass)) {
                    // Relaxes how multi-line server replies are parsed, so replies that do not
                    // follow the exact format are still accepted.
                    ftpClient.setStrictReplyParsing(false);
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // Turns on the socket keep-alive option for the control connection.
                    ftpClient.setKeepAlive(true);
                    // _logString is compared with the text "true"; any other value, including
                    // "True", turns these log lines off.
                    if (_logString.equals("true")) {
                        saveFilePrivate("L/Succ: " + activity.getString(R.string.connected_to) + shPrefs.theHost(activity) + activity.getString(R.string.with_user) + shPrefs.theUser(activity) + "^^^ConnectionSuc^^^" + getDate(),activity);
                    }
                    activity.runOnUiThread(() -> _status_text.setVisibility(View.INVISIBLE));

                } else {
                    // A rejected login disconnects, so the client is not left connected but
                    // unauthenticated.
                    ftpClient.disconnect();
                    activity.runOnUiThread(() -> {
                        _status_text.setVisibility(View.VISIBLE);
                        _status_text.setText(activity.getString(R.string.check_password));
                        if (_logString.equals("true"))
                            saveFilePrivate("L/Err: " + activity.getString(R.string.connection_failed_user) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + "^^^Connection^^^" + getDate(),activity);
                    });
                }
            } else {
                ftpClient.disconnect();
                activity.runOnUiThread(() -> {
                    _status_text.setVisibility(View.VISIBLE);
                    _status_text.setText(activity.getString(R.string.not_connected));
                    if (_logString.equals("true"))
                        saveFilePrivate("L/Err: " + activity.getString(R.string.could_not_connected_to) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + "^^^Connection^^^" + getDate(),activity);
                    _status_text.setVisibility(View.VISIBLE);
                });
            }
        } catch (IOException ioe) {
            // This log line is written whatever _logString holds, unlike the other connection log
            // lines.
            saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + "while connectiong to "+shPrefs.theHost(activity)+activity.getString(R.string.reason_log) + ioe.getMessage()+getDate()+"^^^Runtime^^^",activity);
            try {
                // Disconnect releases the socket even when connect failed part way; a failure here
                // is only printed.
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> {
                _status_text.setVisibility(View.VISIBLE);
                // The status shows the exception text with the timeout and package shortened: a
                // message ending "after 6000ms" ends "after 6 sec", and
                // "org.apache.commons.net.ftp.FTPConnectionClosedException: ..." becomes
                // "ftp.FTPConnectionClosedException: ...".
                String s=ioe.toString().replace("6000ms","6 sec");
                if (_logString.equals("true"))
                    saveFilePrivate("L/Err: " + activity.getString(R.string.connection_to) +shPrefs.theHost(activity) +activity.getString(R.string.timed_out)+"^^^Connection^^^"+getDate(),activity);
                _status_text.setText(s.replace("org.apache.commons.net.",""));
                _status_text.setVisibility(View.VISIBLE);
            });

        }
    }

    /**
     * Sorts the server listing and fills one of two adapters, posting each add to the UI thread,
     * so it can be called from a background thread. On screen the order is a ".." entry, then
     * every directory, then the files, because directories and files are added in two separate
     * passes over the sorted array. The last model argument, "__d@r__" or "__f@le__", is the tag
     * isThisFile reads back later.
     */
    static void remoteListFolders(Activity activity, remoteFiles.Adapter listDirs, remoteFiles.ImageAdapter gridDirs, FTPFile[] mFiles, Context theContext, GridView _list, String viewType, String sortType) {
        String date, file;
        // The filter applies to files only; directories and the ".." entry always show, and an
        // empty filter shows every file.
        String filter = shPrefs.filter(activity);
        // Remote timestamps are formatted in the device's default time zone, while
        // localListFolders formats local ones in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy HH:mm a", Locale.getDefault());
        // A null listing adds nothing, not even the ".." entry.
        if (mFiles != null) {
            switch (sortType) {
                // Each case runs several sorts in sequence. Arrays.sort on objects is stable, so
                // each later sort keeps the earlier order among elements it finds equal. For
                // "byDate" the result is newest first, then directories moved ahead of files and
                // ordered by name, and finally grouping by the first character of the raw listing.
                case "byDate":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o1.getTimestamp().getTimeInMillis() - o2.getTimestamp().getTimeInMillis();
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    });

                    // For two files this returns 0, which keeps their date order; a directory
                    // against a file puts the directory first, and two directories compare by
                    // lower-cased name.
                    Arrays.sort(mFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        } else {
                            return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                        }
                    });

                    // Compares the first character of each raw listing in descending order. In
                    // Unix-style listings that is the type letter, so "l" entries (links) come
                    // before "d" (directories), which come before "-" (files).
                    Arrays.sort(mFiles, (o1, o2) -> getSafeSubstring(o2.getRawListing(), 1).compareTo(getSafeSubstring(o1.getRawListing(), 1)));
                    break;
                // Same three-step pattern as byDate with size in place of time; the direction of
                // the size order is set by which size is subtracted from which.
                case "bySizeDescend":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o2.getSize() - o1.getSize();
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    });

                    Arrays.sort(mFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        } else {
                            return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                        }
                    });

                    Arrays.sort(mFiles, (o1, o2) -> getSafeSubstring(o2.getRawListing(), 1).compareTo(getSafeSubstring(o1.getRawListing(), 1)));
                    break;
                case "byType":
                    // A StringIndexOutOfBoundsException from either sort is swallowed, leaving the
                    // array in whatever order the sorting had reached.
                    try {
                        Arrays.sort(mFiles, (o1, o2) -> {
                            // Names that both contain a dot are ordered by extension, so "b.css"
                            // comes before "a.txt".
                            if (o1.getName().contains(".") & o2.getName().contains(".")) {
                                return getExtension(o1.getName().toLowerCase()).compareTo(getExtension(o2.getName().toLowerCase())); // To compare strings
                            }else if (o1.getName().contains(".") | o2.getName().contains(".")) {
                                return Boolean.compare(o1.getName().contains("."), o2.getName().contains("."));
                            }else{
                                // Two dotless names compare by the last character of their raw
                                // listing lines, in descending order.
                                return getLastOfString(o2.getRawListing(), 1).compareTo(getLastOfString(o1.getRawListing(), 1));
                            }
                        });

                        Arrays.sort(mFiles, (o1, o2) -> getSafeSubstring(o2.getRawListing(), 1).compareTo(getSafeSubstring(o1.getRawListing(), 1)));
                    } catch (StringIndexOutOfBoundsException e) {

                    }
                    break;
                // Mirror of bySizeDescend with the subtraction reversed, so the size order runs
                // the other way.
                case "bySizeAscend":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o1.getSize() - o2.getSize();
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    });

                    Arrays.sort(mFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        } else {
                            return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                        }
                    });

                    Arrays.sort(mFiles, (o1, o2) -> getSafeSubstring(o2.getRawListing(), 1).compareTo(getSafeSubstring(o1.getRawListing(), 1)));
                    break;
                // Any other sortType sorts by lower-cased name and then groups by the type letter.
                default:
                    Arrays.sort(mFiles, (v1, v2) -> v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()));

                    Arrays.sort(mFiles, (o1, o2) -> getSafeSubstring(o2.getRawListing(), 1).compareTo(getSafeSubstring(o1.getRawListing(), 1)));
                    break;
            }

            try {
                if (viewType.equals("Grid")) {
                    // The ".." entry carries the directory tag "__d@r__"; grid models put "fol" in
                    // the third field where list models leave it empty.
                    remoteFiles.Model back = new remoteFiles.Model("..", "", "fol", "", getFolderIcon(activity), "__d@r__");
                    activity.runOnUiThread(() -> gridDirs.add(back));
                }else{
                    remoteFiles.Model back = new remoteFiles.Model("..", "", "", "", getFolderIcon(activity), "__d@r__");
                    activity.runOnUiThread(() -> listDirs.add(back));
                }

                // First pass, directories only; "." and ".." from the server listing are skipped
                // since the back entry was already added.
                for (FTPFile eachFile : mFiles) {
                    file = eachFile.getName();
                    // getTimestamp returns null for listing lines whose date could not be parsed;
                    // the NullPointerException that follows ends this pass and is logged by the
                    // catch below.
                    date = sdf.format(eachFile.getTimestamp().getTime());
                    if (eachFile.isDirectory() & !eachFile.getName().equals(".") & !file.equals("..")) {
                        if (viewType.equals("Grid")) {
                            remoteFiles.Model modelFiles = new remoteFiles.Model(eachFile.getName(), "", "fol", "", getFolderIcon(activity), "__d@r__");
                            activity.runOnUiThread(() -> gridDirs.add(modelFiles));
                        }else {
                            ViewGroup.LayoutParams layoutParams = _list.getLayoutParams();
                            layoutParams.height = 0;
                            // The list row's second field is the first 10 characters of the raw
                            // listing, which in Unix-style listings is the permission string, such
                            // as "drwxr-xr-x".
                            remoteFiles.Model modelFiles = new remoteFiles.Model(eachFile.getName(), getSafeSubstring(eachFile.getRawListing(), 10), "", date, getFolderIcon(activity), "__d@r__");
                            activity.runOnUiThread(() -> {
                                _list.setLayoutParams(layoutParams);
                                listDirs.add(modelFiles);
                            });
                        }
                    }
                }
            }catch(ArrayIndexOutOfBoundsException | NullPointerException e) {
                saveFilePrivate("L/Err: " + activity.getString(R.string.nullPointException) + activity.getString(R.string.while_creating_file_list) + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
            }

            // Second pass, regular files only, so every file is added after every directory
            // whatever the sort.
            try {
                for (FTPFile eachFile : mFiles) {
                    file = eachFile.getName();
                    date = sdf.format(eachFile.getTimestamp().getTime());
                    // Entries that are neither a directory nor a regular file, such as symbolic
                    // links, appear in neither pass.
                    if (eachFile.isFile() & !eachFile.getName().equals(".")) {
                        Drawable image = localDrawable(theContext, file);
                        if (viewType.equals("Grid")) {
                            // filter.contains is a substring test, so a filter text ".html" also
                            // admits ".htm" and ".h" files.
                            if (filter.equals("")) {
                                remoteFiles.Model fileModel = new remoteFiles.Model(eachFile.getName(), "", longByte(eachFile.getSize()), "", image, "__f@le__");
                                activity.runOnUiThread(()->gridDirs.add(fileModel));
                            } else {
                                if (filter.contains(getExtension(eachFile.getName()))) {
                                    remoteFiles.Model fileModel = new remoteFiles.Model(eachFile.getName(), "", longByte(eachFile.getSize()), "", image, "__f@le__");
                                    activity.runOnUiThread(()-> gridDirs.add(fileModel));
                                }
                            }
                        }else {
                            ViewGroup.LayoutParams layoutParams = _list.getLayoutParams();
                            layoutParams.height = 0;
                            if (filter.equals("")) {
                                // longByte formats the listing size, so 2048 shows as "2.0 kB".
                                remoteFiles.Model fileModel = new remoteFiles.Model(eachFile.getName(), getSafeSubstring(eachFile.getRawListing(), 10), longByte(eachFile.getSize()), date, image, "__f@le__");
                                activity.runOnUiThread(() -> {
                                    _list.setLayoutParams(layoutParams);
                                    listDirs.add(fileModel);
                                });
                            } else {
                                if (filter.contains(getExtension(eachFile.getName()))) {
                                    remoteFiles.Model modelList = new remoteFiles.Model(eachFile.getName(), getSafeSubstring(eachFile.getRawListing(), 10), longByte(eachFile.getSize()), date, image, "__f@le__");
                                    activity.runOnUiThread(() -> {
                                        _list.setLayoutParams(layoutParams);
                                        listDirs.add(modelList);
                                    });
                                }
                            }
                        }
                    }
                }
            }
            catch(ArrayIndexOutOfBoundsException | NullPointerException e){
                saveFilePrivate("L/Err: " + activity.getString(R.string.nullPointException) + activity.getString(R.string.while_creating_file_list) + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate() + "^^^Runtime^^^", activity);
            }
        }
    }

    /**
     * Draws the file icons according to what file extension/name ends with
     */
    static Drawable localDrawable(Context context, String item) {
        // Groups are tested in order and the endings are case-sensitive, so "clip.MP4" gets the
        // generic ftp_client_file icon.
        if (item.endsWith(".m4v") || item.endsWith(".wmv") || item.endsWith(".3gp") || item.endsWith(".mov") || item.endsWith(".avi") || item.endsWith(".mpg") || item.endsWith(".flv") || item.endsWith(".mp4")) {
            return context.getResources().getDrawable(R.drawable.video_client_file);
        } else if (item.endsWith(".png") || item.endsWith(".jpg") || item.endsWith(".jpeg") || item.endsWith(".gif") || item.endsWith(".psd") || item.endsWith(".raw") || item.endsWith(".tiff")) {
            return context.getResources().getDrawable(R.drawable.image_file_icon);
        } else if (item.endsWith(".mp3") || item.endsWith(".wma") || item.endsWith(".3ga") || item.endsWith(".m4a") || item.endsWith(".caf") || item.endsWith(".ogg") || item.endsWith(".m4p") || item.endsWith(".aac") || item.endsWith(".wav") || item.endsWith(".amr")) {
            return context.getResources().getDrawable(R.drawable.music_client_file);
        } else if (item.endsWith(".zip") || item.endsWith(".gzip") || item.endsWith(".bzip2") || item.endsWith(".rar") || item.endsWith(".7z") || item.endsWith(".tar") || item.endsWith(".gz") || item.endsWith(".exe")) {
            return context.getResources().getDrawable(R.drawable.archive_file_icon);
        } else if (item.endsWith(".html") || item.endsWith(".htm") || item.endsWith(".asp") || item.endsWith(".php")) {
            return context.getResources().getDrawable(R.drawable.web_client_file);
        } else if (item.endsWith(".conf") || item.endsWith(".prop") || item.endsWith(".js") || item.endsWith(".css") || item.endsWith(".bat") || item.endsWith(".sh") || item.endsWith(".htaccess") || item.endsWith(".override")) {
            return context.getResources().getDrawable(R.drawable.script_client_file);
        } else if (item.endsWith(".pdf")) {
            return context.getResources().getDrawable(R.drawable.pdf_file_icon);
        } else if (item.endsWith(".txt")) {
            return context.getResources().getDrawable(R.drawable.txt_file_icon);
        } else if (item.endsWith(".doc") || item.endsWith(".docx") || item.endsWith(".xls") || item.endsWith(".csv") || item.endsWith(".xml") || item.endsWith(".pst") || item.endsWith(".xlsx")) {
            // Reached for ".doc", ".docx", ".xls", ".xlsx", ".csv", ".xml" and ".pst";
            // openFileOther, by contrast, opens ".xml" as plain text.
            return context.getResources().getDrawable(R.drawable.ms_office_icon);
        } else if (item.endsWith(".apk")) {
            return context.getResources().getDrawable(R.drawable.apk_file_icon);
        } else if (item.endsWith(".jar") || item.endsWith(".java")) {
            return context.getResources().getDrawable(R.drawable.java_file_icon);
        } else {
			// Fallback for any name matching none of the groups, including names without a dot.
			return context.getResources().getDrawable(R.drawable.ftp_client_file);
        }
    }

    /**
     * Local counterpart of remoteListFolders: sorts the File array and fills the grid or list
     * adapter with a ".." entry, then directories, then files in two passes. It calls the adapters
     * and setLayoutParams directly rather than through runOnUiThread, so it has to run on the UI
     * thread. A null array, which File.listFiles returns for a directory it cannot read, adds
     * nothing.
     */
    static void localListFolders(Activity activity, localFiles.viewAdapter _listFiles, File[] mFiles, localFiles.ImageAdapter _gridFiles, GridView _list, String viewType, String sortType) {
        if (mFiles != null) {
            switch (sortType) {
                // Newest first by lastModified; no directory-first sort follows here, but the two
                // passes below still show directories ahead of files.
                case "byDate":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o1.lastModified() - o2.lastModified();
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    });
                    break;
                // Orders by length, then moves directories ahead; two directories end up ordered
                // by name because the second comparator compares them by name.
                case "bySizeDescend":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o1.length() - o2.length();
                        if (diff > 0) {
                            return 1;
                        }
                        if (diff < 0) {
                            return -1;
                        }
                        return 0;
                    });

                    Arrays.sort(mFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        } else {
                            return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                        }
                    });
                    break;
                // Orders by extension only; dotless names compare as whole names because
                // getExtension returns them unchanged.
                case "byType":
                    try {
                        Arrays.sort(mFiles, (o1, o2) -> {
                            return getExtension(o1.getName().toLowerCase()).compareTo(getExtension(o2.getName().toLowerCase())); // To compare strings
                        });
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    break;
                // Size comparator with the opposite subtraction to the first one of bySizeDescend,
                // and no directory sort after it.
                case "bySizeAscend":
                    Arrays.sort(mFiles, (o1, o2) -> {
                        long diff = o1.length() - o2.length();
                        if (diff > 0) {
                            return -1;
                        }
                        if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    });
                    break;
                default:
                    Arrays.sort(mFiles, (v1, v2) -> v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()));
                    break;
            }

            try {
                if (viewType.equals("Grid")) {
                    // The local ".." entry has an empty tag, while directories below get "folder"
                    // and files "__f@le__".
                    localFiles.Model back = new localFiles.Model("..", "fol", "", "", getFolderIcon(activity), "");
                    _gridFiles.add(back);
                } else {
                    localFiles.Model back = new localFiles.Model("..", "", "", "", getFolderIcon(activity), "");
                    _listFiles.add(back);
                }

                for (File eachFile : mFiles) {
                    Date lastModified = new Date(eachFile.lastModified());
                    // A new formatter per entry, set to UTC, so local times show in UTC rather
                    // than the device zone; a file changed at 10:00 in a UTC+2 zone shows 8:00.
                    DateFormat df = new SimpleDateFormat("d.M.yyyy HH:mm a");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String date = df.format(lastModified);
                    String file = eachFile.getName();
                    // Same rule as permission(): only granted letters are added after "d", so a
                    // readable and executable directory shows "drx".
                    String per = "d";
                    if (eachFile.isDirectory()) {
                        if (eachFile.canRead())
                            per += "r";
                        if (eachFile.canWrite())
                            per += "w";
                        if (eachFile.canExecute())
                            per += "x";
                        if (viewType.equals("Grid")) {
                            // Grid entries for folders carry "fol" and no date or permissions;
                            // list entries carry both.
                            localFiles.Model model = new localFiles.Model(file, "fol", "", "", getFolderIcon(activity), "folder");
                            _gridFiles.add(model);
                        } else {
                            ViewGroup.LayoutParams layoutParams = _list.getLayoutParams();
                            layoutParams.height = 0;
                            _list.setLayoutParams(layoutParams);
                            localFiles.Model modelViewAdapter = new localFiles.Model(file, "", per, date, getFolderIcon(activity), "folder");
                            _listFiles.add(modelViewAdapter);
                        }
                    }
                }
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                for (File eachFile : mFiles) {
                    if (eachFile.isFile()) {
                        String itemName = eachFile.getName();
                        Date lastModified = new Date(eachFile.lastModified());
                        DateFormat df = new SimpleDateFormat("d.M.yyyy HH:mm a");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String date = df.format(lastModified);
                        long size = eachFile.length();
                        // Same rule as permission() for files: readable only gives "-r-", readable
                        // and writable gives "-rw-".
                        String per = "";
                        if (eachFile.canRead())
                            per = "-r";
                        if (eachFile.canWrite())
                            per += "w";
                        if (eachFile.canExecute() || !eachFile.canExecute())
                            per += "-";

                        Drawable image = localDrawable(activity, itemName);
                        if (viewType.equals("Grid")) {
                            // The grid shows name and formatted size only; the list row adds
                            // permissions and the UTC date.
                            localFiles.Model model = new localFiles.Model(itemName, longByte(size), "", "", image, "__f@le__");
                            _gridFiles.add(model);
                        } else {
                            ViewGroup.LayoutParams layoutParams = _list.getLayoutParams();
                            layoutParams.height = 0;
                            _list.setLayoutParams(layoutParams);
                            localFiles.Model modelViewAdapter = new localFiles.Model(itemName, longByte(size), per, date, image, "__f@le__");
                            _listFiles.add(modelViewAdapter);
                        }
                    }
                }
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads a file from the server
     */
    static void downloadSingleFile(Activity activity, FTPClient ftpClient, TextView taskName, TextView fileName, TextView fileSize, LinearLayout taskView, String theHost, String theUser, String remotePath, String initialSize) {

        // Runs off the UI thread: it blocks in retrieveFile and posts every view change through
        // runOnUiThread. The task name and remote path show before the transfer starts.
        activity.runOnUiThread(() -> {
            taskName.setText(activity.getString(R.string.downloading));
            fileName.setText(remotePath);
        });

        // The substring keeps the leading slash, so "/pub/a.txt" gives theDir + "//a.txt".
        // java.io.File collapses the doubled separator into one. remotePath must contain "/",
        // otherwise substring(-1) throws StringIndexOutOfBoundsException.
        File localFile = new File(theDir + "/" + remotePath.substring(remotePath.lastIndexOf("/")));
        // Buffered output with a 1024-byte buffer; if the local file cannot be opened, the error
        // is logged, output stays null and the transfer below is still attempted.
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(localFile), 1024);
        } catch (FileNotFoundException e) {
            saveFilePrivate("L/Err: " + activity.getString(R.string.filenotfoundExeption) + activity.getString(R.string.while_downloading_files) + localFile.toString() + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
            e.printStackTrace();
        }

        // One-element array so the timer created inside the lambda can be reached from the later
        // lambdas, which may only capture effectively final locals.
        CountDownTimer[] countDownTimer = new CountDownTimer[1];
        // The timer is built inside runOnUiThread so its ticks are delivered on the UI thread,
        // where fileSize may be changed. The 50,000,000 ms span, about 13.9 hours, is only an
        // upper bound; the timer is cancelled when the transfer ends. Each 1500 ms tick shows the
        // bytes written so far, such as "1.5 MB of 3.2 MB" when initialSize is "3.2 MB".
        activity.runOnUiThread(() -> countDownTimer[0] = new CountDownTimer(50_000_000L, 1500L) {
            public void onTick(long millisUntilFinished) {
                // Progress is the local file's length, so bytes still held in the 1024-byte buffer
                // are not yet counted.
                long downloaded=localFile.length();
                fileSize.setText(longByte(downloaded).replace("-","")+" of "+initialSize);
            }

            public void onFinish() {
                cancel();
            }
        }.start());

        boolean status = false;
        // Placeholder of 32 nulls; if retrieveFile throws, it is never replaced and the failure
        // log prints "[null, null, ...]".
        String[] replies = new String[32];
        try {
            // "//" is collapsed before the transfer; retrieveFile returns false on a negative
            // server reply, while a broken connection throws.
            status = ftpClient.retrieveFile(remotePath.replace("//","/"), output);
            // The server replies go to the terminal log whether or not the transfer succeeded.
            replies=ftpClient.getReplyStrings();
            saveFilePrivate("^^^terminal^^^"+activity.getString(R.string.reply_download)+"\n"+Arrays.toString(replies),activity);
        } catch (IOException | NullPointerException ioe) {
            saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.nullPointException) + activity.getString(R.string.while_downloading_files) + remotePath + activity.getString(R.string.reason_log) + ioe.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
        }

        // Copy needed because replies is reassigned above and so cannot be captured by the lambda.
        String[] finalReplies = replies;
        // The cancel is posted after the UI-thread post that created the timer, and posts from one
        // thread run in order, so countDownTimer[0] is set by the time it runs. The row turns
        // green on success and red on failure.
        if (status) {
            activity.runOnUiThread(() -> {
                countDownTimer[0].cancel();
                saveFilePrivate("L/Succ: " + remotePath.replace("//","/") + activity.getString(R.string.downloaded) + activity.getString(R.string.host_user_is) + theHost + "/" + theUser+"^^^Download^^^" + getDate(), activity);
                taskView.setBackgroundColor(activity.getResources().getColor(R.color.green));
            });
        } else {
            activity.runOnUiThread(() -> {
                countDownTimer[0].cancel();
                taskView.setBackgroundColor(activity.getResources().getColor(R.color.red));
                saveFilePrivate("L/Err: " + remotePath.replace("//","/") + activity.getString(R.string.not_downloaded) + activity.getString(R.string.host_user_is) + theHost + "/" + theUser + activity.getString(R.string.reason_log) + Arrays.toString(finalReplies)+"^^^Download^^^" + getDate(), activity);
            });
        }

        // The stream is flushed and closed after the result is reported, on success and on failure
        // alike; a null output from a failed open is skipped.
        if (output != null) {
            try {
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts itself to the UI thread, so background tasks can call it directly; "success" shows the
     * check icon and any other value the close icon.
     */
    static void selectIcon(Activity activity,ImageView completed,String type){
        activity.runOnUiThread(() -> {
            completed.setVisibility(View.VISIBLE);
            if (type.equals("success")) {
                completed.setImageDrawable(activity.getResources().getDrawable(R.drawable.selected_icon));
            }else{
                completed.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_button));
            }
        });
    }

    /**
     * Reconnects to the FTP server with the saved credentials when the connection no longer answers
     */
    public static void connectToServerTools(Activity activity,FTPClient ftpClient){
        String host,pass,user;
        int port;
        host=shPrefs.theHost(activity);
        // thePort is stored as text; a value that is not a number throws NumberFormatException
        // here, which the IOException catch below does not handle.
        port=Integer.parseInt(shPrefs.thePort(activity));
        user=shPrefs.theUser(activity);
        pass=shPrefs.thePass(activity);
        try {
            // NOOP is the probe. A client that is not connected, or a negative reply, leads to a
            // full reconnect and login; a positive reply leaves the session untouched. An
            // IOException skips the reconnect: the client is disconnected and a timeout is logged.
            if (!ftpClient.isConnected() || !ftpClient.sendNoOp()) {
                // Disconnecting first makes connect start from a closed socket even when NOOP
                // failed on a half-open connection.
                ftpClient.disconnect();
                ftpClient.setConnectTimeout(6000);

                // Unlike connectToServer, the reconnect sets UTF-8 outright rather than
                // autodetecting it, and it does not turn on keep-alive.
                ftpClient.setControlEncoding("UTF-8");
                ftpClient.connect(host,port);
                if (ftpClient.isConnected()) {
                    if (ftpClient.login(user, pass)) {
                        // Disconnect returns the client's transfer settings to their defaults, so
                        // passive mode and binary type are set again after each login.
                        ftpClient.enterLocalPassiveMode();
                        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                        saveFilePrivate("L/Succ: " + activity.getString(R.string.connected_to) + host + activity.getString(R.string.with_user) + user+"^^^ConnectionSuc^^^" + getDate(),activity);

                    } else {
                        ftpClient.disconnect();
                        activity.runOnUiThread(() -> {
                            saveFilePrivate("L/Err: " + activity.getString(R.string.connection_failed_user) + activity.getString(R.string.host_user_is) + host + "/" + user+"^^^Connection^^^" + getDate(),activity);
                        });
                    }
                } else {
                    ftpClient.disconnect();
                    activity.runOnUiThread(() -> {
                        saveFilePrivate("L/Err: " + activity.getString(R.string.could_not_connected_to) + activity.getString(R.string.host_user_is) + host + "/" + user+"^^^Connection^^^" + getDate(),activity);
                    });
                }
            }
        } catch (IOException ioe) {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> {
                saveFilePrivate("L/Err: " + activity.getString(R.string.connection_to) +host +activity.getString(R.string.timed_out)+"^^^Connection^^^"+getDate(),activity);
            });
            ioe.printStackTrace();
        }
    }

    /**
     * Reads the kind tag at the end of an entry: "/pub/a.txt__f@le__" gives "file" and
     * "/pub/docs__d@r__" gives "dir". The tag must be the last text, so the "__s@ze__" tail has to
     * be removed before calling.
     */
    public static String isThisFile(String fileItem) {
        if(fileItem.endsWith("__f@le__")) {
            return "file";
        }else if (fileItem.endsWith("__d@r__")) {
            return "dir";
        }else{
            return "unknown";
        }
    }

    /**
     * Progress dialog that totals the size of a remote directory tree; calculateSizeTask and
     * calculateDirSize write to its views from a background thread through runOnUiThread.
     */
    public static class calculateSizeDialog {

        /**
         * Views of process_dialog: taskName shows the step, fileName the current item, fileSize
         * the running size, completed the end icon, and linearTask the row coloured green or red.
         */
        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;

        /**
         * Builds and shows the dialog, then starts calculateSizeTask for whichDir.
         * setCancelable(false) blocks back and outside touches, so OK, enabled when the task ends,
         * and cancel are the ways out; direction selects what runs on dismissal.
         */
        @SuppressLint("SetTextI18n")
        void showDialog(FTPClient ftpClient, Activity activity, String theHost, int thePort, String theUser, String thePass, String whichDir, String direction) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            p_ok = progressDialog.findViewById(R.id.p_ok);
            linearTask = progressDialog.findViewById(R.id.taskView);

            // Any dismissal, by OK or cancel, refreshes the remote listing when direction is
            // "remote" and calls MainActivity.brokenUsers otherwise.
            progressDialog.setOnDismissListener(dialog -> {
                 if (direction.equals("remote")){
                     remoteFiles._refresh.callOnClick();
                 }else{
                     MainActivity.brokenUsers(activity);
                 }
            });

            p_ok.setOnClickListener(eachView -> {
                progressDialog.dismiss();
            });

            // Cancel logs, runs the reconnect probe and dismisses, all 500 ms later on the main
            // looper.
            p_cancel.setOnClickListener(eachView -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                saveFilePrivate("L/Err: "+ activity.getString(R.string.process_cancel)+activity.getString(R.string.host_user_is)+ shPrefs.theHost(activity)+"/" + shPrefs.theUser(activity)+"^^^Canceled^^^"+getDate(), activity);
                connectToServerTools(activity, ftpClient);
                progressDialog.dismiss();
            }, 500L));

            taskName.setText(activity.getString(R.string.calculating_size));
            p_ok.setEnabled(false);
            p_cancel.setEnabled(true);
            // The static total is zeroed before the task starts so bytes from an earlier run are
            // not counted again.
            size=0;

            // whichDir is passed both as the start directory and as folder; currentDir "" marks
            // the top call of calculateDirSize.
            new calculateSizeTask(activity,ftpClient,whichDir,"",theHost,thePort,theUser,thePass,whichDir).execute();

            progressDialog.show();
        }

        /**
         * Background side of the dialog: makes sure the session is live, walks the tree, then
         * marks the dialog finished.
         */
        class calculateSizeTask extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            Activity activity;
            String currentDir;
            String givenFile;
            String host,user,pass;
            int port;
            String folder;
            calculateSizeTask(Activity activity,FTPClient con, String givenFile, String currentDir, String host, int port, String user, String pass, String folder) {
                this.activity = activity;
                this.con = con;
                this.givenFile = givenFile;
                this.currentDir = currentDir;
                this.host=host;
                this.port=port;
                this.user=user;
                this.pass=pass;
                this.folder=folder;
            }

            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... arg0) {
                try {
                    String filter=shPrefs.filter(activity);
                    // The probe runs first because the walk begins with changeWorkingDirectory on
                    // this same client.
                    connectToServerTools(activity,con);
                    calculateDirSize(activity,con,givenFile,currentDir,filter);
                    // Prefixes the last shown size with the "total" label; fileSize already holds
                    // longByte(size) from the walk.
                    activity.runOnUiThread(()->fileSize.setText(activity.getString(R.string.total)+fileSize.getText().toString()));
                    activity.runOnUiThread(()->{
                        voids_functions.size=0;
                        fileName.setText(activity.getString(R.string.task_completed));
                        linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    });
                } catch (IOException ioe) {
                    saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_calculating_size) + activity.getString(R.string.reason_log) + ioe.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate() + "^^^Runtime^^^", activity);
                }

                // This block runs whether or not the walk threw, enabling OK and disabling cancel.
                activity.runOnUiThread(() -> {
                    p_ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                    selectIcon(activity, completed, "success");
                    linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    taskName.setText(activity.getString(R.string.task_completed));
                    fileName.setText(activity.getString(R.string.task_completed));
                });
                return null;
            }
        }

        /**
         * Adds listing sizes to the static size total and recurses into subdirectories. The first
         * call changes into startDir; recursive calls arrive already inside the child with subDir set.
         * changeToParentDirectory after each recursion restores the working directory. The
         * progress text updates only on files that pass the filter.
         */
        void calculateDirSize(Activity activity,FTPClient con, String startDir, String subDir, String filter) throws IOException {
            // Only the top call changes directory; recursive calls are already inside the child.
            // "//" is collapsed, so "/pub//docs" becomes "/pub/docs".
            if (subDir.equals(""))
                con.changeWorkingDirectory(startDir.replace("//", "/"));
            FTPFile[] mFiles;
            String curDir = con.printWorkingDirectory();
            try {
                // listFiles may return "." and ".." entries; their sizes are added before the name
                // check below, so they count too, and directory entries also add their listing
                // size.
                mFiles = con.listFiles();
                for (FTPFile eachFile : mFiles) {
                    // With a filter, only entries whose extension occurs in the filter text add to
                    // the total; a filter ".jpg.png" admits "a.png" but not "a.gif".
                    if (filter.equals("")) {
                        size += eachFile.getSize();
                    }else{
                        if (filter.contains(getExtension(eachFile.getName()))) {
                            size += eachFile.getSize();
                        }
                    }
                    if (!eachFile.getName().equals(".") && !eachFile.getName().equals("..")) {
                        if (eachFile.isFile() & !eachFile.getName().equals(".") & !eachFile.getName().equals("..")) {
                            if (filter.equals("")) {
                                // The lambda reads the static total when it runs, so the value
                                // shown can already include later additions.
                                activity.runOnUiThread(() -> fileSize.setText(longByte(size)));
                            }else{
                                if (filter.contains(getExtension(eachFile.getName()))) {
                                    activity.runOnUiThread(() -> fileSize.setText(longByte(size)));
                                }
                            }
                        } else if (eachFile.isDirectory() & !eachFile.getName().equals(".") & !eachFile.getName().equals("..")) {
                            String dirName = eachFile.getName();
                            activity.runOnUiThread(() -> fileName.setText((curDir + "/" + dirName).replace("//", "/")));
                            // A directory the server will not enter is logged and skipped; nothing
                            // inside it is counted.
                            if (con.changeWorkingDirectory(dirName)) {
                                calculateDirSize(activity,con, "", dirName, filter);
                                activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                                con.changeToParentDirectory();
                            } else {
                                saveFilePrivate("L/Err: " + eachFile.getName() + activity.getString(R.string.skip_calculating) + activity.getString(R.string.not_deleted_for_perm) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + " ^^^Permission^^^" + getDate(), activity);
                            }
                        }
                    }
                }
            } catch (SocketException | NullPointerException ioe) {
                // A socket failure or null listing clears the running total.
                size=0;
            }
        }
    }

    /**
     * Progress dialog that downloads one remote file into theDir through downloadSingleFile on a
     * plain thread.
     */
    public static class singleFileDownload {

        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;

        @SuppressLint("SetTextI18n")
        void showDialog(Activity activity, FTPClient connection, String theHost, String theUser,String remotePath, String totalSize) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            p_ok = progressDialog.findViewById(R.id.p_ok);
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            // Cancel stays disabled until the download starts in the post below.
            p_cancel.setEnabled(false);
            linearTask = progressDialog.findViewById(R.id.taskView);

            // Cancel aborts the transfer in progress, logs it, closes the dialog and runs the
            // reconnect probe, 500 ms later on the main looper.
            p_cancel.setOnClickListener(eachView -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    connection.abort();
                    saveFilePrivate("L/Err: " + activity.getString(R.string.process_cancel) + activity.getString(R.string.host_user_is) + theHost + "/" + theUser+"^^^Canceled^^^" + getDate(), activity);
                    progressDialog.dismiss();
                    connectToServerTools(activity,connection);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }, 500L));

            p_ok.setOnClickListener(eachView -> progressDialog.dismiss());

            // The start waits 200 ms on the main looper; the download itself runs on a new Thread
            // because retrieveFile blocks.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                p_ok.setEnabled(false);
                p_cancel.setEnabled(true);
                new Thread(() -> {
                    downloadSingleFile(activity, connection, taskName, fileName, fileSize, linearTask, theHost, theUser, remotePath, totalSize);
                    // Called after downloadSingleFile returns; the green or red row colour set
                    // inside that method shows whether the transfer worked.
                    selectIcon(activity, completed, "success");
                    activity.runOnUiThread(() -> {
                        taskName.setText(activity.getString(R.string.task_completed));
                        fileName.setText(activity.getString(R.string.task_completed));
                        // Writes "downloaded" under the "refresh" setting through saveMe.
                        saveMe("downloaded","refresh",activity);
                        p_ok.setEnabled(true);
                        p_cancel.setEnabled(false);
                        // Replaces the progress text with the size string passed in.
                        fileSize.setText(totalSize);
                    });
                }).start();
            }, 200L);
            progressDialog.show();
        }
    }

    /**
     * Progress dialog that downloads a selection of remote files and directories. showDialog reads
     * the filter once and starts downloadAllFiles, which, together with downloadFiles and
     * downloadDirs, shares the view fields, the filter and the single timer field.
     */
    public static class multiFileDownload {

        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;
        /**
         * Filter text read when the dialog opens and used by every file check in this download,
         * including those in nested directories.
         */
        String filter;
        String from;
        /**
         * Progress timer of the file being downloaded; transfers run one at a time on the shared
         * client, so one field serves them all.
         */
        CountDownTimer countDownTimer;

        @SuppressLint("SetTextI18n")
        void showDialog(ArrayList _files, Activity activity, FTPClient connection, String theHost,String theUser, String rootDir, String direction) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            // "remote" makes the end of the task write the refresh flag; any other value calls
            // MainActivity.brokenUsers instead.
            from = direction;
            p_ok = progressDialog.findViewById(R.id.p_ok);
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            p_cancel.setEnabled(false);
            linearTask = progressDialog.findViewById(R.id.taskView);

            filter = shPrefs.filter(activity);
            // Cancel dismisses, aborts the transfer, logs and runs the reconnect probe, 500 ms
            // later on the main looper.
            p_cancel.setOnClickListener(eachView -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    progressDialog.dismiss();
                    connection.abort();
                    saveFilePrivate("L/Err: " + activity.getString(R.string.process_cancel) + activity.getString(R.string.host_user_is) + theHost + "/" + theUser+"^^^Canceled^^^" + getDate(), activity);
                    connectToServerTools(activity,connection);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }, 500L));

            p_ok.setOnClickListener(eachView -> progressDialog.dismiss());

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                taskName.setText(activity.getString(R.string.downloading));
                p_ok.setEnabled(false);
                p_cancel.setEnabled(true);
                // Starts 200 ms after showDialog, at the same moment cancel becomes enabled.
                new downloadAllFiles(_files, activity, connection, theHost, theUser, rootDir).execute();
            }, 200L);
            progressDialog.show();
        }

        @SuppressLint("StaticFieldLeak")
        class downloadAllFiles extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            Activity activity;
            String kind, path, _theHost, _theUser;
            ArrayList _files;

            /**
             * rootDir is kept as path; downloadDirs strips it from remote paths when building
             * local ones and changes back to it at the end of a top-level call.
             */
            downloadAllFiles( ArrayList _files, Activity activity, FTPClient con, String theHost, String theUser,String rootDir) {
                this._files = _files;
                this.activity = activity;
                this.con = con;
                _theHost = theHost;
                _theUser = theUser;
                path = rootDir;
            }

            /**
             * Shows the ongoing notification before the loop starts.
             */
            protected void onPreExecute() {
                notifyMe(activity,"Start");
            }

            @SuppressLint("SetTextI18n")
            protected Void doInBackground(Void... arg0) {
                // Entries are handled one at a time; an exception for one entry is logged, turns
                // the row red, and the loop goes on with the next.
                for (int d = 0; d < _files.size(); d++) {
                    String entry = _files.get(d).toString();
                    String rem = entry.replace(entry.substring(entry.lastIndexOf("__s@ze__")), "").replace("//", "/");
                    String theFile = rem.replace("__f@le__", "").replace("__d@r__", "");
                    String theSize = _files.get(d).toString().substring(_files.get(d).toString().lastIndexOf("__s@ze__")).replace("__s@ze__", "");
                    try {
                        // The kind is read from rem, which still ends with the tag; theFile has it
                        // removed.
                        kind = isThisFile(rem);
                        if (kind.equals("file")) {
                            if (filter.equals("")) {
                                // Single files go to downloadSingleFile, which saves them directly
                                // in theDir; theSize only serves as the progress total.
                                downloadSingleFile(activity, con, taskName, fileName, fileSize, linearTask, _theHost, _theUser, theFile, theSize);
                            }else{
                                if (filter.contains(getExtension(theFile))) {
                                    downloadSingleFile(activity, con, taskName, fileName, fileSize, linearTask, _theHost, _theUser, theFile, theSize);
                                 }
                            }
                        } else if (kind.equals("dir")) {
                            // Directories go to downloadDirs with subDir "" to mark the top call
                            // and path as the root.
                            downloadDirs(activity, con,theFile,"", path, _theHost, _theUser);
                        } else {
                            // Entries with neither tag are only printed to standard output.
                            System.out.println("Failed: " + theFile);
                        }
                    } catch (NullPointerException | IOException e) {
                        saveFilePrivate("L/Err: " + activity.getString(R.string.nullPointException) + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_downloading_files) + theFile + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate() + "^^^Runtime^^^", activity);
                        activity.runOnUiThread(() -> {
                            linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red));
                            e.printStackTrace();
                        });
                    }
                }

                // Posted after the loop ends. "remote" stores the refresh flag through saveMe; any
                // other origin calls MainActivity.brokenUsers.
                activity.runOnUiThread(() -> {
                    fileName.setText(activity.getString(R.string.task_completed));
                    linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    p_ok.setEnabled(true);
                    selectIcon(activity, completed, "success");
                    p_cancel.setEnabled(false);
                    notifyMe(activity,"completed");
                    if (from.equals("remote")) {
                        saveMe("downloaded","refresh",activity);
                    }else{
                        MainActivity.brokenUsers(activity);
                    }
                });
                return null;
            }
        }

        /**
         * Downloads remotePath into outDir and creates outDir first. Both outDir and the target file
         * must resolve inside the download folder; otherwise the item is logged as not downloaded,
         * marked red and skipped. Passing remotePath "ignored" only creates the directory. When called
         * from downloadDirs, remotePath always contains "/" because it is built as curDir + "/" + name.
         */
        void downloadFiles(Activity activity, FTPClient connection, String outDir, String remotePath, String _theHost, String _theUser, long remoteSize) throws IOException {
            // The row shows the local target directory, not the file name.
            activity.runOnUiThread(() -> {
                taskName.setText(activity.getString(R.string.downloading));
                fileName.setText(outDir);
            });

            File localDir = new File(outDir);
            if (!isInsideDownloadDir(localDir)) {
                saveFilePrivate("L/Err: " + remotePath + activity.getString(R.string.not_downloaded) + " " + activity.getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Download^^^" + getDate(), activity);
                activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                return;
            }
            // mkdirs creates any missing parents up to outDir.
            if (!localDir.exists()) {
                localDir.mkdirs();
            }
            if (!remotePath.equals("ignored")) {
                // substring keeps the leading slash of the name: remotePath "/pub/a.jpg" with
                // outDir theDir + "/pub" gives ".../pub//a.jpg", which java.io.File reduces to a
                // single separator.
                File localFile = new File(outDir + "/" + remotePath.substring(remotePath.lastIndexOf("/")));
                if (!isInsideDownloadDir(localFile)) {
                    saveFilePrivate("L/Err: " + remotePath + activity.getString(R.string.not_downloaded) + " " + activity.getString(R.string.host_user_is) + _theHost + "/" + _theUser + "^^^Download^^^" + getDate(), activity);
                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                    return;
                }
                // Opened only after both containment checks pass; it is closed below on every path
                // out of this block.
                OutputStream output = new BufferedOutputStream(new FileOutputStream(localFile), 1024);

                // This is the same progress timer as in downloadSingleFile. The field is assigned
                // on the UI thread, and the cancel below is posted after it from this thread, so
                // the field is set by the time cancel runs. remoteSize is the size taken from the
                // remote listing.
                activity.runOnUiThread(() -> countDownTimer = new CountDownTimer(50_000_000L, 1500L) {
                    public void onTick(long millisUntilFinished) {
                        long downloaded=localFile.length();
                        fileSize.setText(longByte(downloaded).replace("-","")+" of "+longByte(remoteSize).replace("-",""));
                    }

                    public void onFinish() {
                        cancel();
                    }
                }.start());

                // The server replies go to the terminal view whether the transfer succeeded or
                // not. A transfer that throws still stops the timer and closes the file.
                boolean retrieved;
                try {
                    retrieved = connection.retrieveFile(remotePath, output);
                } catch (IOException e) {
                    activity.runOnUiThread(() -> countDownTimer.cancel());
                    output.close();
                    // Rethrown so downloadAllFiles' catch logs the entry and turns the row red; a
                    // throw inside downloadDirs also ends that walk.
                    throw e;
                }
                String[] replies=connection.getReplyStrings();
                saveFilePrivate("^^^terminal^^^"+activity.getString(R.string.reply_download)+"\n"+Arrays.toString(replies),activity);
                if (retrieved) {
                    activity.runOnUiThread(() -> {
                        countDownTimer.cancel();
                        // Clears the progress text so the next file starts from an empty line.
                        fileSize.setText("");
                        saveFilePrivate("L/Succ: " + remotePath + activity.getString(R.string.downloaded) + " " + activity.getString(R.string.host_user_is) + _theHost + "/" + _theUser+"^^^Download^^^" + getDate(), activity);
                        linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        countDownTimer.cancel();
                        fileSize.setText("");
                        saveFilePrivate("L/Err: " + remotePath + activity.getString(R.string.not_downloaded) + " " + activity.getString(R.string.host_user_is) + _theHost + "/" + _theUser + activity.getString(R.string.reason_log) + Arrays.toString(replies)+"^^^Download^^^" + getDate(), activity);
                        linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    });
                }

                output.flush();
                output.close();
            }
        }

        /**
         * Mirrors a remote directory under the download folder and downloads its files. On the
         * first call subDir is "" and the client changes into startDir. Recursive calls arrive already
         * inside the child, so they pass startDir "" with subDir set. Every recursion is followed by
         * changeToParentDirectory, so the working directory is back where it started when a call
         * returns.
         */
        void downloadDirs(Activity activity, FTPClient con, String startDir, String subDir, String root, String theHost, String user) throws IOException {
            // Collapses "//" before changing into the top directory.
            if (subDir.equals(""))
                con.changeWorkingDirectory(startDir.replace("//", "/"));
            FTPFile[] mFile;
            String curDir = con.printWorkingDirectory();
            String paths;
            // paths is curDir relative to root. With root "/", paths is curDir itself, such as
            // "/pub/photos". With root "/pub" and curDir "/pub/photos", the replace leaves
            // "/photos" and the prefix makes "//photos", which java.io.File reduces to "/photos".
            if (root.equals("/")) {
                paths = curDir;
            } else {
                paths = "/" + curDir.replace(root, "");
            }
            if (!subDir.equals("")) {
                // Sub-folders and files take the same path relative to root.
                File localDirectory = new File(voids_functions.theDir + paths);
                if (isInsideDownloadDir(localDirectory))
                    localDirectory.mkdir();
            }
            if (!startDir.equals("")) {
                // On the top call only the last path segment is used; for example, startDir
                // "/pub/photos" creates theDir + "/photos".
                File localDirectory = new File(voids_functions.theDir + curDir.substring(curDir.lastIndexOf("/")));
                if (isInsideDownloadDir(localDirectory))
                    localDirectory.mkdir();
            }
            // Lists the current working directory; files are downloaded in listing order and
            // directories are entered as they are met.
            mFile = con.listFiles();
            for (FTPFile eachFile : mFile) {
                if (!eachFile.getName().equals(".") && !eachFile.getName().equals("..")) {
                    if (eachFile.isFile() & !eachFile.getName().equals(".") & !eachFile.getName().equals("..")) {
                        String name = eachFile.getName();
                        // Without a filter every file goes; with one, only files whose extension
                        // appears in the filter text. The filtered branch adds an extra "/" before
                        // paths, which File normalizes away.
                        if (filter.equals("")) {
                            downloadFiles(activity, con, theDir + paths, curDir + "/" + name, theHost, user, eachFile.getSize());
                        }else{
                            if (filter.contains(getExtension(eachFile.getName()))) {
                                downloadFiles(activity, con, theDir + "/" + paths, curDir + "/" + name, theHost, user, eachFile.getSize());
                            }
                        }
                    } else if (eachFile.isDirectory() & !eachFile.getName().equals(".") & !eachFile.getName().equals("..")) {
                        String dirName = eachFile.getName();
                        // A directory the server will not enter is logged and skipped, and the
                        // walk continues with the next entry.
                        if (con.changeWorkingDirectory(dirName)) {
                            downloadDirs(activity, con, "", dirName, root, theHost, user);
                            con.changeToParentDirectory();
                        } else {
                            saveFilePrivate("L/Err: " + eachFile.getName() + activity.getString(R.string.skip_download) + activity.getString(R.string.not_deleted_for_perm) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + " ^^^Permission^^^" + getDate(), activity);
                        }
                    }
                }
            }
            // Only the top call changes back to root; recursive calls are brought back up by their
            // caller's changeToParentDirectory.
            if (subDir.equals(""))
                con.changeWorkingDirectory(root);
        }
    }

    /**
     * Progress dialog that recreates the remote directory tree from "/" under theDir without
     * downloading any files.
     */
    public static class downloadOnlyDirectories {

        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;
        String from;

        @SuppressLint("SetTextI18n")
        void showDialog(Activity activity, FTPClient connection,String from) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            // Zero width and height hide the cancel button, so OK, enabled at the end, is the only
            // control.
            ViewGroup.LayoutParams layoutParams = p_cancel.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.width = 0;
            p_cancel.setLayoutParams(layoutParams);
            // "remote" refreshes the remote listing at the end; any other value calls
            // MainActivity.brokenUsers.
            this.from = from;
            p_ok = progressDialog.findViewById(R.id.p_ok);
            linearTask = progressDialog.findViewById(R.id.taskView);

            p_ok.setOnClickListener(eachView -> progressDialog.dismiss());

            p_cancel.setOnClickListener(eachView -> progressDialog.dismiss());

            taskName.setText(activity.getString(R.string.download_only_folders));
            p_ok.setEnabled(false);
            p_cancel.setEnabled(true);

            // Starts at the server root with an empty subDir, so the whole tree is walked.
            new downloadDirs(activity,connection,"/","").execute();

            progressDialog.show();
        }

        /**
         * Background task running the walk. Inside doInBackground, downloadDirs(...) resolves to
         * the enclosing class's method, because this class has no such method and class and method
         * names are separate namespaces in Java.
         */
        @SuppressLint("StaticFieldLeak")
        class downloadDirs extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            Activity activity;
            String givenFile;
            String currentDir;

            downloadDirs(Activity activity, FTPClient con, String givenFile, String currentDir) {
                this.activity = activity;
                this.con = con;
                this.givenFile = givenFile;
                this.currentDir = currentDir;
            }

            protected void onPreExecute() {
                notifyMe(activity,"start");
            }

            /**
             * An IOException from the walk marks the run failed; the UI block then shows the error
             * icon, a red row and the failed text.
             */
            protected Void doInBackground(Void... arg0) {
                boolean failed = false;
                try {
                    downloadDirs(activity, con, givenFile, currentDir);
                } catch (IOException ioe) {
                    failed = true;
                    saveFilePrivate("L/Err: " + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_downloading_files) + givenFile + activity.getString(R.string.reason_log) + ioe.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate() + "^^^Runtime^^^", activity);
                }
                boolean done = !failed;
                activity.runOnUiThread(() -> {
                    p_ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                    selectIcon(activity, completed, done ? "success" : "error");
                    linearTask.setBackgroundColor(activity.getResources().getColor(done ? R.color.green : R.color.red));
                    taskName.setText(activity.getString(R.string.task_completed));
                    fileName.setText(activity.getString(done ? R.string.task_completed : R.string.task_failed));
                    notifyMe(activity,"completed");
                    if (from.equals("remote")) {
                        remoteFiles._refresh.callOnClick();
                    }else{
                        MainActivity.brokenUsers(activity);
                    }
                });
                return null;
            }
        }

        /**
         * Depth-first walk that only creates directories. The top call changes into startDir;
         * recursive calls arrive inside the child with subDir set, and the caller's
         * changeToParentDirectory brings the client back afterwards.
         */
        void downloadDirs(Activity activity, FTPClient con, String startDir, String subDir) throws IOException {
            if (subDir.equals(""))
                con.changeWorkingDirectory(startDir.replace("//", "/"));
            FTPFile[] mFiles;
            String curDir = con.printWorkingDirectory();
            if (!subDir.equals("")) {
                // Child directories mirror the full remote path: curDir "/pub/photos" creates
                // theDir + "/pub/photos". mkdir makes one level, which works because each parent
                // was made on the way down.
                File localDirectory = new File(voids_functions.theDir + curDir);
                if (isInsideDownloadDir(localDirectory))
                    localDirectory.mkdir();
            }
            // On the top call with startDir "/", curDir is "/", the substring is "/" and the
            // target is theDir itself, which isInsideDownloadDir accepts as equal to its base.
            if (!startDir.equals("")) {
                File localDirectory = new File(voids_functions.theDir + curDir.substring(curDir.lastIndexOf("/")));
                if (isInsideDownloadDir(localDirectory))
                    localDirectory.mkdir();
            }
            mFiles = con.listFiles();
            for (FTPFile eachFile : mFiles) {
                if (!eachFile.getName().equals(".") && !eachFile.getName().equals("..")) {
                    // Files are passed over; only directories are shown and entered.
                    if (!(eachFile.isFile() & !eachFile.getName().equals(".") & !eachFile.getName().equals(".."))) {
                        if (eachFile.isDirectory() & !eachFile.getName().equals(".") & !eachFile.getName().equals("..")) {
                            String dirName = eachFile.getName();
                            activity.runOnUiThread(() -> {
                                fileName.setText((curDir + "/" + dirName).replace("//", "/"));
                            });
                            // A directory that cannot be entered is logged and left out together
                            // with everything below it.
                            if (con.changeWorkingDirectory(dirName)) {
                                downloadDirs(activity, con, "", dirName);
                                con.changeToParentDirectory();
                            } else {
                                saveFilePrivate("L/Err: " + eachFile.getName() + activity.getString(R.string.skip_download) + activity.getString(R.string.not_deleted_for_perm) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Permission^^^"+getDate(), activity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Progress dialog that deletes selected remote files and directory trees, then refreshes the
     * remote listing when it is dismissed.
     */
    public static class deleteMultiFiles {

        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;

        @SuppressLint("SetTextI18n")
        void showDialog(Activity activity, FTPClient connection, ArrayList _files, String filter) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            p_ok = progressDialog.findViewById(R.id.p_ok);
            linearTask = progressDialog.findViewById(R.id.taskView);

            // Cancel logs, runs the reconnect probe and dismisses, 500 ms later on the main
            // looper.
            p_cancel.setOnClickListener(eachView -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                saveFilePrivate("L/Err: " + activity.getString(R.string.process_cancel) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+"^^^Canceled^^^" + getDate(), activity);
                connectToServerTools(activity,connection);
                progressDialog.dismiss();
            }, 500L));

            // Every dismissal, by OK or cancel, triggers the remote refresh.
            progressDialog.setOnDismissListener(dialog -> remoteFiles._refresh.callOnClick());

            p_ok.setOnClickListener(eachView -> {
                progressDialog.dismiss();
            });

            taskName.setText(activity.getString(R.string.deleting));
            p_ok.setEnabled(false);
            p_cancel.setEnabled(true);

            new deleteAllFiles(activity,connection,_files,filter).execute();
            progressDialog.show();
        }

        @SuppressLint("StaticFieldLeak")
        class deleteAllFiles extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            Activity activity;
            ArrayList list;
            String filter;

            deleteAllFiles(Activity activity, FTPClient con, ArrayList list,String filter) {
                this.activity = activity;
                this.con = con;
                this.list = list;
                this.filter=filter;
            }

            protected void onPreExecute() {
                notifyMe(activity,"start");
            }

            protected Void doInBackground(Void... arg0) {

                // Each entry is handled on its own; an error is logged and the loop goes on to the
                // next entry.
                for (int i = 0; i < list.size(); i++) {
                    String entry = list.get(i).toString();
                    System.out.println("Itemm: " + entry);
                    // Uses the same entry layout as the download list: the "__s@ze__" tail is
                    // dropped, then the kind tag.
                    String itemName = entry.split("__s@ze__")[0].replace("//","/");
                    String item = itemName.replace("__f@le__","").replace("__d@r__","");
                    try {
                        String kind = isThisFile(itemName);
                        if (kind.equals("file")) {
                            activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                            deleteSingleFile(item,con,activity);
                        } else {
                            delFolders(activity, shPrefs,con,item.replace("//","/"),"","");
                        }
                    } catch (NullPointerException | IOException e) {
                        saveFilePrivate("L/Err: " + activity.getString(R.string.nullPointException) + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_deleting_files) + item + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                        e.printStackTrace();
                    }
                }

                // notifyMe runs on the background thread here; selectIcon posts its own UI work.
                notifyMe(activity,"completed");

                selectIcon(activity, completed, "success");
                activity.runOnUiThread(() -> {
                    p_ok.setEnabled(true);
                    p_cancel.setEnabled(false);
                    taskName.setText(activity.getString(R.string.task_completed));
                    fileName.setText(activity.getString(R.string.task_completed));
                });
                return null;
            }
        }

        /**
         * Deletes one remote file by path and logs the outcome; the server replies go to the
         * terminal log only when the delete succeeds.
         */
        void deleteSingleFile(String delFile, FTPClient con, Activity activity) throws IOException {
            activity.runOnUiThread(() -> {
                taskName.setText(activity.getString(R.string.deleting));
                fileName.setText(delFile);
            });
            if (con.deleteFile(delFile)) {
                String[] replays=con.getReplyStrings();
                saveFilePrivate("^^^terminal^^^"+activity.getString(R.string.reply_delete)+"\n"+Arrays.toString(replays),activity);
                activity.runOnUiThread(() -> {
                    linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    // The row shows the last segment with its slash: "/pub/a.txt" shows "/a.txt".
                    fileName.setText(delFile.substring(delFile.lastIndexOf("/")));
                });
                saveFilePrivate("L/Succ: " + delFile + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Delete^^^" + getDate(), activity);
            } else {
                String[] replays=con.getReplyStrings();
                activity.runOnUiThread(() -> {
                    linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    fileName.setText(delFile.substring(delFile.lastIndexOf("/")));
                });
                saveFilePrivate("L/Err: " + delFile + activity.getString(R.string.not_deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Delete^^^"+activity.getString(R.string.reason_log)+Arrays.toString(replays)+getDate(),activity);
            }
        }

        /**
         * Deletes a remote directory tree depth first. The top call passes the path as startDir, and
         * recursive calls pass the full child path as subDir. Contents are removed before the
         * directory because FTP servers generally refuse RMD on a non-empty directory. With a
         * filter set, files that do not match stay behind, so the removeDirectory below then fails
         * and is logged as skipped.
         */
        void delFolders(Activity activity, sharedPreferences shPrefs, FTPClient con, String startDir, String subDir, String rootDir) throws IOException {
            // dir is startDir on the top call and the full child path on recursive calls.
            String dir = startDir;
            FTPFile[] mFiles;
            if (!subDir.equals(""))
                dir = subDir;
            // The filter is read from saved settings on every call.
            String filter=shPrefs.filter(activity);
            // If the directory cannot be entered, nothing inside it is deleted and nothing is
            // logged.
            if (con.changeWorkingDirectory(dir)) {
                mFiles = con.listFiles();
                for (FTPFile eachFile : mFiles) {
                    if (!eachFile.getName().equals(".") && !eachFile.getName().equals("..")) {
                        if (eachFile.isFile()) {
                            activity.runOnUiThread(() -> fileName.setText(eachFile.getName()));
                            // Absolute path built from dir with "//" collapsed: dir "/" and
                            // "a.txt" give "/a.txt".
                            String filePath = (dir + "/" + eachFile.getName()).replace("//", "/");
                            if (filter.equals("")) {
                                boolean deleted = con.deleteFile(filePath);
                                String[] replays = con.getReplyStrings();
                                // The replies go to the terminal log whatever the result.
                                saveFilePrivate("^^^terminal^^^" + activity.getString(R.string.reply_delete) + "\n" + Arrays.toString(replays), activity);
                                if (deleted) {
                                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                                    saveFilePrivate("L/Succ: " + filePath + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Delete^^^" + getDate(), activity);
                                } else {
                                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                                    saveFilePrivate("L/Err: " + filePath + activity.getString(R.string.not_deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+"^^^Delete^^^"+activity.getString(R.string.reason_log)+Arrays.toString(replays)+getDate(),activity);
                                }
                            }else{
                                if (filter.contains(getExtension(eachFile.getName()))) {
                                    boolean deleted = con.deleteFile(filePath);
                                    String[] replays = con.getReplyStrings();
                                    saveFilePrivate("^^^terminal^^^" + activity.getString(R.string.reply_delete) + "\n" + Arrays.toString(replays), activity);
                                    if (deleted) {
                                        activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                                        saveFilePrivate("L/Succ: " + filePath + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + " ^^^Delete^^^" + getDate(), activity);
                                    } else {
                                        activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                                        saveFilePrivate("L/Err: " + filePath + activity.getString(R.string.not_deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + " " + activity.getString(R.string.reason_log) + Arrays.toString(replays) + "^^^Delete^^^" + getDate(), activity);
                                    }
                                }
                            }
                        } else {
                            // Any entry that is not a regular file is treated as a directory. Its
                            // path is built from dir, so the recursive call can change into it
                            // directly.
                            String childPath = dir + "/" + eachFile.getName();
                            activity.runOnUiThread(() -> fileName.setText(childPath));
                            delFolders(activity, shPrefs,con, "", childPath.replace("//", "/"),rootDir);
                        }
                    }
                }
                // This runs after every child has been processed, so the directory is empty unless
                // a deletion failed or was filtered out. The client leaves it first, because a
                // server may refuse to remove its working directory.
                con.changeToParentDirectory();
                // removeDirectory takes the absolute dir, so it works from the parent the client
                // just moved to.
                if(con.removeDirectory(dir)) {
                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                    saveFilePrivate("L/Succ: " + dir + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+"^^^Delete^^^" + getDate(), activity);
                }else{
                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                    saveFilePrivate("L/Err: " + dir + activity.getString(R.string.skip_deleting) + activity.getString(R.string.not_deleted_for_perm) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+"^^^Delete^^^" + getDate(), activity);
                }
            }
        }
    }

    /**
     * Progress dialog that deletes files throughout the server tree from "/" while leaving every
     * directory in place.
     */
    public static class deleteOnlyFilesConnectionTAB {

        TextView taskName, fileName, fileSize;
        ImageView completed;
        Button p_ok, p_cancel;
        LinearLayout linearTask;
        String from;

        @SuppressLint("SetTextI18n")
        void showDialog(Activity activity, FTPClient connection, String theHost, String port, String theUser, String thePass,String from) {
            Dialog progressDialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.process_dialog);

            taskName = progressDialog.findViewById(R.id.p_taskName);
            fileName = progressDialog.findViewById(R.id.p_fileName);
            fileSize = progressDialog.findViewById(R.id.p_size);
            completed = progressDialog.findViewById(R.id.p_completed);
            this.from=from;
            p_cancel = progressDialog.findViewById(R.id.p_cancel);
            // Zero width and height hide the cancel button, as in downloadOnlyDirectories.
            ViewGroup.LayoutParams layoutParams = p_cancel.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.width = 0;
            p_cancel.setLayoutParams(layoutParams);
            p_ok = progressDialog.findViewById(R.id.p_ok);
            linearTask = progressDialog.findViewById(R.id.taskView);

            p_ok.setOnClickListener(eachView -> progressDialog.dismiss());

            p_cancel.setOnClickListener(eachView -> progressDialog.dismiss());

            taskName.setText(activity.getString(R.string.delete_all_but_files));
            p_ok.setEnabled(false);
            p_cancel.setEnabled(true);

            // Runs on the client's current session; no reconnect probe is made first.
            new deleteOnlyFiles(activity,connection,theHost,port,theUser,thePass).execute();
            progressDialog.show();
        }

        @SuppressLint("StaticFieldLeak")
        class deleteOnlyFiles extends AsyncTask<Void, Void, Void> {
            FTPClient con;
            Activity activity;
            String theHost,port,theUser,thePass;


            deleteOnlyFiles( Activity activity, FTPClient con,String theHost,String port,String theUser,String thePass) {
                this.activity = activity;
                this.con = con;
                this.theHost=theHost;
                this.port=port;
                this.theUser=theUser;
                this.thePass=thePass;
            }

            protected void onPreExecute() {
                notifyMe(activity,"start");
            }

            protected Void doInBackground(Void... arg0) {
                try {
                    // Starts at the server root with subDir "".
                    delOnlyFiles(activity, shPrefs,con,"/","");
                    activity.runOnUiThread(() -> {
                        p_ok.setEnabled(true);
                        p_cancel.setEnabled(false);
                        selectIcon(activity, completed, "success");
                        taskName.setText(activity.getString(R.string.task_completed));
                        fileName.setText(activity.getString(R.string.task_completed));
                        notifyMe(activity,"completed");
                        // A "remote" origin gets no follow-up here; any other origin calls
                        // MainActivity.brokenUsers.
                        if (!from.equals("remote")){
                            MainActivity.brokenUsers(activity);
                        }
                    });

                } catch (IOException | NullPointerException e) {
                    saveFilePrivate("L/Err: " + activity.getString(R.string.nullPointException) + activity.getString(R.string.ioexception_log) + activity.getString(R.string.while_deleting_files) + activity.getString(R.string.reason_log) + e.getMessage() + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity) + getDate()+"^^^Runtime^^^", activity);
                    e.printStackTrace();
                    // The dialog has no cancel, so OK is the only way out of it.
                    activity.runOnUiThread(() -> {
                        p_ok.setEnabled(true);
                        selectIcon(activity, completed, "error");
                        linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red));
                        fileName.setText(activity.getString(R.string.task_failed));
                        notifyMe(activity,"completed");
                    });
                }
                return null;
            }
        }

        /**
         * Walks depth first, and each recursion into a child is followed by
         * changeToParentDirectory. curDir is read before the directory change and labels the
         * progress.
         */
        void delOnlyFiles(Activity activity, sharedPreferences shPrefs, FTPClient con, String startDir, String subDir) throws IOException {
            // dir is startDir on the top call; recursive calls replace it with the working
            // directory, which the caller has already changed into.
            String dir = startDir;
            FTPFile[] mFiles;
            String curDir;
            if (!subDir.equals(""))
                dir = con.printWorkingDirectory();
            curDir = con.printWorkingDirectory();
            String filter=shPrefs.filter(activity);
            // On recursive calls this changes to the directory the client is already in; if it
            // fails, the directory is left unprocessed and nothing is logged.
            if (con.changeWorkingDirectory(dir)) {
                mFiles = con.listFiles();
                for (FTPFile eachFile : mFiles) {
                    if (!eachFile.getName().equals(".") && !eachFile.getName().equals("..")) {
                        if (eachFile.isFile()) {
                            // Absolute file path: dir "/pub" and "a.txt" give "/pub/a.txt".
                            String filePath = (dir+"/"+eachFile.getName()).replace("//","/");
                            if (filter.equals("")) {
                                boolean deleted = con.deleteFile(filePath);
                                String[] replys=con.getReplyStrings();
                                if (deleted) {
                                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                                    saveFilePrivate("L/Succ: " + filePath + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Delete^^^" + getDate(), activity);
                                } else {
                                    activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                                    saveFilePrivate("L/Err: " + filePath + activity.getString(R.string.not_deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" "+ activity.getString(R.string.reason_log) + Arrays.toString(replys)+"^^^Delete^^^"+ getDate(), activity);
                                }
                            }else{
                                if (filter.contains(getExtension(eachFile.getName()))) {
                                    boolean deleted = con.deleteFile(filePath);
                                    String[] replys=con.getReplyStrings();
                                    if (deleted) {
                                        activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.green)));
                                        saveFilePrivate("L/Succ: " + filePath + activity.getString(R.string.deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Delete^^^" + getDate(), activity);
                                    } else {
                                        activity.runOnUiThread(() -> linearTask.setBackgroundColor(activity.getResources().getColor(R.color.red)));
                                        saveFilePrivate("L/Err: " + filePath + activity.getString(R.string.not_deleted_for_logs) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" "+ activity.getString(R.string.reason_log) + Arrays.toString(replys)+"^^^Delete^^^"+ getDate(), activity);
                                    }
                                }
                            }
                        } else {
                            // Any entry that is not a regular file is entered as a directory; one
                            // that cannot be entered is logged and skipped.
                            String dirName = eachFile.getName();
                            activity.runOnUiThread(() -> {
                                fileName.setText((curDir + "/" + dirName).replace("//", "/"));
                            });
                            if (con.changeWorkingDirectory(dirName)) {
                                delOnlyFiles(activity, shPrefs,con, "", dirName);
                                con.changeToParentDirectory();
                            } else {
                                saveFilePrivate("L/Err: " + eachFile.getName() + activity.getString(R.string.skip_download) + activity.getString(R.string.not_deleted_for_perm) + activity.getString(R.string.host_user_is) + shPrefs.theHost(activity) + "/" + shPrefs.theUser(activity)+" ^^^Permission^^^"+getDate(), activity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Full-screen dialog showing the terminal log that saveFilePrivate fills from "^^^terminal^^^"
     * text.
     */
    public static class terminalDialog {

        TextView t_terminal;

        void showDialog(Activity activity) throws IOException {
            Dialog terminalView = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            terminalView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            terminalView.setCancelable(true);
            terminalView.setContentView(R.layout.terminal_dialog);

            t_terminal = terminalView.findViewById(R.id.t_terminal);
            // The text is filled before show; if terminal.txt does not exist yet, openFileInput
            // throws FileNotFoundException and the dialog is not shown.
            readFile(activity);

            terminalView.show();
        }

        void readFile(Activity activity) throws IOException {
            InputStream inputStream = activity.openFileInput("terminal.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                // Each line is appended after a newline, so the displayed text starts with an
                // empty line.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    t_terminal.setText(t_terminal.getText().toString() + "\n" + receiveString);
                }
                inputStream.close();
            }
        }
    }

    /**
     * Full-screen viewer for one file: shows its name and hands the views to imageView or
     * readScripts.
     */
    public static class openFileDialog {

        Button f_close_dialog, f_extend_text, f_save_text;
        RelativeLayout f_closer;
        ScrollView f_editScroll;
        TextView f_fileName, f_loading_text;
        ZoomageView f_imageview;
        EditText f_readtext;
        WebView f_webView;

        /**
         * fileType "Image" or "Text" picks the viewer; any other value shows the dialog with only
         * the name and its controls.
         */
        void showDialog(Activity activity, FTPClient ftpClient, String fileType, File whichFile) {
            Dialog viewerDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            viewerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            viewerDialog.setCancelable(true);
            viewerDialog.setContentView(R.layout.file_open_dialog);

            f_imageview = viewerDialog.findViewById(R.id.f_imageview);
            f_readtext = viewerDialog.findViewById(R.id.f_readtext);
            f_editScroll = viewerDialog.findViewById(R.id.editScroll);
            f_closer = viewerDialog.findViewById(R.id.closer);
            f_loading_text = viewerDialog.findViewById(R.id.f_loading_text);
            f_webView = viewerDialog.findViewById(R.id.f_webView);
            f_fileName = viewerDialog.findViewById(R.id.f_fileName);
            f_fileName.setText(whichFile.getName());
            f_close_dialog = viewerDialog.findViewById(R.id.f_close_dialog);
            f_save_text = viewerDialog.findViewById(R.id.f_save_text);
            f_extend_text = viewerDialog.findViewById(R.id.f_extend_text);

            // toggles wrapping of long lines in the text viewer
            f_extend_text.setOnClickListener(eachView -> {
                // The scrollbar flag is flipped together with horizontal scrolling, so it also
                // records which state is current.
                if (f_readtext.isHorizontalScrollBarEnabled()) {
                    f_readtext.setHorizontallyScrolling(false);
                    f_readtext.setHorizontalScrollBarEnabled(false);
                } else {
                    f_readtext.setHorizontallyScrolling(true);
                    f_readtext.setHorizontalScrollBarEnabled(true);
                }
                // Stretches the editor to fill its parent after either change.
                ViewGroup.LayoutParams layoutParams = f_readtext.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                f_readtext.setLayoutParams(layoutParams);
            });

            if (fileType.equals("Image")) {
                imageView(activity, ftpClient, viewerDialog, whichFile, f_imageview, f_loading_text, f_close_dialog, f_webView);
            } else if (fileType.equals("Text")) {
                // The wrap toggle is shown only for text.
                f_extend_text.setVisibility(View.VISIBLE);
                readScripts(activity, ftpClient, viewerDialog, whichFile, f_readtext, f_editScroll, f_loading_text, f_close_dialog, f_save_text);
            }

            viewerDialog.show();
        }
    }

}
