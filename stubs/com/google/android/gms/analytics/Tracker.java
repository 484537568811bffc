// Stand-in for Google's analytics SDK, which no registry here serves: a tracker for one tracking id.
package com.google.android.gms.analytics;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
