/*
 * Drives the library fragments through MainActivity as a user would: the licence dialog, the email
 * and recommendation actions, and the purchase flow with its effect on the ads. IabHelper's static
 * setters decide whether a purchase succeeds and what is already owned. The ad classes used here
 * show a banner view and a dialog that read Advertisement, which the helpers below look for.
 */
package dranorio.eu.sensormonitoring;

import static dranorio.eu.sensormonitoring.User.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.taldenex.androidfragments.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Before
    public void newUser() {
        // Static state would otherwise carry over from the previous test; here nothing is owned
        // and buying fails.
        IabHelper.setSells(false);
        IabHelper.setOwned();
    }

    @Test
    public void licenseDialogShowsUntilAccepted() {
        MainActivity first = User.launch().get();
        User.clickLicenseButton(first, AlertDialog.BUTTON_NEGATIVE);
        // Declining finishes the activity, and the next launch asks again.
        assertTrue(first.isFinishing());

        MainActivity second = User.launch().get();
        User.clickLicenseButton(second, AlertDialog.BUTTON_POSITIVE);
        assertFalse(second.isFinishing());

        // Acceptance is remembered across launches, so a third launch shows no dialog.
        assertNull(User.licenseDialog(User.launch().get()));
    }

    @Test
    public void emailUsSendsToTheContactAddress() {
        MainActivity activity = User.launchAndAcceptLicense();
        choose(activity, R.id.menu_email_us);
        // Robolectric records the started intent instead of launching anything.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("info@contact.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String subject = email.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject.startsWith(activity.getString(R.string.app_name)));
        assertTrue(subject.endsWith(Build.MANUFACTURER + " " + Build.MODEL));
    }

    @Test
    public void recommendationOpensOnTheFourthLaunchAndThenFromTheMenu() {
        // Launches are counted: the first three show neither the dialog nor the menu item, and the
        // fourth opens the dialog by itself.
        assertNull(recommendationDialog(User.launchAndAcceptLicense()));
        assertNull(recommendationDialog(User.launch().get()));
        MainActivity third = User.launch().get();
        assertNull(recommendationDialog(third));
        assertNull(User.menu(third).findItem(R.id.menu_recommend_us));
        MainActivity fourth = User.launch().get();
        AlertDialog dialog = recommendationDialog(fourth);
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        User.idle();
        Intent rate = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The address from the rate button carries the app's package name.
        assertEquals("market://details?id=dranorio.eu.sensormonitoring", rate.getDataString());

        // From then on the menu offers the dialog, whose neutral button shares the picture link as
        // text.
        choose(fourth, R.id.menu_recommend_us);
        recommendationDialog(fourth).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        User.idle();
        Intent share = shadowOf(fourth).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(fourth.getString(R.string.facebook_share_picture_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unpaidUserSeesThePriceAndAFailedPurchase() {
        MainActivity activity = User.launchAndAcceptLicense();
        // The buy item's title is the string with the reported price appended in parentheses.
        assertEquals(activity.getString(R.string.menu_no_advertisement) + "(1,99 €)", buyItem(activity).getTitle());
        choose(activity, R.id.menu_billing_to_buy);
        // A failed purchase shows a toast and leaves the buy item in place.
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(buyItem(activity));
    }

    @Test
    public void completedPurchaseThanksAndRemovesTheBuyItemAndTheAds() {
        MainActivity activity = User.launchAndAcceptLicense();
        // Selling is switched on only after launch, so the launch still sees an unpaid user and
        // the purchase itself completes.
        IabHelper.setSells(true);
        choose(activity, R.id.menu_billing_to_buy);
        assertEquals(activity.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertNull(buyItem(activity));
        assertNull(banner(activity));
        // The headless interstitial fragment is gone from the manager too, not only the banner
        // view.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InterstitialAdFragment"));
    }

    @Test
    public void ownerSeesNoBuyItemAndNoAds() {
        // This is set before launch, so the activity starts as an owner and never shows an
        // interstitial.
        IabHelper.setOwned("base_feature");
        MainActivity activity = User.launchAndAcceptLicense();
        assertNull(buyItem(activity));
        assertNull(banner(activity));
        assertEquals(0, advertisements());
    }

    @Test
    public void unpaidUserSeesTheBannerAndTheInterstitialOnceALaunch() {
        ActivityController<MainActivity> controller = User.launch();
        User.clickLicenseButton(controller.get(), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(banner(controller.get()));
        assertEquals(1, advertisements());
        // ShadowDialog keeps earlier dialogs in its list, so a count still at 1 after recreation
        // means no second interstitial was shown.
        controller.recreate();
        User.idle();
        assertNotNull(banner(controller.get()));
        assertEquals(1, advertisements());
    }

    private static AlertDialog recommendationDialog(MainActivity activity) {
        DialogFragment recommendation = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RecommendationDialogFragment");
        // This returns null when no dialog fragment has been added under this tag.
        return recommendation == null ? null : (AlertDialog) recommendation.getDialog();
    }

    private static MenuItem buyItem(MainActivity activity) {
        return User.menu(activity).findItem(R.id.menu_billing_to_buy);
    }

    private static View banner(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_container);
        // The first child of the ad container is the banner; an empty container means the ad
        // fragment was removed or never added.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    private static int advertisements() {
        int count = 0;
        // The title filter sets the interstitial apart from the other dialogs that were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if ("Advertisement".equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                count++;
        return count;
    }
}
