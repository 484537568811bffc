/*
 * Hosts the signal screen. On first creation it adds the labels, chart and banner fragments to
 * layout containers, adds four headless library fragments under tags, then asks for the licence.
 * Fragments hand themselves back through the setters, and the activity reaches them only through
 * those fields. While the activity is resumed, a telephony listener feeds each signal into the
 * labels and the chart. Billing callbacks either show the interstitial once per launch or remove
 * both ads.
 */
package dranorio.eu.sensormonitoring;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Menu;

import eu.taldenex.androidfragments.AFragmentsActivity;
import eu.taldenex.androidfragments.AcceptLicenseDialogFragment;
import eu.taldenex.androidfragments.AdFragment;
import eu.taldenex.androidfragments.BillingFragment;
import eu.taldenex.androidfragments.EmailFragment;
import eu.taldenex.androidfragments.InterstitialAdFragment;
import eu.taldenex.androidfragments.RecommendationFragment;

/**
 * Hosts the signal fragments and the library's fragments, and feeds the labels and the chart from the
 * phone's telephony service while it is shown.
 */
public class MainActivity extends FragmentActivity implements AFragmentsActivity {

    /**
     * These are filled by the setters below, not looked up, so each stays null until its setter
     * runs; removeAds sets the two ad ones back to null.
     */
    private BasicGsmLabelsFragment basicGsmLabelsFragment;
    private GsmChartFragment gsmChartFragment;
    private AdFragment adFragment;
    private InterstitialAdFragment interstitialAdFragment;
    private EmailFragment emailFragment;
    private BillingFragment billingFragment;
    private TelephonyManager telephonyManager;
    // The interstitial is shown once a launch, so the flag outlives a recreated activity.
    private boolean interstitialShown;

    /**
     * One listener object is kept so that onPause unregisters the very object that onResume
     * registered.
     */
    private final PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            // The raw GSM value, 0 to 31 or 99 for unknown, is passed on unconverted.
            int gsmValue = signal.getGsmSignalStrength();
            basicGsmLabelsFragment.setSignalStrength(gsmValue);
            gsmChartFragment.addSample(gsmValue);
            // Operator, type and roaming are re-read on each signal, since only signal strengths
            // are listened for.
            basicGsmLabelsFragment.setOperator(telephonyManager.getNetworkOperatorName());
            basicGsmLabelsFragment.setType(telephonyManager.getNetworkType());
            basicGsmLabelsFragment.setRoamingText(getString(R.string.roaming));
            basicGsmLabelsFragment.setShowRoaming(telephonyManager.isNetworkRoaming());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to come first, because the transaction below adds fragments into its
        // containers.
        setContentView(R.layout.activity_main);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            RecommendationFragment recommendationFragment = new RecommendationFragment();
            Bundle arguments = new Bundle();
            arguments.putString("facebookSharePictureLink", getString(R.string.facebook_share_picture_link));
            recommendationFragment.setArguments(arguments);
            // The three fragments given container ids show views; the other four have none and are
            // found by their tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.labels_container, new BasicGsmLabelsFragment())
                    .add(R.id.chart_container, new GsmChartFragment())
                    .add(R.id.ad_container, new AdFragment())
                    .add(new InterstitialAdFragment(), "InterstitialAdFragment")
                    .add(new EmailFragment(), "EmailFragment")
                    .add(recommendationFragment, "RecommendationFragment")
                    .add(new BillingFragment(), "BillingFragment")
                    .commit();
            // The tests show this dialog coming back on each launch until it is accepted, and
            // declining it finishes the activity.
            new AcceptLicenseDialogFragment().showIfNecessary(this, getSupportFragmentManager(), "AcceptLicenseDialogFragment");
        } else {
            // Restoring the flag keeps a recreated activity from showing the interstitial again in
            // the same launch.
            interstitialShown = savedInstanceState.getBoolean("interstitialShown");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    protected void onPause() {
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("interstitialShown", interstitialShown);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        billingFragment.handleOnActivityResult(requestCode, resultCode, data);
    }

    public void setBasicGsmLabelsFragment(BasicGsmLabelsFragment basicGsmLabelsFragment) {
        this.basicGsmLabelsFragment = basicGsmLabelsFragment;
    }

    public void setGsmChartFragment(GsmChartFragment gsmChartFragment) {
        this.gsmChartFragment = gsmChartFragment;
    }

    @Override
    public void setAdFragment(AdFragment adFragment) {
        this.adFragment = adFragment;
    }

    @Override
    public void setInterstitialAdFragment(InterstitialAdFragment interstitialAdFragment) {
        this.interstitialAdFragment = interstitialAdFragment;
    }

    @Override
    public void setEmailFragment(EmailFragment emailFragment) {
        this.emailFragment = emailFragment;
    }

    @Override
    public void setBillingFragment(BillingFragment billingFragment) {
        this.billingFragment = billingFragment;
    }

    @Override
    public void baseFeatureNotPurchased(String price) {
        supportInvalidateOptionsMenu();
        // The interstitial fragment is null after removeAds or before it attaches. The flag is set
        // even when showAd finds no loaded ad, so an early call uses up the launch's one showing.
        if (!interstitialShown && interstitialAdFragment != null) {
            interstitialShown = true;
            interstitialAdFragment.showAd();
        }
    }

    @Override
    public void baseFeaturePurchaseCompleted() {
        // A purchase made now and one owned from before both end in the same removal.
        removeAds();
    }

    @Override
    public void baseFeaturePurchased() {
        removeAds();
    }

    // The base feature is the removal of ads, so its owners see neither ad.
    private void removeAds() {
        supportInvalidateOptionsMenu();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (adFragment != null)
            transaction.remove(adFragment);
        if (interstitialAdFragment != null)
            transaction.remove(interstitialAdFragment);
        // Unlike commit, this does not throw when the callback comes after onSaveInstanceState;
        // the removal may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // The fields are cleared so that later callbacks don't touch fragments that were removed.
        adFragment = null;
        interstitialAdFragment = null;
    }
}
