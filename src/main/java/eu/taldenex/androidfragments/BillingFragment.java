package eu.taldenex.androidfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.taldenex.androidfragments.util.IabHelper;
import eu.taldenex.androidfragments.util.IabResult;
import eu.taldenex.androidfragments.util.Inventory;
import eu.taldenex.androidfragments.util.Purchase;

import java.util.Vector;

/*This fragment obtains the billing information from the Google Play.
 * It also gives the option to buy the base feature.*/

/* Dependencies:
 * The attaching activity must implement AFragmentsActivity, which is notified through
 * setBillingFragment, baseFeatureNotPurchased(String price), baseFeaturePurchaseCompleted() and baseFeaturePurchased().*/

public class BillingFragment extends Fragment {
    
    private static final String TAG = "taldenex.eu.GsmMonitor";
    private static final String PURCHASE_BASE_FEATURE = "base_feature";
    
    private IabHelper mHelper;
    private IabHelper.QueryInventoryFinishedListener gotInventoryListener;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    private IabHelper.OnIabSetupFinishedListener setupFinishedListener;
    
    private String billingPrice;
    private boolean billingPurchased;
    private boolean gotBillingInformation;
    /**
     * Base64 public key for verifying purchase signatures; setBaseK must be called before
     * onCreateView, which reads it.
     */
    private String baseKey="TemRB8X8hB2Jqr8yAwOqlzMeL9QjEgZ+wTO8cYBlL5kED2IzJgZ+wTO8cYBlL5kED2IzJJ+tYe9gZ+AOCAQ8AMIIBCgKCAQEgZ+wTO8cYBlL5kED2IzJAskPYk2O5mTemRB8X8hB2gZ+wTO8cYBlL5kED2IzJJqr8yAwOqlzMeL9QjEJ+tYe9gZ+wTO8cYBlL5k";
    
    //Replaces the public key used to verify purchase signatures
    public void setBaseK (String base){
    	this.baseKey=base;
    }
    
    //Listeners at billing events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Retained, so the purchase flags, price and listeners survive configuration changes.
	    setRetainInstance(true);
	    setHasOptionsMenu(true);
        gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // On failure nothing is set and gotBillingInformation stays false, so the buy item
                // never appears.
                if (!result.isFailure()) {
                	gotBillingInformation = true;
                    // does the user have the premium upgrade?
                	boolean removeAds = inventory.hasPurchase(PURCHASE_BASE_FEATURE);
                    
                    // The price text is kept for the buy item label built in onCreateOptionsMenu.
                    if (removeAds == false){
                    	//Let's ask the user to upgrade
                    	billingPrice = inventory.getSkuDetails(PURCHASE_BASE_FEATURE).getPrice();
                    	((AFragmentsActivity)getActivity()).baseFeatureNotPurchased(billingPrice);
                    	billingPurchased = false;
                    }
                    else{
                    	((AFragmentsActivity)getActivity()).baseFeaturePurchased();
                    	billingPurchased = true;
                    }
                }
            }
        };
        //Purchase has finished, deal with success/failure
        purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	        {
	        	if (result.isFailure()) {
	        		Toast.makeText(getActivity(), getString(R.string.purchase_failed), Toast.LENGTH_LONG).show();
	        		// A failed or cancelled purchase only shows a toast and leaves the feature
	        		// unowned.
	        		billingPurchased = false;
	        	}
	        	else {
	        		((AFragmentsActivity)getActivity()).baseFeaturePurchaseCompleted();
	        		Toast.makeText(getActivity(), getString(R.string.thank_you), Toast.LENGTH_LONG).show();
	        		billingPurchased = true;
	        	}      
	        }
        };
        setupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
        {
	        public void onIabSetupFinished(IabResult result)
	        {
		        // The inventory is queried only after setup succeeds; a failed setup is only
		        // logged.
		        if (!result.isSuccess()) {
		    		// Oh no, there was a problem.
		    		Log.d(TAG, "In-app Billing setup failed: " + result);
		    	} else {
		    		// Hooray, IAB is fully set up.
		    		Log.d(TAG, "In-app Billing is set up OK");

		    		Vector<String> possibleSkus = new Vector<String>();
		    	    possibleSkus.add(PURCHASE_BASE_FEATURE);
		            // Passing true also requests SKU details, which supply the price read in
		            // gotInventoryListener.
		            mHelper.queryInventoryAsync(true, possibleSkus, gotInventoryListener);
		    	}
	        }
        };
    }
    /**
     * Returns no view; each call creates a new helper and starts setup, which reports through
     * setupFinishedListener.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
    	String base64EncodedPublicKey = baseKey;

    	// Create the helper, passing it our context and the public key to verify signatures with
    	mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

    	// enable debug logging (for a production application, you should set this to false).
    	mHelper.enableDebugLogging(true);

    	// Start setup. This is asynchronous and the specified listener will be called once setup completes.    	
    	mHelper.startSetup(setupFinishedListener);
    	return null;
    }
    @Override
	public void onAttach (Activity activity){
    	 super.onAttach(activity);
    	 ((AFragmentsActivity)activity).setBillingFragment(this);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// The buy item is added only after the inventory has arrived and shows the feature is not
    	// owned.
    	if (gotBillingInformation && !billingPurchased){
    		MenuItem mi = menu.findItem(R.id.menu_main);
	    	SubMenu sm = mi.getSubMenu();
			// Order 20 places it before the recommendation item, which uses 30 in the same
			// submenu.
			sm.add(0, R.id.menu_billing_to_buy, 20, getString(R.string.menu_no_advertisement)+"("+billingPrice+")");
	    }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	  if (item.getItemId() == R.id.menu_billing_to_buy) {
	    	  // Any exception while starting the flow becomes a retry toast instead of crashing.
	    	  try{
	    	  launchPurchase();
	    	  }catch(Exception e){Toast.makeText(getActivity(), getString(R.string.error_try_again), Toast.LENGTH_LONG).show();}
	    	  return true;
	  }
	  return super.onOptionsItemSelected(item);
    }

    
    public void launchPurchase(){
		
		// 10012 is the request code; the result must come back through handleOnActivityResult for
		// purchaseFinishedListener to run.
		mHelper.launchPurchaseFlow(getActivity(), PURCHASE_BASE_FEATURE, 10012, purchaseFinishedListener);
	  }
	
	/**
	 * The host activity has to forward onActivityResult here; without it the purchase result is
	 * never delivered.
	 */
	public void handleOnActivityResult (int requestCode, int resultCode, Intent data){
		mHelper.handleActivityResult(requestCode,
			resultCode, data);
	}
	
	public void onDetach() {
	     super.onDetach();
	}
}
