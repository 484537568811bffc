/*
 * Stands in for the user under Robolectric. Each step it takes, whether launching, clicking a
 * dialog button, feeding a signal or choosing a menu item, ends by running the main looper's
 * queue, so callers see the screen after all posted work. signalArrives is the only step that
 * leaves that work queued.
 */
package dranorio.eu.sensormonitoring;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/** What a user does with the app under Robolectric: launch it, answer its dialogs, use its menu. */
final class User {
    private User() {
    }

    static ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start, resume and becoming visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static MainActivity launchAndAcceptLicense() {
        MainActivity activity = launch().get();
        clickLicenseButton(activity, AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    static AlertDialog licenseDialog(MainActivity activity) {
        DialogFragment license = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AcceptLicenseDialogFragment");
        // This is null when the fragment is absent or its dialog has not been created.
        return license == null || license.getDialog() == null ? null : (AlertDialog) license.getDialog();
    }

    static void clickLicenseButton(MainActivity activity, int which) {
        AlertDialog dialog = licenseDialog(activity);
        assertNotNull("the licence dialog shows", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    /** Feeds the phone's telephony service one GSM signal, as RSSI 0 to 31. */
    static void signal(MainActivity activity, int rssi) {
        signalArrives(activity, rssi);
        idle();
    }

    /** The same signal, with the screen's updates still queued on the main thread. */
    static void signalArrives(MainActivity activity, int rssi) {
        // 2 * rssi - 113 turns the 0 to 31 value into dBm, so 20 becomes -73; the dBm unit uses
        // the same formula.
        SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * rssi - 113).build())).build();
        // Setting the strength on the shadow passes it to the registered listener.
        shadowOf(telephony(activity)).setSignalStrength(strength);
    }

    static TelephonyManager telephony(MainActivity activity) {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static Menu menu(MainActivity activity) {
        idle();
        // Running idle first lets an invalidated menu be rebuilt before it is read.
        return shadowOf(activity).getOptionsMenu();
    }

    static void choose(MainActivity activity, int itemId) {
        Menu menu = menu(activity);
        // The assertion gives a clear failure where performIdentifierAction would quietly return
        // false for a missing item.
        assertNotNull("the menu offers the item", menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    static String text(MainActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as committed fragment transactions and
        // posted view updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
