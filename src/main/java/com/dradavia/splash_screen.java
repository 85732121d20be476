/*
 * Runs the launch screen: it applies saved display options, staggers fade-outs of nine logo
 * buttons and a fade-in of the app name, then moves to MainActivity. Two gates decide the path. A
 * stored password shows a non-cancelable dialog that must be answered before the 1700 ms animate
 * timer starts. An unaccepted policy shows a non-cancelable dialog whose agree button opens
 * MainActivity directly. Otherwise animate's finish starts the 500 ms start timer, which opens
 * MainActivity. The fields current and check and the two timers link onCreate to the dialog
 * classes.
 */
package com.dradavia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class splash_screen extends AppCompatActivity {
    private final sharedPreferences shPref = new sharedPreferences();
    CountDownTimer animate, start;
    TextView appName;
    Button logo_one, logo_two, logo_three, logo_four, logo_five,
            logo_six, logo_seven, logo_eight, logo_nine;
    Animation fade_1, fade_2, fade_3, fade_4, fade_5, fade_6, fade_7, fade_8, fade_9, _fade_in;
    /**
     * current holds the expected password text, or is empty when none is stored; check holds the
     * saved policy state and is empty until it is accepted.
     */
    String current, check;
    Dialog _authorize, _policyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen window feature must be requested before setContentView, because
        // requestWindowFeature cannot be called after content is added.
        if (voids_functions.readFilePrivate(this,"full").equals("full")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.splash_screen);
        // The stored value is parsed as an int and a fixed offset is subtracted, so current is the
        // decimal text the user must type; a non-numeric stored value throws NumberFormatException
        // here.
        if (!voids_functions.readFilePrivate(this,"pass").equals(""))
            current = String.valueOf(Integer.parseInt(voids_functions.readFilePrivate(getApplicationContext(),"pass")) - 36629670);
        else
            current = "";
        check = shPref.policy(this);
        // Separate instances are loaded for each logo so each one can start at its own delay.
        fade_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_8 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        fade_9 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        _fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
        appName = findViewById(R.id.app_name);
        appName.setTextColor(voids_functions.theColor(getApplicationContext()));
        logo_one = findViewById(R.id.logo_one);
        logo_two = findViewById(R.id.logo_two);
        logo_three = findViewById(R.id.logo_three);
        logo_four = findViewById(R.id.logo_four);
        logo_five = findViewById(R.id.logo_five);
        logo_six = findViewById(R.id.logo_six);
        logo_seven = findViewById(R.id.logo_seven);
        logo_eight = findViewById(R.id.logo_eight);
        logo_nine = findViewById(R.id.logo_nine);
        // Status and navigation bar colors need API 21 (LOLLIPOP), so older devices keep their
        // default bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(voids_functions.theColor(getApplicationContext()));
            getWindow().setStatusBarColor(voids_functions.theColor(getApplicationContext()));
        }

        // Posts are spaced 150 ms apart in the order one, six, three, seven, nine, two, four,
        // eight, five, with the name fading in at 1400 ms; setFillAfter keeps each view in its end
        // state instead of snapping back.
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_one.startAnimation(fade_1);
            fade_1.setFillAfter(true);
        }, 150);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_six.startAnimation(fade_6);
            fade_6.setFillAfter(true);
        }, 300);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_three.startAnimation(fade_3);
            fade_3.setFillAfter(true);
        }, 450);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_seven.startAnimation(fade_4);
            fade_4.setFillAfter(true);
        }, 600);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_nine.startAnimation(fade_9);
            fade_9.setFillAfter(true);
        }, 750);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_two.startAnimation(fade_2);
            fade_2.setFillAfter(true);
        }, 900);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_four.startAnimation(fade_7);
            fade_7.setFillAfter(true);
        }, 1050);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_eight.startAnimation(fade_8);
            fade_8.setFillAfter(true);
        }, 1200);
        new Handler(getMainLooper()).postDelayed(() -> {
            logo_five.startAnimation(fade_5);
            fade_5.setFillAfter(true);
        }, 1350);
        new Handler(getMainLooper()).postDelayed(() -> {
            appName.startAnimation(_fade_in);
            _fade_in.setFillAfter(true);
        }, 1400);

        // The 1700 ms run outlasts the last scheduled animation at 1400 ms; ticks are ignored and
        // only onFinish matters.
        animate = new CountDownTimer(1700, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // start is assigned further down in onCreate, which has returned long before this
                // fires, so it is non-null here. While the policy is unaccepted the chain stops,
                // and the policy dialog opens MainActivity instead.
                if (!check.equals(""))
                    start.start();
            }
        };
        // With no password the animation timer starts right away; otherwise the authorize dialog
        // starts it only after a correct entry.
        if (current.equals(""))
            animate.start();
        else {
            authorize authD = new authorize();
            authD.showDialog(this);
        }
        // This runs independently of the password branch, so both dialogs are shown together when
        // a password exists and the policy is unaccepted.
        if (check.equals("")) {
            policyDialog policyDialog = new policyDialog();
            policyDialog.showDialog(this);
        }
        start = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                start.cancel();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back presses and outside taps cannot dismiss this dialog, so the user must press one of its
     * two buttons.
     */
    private class policyDialog {
        void showDialog(Activity activity) {
            _policyDialog = new Dialog(activity);
            _policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _policyDialog.setCancelable(false);
            _policyDialog.setContentView(R.layout.accept_policy);

            Button decline, agree;
            decline = _policyDialog.findViewById(R.id.decline);
            agree = _policyDialog.findViewById(R.id.agree);

            decline.setOnClickListener(view -> {
                // The log entry is built from a status prefix, a message, the "^^^Policy^^^"
                // category and the date; declining saves nothing to the policy preference before
                // closing the splash.
                voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.policy_not_accepted) + "^^^Policy^^^" + voids_functions.getDate(), getApplicationContext());
                finish();
            });

            agree.setOnClickListener(view -> {
                // MainActivity is opened directly here because the animate timer does not chain to
                // start while check is empty.
                shPref.setPrivacy(splash_screen.this,"Accepted");
                voids_functions.saveFilePrivate("L/Succ: " + getString(R.string.policy_accepted_by_user) + "^^^Policy^^^" + voids_functions.getDate(), getApplicationContext());
                _policyDialog.dismiss();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            });
            _policyDialog.show();
        }
    }

    /**
     * Gates the splash behind the stored password; when a password exists, this dialog is the only
     * route to the animate timer.
     */
    private class authorize {
        void showDialog(Activity activity) {
            _authorize = new Dialog(activity);
            _authorize.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _authorize.setCancelable(false);
            _authorize.setContentView(R.layout.authorization);

            ConstraintLayout authLayout;
            TextView authEnter;
            Button enterPass;
            EditText pass;

            authLayout = _authorize.findViewById(R.id.authLayout);
            authEnter = _authorize.findViewById(R.id.authEnter);
            pass = _authorize.findViewById(R.id.pass);
            enterPass = _authorize.findViewById(R.id.enterPass);

            // A saved "black" theme flag switches the dialog to dark backgrounds with light text.
            if (voids_functions.readFilePrivate(getApplicationContext(),"black").equals("black")) {
                authLayout.setBackground(getResources().getDrawable(R.drawable.black_button));
                authEnter.setTextColor(getResources().getColor(R.color.white));
                pass.setBackground(getResources().getDrawable(R.drawable.black_edit_text));
                pass.setTextColor(getResources().getColor(R.color.white));
                pass.setHintTextColor(getResources().getColor(R.color.grey));
            }

            enterPass.setOnClickListener(view -> {
                // The typed text must equal current exactly as a string, so extra spaces or
                // leading zeros count as a mismatch.
                if (current.equals(pass.getText().toString())) {
                    authLayout.setBackgroundColor(getResources().getColor(R.color.green));
                    // The 100 ms delay lets the green background show before the dialog closes and
                    // the animation timer begins.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        animate.start();
                        _authorize.dismiss();
                    }, 100);
                } else {
                    // The red styling is applied only when the layout's reported solid color is
                    // not already red; the toast and the failure log entry follow on every wrong
                    // attempt.
                    if (authLayout.getSolidColor() != getResources().getColor(R.color.red)) {
                        authLayout.setBackgroundColor(getResources().getColor(R.color.red));
                        authEnter.setTextColor(getResources().getColor(R.color.white));
                        pass.setTextColor(getResources().getColor(R.color.white));
                        pass.setHintTextColor(getResources().getColor(R.color.grey));
                    }
                    voids_functions.customToast(splash_screen.this, getString(R.string.pass_is_incorrect), "error");
                    // Each failure writes an entry under the "^^^Password^^^" category with the
                    // current date.
                    voids_functions.saveFilePrivate("L/Err: " + getString(R.string.login_attempt_failed) + "^^^Password^^^" + voids_functions.getDate(), getApplicationContext());
                }
            });

            _authorize.show();
        }
    }
}
