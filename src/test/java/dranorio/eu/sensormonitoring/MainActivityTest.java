/*
 * Exercises the screen end to end under Robolectric. Signals are fed through the shadow telephony
 * service, then the labels, the chart's points and visible domain, the unit menu and recreation
 * are checked. feedThreeSignals gives every test the same history, RSSI 20, 25 and 10, from
 * operator Op on roaming EDGE. Touch events are built by hand to pinch and drag the plot.
 */
package dranorio.eu.sensormonitoring;

import static dranorio.eu.sensormonitoring.User.choose;
import static dranorio.eu.sensormonitoring.User.signal;
import static dranorio.eu.sensormonitoring.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import eu.taldenex.androidfragments.AnalyticsApplication;
import eu.taldenex.androidfragments.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newUser() {
        IabHelper.setSells(false);
        IabHelper.setOwned();
    }

    @Test
    public void startsWithBothFragmentsAndTheMenu() {
        MainActivity activity = User.launchAndAcceptLicense();
        // Before any signal arrives, the operator label shows its placeholder.
        assertEquals("--", text(activity, R.id.operator));
        assertNotNull(activity.findViewById(R.id.mySimpleXYPlot));
        assertNotNull(activity.findViewById(R.id.keepLeft));
        Menu menu = User.menu(activity);
        // The email item sits in a submenu of menu_main, while the unit choices are top-level
        // items.
        assertNotNull(menu.findItem(R.id.menu_main).getSubMenu().findItem(R.id.menu_email_us));
        assertNotNull(menu.findItem(R.id.menu_show_dbm));
    }

    @Test
    public void applicationHandsOutOneTracker() {
        AnalyticsApplication application = (AnalyticsApplication) User.launchAndAcceptLicense().getApplication();
        assertSame(application.getDefaultTracker("UA-1"), application.getDefaultTracker("UA-2"));
    }

    @Test
    public void labelsShowTheNewestSignal() {
        MainActivity activity = feedThreeSignals();
        // The default unit is the percentage: the newest RSSI, 10, gives 10 * 100 / 31 = 32.3,
        // shown as 32.
        assertEquals("32", text(activity, R.id.signalStrength));
        assertEquals("Op", text(activity, R.id.operator));
        assertEquals("EDGE", text(activity, R.id.typeTextView));
        assertEquals(activity.getString(R.string.roaming), text(activity, R.id.roamingTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roamingTextView).getVisibility());
    }

    @Test
    public void chartPlotsEachSampleAndItsControlsActOnIt() {
        MainActivity activity = feedThreeSignals();
        XYPlot plot = (XYPlot) activity.findViewById(R.id.mySimpleXYPlot);
        assertEquals(3, series(plot).size());
        signal(activity, 5);
        signal(activity, 6);
        // After five samples, indices 0 to 4, the window spans all of them.
        assertDomain(plot, 0, 4);

        // Spreading two fingers to twice their distance releases both pins and halves the window.
        touch(plot, MotionEvent.ACTION_DOWN, 100);
        touch(plot, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        touch(plot, MotionEvent.ACTION_MOVE, 50, 250);
        assertFalse(((ToggleButton) activity.findViewById(R.id.keepLeft)).isChecked());
        // The window of width 4 centred on 2 becomes width 2 around the same centre, 1 to 3.
        assertDomain(plot, 1, 3);

        // Dragging right by half the plot width moves the window back by half its width, 1;
        // dragging left by the full width then moves it forward by 2.
        drag(plot, plot.getWidth() / 4f, plot.getWidth() * 3 / 4f);
        assertDomain(plot, 0, 2);
        drag(plot, plot.getWidth(), 0);
        assertDomain(plot, 2, 4);

        // With the right edge pinned, a new sample at index 5 carries the window along at width 2;
        // pinning the left edge too then shows every sample.
        activity.findViewById(R.id.keepRight).performClick();
        signal(activity, 7);
        assertDomain(plot, 3, 5);
        activity.findViewById(R.id.keepLeft).performClick();
        assertDomain(plot, 0, 5);

        activity.findViewById(R.id.clear_button).performClick();
        assertEquals(0, series(plot).size());
    }

    @Test
    public void unitMenuConvertsLabelsAndHistory() {
        MainActivity activity = feedThreeSignals();
        choose(activity, R.id.menu_show_dbm);
        // In dBm the newest value, 10, becomes 2 * 10 - 113 = -93, and the history 20, 25, 10
        // becomes -73, -63, -93.
        assertEquals("-93", text(activity, R.id.signalStrength));
        assertEquals("dbm", text(activity, R.id.signalStrengthType));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.typeTextView).getVisibility());
        assertHistory(activity, -73, -63, -93);

        // A sample whose point is still queued when the unit changes is plotted once.
        Menu menu = User.menu(activity);
        // The new sample's update stays queued while the unit changes, and idle then runs it.
        User.signalArrives(activity, 31);
        menu.performIdentifierAction(R.id.menu_show_rssi, 0);
        User.idle();
        assertHistory(activity, 20, 25, 10, 31);
    }

    @Test
    public void recreatedActivityShowsTheKeptLabelsAndHistory() {
        ActivityController<MainActivity> controller = User.launch();
        User.clickLicenseButton(controller.get(), android.app.AlertDialog.BUTTON_POSITIVE);
        feedThreeSignals(controller.get());
        choose(controller.get(), R.id.menu_show_rssi);
        // Labels and history are read before any new signal is fed, so they come from the kept
        // state.
        MainActivity recreated = controller.recreate().get();
        User.idle();
        assertEquals("10", text(recreated, R.id.signalStrength));
        assertEquals("RSSI", text(recreated, R.id.signalStrengthType));
        assertEquals("Op", text(recreated, R.id.operator));
        assertHistory(recreated, 20, 25, 10);
        signal(recreated, 31);
        assertEquals("31", text(recreated, R.id.signalStrength));
    }

    private static MainActivity feedThreeSignals() {
        return feedThreeSignals(User.launchAndAcceptLicense());
    }

    private static MainActivity feedThreeSignals(MainActivity activity) {
        TelephonyManager telephony = User.telephony(activity);
        // The shadow's operator, type and roaming are set first, because the listener reads them
        // with every signal.
        shadowOf(telephony).setNetworkOperatorName("Op");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(telephony).setIsNetworkRoaming(true);
        signal(activity, 20);
        signal(activity, 25);
        signal(activity, 10);
        return activity;
    }

    private static XYSeries series(XYPlot plot) {
        // The plot is taken to hold exactly one series.
        return plot.getSeriesSet().iterator().next();
    }

    private static void assertHistory(MainActivity activity, int... values) {
        XYSeries series = series((XYPlot) activity.findViewById(R.id.mySimpleXYPlot));
        assertEquals(values.length, series.size());
        for (int i = 0; i < values.length; i++)
            assertEquals(values[i], series.getY(i).intValue());
    }

    private static void assertDomain(XYPlot plot, int min, int max) {
        // The calculated bounds are refreshed first, so they reflect the latest window.
        plot.calculateMinMaxVals();
        assertEquals(min, plot.getCalculatedMinX().floatValue(), 0.01);
        assertEquals(max, plot.getCalculatedMaxX().floatValue(), 0.01);
    }

    private static void drag(View plot, float fromX, float toX) {
        touch(plot, MotionEvent.ACTION_DOWN, fromX);
        touch(plot, MotionEvent.ACTION_MOVE, toX);
        touch(plot, MotionEvent.ACTION_UP, toX);
    }

    private static void touch(View plot, int action, float... fingersX) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingersX.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingersX.length];
        for (int i = 0; i < fingersX.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1 and so on, so the second finger's POINTER_DOWN carries index 1
            // in its action bits.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingersX[i];
            // Every finger sits at the same y, so the fingers differ only along x.
            coords[i].y = 10;
        }
        long time = SystemClock.uptimeMillis();
        plot.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingersX.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }
}
