// Stand-in for Google Play services analytics (not served here): it keeps the hits its trackers send.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    public static class Logger {
        public void setLogLevel(int level) {
        }
    }

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    private final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, this);
    }

    /** The hits sent so far, each with its tracking id ("&tid") and screen ("&cd"). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    synchronized void dispatch(Map<String, String> hit) {
        hits.add(hit);
    }
}
