/*
 * Lists saved FTP connections from a local database and hosts every dialog used to manage them.
 * onViewCreated loads rows through DataBaseClass.DBHelper into an ArrayAdapter of Model. Tapping a
 * row or a dialog button writes host, port, user, password, path and filter into the
 * sharedPreferences store and switches the shared ViewPager to page 1. Server tools (folder
 * download, file deletion, IP lookup, raw commands) run on the static FTPClient con, which holds
 * the same reference as remoteFiles.con, after remoteFiles.disconnectTask() ends any session
 * already open. Add and edit dialogs call prepareAds, which counts dialog openings to decide when
 * to show an interstitial.
 */
package com.dradavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.dradavia.monetize.fb_intersitial;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Every dialog writes its Dialog into a field here, so opening a second dialog of the same kind
 * replaces the field's reference. Adapter and listView are reloaded after every insert, edit or
 * delete.
 */
public class connectionsTab extends Fragment {

    RelativeLayout howTo;
    Button _addConnection;
    Dialog _commandsDialog, _addConnectionDialog, _editConnectionDialog, _settingsDialog, _filterDialog, _passwordDialog;
    Adapter adapter;
    /**
     * empty shows an image when there are no saved connections. It stays visible unless some code
     * path sets it INVISIBLE.
     */
    ImageView _settingsIcon,empty;
    private DataBaseClass.DBHelper helper;
    ListView listView;
    sharedPreferences shPrefs;
    TabLayout tabs;
    ViewPager viewPager;
    /**
     * Backing list for adapter. It is a field, so it outlives the fragment's view, which is why
     * each reload calls adapter.clear() first.
     */
    ArrayList<Model> theList = new ArrayList<>();
    ArrayList<String> downloads = new ArrayList<>();
    String theDir = voids_functions.theDir;
    /**
     * init and count drive prepareAds. init starts true, so the first add or edit dialog of this
     * fragment instance can show an ad.
     */
    boolean init = true;
    public int count = 0;
    /**
     * Static copy of the FTPClient reference that remoteFiles.con held when this class was
     * initialised. The server tools, resolveDomain and the commands dialog all connect and
     * disconnect this one client.
     */
    static FTPClient con = remoteFiles.con;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connections_tab, container, false);
    }

    /**
     * Views are looked up here, so updateConTheme and the adapter's callbacks work only after this
     * has run.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {

        _addConnection = v.findViewById(R.id.add_connection);
        // Keeps the add button drawn above the list that shares its layout.
        _addConnection.bringToFront();
        listView = v.findViewById(R.id.main_listView);
        empty = v.findViewById(R.id.emtpy_entry);
        adapter = new Adapter(getContext(), theList);
        helper = new DataBaseClass.DBHelper(getActivity());
        // The adapter wraps theList, which may still hold rows from an earlier view of this
        // fragment. Clearing before getDataByID fills it stops rows from appearing twice.
        adapter.clear();
        helper.getDataByID(adapter);
        listView.setAdapter(adapter);
        shPrefs = new sharedPreferences();
        viewPager = MainActivity.viewPager;
        tabs = MainActivity.tabs;
        howTo = v.findViewById(R.id.how_to_use);
        _settingsIcon = v.findViewById(R.id.settingsIcon);
        RelativeLayout _getPro = v.findViewById(R.id.getPro);


        _getPro.setOnClickListener(view -> new getProVersion().showDialog(getContext()));

        _settingsIcon.setOnClickListener(view -> new settingsDialog().showDialog(getContext()));

        // The empty image is only hidden here, never shown. When the database holds no rows, the
        // layout's own visibility for it applies.
        if (!adapter.isEmpty()) {
            empty.setVisibility(View.INVISIBLE);
        }

        _addConnection.setOnClickListener(view -> {
            new addConnectionDialog().showDialog(getContext());


        });
        // Needs empty and howTo, so it must stay after their findViewById calls above.
        updateConTheme();
        howTo.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), how_to_use_app.class);
            startActivity(intent);
        });
    }

    /**
     * Rate-limits interstitials across add and edit dialog openings. When init is true an ad is
     * tried, but only if the fragment is RESUMED, and init is then cleared. count rises on every
     * call. When its decimal form ends in 8, init is set again for the next call. Trace: call 1
     * tries an ad and count becomes 1. Call 8 makes count 8, which re-arms init. Call 9 tries an
     * ad. Ads are therefore tried on openings 1, 9, 19, 29 and so on.
     */
    private void prepareAds() {

        if (init) {
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                fb_intersitial.showIt(getActivity());
            }
            init = false;
        }

        count++;
        String str = String.valueOf(count);
        // Tests the last digit of the text, not count % 10, though for non-negative counts both
        // agree.
        if (str.endsWith("8")) {
            init = true;
        }

    }

    /**
     * Edits an existing database row identified by _id. The fields are pre-filled with the values
     * the row currently shows.
     */
    private class editConnectionDialog {
        void showDialog(Context context, int _id, String host, String port, String user, String pass) {
            _editConnectionDialog = new Dialog(context);
            _editConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _editConnectionDialog.setCancelable(true);
            _editConnectionDialog.setContentView(R.layout.edit_connection_menu);
            Button _finish = _editConnectionDialog.findViewById(R.id.edit_db);
            SwitchCompat _anonymous = _editConnectionDialog.findViewById(R.id.anonymous);
            EditText _editHost = _editConnectionDialog.findViewById(R.id.edit_host);
            EditText _editPort = _editConnectionDialog.findViewById(R.id.edit_port);
            EditText _editUser = _editConnectionDialog.findViewById(R.id.edit_user);
            EditText _editPassword = _editConnectionDialog.findViewById(R.id.edit_pass);

            _editHost.setText(host);
            _editPort.setText(port);
            _editUser.setText(user);
            _editPassword.setText(pass);

            // Turns the switch on only when the stored user is exactly the localized anonymous
            // string. Any other user leaves it off.
            if (user.equals(getString(R.string.anonymous))) {
                _anonymous.setChecked(true);
            }

            // The click has already flipped the switch. Its new state picks the branch: off clears
            // both fields, on fills user and password with the anonymous string.
            _anonymous.setOnClickListener(view -> {
                if (!_anonymous.isChecked()) {
                    _editUser.setText("");
                    _editPassword.setText("");
                    _anonymous.setChecked(false);
                } else {
                    _editUser.setText(getString(R.string.anonymous));
                    _editPassword.setText(getString(R.string.anonymous));
                    _anonymous.setChecked(true);
                }
            });

            _finish.setOnClickListener(view -> {
                String editedHost, editedPort, editedUser, editedPassword;
                editedHost = _editHost.getText().toString();
                editedPort = _editPort.getText().toString();
                editedUser = _editUser.getText().toString();
                editedPassword = _editPassword.getText().toString();
                // The password may be empty only when the user is the anonymous string. For
                // example, host "h", port "21", user "bob" and an empty password shows the error,
                // while user set to the anonymous string with an empty password passes. The single
                // & evaluates both sides, but with booleans the result is the same as &&.
                if (editedHost.isEmpty() || editedPort.isEmpty() || editedUser.isEmpty() || (editedPassword.isEmpty() &
                        (!editedUser.equals(getString(R.string.anonymous))))) {
                    voids_functions.customToast(getActivity(), getString(R.string.connect_enter_all_data), "error");
                } else {
                    // Writes to the database first. The list is rebuilt from the database
                    // afterwards, so rows on screen always match what was stored.
                    helper.setDataByID(_id, editedHost, editedPort, editedUser, editedPassword);
                    voids_functions.customToast(getActivity(),host + getString(R.string.editted_successfully), "success");
                    // The log line holds the pre-edit host and user (the method's arguments)
                    // followed by the edited ones, then the tag and date.
                    voids_functions.saveFilePrivate("L/Succ: " + host + "/" + user + getString(R.string.edited_to) + editedHost + "/" + editedUser + "^^^Edit^^^" + voids_functions.getDate(), getContext());
                    adapter.clear();
                    helper.getDataByID(adapter);
                    listView.setAdapter(adapter);
                    empty.setVisibility(View.INVISIBLE);
                    _editConnectionDialog.dismiss();
                }
            });
            // Runs before show(), so an interstitial can appear while the dialog is being opened.
            prepareAds();
            _editConnectionDialog.show();
        }
    }

    /**
     * Creates a new connection. It either inserts it into the database or, through quick connect,
     * only hands it to the browsing page without saving.
     */
    private class addConnectionDialog {
        void showDialog(Context context) {
            _addConnectionDialog = new Dialog(context);
            _addConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _addConnectionDialog.setCancelable(true);
            _addConnectionDialog.setContentView(R.layout.add_connection_menu);
            ImageView _togglePass = _addConnectionDialog.findViewById(R.id.showPassword);
            SwitchCompat _anonymous = _addConnectionDialog.findViewById(R.id.anonymous);
            Button _finish = _addConnectionDialog.findViewById(R.id.add_db);
            Button _quick = _addConnectionDialog.findViewById(R.id.quickConnect);
            EditText _host = _addConnectionDialog.findViewById(R.id.add_host);
            EditText _port = _addConnectionDialog.findViewById(R.id.add_port);
            EditText _user = _addConnectionDialog.findViewById(R.id.add_user);
            EditText _pass = _addConnectionDialog.findViewById(R.id.add_pass);
            // Pre-fills the standard FTP control port. Users can still change it.
            _port.setText("21");

            _togglePass.setOnClickListener(view -> {

                // Prints the raw input-type flags to standard output on every toggle.
                System.out.println(_pass.getInputType());
                // Compares against the exact flag combination for a masked text password. Any
                // other input type, including plain text, switches back to masked, so repeated
                // taps alternate between hidden and visible.
                if (_pass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    _pass.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    _pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            });

            _anonymous.setOnClickListener(view -> {
                if (!_anonymous.isChecked()) {
                    _user.setText("");
                    _pass.setText("");
                    _anonymous.setChecked(false);
                } else {
                    _user.setText(getString(R.string.anonymous));
                    _pass.setText(getString(R.string.anonymous));
                    _anonymous.setChecked(true);
                }
            });
            _finish.setOnClickListener(view -> {


                String host, port, user, pass;
                host = _host.getText().toString();
                port = _port.getText().toString();
                user = _user.getText().toString();
                pass = _pass.getText().toString();


                // Uses the same completeness rule as the edit dialog: every field is required
                // except the password, which may be empty for the anonymous user.
                if (host.isEmpty() || port.isEmpty() || user.isEmpty() || (pass.isEmpty() & (!user.equals(getString(R.string.anonymous)))) ) {

                    voids_functions.customToast(getActivity(), getString(R.string.connect_enter_all_data), "error");
                } else {

                    long id = helper.insertData(host, port, user, pass);
                    // insertData's id is treated as a success flag. Zero or a negative value
                    // counts as failure, which clears all four fields, including the port's
                    // default 21.
                    if (id <= 0) {
                        voids_functions.customToast(getActivity(),getString(R.string.conn_error_insert_data), "error");
                        _host.setText("");
                        _port.setText("");
                        _user.setText("");
                        _pass.setText("");
                        voids_functions.saveFilePrivate("L/Err: " + getString(R.string.new_host) + host + "/" + user + getString(R.string.not_added_to) + "^^^Created^^^" + voids_functions.getDate(), getContext());
                    } else {
                        voids_functions.customToast(getActivity(), getString(R.string.conn_data_added_successfully), "success");
                        voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.new_host) + host + "/" + user + getString(R.string.added_to_db) + "^^^Created^^^" + voids_functions.getDate(), getContext());
                        // Reloads from the database, so the new row appears in the order
                        // getDataByID returns.
                        adapter.clear();
                        helper.getDataByID(adapter);
                        listView.setAdapter(adapter);
                        empty.setVisibility(View.INVISIBLE);

                        _addConnectionDialog.dismiss();
                    }
                }

            });
            // Quick connect skips validation and the database. Whatever is typed, empty fields
            // included, is written to preferences, and page 1 of the shared ViewPager opens,
            // animated.
            _quick.setOnClickListener(view -> {
                String host, port, user, pass;
                host = _host.getText().toString();
                port = _port.getText().toString();
                user = _user.getText().toString();
                pass = _pass.getText().toString();
                shPrefs.setPreferences(getActivity(),host,port,user,pass);
                _addConnectionDialog.dismiss();
                viewPager.setCurrentItem(1,true);
            });
            prepareAds();
            _addConnectionDialog.show();
        }
    }

    /**
     * Colour picker. Each button stores a colour name under key "color" and closes. Nothing is
     * repainted here; the settings dialog's dismiss listener applies the stored colour.
     */
    class colorDialog {
        void showDialog(Context context) {
            Dialog _colorDialog = new Dialog(context);
            _colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _colorDialog.setCancelable(true);
            _colorDialog.setContentView(R.layout.color_dialog);

            Button _red = _colorDialog.findViewById(R.id.red);
            Button _green = _colorDialog.findViewById(R.id.green);
            Button _grey = _colorDialog.findViewById(R.id.grey);
            Button _primary = _colorDialog.findViewById(R.id.primary);
            Button _darkOrange = _colorDialog.findViewById(R.id.darkOrange);
            Button _purple = _colorDialog.findViewById(R.id.purple);
            Button _orange = _colorDialog.findViewById(R.id.orange);
            Button _blue = _colorDialog.findViewById(R.id.blue);
            Button _darkBlue = _colorDialog.findViewById(R.id.darkblue);
            Button _brown = _colorDialog.findViewById(R.id.brown);
            Button _oliver = _colorDialog.findViewById(R.id.oliver);
            Button _magenta = _colorDialog.findViewById(R.id.magenta);
            Button _black = _colorDialog.findViewById(R.id.black);

            _red.setOnClickListener(v -> {
                voids_functions.saveMe("red", "color", getContext());
                _colorDialog.dismiss();
            });
            _green.setOnClickListener(v -> {
                voids_functions.saveMe("green", "color", getContext());
                _colorDialog.dismiss();
            });
            _grey.setOnClickListener(v -> {
                voids_functions.saveMe("grey", "color", getContext());
                _colorDialog.dismiss();
            });

            _primary.setOnClickListener(v -> {
                voids_functions.saveMe("primary", "color", getContext());
                _colorDialog.dismiss();
            });
            _darkOrange.setOnClickListener(v -> {
                voids_functions.saveMe("darkOrange", "color", getContext());
                _colorDialog.dismiss();
            });
            _purple.setOnClickListener(v -> {
                voids_functions.saveMe("purple", "color", getContext());
                _colorDialog.dismiss();
            });

            _orange.setOnClickListener(v -> {
                voids_functions.saveMe("orange", "color", getContext());
                _colorDialog.dismiss();
            });
            _blue.setOnClickListener(v -> {
                voids_functions.saveMe("blue", "color", getContext());
                _colorDialog.dismiss();
            });
            _darkBlue.setOnClickListener(v -> {
                voids_functions.saveMe("darkBlue", "color", getContext());
                _colorDialog.dismiss();
            });

            _brown.setOnClickListener(v -> {
                voids_functions.saveMe("brown", "color", getContext());
                _colorDialog.dismiss();
            });
            _oliver.setOnClickListener(v -> {
                voids_functions.saveMe("oliver", "color", getContext());
                _colorDialog.dismiss();
            });
            _magenta.setOnClickListener(v -> {
                voids_functions.saveMe("magenta", "color", getContext());
                _colorDialog.dismiss();
            });
            _black.setOnClickListener(view -> {
                voids_functions.saveMe("black", "color", getContext());
                _colorDialog.dismiss();
            });
            _colorDialog.show();
        }
    }

    /**
     * Settings for theme colour, transition animation, full screen and the app password. Its
     * dismiss listener reapplies the theme to this tab and to MainActivity, and that listener
     * fires for every dismissal, including when the password dialog is opened.
     */
    private class settingsDialog {
        void showDialog(Context context) {
            _settingsDialog = new Dialog(context);
            _settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _settingsDialog.setCancelable(true);
            _settingsDialog.setContentView(R.layout.settings_layout);
            ConstraintLayout _settingsLayout = _settingsDialog.findViewById(R.id.settingLayout);
            ImageView _addPassword = _settingsDialog.findViewById(R.id.addPassword);
            TextView _animateS = _settingsDialog.findViewById(R.id.animateSwitch);
            TextView _animate = _settingsDialog.findViewById(R.id.animate);
            TextView _fullS = _settingsDialog.findViewById(R.id.fullScreenText);
            TextView _passS = _settingsDialog.findViewById(R.id.passwordText);
            TextView _restart = _settingsDialog.findViewById(R.id.restartWaiting);
            Button _setColor = _settingsDialog.findViewById(R.id.theme_color);
            // Captures the "full" value as it was when the dialog opened. The full-screen switch
            // compares against it to decide whether the restart notice is needed.
            String prev = voids_functions.readFilePrivate(getContext(), "full");

            _settingsDialog.setOnDismissListener(dialog -> {
                updateConTheme();
                MainActivity.updateMainTheme(getActivity());
            });

            _setColor.setOnClickListener(view -> new colorDialog().showDialog(getContext()));

            // updateTheme reads exactly three TextViews from its varargs, so these three must stay
            // in this order.
            updateTheme(_settingsLayout, _setColor, _fullS, _passS, _animate);

            _animateS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(getActivity(), _animateS);
                    menu.getMenu().add(Menu.NONE, 0, 0, "Slide");
                    menu.getMenu().add(Menu.NONE, 1, 1, "Fade");
                    // The order value 3 only sorts None last. Item ids 0, 1 and 2 are what the
                    // switch below uses.
                    menu.getMenu().add(Menu.NONE, 2, 3, "None");

                    menu.show();

                    // Each choice is saved and then read back from storage for the label, so the
                    // label shows what was actually stored.
                    menu.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case 0:
                                voids_functions.saveMe("Slide", "animate", getContext());
                                _animateS.setText(voids_functions.readFilePrivate(getContext(), "animate"));
                                break;
                            case 1:
                                voids_functions.saveMe("Fade", "animate", getContext());
                                _animateS.setText(voids_functions.readFilePrivate(getContext(), "animate"));
                                break;
                            case 2:
                                voids_functions.saveMe("None", "animate", getContext());
                                _animateS.setText(voids_functions.readFilePrivate(getContext(), "animate"));
                                break;
                        }
                        return true;
                    });
                }
            });

            SwitchCompat _fullScreen = _settingsDialog.findViewById(R.id.fullScreen);

            // Only the exact value "full" checks the switch. An unset value or "notFul" leaves it
            // unchecked.
            if (voids_functions.readFilePrivate(getContext(), "full").equals("full")) {
                _fullScreen.setChecked(true);
            }

            // An empty stored animation means none has been picked yet, so a placeholder label is
            // shown instead.
            if (voids_functions.readFilePrivate(getContext(), "animate").equals("")) {
                _animateS.setText("Select");
            } else {
                _animateS.setText(voids_functions.readFilePrivate(getContext(), "animate"));
            }

            // The restart notice shows only while the stored value differs from prev. Trace:
            // opened with "full", unchecking stores "notFul", which differs, so the notice
            // appears. Checking again stores "full", which matches, so it hides. If nothing was
            // stored at open, any toggle shows the notice.
            _fullScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    voids_functions.saveMe("full", "full", getContext());
                    if (!prev.equals(voids_functions.readFilePrivate(getContext(), "full"))) {
                        _restart.setVisibility(View.VISIBLE);
                    } else {
                        _restart.setVisibility(View.INVISIBLE);
                    }
                } else {
                    voids_functions.saveMe("notFul", "full", getContext());
                    if (!prev.equals(voids_functions.readFilePrivate(getContext(), "full"))) {
                        _restart.setVisibility(View.VISIBLE);
                    } else {
                        _restart.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Dismisses settings first, which also triggers the theme refresh above, then opens
            // the password dialog.
            _addPassword.setOnClickListener(view -> {
                _settingsDialog.dismiss();
                new passwordDialog().showDialog(getContext(), "");
            });
            _settingsDialog.show();
        }
    }

    /**
     * Sets, changes or resets the numeric app password kept under key "pass". An empty stored
     * value means no password is set.
     */
    private class passwordDialog {
        void showDialog(Context context, String prev) {
            _passwordDialog = new Dialog(context);
            _passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _passwordDialog.setCancelable(true);
            _passwordDialog.setContentView(R.layout.password_settings);
            TextView _head = _passwordDialog.findViewById(R.id.headText);
            Button _savePass = _passwordDialog.findViewById(R.id.savePass);
            Button _resetPass = _passwordDialog.findViewById(R.id.resetPass);
            EditText _curPass = _passwordDialog.findViewById(R.id.currentPass);
            EditText _newPass = _passwordDialog.findViewById(R.id.newPassword);
            EditText _cPass = _passwordDialog.findViewById(R.id.confirmPass);

            _newPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Blocks a leading zero because the password is stored through
                    // Integer.parseInt and String.valueOf. A leading zero would not survive:
                    // "0123" would be stored and read back as "123".
                    if (_newPass.getText().toString().startsWith("0")) {
                        voids_functions.customToast(getActivity(), getString(R.string.cant_start_0), "error");
                        _newPass.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // the numeric password is stored shifted by a fixed offset
            String passwo = "";
            // Reverses the offset applied when saving. Trace: entering 1234 stores 36630904, and
            // subtracting 36629670 here yields "1234" again.
            if (!voids_functions.readFilePrivate(getContext(), "pass").equals("")) {
                passwo = String.valueOf(Integer.parseInt(voids_functions.readFilePrivate(getActivity(), "pass")) - 36629670);
            }

            // With no password set, the current-password field is hidden and collapsed to zero
            // height, and the default heading stays. Otherwise the heading switches to the
            // change-password text.
            if (passwo.equals("")) {
                _curPass.setVisibility(View.INVISIBLE);
                _curPass.getLayoutParams().height = 0;
            } else {
                _head.setText(getString(R.string.change_password));
            }
            // Snapshot of the decoded password taken when the dialog opened. The save and reset
            // handlers compare against it, not against storage.
            final String pass = passwo;
            _savePass.setOnClickListener(view -> {


                // At least four characters are required before any matching check runs.
                if (_newPass.getText().length() < 4) {
                    voids_functions.customToast(getActivity(), getString(R.string.pass_is_short), "error");
                } else {
                    // First-time setup only needs the new and confirm fields to match. After
                    // saving, it starts splash_screen, presumably so the new password takes
                    // effect.
                    if (pass.equals("")) {
                        boolean k = _newPass.getText().toString().equals(_cPass.getText().toString());
                        if (_newPass.getText().toString().equals("") | !k | _cPass.getText().toString().equals("")) {
                            voids_functions.customToast(getActivity(), getString(R.string.pass_does_not_match), "error");
                        } else {
                            // Stores the confirm value plus the offset, for example 1234 becomes
                            // 36630904. The new and confirm fields are equal at this point, so
                            // either could be used.
                            voids_functions.saveMe(String.valueOf(Integer.parseInt(_cPass.getText().toString()) + 36629670), "pass", getContext());
                            voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.pass_saved) + "^^^Password^^^" + voids_functions.getDate(), getContext());
                            voids_functions.customToast(getActivity(), getString(R.string.pass_saved), "success");
                            _passwordDialog.dismiss();
                            startActivity(new Intent(getActivity(), splash_screen.class));
                        }
                    } else {
                        // Changing a password also requires the current field to equal the
                        // snapshot. Single & and | evaluate every operand, but give the same
                        // boolean results as && and ||.
                        boolean k = pass.equals(_curPass.getText().toString()) & _newPass.getText().toString().equals(_cPass.getText().toString());
                        if (_newPass.getText().toString().equals("") | !k | _cPass.getText().toString().equals("")) {
                            voids_functions.customToast(getActivity(), getString(R.string.pass_does_not_match), "error");
                        } else {
                            voids_functions.saveMe(String.valueOf(Integer.parseInt(_cPass.getText().toString()) + 36629670), "pass", getContext());
                            voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.pass_update) + "^^^Password^^^" + voids_functions.getDate(), getContext());
                            voids_functions.customToast(getActivity(), getString(R.string.pass_update), "success");
                            _passwordDialog.dismiss();
                        }
                    }
                }
            });

            _resetPass.setOnClickListener(view -> {

                // Reset needs the current password. Writing "" clears it, so the next opening of
                // this dialog takes the first-time path. With no password set, the snapshot is ""
                // and an empty current field matches it.
                if (pass.equals(_curPass.getText().toString())) {
                    voids_functions.saveMe("", "pass", getActivity());
                    voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.password_reset_success) + "^^^Password^^^" + voids_functions.getDate(), getContext());
                    voids_functions.customToast(getActivity(), getString(R.string.password_reset_success), "success");
                    _passwordDialog.dismiss();
                } else {
                    voids_functions.customToast(getActivity(), getString(R.string.current_pass_incorrect), "error");
                }
            });
            _passwordDialog.show();
        }
    }

    /**
     * Edits the per-connection filter stored in the database under cid, pre-filled with the
     * current filter.
     */
    private class filterDialog {
        void showDialog(Context context, Adapter adapter, int cid) {
            _filterDialog = new Dialog(context);
            _filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _filterDialog.setCancelable(true);
            _filterDialog.setContentView(R.layout.filter_dialog);
            EditText filterText = _filterDialog.findViewById(R.id.filterET);
            Button setFilter = _filterDialog.findViewById(R.id.bt_setFilter);
            filterText.setText(helper.getFilter(cid));

            setFilter.setOnClickListener(view -> {
                // Saves, then reads the filter back from the database so preferences get the
                // stored value. notifyDataSetChanged makes getView read it again and swap the
                // filter icon.
                helper.setFilter(cid, filterText.getText().toString());
                String filter = helper.getFilter(cid);
                shPrefs.setFilter(getActivity(),filter);
                _filterDialog.dismiss();
                adapter.notifyDataSetChanged();
            });
            _filterDialog.show();
        }
    }

    /**
     * Looks up the server's address by opening a control connection with a 3-second connect
     * timeout. getRemoteAddress returns an InetAddress, whose toString has the form
     * "hostname/address". The shared client is disconnected before returning, and a connect
     * failure reaches the caller as IOException.
     */
    private static String resolveDomain(Activity act, String host, int port) throws IOException {

        String ip;
        con.setConnectTimeout(3000);
        con.connect(host, port);
        if (con.isConnected()) {
            ip = String.valueOf(con.getRemoteAddress());
        } else
            ip = act.getString(R.string.error_resolving_ip);

        con.disconnect();

        return ip;
    }

    /**
     * Row adapter over Model. Each row shows one connection and carries its filter, tap-to-open
     * and three-dot menu actions. It reads the fragment's helper, shPrefs and viewPager directly.
     */
    class Adapter extends ArrayAdapter<Model> {
        private Adapter(Context context, ArrayList<Model> models) {
            super(context, 0, models);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Model model = getItem(position);
            View v;
            // Reuses a recycled row when one is given, so every listener below is set again for
            // the current model.
            if (convertView == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.host_list_row, parent, false);
            } else {
                v = convertView;
            }
            ImageView _three_dots = v.findViewById(R.id.three_dot);
            Button _filterButton = v.findViewById(R.id.filterIcon);
            TextView _host = v.findViewById(R.id.model_host);
            TextView _port = v.findViewById(R.id.model_port);
            TextView _user = v.findViewById(R.id.model_user);
            TextView _pass = v.findViewById(R.id.model_pass);
            TextView fake = v.findViewById(R.id.model_fake);
            TextView cid = v.findViewById(R.id.add_uid);
            TextView rowNumber = v.findViewById(R.id.fake_uid);

            // cid is the database key shown in a hidden-purpose view. The menu's delete reads it
            // back from there.
            cid.setText(model.cid);
            // ArrayAdapter's getItemId returns the position, so both branches show position + 1.
            // Position 0 shows "1" and position 4 shows "5".
            if (getItemId(position) == 0) {
                rowNumber.setText("1");
            } else {
                rowNumber.setText(String.valueOf(getItemId(position) + 1));
            }
            _host.setText(model.host);
            _port.setText(model.port);
            _user.setText(model.user);
            _pass.setText(model.pass);
            fake.setText(model.fake);

            // Requires model.cid to be a numeric string. A null filter means none is stored, and
            // the icon choice below depends on it.
            String filter = helper.getFilter(Integer.parseInt(model.cid));
            boolean hasFilter = filter != null;


            _filterButton.setOnClickListener(view -> {
                new filterDialog().showDialog(getContext(), adapter, Integer.parseInt(model.cid));
            });

            // The listener receives the row's views so the menu can read their current text. It
            // calls back into onItemViewClick.
            _three_dots.setOnClickListener(new ConnectionsTabAdapterClickListener(this, model, _host, _port, _user, fake, cid));


            // Opening a row needs a network. It resets the remote path to root, sets privacy "1"
            // and the row's filter, then stores the connection with the fake value as the password
            // argument. Page 1 of the ViewPager is then shown.
            v.setOnClickListener(view -> {
                if (voids_functions.isNetworkAvailable(getContext())) {
                    shPrefs.setPath(getActivity(), "");
                    shPrefs.setPrivacy(getActivity(), "1");
                    shPrefs.setFilter(getActivity(),filter);
                    shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                    viewPager.setCurrentItem(1, true);
                } else {
                    voids_functions.customToast(getActivity(), getString(R.string.no_internet_connection), "error");
                }
            });
            try {
                // The filter icon is used only when a non-null, non-empty filter exists. Null or
                // "" shows the no-filter icon.
                if (hasFilter && !filter.equals("")) {
                    _filterButton.setBackground(getResources().getDrawable(R.drawable.filter_icon));
                } else {
                    _filterButton.setBackground(getResources().getDrawable(R.drawable.no_filter));
                }
            } catch (NullPointerException e) {
            }

            return v;
        }

        /**
         * Builds the row's popup menu. The item ids 0 to 8 added below are the cases the click
         * listener switches on, so ids and cases must change together.
         */
        public void onItemViewClick(Model model, TextView _host, TextView _port, TextView _user, TextView fake, TextView cid, View view) {

            PopupMenu pm = new PopupMenu(getActivity(), view);

            pm.getMenu().add(Menu.NONE, 0, 0, R.string.edit);
            pm.getMenu().add(Menu.NONE, 1, 1, getString(R.string.delete));
            pm.getMenu().add(Menu.NONE, 2, 2, R.string.download_all);
            pm.getMenu().add(Menu.NONE, 3, 3, R.string.download_only_folders);
            pm.getMenu().add(Menu.NONE, 4, 4, R.string.delete_all_but_files);
            pm.getMenu().add(Menu.NONE, 5, 5, R.string.calculate_size);
            pm.getMenu().add(Menu.NONE, 6, 6, R.string.resolve_ip);
            pm.getMenu().add(Menu.NONE, 7, 7, R.string.send_command);
            pm.getMenu().add(Menu.NONE, 8, 8, R.string.search_whole_server);

            pm.show();

            pm.setOnMenuItemClickListener(menuItem -> {

                switch (menuItem.getItemId()) {
                    case 0:

                        // Edit passes the on-screen host, port, user and fake value, not the
                        // model's pass, as the values to pre-fill.
                        new editConnectionDialog().showDialog(getContext(), Integer.parseInt(model.cid), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());

                        return true;

                    case 1:
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.delete) + "?")
                                .setMessage(getString(R.string.want_to_delete))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                                    // _remove's result is treated as a count of removed rows. Zero
                                    // or a negative value is reported as a failure and logged.
                                    int deleted = helper._remove(cid.getText().toString());
                                    if (deleted <= 0) {
                                        voids_functions.customToast(getActivity(),getString(R.string.could_not_remove_entry), "error");
                                        voids_functions.saveFilePrivate("L/Err: " + model.host + "/" + model.user + getString(R.string.not_removed_from) + "^^^Delete^^^" + voids_functions.getDate(), getContext());
                                    } else {
                                        adapter.clear();
                                        helper.getDataByID(adapter);
                                        listView.setAdapter(adapter);
                                        voids_functions.customToast(getActivity(),getString(R.string.entry_removed), "seccess");
                                        voids_functions.saveFilePrivate("L/Succ: " + model.host + "/" + model.user + getString(R.string.removed_from) + "^^^Delete^^^" + voids_functions.getDate(), getContext());
                                        // After a delete the list may become empty, so unlike add
                                        // and edit this path can show the empty image again.
                                        if (!adapter.isEmpty()) {
                                            empty.setVisibility(View.INVISIBLE);
                                        } else {
                                            empty.setVisibility(View.VISIBLE);
                                        }

                                    }
                                })
                                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {

                                }).show();
                        return true;

                    // Ids 2, 5 and 8 only open the pro-version dialog.
                    case 2:
                        new getProVersion().showDialog(getContext());
                        return true;

                    case 3:
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.download_only_folders_want)
                                .setMessage(R.string.all_folders_without_files)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), (dialogInterface112, i) -> {
                                    // The connection goes into preferences first, presumably so
                                    // connectToServerTools can pick it up. Any running remote
                                    // session is closed before the shared client is reused for the
                                    // folder-only download.
                                    shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                                    try {
                                        remoteFiles.disconnectTask();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    voids_functions.connectToServerTools(getActivity(), con);
                                    new voids_functions.downloadOnlyDirectories().showDialog(getActivity(), con, "TAB");
                                    voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.download_folders_start) + getString(R.string.host_user_is) + _host.getText().toString() + "/" + _user.getText().toString() + "^^^Started^^^" + voids_functions.getDate(), getContext());
                                })
                                .setNegativeButton(getString(R.string.no), (dialogInterface113, i) -> {

                                });
                        builder.show();
                        return true;

                    case 4:
                        androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.do_you_keep_folders)
                                .setMessage(R.string.all_files_skipped)
                                .setCancelable(false)

                                .setPositiveButton(getString(R.string.yes), (dialogInterface1, i) -> {
                                    // Before the shared client reconnects, preferences get this
                                    // row's filter and connection so the delete tool works on this
                                    // server.
                                    shPrefs.setFilter(getActivity(), helper.getFilter(Integer.parseInt(model.cid)));
                                    shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                                    try {
                                        remoteFiles.disconnectTask();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    voids_functions.connectToServerTools(getActivity(), con);
                                    new voids_functions.deleteOnlyFilesConnectionTAB().showDialog(getActivity(), con, _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString(), "TAB");
                                    voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.delete_all_started) + getString(R.string.host_user_is) + _host.getText().toString() + "/" + _user.getText().toString() + "^^^Started^^^" + voids_functions.getDate(), getContext());

                                })
                                .setNegativeButton(getString(R.string.no), (dialogInterface12, i) -> {

                                });
                        build.show();
                        return true;
                    case 5:
                        new getProVersion().showDialog(getContext());
                        return true;

                    case 6:

                        // "NotConnected" in preferences means no browsing session is active, so
                        // the IP lookup can use the client directly. Otherwise the session is
                        // ended and this row stored first. Only the second branch also shows a
                        // failure message; both log the IOException.
                        if (shPrefs.theHost(getActivity()).equals("NotConnected")) {
                            try {
                                String ip;
                                ip = resolveDomain(getActivity(),model.host,Integer.parseInt(model.port));
                                voids_functions.customToast(getActivity(),ip, "success");
                            } catch (IOException e) {
                                voids_functions.saveFilePrivate("L/Err: "+getString(R.string.ioexception_log)+getString(R.string.while_resolving_ip)
                                        +model.host+getString(R.string.reason_log)+e.getMessage()+voids_functions.getDate()+"^^^Runtime^^^",getActivity());
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String ip;
                                remoteFiles.disconnectTask();
                                shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                                ip = resolveDomain(getActivity(),model.host,Integer.parseInt(model.port));
                                voids_functions.customToast(getActivity(),ip, "success");
                            } catch (IOException e) {
                                voids_functions.saveFilePrivate("L/Err: "+getString(R.string.ioexception_log)+getString(R.string.while_resolving_ip)
                                        +model.host+getString(R.string.reason_log)+e.getMessage()+voids_functions.getDate()+"^^^Runtime^^^",getActivity());
                                voids_functions.customToast(getActivity(),getString(R.string.failed_to_connect_to)+_host.getText().toString(), "error");
                                e.printStackTrace();
                            }
                        }
                        return true;
                    case 7:
                        // Both branches store this row and open the commands dialog. The connected
                        // branch first ends the current remote session.
                        if (shPrefs.theHost(getActivity()).equals("NotConnected")) {
                            shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                            new commandsDialog().showDialog(getContext());
                        } else {
                            try {
                                remoteFiles.disconnectTask();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            shPrefs.setPreferences(getActivity(), _host.getText().toString(), _port.getText().toString(), _user.getText().toString(), fake.getText().toString());
                            new commandsDialog().showDialog(getContext());

                        }

                        return true;
                    case 8:
                        new getProVersion().showDialog(getContext());
                        return true;
                }
                return true;
            });
        }
    }

    /**
     * Static, so it can be opened from the adapter and the fragment without further state. It uses
     * only the Context given, tinting its layout with the stored theme colour and opening the
     * store listing when tapped.
     */
    static class getProVersion {
        Dialog _getPro;

        void showDialog(Context context) {
            _getPro = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_MinWidth);
            _getPro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _getPro.setCancelable(true);
            _getPro.setContentView(R.layout.swithc_pro);

            LinearLayout _pro = _getPro.findViewById(R.id.mainLayout);
            _pro.setBackgroundColor(voids_functions.theColor(context));


            _pro.setOnClickListener(view -> {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.apk_devops_pro_ftp_client")));
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            });
            _getPro.show();
        }
    }

    /**
     * Full-screen console that sends raw FTP commands on the shared client and appends each reply.
     * Dismissing it disconnects the client and calls MainActivity.brokenUsers.
     */
    private class commandsDialog {
        void showDialog(Context context) {
            _commandsDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            _commandsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _commandsDialog.setContentView(R.layout.commands_dialog);
            _commandsDialog.setOnDismissListener(dialog -> {
                try {
                    con.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MainActivity.brokenUsers(getActivity());
            });

            ScrollView scrollView = _commandsDialog.findViewById(R.id.scrollView3);
            EditText _command = _commandsDialog.findViewById(R.id.commandEdit);
            TextView _reply = _commandsDialog.findViewById(R.id.replyText);
            Button _send = _commandsDialog.findViewById(R.id.sendCommand);

            // Connects once when the dialog opens. Each send below disconnects and reconnects
            // again before its command.
            voids_functions.connectToServerTools(getActivity(), con);

            _send.setOnClickListener(view -> {
                // Empty input is ignored. A failed send is only printed, and the input stays so it
                // can be retried.
                if (!_command.getText().toString().equals("")) {
                    try {
                        con.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        voids_functions.connectToServerTools(getActivity(), con);

                        con.sendCommand(_command.getText().toString());
                        // Appends the reply and a separator line to the log, so the history grows
                        // for as long as the dialog stays open.
                        _reply.setText(_reply.getText().toString() + " " + con.getReplyString() + "_________________ \n\n");
                        scrollView.scrollTo(0, scrollView.getBottom());
                        _command.setText("");

                        voids_functions.hideSoftKeyboard(getActivity(), view);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            _reply.setOnClickListener(view12 -> voids_functions.hideSoftKeyboard(getActivity(), view12));
            _commandsDialog.show();


        }


    }

    /**
     * Repaints this tab's themed views from the stored colour. It needs empty and howTo already
     * bound, and it runs at view creation and when settings are dismissed.
     */
    void updateConTheme() {

        empty.setImageDrawable(getResources().getDrawable(R.drawable.it_is_empty));
        howTo.setBackgroundColor(voids_functions.theColor(getContext()));

    }

    /**
     * Paints btn in the theme colour, the layout white and the first three TextViews black. txt
     * must hold at least three views, or indexing fails; any extra views are ignored.
     */
    void updateTheme(ConstraintLayout CL, Button btn, TextView... txt) {
        btn.setBackgroundColor(voids_functions.theColor(getContext()));
        txt[0].setTextColor(getResources().getColor(R.color.black));
        txt[1].setTextColor(getResources().getColor(R.color.black));
        txt[2].setTextColor(getResources().getColor(R.color.black));
        CL.setBackgroundColor(getResources().getColor(R.color.white));


    }

    /**
     * One saved connection as strings taken from the database. cid must parse as an int, since the
     * filter, edit and delete paths call Integer.parseInt on it.
     */
    public static class Model {
        String cid;
        String host;
        String port;
        String user;
        String pass;
        String fake;

        public Model(String cid, String host, String port, String user, String pass, String fake) {
            this.cid = cid;
            this.host = host;
            this.port = port;
            this.user = user;
            this.pass = pass;
            this.fake = fake;
        }
    }


}
