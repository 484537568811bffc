package eu.taldenex.androidfragments;

//This is the interface that your activity must implement in order to handle the fragments' behaviour 
public interface AFragmentsActivity {
	
	/**
	 * Each setter receives the fragment instance from that fragment's onAttach, as BillingFragment
	 * and EmailFragment do.
	 */
	public void setAdFragment(AdFragment adFragment);
	public void setInterstitialAdFragment(InterstitialAdFragment interstitialAdFragment);
	public void setEmailFragment(EmailFragment emailFragment);
	public void setBillingFragment(BillingFragment billingFragment);
	
	/**
	 * Called with the store price text when the inventory shows the base feature is not owned.
	 */
	public void baseFeatureNotPurchased(String price);
	public void baseFeaturePurchaseCompleted();
	public void baseFeaturePurchased();
}
