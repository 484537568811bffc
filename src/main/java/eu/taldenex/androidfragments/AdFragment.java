/*
 * Builds a standard-size banner in code, with the unit id from resources, and starts loading it at
 * once. On attach it registers itself with the host activity, so the activity can remove it later.
 */
package eu.taldenex.androidfragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/*This fragment shows a banner ad to the users who have not bought the base feature.*/

/* Dependencies:
 * The attaching activity must implement AFragmentsActivity, which is notified through setAdFragment.*/
public class AdFragment extends Fragment {

    /**
     * The AdView is the whole view, so removing the fragment removes the banner.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
    	AdView adView = new AdView(getActivity());
    	adView.setAdSize(AdSize.BANNER);
    	adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
    	adView.loadAd(new AdRequest.Builder().build());
    	return adView;
    }

    @Override
	public void onAttach (Activity activity){
    	 super.onAttach(activity);
    	 ((AFragmentsActivity)activity).setAdFragment(this);
    }
}
