/*
 * Builds MainActivity's tab fragments by position, creating a new fragment on each call, and sends
 * every position other than 1 to 3 to the Connections tab. Only the visible page is resumed.
 */
package com.dradavia;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pager adapter of MainActivity: pages 0 to 3 are the Connections, Remote files, Local files
 * and Logs tabs, the order every setCurrentItem(n) uses.
 */
public class adapter extends FragmentPagerAdapter {

    private final int numOfTabs;

    public adapter(FragmentManager fm, int numOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // getCount returns this value as given, so a count above four would add pages that repeat
        // connectionsTab.
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new remoteFiles();
            case 2:
                return new localFiles();
            case 3:
                return new logsTab();
            default:
                return new connectionsTab();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
