/*
 * Hosts the app's tab layout and view pager, and links tab selection and page swipes so each
 * follows the other. On creation it may switch to full screen from a saved private value and
 * clears a temporary directory. It then writes a start entry, applies the theme colour and sets up
 * the rating prompt. It also stores a not-connected placeholder connection, writes a clear marker
 * and starts the ad SDK. On resume it reconnects when a real host is stored. Back presses are
 * routed by page, and page 0 needs a second press within one second to exit.
 */
package com.dradavia;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.tabs.TabLayout;

import hotchemi.android.rate.AppRate;

import java.io.File;

/**
 * <h1>The main activity in the whole application.</h1>
 * <p>
 * Sets up the tabs and the view pager that hold the app's layouts.
 * </p>
 */

public class MainActivity extends AppCompatActivity {

    // variables and objects.
    public static TabLayout tabs;
    /**
     * These static fields hold the views of the most recently created activity instance.
     */
    public static ViewPager viewPager;
    String theDir = voids_functions.theDir;
    /**
     * Static, so every instance of this activity shares one preferences helper.
     */
    static sharedPreferences shPrefs = new sharedPreferences();
    /**
     * This is an instance field, so it is true again in every new instance, including one
     * recreated after a configuration change, and the start entry is written on each onCreate.
     */
    boolean first = true;
    private boolean exitOnSecondPress = false;
    //-------------------------------------------------------------------------------------------------------+
    //                                      Initializing the main layout, and the different layouts
    //--------------------------------------------------------------------------------------------------------+

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because window features can only be requested before content
        // is added.
        fullScreen(this);
        setContentView(R.layout.activity_main);
        // delete the temp directory
        File tempDir = new File(theDir + "/.temp/");
        if (tempDir.exists()) {
            localFiles.deleteTempDir(this, tempDir);
        }
        // initialize the tabs
        tabs = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        shPrefs.setPath(this, "/");
        if (first) {

            // The entry joins the app name, a started string, a marker and the current date.
            voids_functions.saveFilePrivate("L/Succ: "+getString(R.string.app_name) + getString(R.string._started) +
                    "^^^Started^^^" + voids_functions.getDate(), getApplicationContext());

            first = false;
        }
        // The page count is read from the tabs declared in the layout, so pages and tabs match one
        // to one.
        final adapter adapter = new adapter
                (getSupportFragmentManager(), tabs.getTabCount());
        // Prepare the adapter and other things
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // This listener moves the tab selection when the user swipes; the tab listener below does
        // the reverse.
        viewPager.addOnPageChangeListener(new TabLayout
                .TabLayoutOnPageChangeListener(tabs));
        // handle tab listeners
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // some other essential things
        updateMainTheme(this);
        // The rating dialog becomes eligible after at least one day since install and five
        // launches; after a remind-later choice it waits 15 days.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(5)
                .setRemindInterval(15)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
        voids_functions.saveMe("", "refresh", this);
        // Runs on every start, so the stored host stays the placeholder until the user connects
        // again, and onResume then skips reconnecting.
        brokenUsers(this);
        clearTerminal(this.getApplicationContext());
        AudienceNetworkAds.initialize(this);
    }


    //<--------------------------------------------Static functions, used mainly when starting the app-->
    // reset the preferences with "NotConnected"
    static void brokenUsers(Activity activity) {
        // Stores the placeholder host NotConnected, port 21, and noBody as both user and password;
        // onResume treats that host as no connection.
        shPrefs.setPreferences(activity, "NotConnected", "21", "noBody", "noBody");
    }

    static void clearTerminal(Context context) {
        voids_functions.saveFilePrivate("^^^clear^^^", context);
    }

    // update the colors of the main layout
    static void updateMainTheme(Activity activity) {
        // Needs tabs to be assigned already, so it must run after findViewById in onCreate.
        tabs.setBackgroundColor(voids_functions.theColor(activity.getApplicationContext()));
        tabs.setSelectedTabIndicatorColor(activity.getResources().getColor(R.color.white));
        // An alpha of 128 out of 255 draws the indicator about half transparent.
        tabs.getTabSelectedIndicator().setAlpha(128);
        tabs.setTabTextColors(activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.white));
        // Bar colours can only be set from API 21, so older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(voids_functions.theColor(activity.getApplicationContext()));
            activity.getWindow().setStatusBarColor(voids_functions.theColor(activity.getApplicationContext()));
        }
    }

    // set the layout to full screen mode
    static void fullScreen(Activity activity) {
        // Full screen applies only when the stored private value is exactly full.
        if (voids_functions.readFilePrivate(activity, "full").equals("full")) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // reconnect when resuming, if a host is set
    @Override
    public void onResume() {
        super.onResume();
        if (!shPrefs.theHost(this).equals("NotConnected")) {
            remoteFiles.reconnect(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Pages 1 and 2 pass the press to their file lists' back buttons, so back moves within
        // those lists instead of leaving; any other page ignores it.
        if (viewPager.getCurrentItem() == 0) {
            if (exitOnSecondPress) {
                super.onBackPressed();
                // finishAffinity closes this activity and those below it in the same task
                // affinity, not just the current screen.
                finishAffinity();
            } else {
                exitOnSecondPress = true;
                Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
                // The flag resets after 1000 ms, so both presses must fall within one second to
                // exit.
                new Handler().postDelayed(() -> exitOnSecondPress = false, 1000);
            }
        } else if (viewPager.getCurrentItem() == 1) {
            remoteFiles.back.callOnClick();
        } else if (viewPager.getCurrentItem() == 2) {
            localFiles.back.callOnClick();
        }
    }
}
