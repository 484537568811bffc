// Stand-in for Google's mobile ads SDK, which no registry here serves; the ad service is not rebuilt.
// Its banner is a plain placeholder view, marked as an advertisement.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The stand-in shows the same placeholder for every ad unit. */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This fills the placeholder at once, whereas the real AdView fetches its ad from the network
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setTextColor(Color.BLACK);
        setText("Advertisement");
    }
}
