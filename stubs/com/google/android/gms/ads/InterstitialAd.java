// Stand-in for Google's mobile ads SDK, which no registry here serves; the ad service is not rebuilt.
// Its interstitial is a plain placeholder dialog, marked as an advertisement.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** The stand-in shows the same placeholder for every ad unit. */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The ad counts as loaded at once here, whereas the real InterstitialAd loads over the network
     * and becomes ready later.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage("An interstitial advertisement stands here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
