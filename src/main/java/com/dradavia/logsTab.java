/*
 * Fragment that lists the lines of the private file thefile.txt and styles each row by markers in
 * its text. When the pager selects page 3, it waits 500 ms, attaches the adapter the first time,
 * clears it and reloads every line. The search button reloads only the lines that hold the typed
 * text, refresh reloads all of them, and clear empties the file after the user confirms. Every
 * load goes through readFilePrivate, which appends to the adapter backed by theList and then
 * scrolls to the last row, so each caller clears the adapter first to avoid doubled rows.
 */
package com.dradavia;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class logsTab extends Fragment
{
    EditText _edt_search;
    Button _search;
    Button _logs_clear;
    Button _logs_refresh;
    Button terminalButton;
    RelativeLayout _up_view;

    logsAdapter adapter;
    /**
     * Static, so a single animation object is shared by every instance; getView replaces it for
     * each row it binds.
     */
    static Animation animation = null;

    sharedPreferences shPrefs;

    ListView listView;

    /**
     * One list row: the raw log line with its markers still in it, plus the icon shown when the
     * line carries none of the known tags.
     */
    static class Model
    {
        Model(String name, Drawable icon)
        {
            this.name = name;
            this.icon = icon;
        }
        String name; Drawable icon;
    }
    /**
     * The adapter's backing list; ArrayAdapter adds to and clears this same list.
     */
    ArrayList<Model> theList = new ArrayList<>();
    /**
     * True until the list first gets its adapter, which happens only on the first selection of
     * page 3.
     */
    boolean first = true;

    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.logs_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Read from a static field of MainActivity, so that field must be set before this view is
        // created, or adding the page listener below fails with a null pointer.
        viewPager = MainActivity.viewPager;

        listView = view.findViewById(R.id.logs_listView);

        // The adapter is built here, but it is set on the list only when page 3 is first selected.
        adapter = new logsAdapter(getActivity(), theList);

        _logs_clear = view.findViewById(R.id.logs_clear);
        _logs_refresh = view.findViewById(R.id.logs_refresh);

        shPrefs = new sharedPreferences();

        _up_view = view.findViewById(R.id.include);
        _edt_search = view.findViewById(R.id.logs_edt_serarch);
        _search = view.findViewById(R.id.searchButton);
        terminalButton = view.findViewById(R.id.terminalButton);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only page index 3 starts a load, and the load runs 500 ms later on the main
                // thread through a Handler.
                if (position==3)
                {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = () ->
                    {
                        if (first)
                        {
                            listView.setAdapter(adapter);
                            first = false;
                        }

                        // Clearing before reading keeps the same lines from being added twice on
                        // repeat visits.
                        adapter.clear();
                        readFilePrivate(getContext(), "", "");
                    };
                    handler.postDelayed(runnable, 500);
                }

                // The header colours are refreshed on every page change, whatever the position.
                updateLogsTheme();
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        _search.setOnClickListener(v ->
        {
            // Both the key and each file line are lowercased, so the match ignores case. An empty
            // key matches every line, because any string contains the empty string.
            if (!adapter.isEmpty())
                adapter.clear();

            String searchKey = _edt_search.getText().toString();

            readFilePrivate(getContext(), "Search", searchKey.toLowerCase());
        });

        _logs_clear.setOnClickListener(v ->
        {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.clear_all_logs)
                    .setMessage(R.string.all_logs_will_clear)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), (dialogInterface, i) ->
                    {
                        // Order matters here. The file is emptied and the list cleared. Then an
                        // entry built from the logs_cleared text, the ^^^Logs^^^ tag and the
                        // current date goes to voids_functions.saveFilePrivate. Only then is the
                        // file read back into the list. getView colours a row holding the
                        // logs_cleared text red and gives the ^^^Logs^^^ tag the user icon.
                        clearLogs(getActivity());
                        adapter.clear();
                        voids_functions.saveFilePrivate(getString(R.string.logs_cleared) + "^^^Logs^^^" + voids_functions.getDate(), getActivity());
                        readFilePrivate(getContext(), "", "");
                    })
                    .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {})
                    .show();
        });

        _logs_refresh.setOnClickListener(v ->
        {
            adapter.clear();
            readFilePrivate(getActivity(), "", "");
        });

        terminalButton.setOnClickListener(v ->
        {
            // If the terminal dialog fails to open, the error is only printed to the stack trace
            // and the tab carries on.
            voids_functions.terminalDialog terminalDialog = new voids_functions.terminalDialog();

            try
            {
                terminalDialog.showDialog(getActivity());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        });

        updateLogsTheme();
    }

    /**
     * Sets white search text with a grey hint on the header colour from voids_functions.theColor;
     * it is called on view creation and on each page change.
     */
    public void updateLogsTheme()
    {
        _edt_search.setHintTextColor(this.getResources().getColor(R.color.grey));
        _edt_search.setTextColor(this.getResources().getColor(R.color.white));
        _up_view.setBackgroundColor(voids_functions.theColor(getActivity()));
    }

    /**
     * Opening thefile.txt with MODE_PRIVATE truncates it, so writing an empty string leaves an
     * empty file; any IOException is ignored.
     */
    private void clearLogs(Context context)
    {
        try
        {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("thefile.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write("");
            outputStreamWriter.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Inner rather than static, so getView can use the fragment's getActivity and getString; rows
     * are inflated from _logs_row.
     */
    public class logsAdapter extends ArrayAdapter<Model>
    {
        public logsAdapter(Context context, ArrayList<Model> entries)
        {
            super(context, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Model model = getItem(position);

            // A recycled row is reused as it is, so every property below must be set on each call,
            // including resetting the background and the icon.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout._logs_row, parent, false);

            TextView name = convertView.findViewById(R.id.displayName);
            ImageView icon = convertView.findViewById(R.id.local_image);

            // The animation follows the stored "animate" setting, read again in each branch.
            // Slide, Fade and None each pick their own resource, and any other value falls back to
            // the slide animation.
            if (voids_functions.readFilePrivate(getContext(), "animate").equals("Slide"))
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);
            else if (voids_functions.readFilePrivate(getContext(), "animate").equals("Fade"))
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
            else if (voids_functions.readFilePrivate(getContext(), "animate").equals("None"))
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.none);
            else
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_anim);

            // Started on every bind, so rows animate again each time they scroll back into view.
            convertView.startAnimation(animation);

            // Status prefixes set the row colour: "L/Succ" gives green, and "L/Err" or the
            // logs-cleared text gives red. Any other line has no background, as the row layout.
            if (model.name.contains("L/Succ"))
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
            else if (model.name.contains("L/Err"))
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.red));
            else if (model.name.contains(getContext().getString(R.string.logs_cleared)))
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.red));
            else
                convertView.setBackground(null);

            // The first tag in this chain that the line contains picks the icon, so a line with
            // two tags shows the earlier one. An untagged line keeps the model's icon, which
            // readFilePrivate always sets to ftp_client_file.
            if (model.name.contains("^^^Runtime^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_crash_icon));
            else if (model.name.contains("^^^Download^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.download_button));
            else if (model.name.contains("^^^Copy^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.copy_icon));
            else if (model.name.contains("^^^CutMove^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.move));
            else if (model.name.contains("^^^Delete^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.delete));
            else if (model.name.contains("^^^Upload^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.upload_button));
            else if (model.name.contains("^^^Share^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_icon));
            else if (model.name.contains("^^^Rename^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rename_button));
            else if (model.name.contains("^^^Created^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.add_icon));
            else if (model.name.contains("^^^Started^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.back_button_main));
            else if (model.name.contains("^^^Policy^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_logo));
            else if (model.name.contains("^^^Logs^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.user_icon));
            else if (model.name.contains("^^^Edit^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.edit_icon));
            else if (model.name.contains("^^^Connection^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.not_connected));
            else if (model.name.contains("^^^ConnectionSuc^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.connected));
            else if (model.name.contains("^^^Password^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.security_icon_logs));
            else if (model.name.contains("^^^Canceled^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close_button));
            else if (model.name.contains("^^^Permission^^^"))
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.permission_icon));
            else
                icon.setImageDrawable(model.icon);

            // White font tags that highlight the labels and the tail of the line.
            String str_color = "<font color='#FFFFFF'>";
            String str_end_tag = "</font>";

            String hostUserIs = getContext().getString(R.string.host_user_is);
            String reasonLabel = getString(R.string.reason_log);

            // If the line has no "_-_" marker, lastIndexOf would give -1 and substring would
            // throw. tailSource is set to the marker itself instead, which makes the tail just
            // "_-_", and the replacements below then find nothing to change.
            String tailSource = model.name;

            if (!model.name.contains("_-_"))
                tailSource = "_-_";

            // Every tag marker is removed so none reaches the screen; the status prefixes are
            // removed next.
            String untagged = model.name.replace("^^^Download^^^", "")
                    .replace("^^^Runtime^^^", "")
                    .replace("^^^Copy^^^", "")
                    .replace("^^^CutMove^^^", "")
                    .replace("^^^Delete^^^", "")
                    .replace("^^^Upload^^^", "")
                    .replace("^^^Share^^^", "")
                    .replace("^^^Rename^^^", "")
                    .replace("^^^Created^^^", "")
                    .replace("^^^Started^^^", "")
                    .replace("^^^Policy^^^", "")
                    .replace("^^^Logs^^^", "")
                    .replace("^^^Edit^^^", "")
                    .replace("^^^Canceled^^^", "")
                    .replace("^^^Connection^^^", "")
                    .replace("^^^ConnectionSuc^^^", "")
                    .replace("^^^Permission^^^", "")
                    .replace("^^^Password^^^", "");

            String coloredHostUserIs = str_color + getContext().getString(R.string.host_user_is) + str_end_tag;
            String coloredReason = str_color + getString(R.string.reason_log) + str_end_tag;

            // The tail runs from the last "_-_" to the end of the line and is wrapped in white
            // font.
            String coloredTail = str_color + tailSource.substring(tailSource.lastIndexOf("_-_")) + str_end_tag;

            // Example: "L/Succ: ^^^Upload^^^Sent_-_a.txt" first loses its tag and then its prefix.
            // Its tail becomes "<font color='#FFFFFF'>_-_a.txt</font>", and removing every "_-_"
            // leaves "Sent<font color='#FFFFFF'>a.txt</font>": Sent, with a.txt in white, on a
            // green row. The marker has to be removed last, after the tail has been matched.
            Spanned rendered = Html.fromHtml(untagged.replace("L/Succ: ", "")
                    .replace("L/Err: ", "")
                    .replace(hostUserIs, coloredHostUserIs)
                    .replace(reasonLabel, coloredReason)
                    .replace(tailSource.substring(tailSource.lastIndexOf("_-_")), coloredTail)
                    .replace("_-_", ""));

            name.setText(rendered);

            // Tapping a row shows its rendered text, without the markup, as a short toast.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Toast.makeText(getActivity(), name.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }
    }

    /**
     * Appends lines of thefile.txt to the adapter, each with the ftp_client_file icon. Type
     * "Search" keeps only the lines whose lowercased text contains key; any other type keeps every
     * line. A missing file or a read error is ignored, which leaves whatever was already added.
     * The fragment must be attached, because getActivity supplies the icon.
     */
    private void readFilePrivate(Context contextReadPrivate, String typeReadPrivate, String key)
    {
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ftp_client_file);

        try
        {
            // openFileInput throws FileNotFoundException when the file does not exist yet, and the
            // first catch swallows it.
            InputStream inputStream_read_private = contextReadPrivate.openFileInput("thefile.txt");

            if (inputStream_read_private != null)
            {
                InputStreamReader inputStreamReader_read_private = new InputStreamReader(inputStream_read_private);
                BufferedReader bufferedReader_read_private = new BufferedReader(inputStreamReader_read_private);

                if (typeReadPrivate.equals("Search"))
                {
                    String line;
                    while ((line = bufferedReader_read_private.readLine()) != null)
                    {
                        if (line.toLowerCase().contains(key))
                        {
                            Model model = new Model(line, drawable);
                            adapter.add(model);
                        }
                    }
                }
                else
                {
                    String line;
                    while ((line = bufferedReader_read_private.readLine()) != null)
                    {
                        Model model = new Model(line, drawable);
                        adapter.add(model);
                    }
                }

                inputStream_read_private.close();
            }
        }
        catch (java.io.FileNotFoundException ignored)
        {

        }
        catch (IOException ignored)
        {

        }

        // Posted so that the selection is made after the list has taken the new rows, which
        // scrolls to the last line.
        listView.post(() -> listView.setSelection(listView.getCount() - 1));
    }
}
