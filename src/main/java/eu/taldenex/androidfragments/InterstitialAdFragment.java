/*
 * Loads one interstitial when the fragment is created and registers itself with the host on
 * attach; showAd shows the ad only once loading has finished.
 */
package eu.taldenex.androidfragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/*This fragment loads an interstitial ad and shows it when the activity asks for it.*/

/* Dependencies:
 * The attaching activity must implement AFragmentsActivity, which is notified through setInterstitialAdFragment.*/
public class InterstitialAdFragment extends Fragment {

	/**
	 * This is created in onCreate, so showAd must not be called before the fragment has been
	 * created.
	 */
	private InterstitialAd interstitialAd;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    interstitialAd = new InterstitialAd(getActivity());
	    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
	    interstitialAd.loadAd(new AdRequest.Builder().build());
    }

	// Shows the ad if it has loaded; otherwise nothing is shown.
	public void showAd(){
		if (interstitialAd.isLoaded())
			interstitialAd.show();
	}

    @Override
	public void onAttach (Activity activity){
    	 // This runs on every attach, recreation included, so the activity always holds the
    	 // current instance.
    	 super.onAttach(activity);
    	 ((AFragmentsActivity)activity).setInterstitialAdFragment(this);
    }
}
