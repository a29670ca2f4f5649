package com.talvivex.turkisharabictranslator;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class holding the Google Analytics trackers
 */
public class MyApp extends Application {

    /**
     * The trackers this app uses, one per name
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Guarded by the synchronized getTracker, so two threads can never create two trackers for one
     * name.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Get the tracker of the given name, created on first use
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // Every name gets the same tracking id, so trackers of different names differ only as
            // objects.
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return mTrackers.get(trackerId);
    }
}
