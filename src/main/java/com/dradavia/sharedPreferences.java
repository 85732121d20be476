/*
 * Helper that stores and reads string settings in the activity's private preferences: the last
 * host, port, user and password, an upload directory, a privacy acceptance value and a filter.
 * Every setter opens an editor, puts its keys and calls apply. Every getter reads one key and
 * returns an empty string when that key was never set.
 */
package com.dradavia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

class sharedPreferences
{
    /**
     * All four connection fields go into one editor, so a single apply saves them together.
     */
    public void setPreferences(Activity activity, String host, String port, String user, String pass)
    {
        // Activity.getPreferences uses a file named after the activity's class, so a value saved
        // from one activity cannot be read back through another.
        SharedPreferences.Editor sharedPref = activity.getPreferences(Context.MODE_PRIVATE).edit();

        sharedPref.putString("theHost", host);
        sharedPref.putString("thePort", port);
        sharedPref.putString("theUser", user);
        sharedPref.putString("thePass", pass);

        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        sharedPref.apply();
    }

    public void setPath(Activity activity, String theUploadDir)
    {
        SharedPreferences.Editor sharedPref = activity.getPreferences(Context.MODE_PRIVATE).edit();

        sharedPref.putString("uploadDir", theUploadDir);

        sharedPref.apply();
    }

    public void setPrivacy(Activity activity, String key_privacy)
    {
        SharedPreferences.Editor sharedPref = activity.getPreferences(Context.MODE_PRIVATE).edit();

        sharedPref.putString("accepted", key_privacy);

        sharedPref.apply();
    }

    public void setFilter(Activity activity, String filter)
    {
        SharedPreferences.Editor sharedPref = activity.getPreferences(Context.MODE_PRIVATE).edit();

        sharedPref.putString("filter", filter);

        sharedPref.apply();
    }

    /**
     * Returns an empty string when no host has been saved, so callers get "" rather than null.
     */
    public String theHost(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("theHost", "");
    }

    public String thePort(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("thePort", "");
    }

    public String theUser(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("theUser", "");
    }

    public String thePass(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("thePass", "");
    }

    public String currentPath(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("uploadDir", "");
    }

    public String policy(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("accepted", "");
    }

    public String filter(Activity activity)
    {
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getString("filter", "");
    }
}
