/*
 * Lazily creates one shared analytics Tracker. The first appID passed wins, and later calls return
 * that tracker whatever ID they give. Both methods synchronize on the application.
 */
package eu.taldenex.androidfragments;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker(String appID) {
        if (mTracker == null) {
          GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
          mTracker = analytics.newTracker(appID);
        }
       
        return mTracker;
    }
    
    synchronized public GoogleAnalytics getGoogleAnalytics() {
    	return GoogleAnalytics.getInstance(this);
    }
}
