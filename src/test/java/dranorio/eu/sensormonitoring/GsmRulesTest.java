/*
 * Checks three rules. GSM values are converted to each unit, network types get short labels, and
 * the chart's domain labels count time back from the newest sample, the last case running inside a
 * launched activity.
 */
package dranorio.eu.sensormonitoring;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;

import com.androidplot.xy.XYPlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.Format;

@RunWith(RobolectricTestRunner.class)
public class GsmRulesTest {

    @Test
    public void gsmValuesConvertToEachUnit() {
        // Percentage is rssi out of 31: 15 * 100 / 31 is 48.4, shown as 48, and 31 gives 100. dBm
        // is 2 * rssi - 113, so 31 gives -51 and 0 gives -113.
        assertEquals(48, GsmUtils.getGsmValueOnRssi(15, R.id.menu_show_percentage));
        assertEquals(100, GsmUtils.getGsmValueOnRssi(31, R.id.menu_show_percentage));
        assertEquals(20, GsmUtils.getGsmValueOnRssi(20, R.id.menu_show_rssi));
        assertEquals(-51, GsmUtils.getGsmValueOnRssi(31, R.id.menu_show_dbm));
        assertEquals(-113, GsmUtils.getGsmValueOnRssi(0, R.id.menu_show_dbm));
        // 99, the unknown value, counts as no signal in every unit
        assertEquals(0, GsmUtils.getGsmValueOnRssi(99, R.id.menu_show_percentage));
        assertEquals(0, GsmUtils.getGsmValueOnRssi(99, R.id.menu_show_rssi));
        assertEquals(-113, GsmUtils.getGsmValueOnRssi(99, R.id.menu_show_dbm));
    }

    @Test
    public void networkTypesGetShortLabels() {
        assertEquals("EDGE", BasicGsmLabelsFragment.getNetworkType(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("LTE", BasicGsmLabelsFragment.getNetworkType(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("EHRPD", BasicGsmLabelsFragment.getNetworkType(TelephonyManager.NETWORK_TYPE_EHRPD));
        // The unknown constant and a type with no label of its own get different marks, two and
        // three question marks.
        assertEquals("??", BasicGsmLabelsFragment.getNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertEquals("???", BasicGsmLabelsFragment.getNetworkType(TelephonyManager.NETWORK_TYPE_NR));
    }

    @Test
    public void chartLabelsTellTimeBeforeNow() {
        MainActivity activity = User.launchAndAcceptLicense();
        GsmChartFragment chart = (GsmChartFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chart_container);
        Format labels = ((XYPlot) activity.findViewById(R.id.mySimpleXYPlot)).getDomainValueFormat();

        withSamples(chart, 2);
        assertEquals("", labels.format(0));

        // The chart counts one sample per second. With 3726 samples the newest, 3725, is Now; 3720
        // is 5 back, 3605 is 120 back, and 0 is 3725 back, which is 1h 2min 5sec.
        withSamples(chart, 3726);
        assertEquals("Now", labels.format(3725));
        assertEquals("-5sec", labels.format(3720));
        assertEquals("-2min 0sec", labels.format(3605));
        assertEquals("-1h 2min 5sec", labels.format(0));
    }

    // The chart numbers its samples from 0, so the newest of count samples stands at count - 1.
    private static void withSamples(GsmChartFragment chart, int count) {
        chart.valueVector.clear();
        // i % 32 keeps each sample a valid RSSI, 0 to 31.
        for (int i = 0; i < count; i++)
            chart.valueVector.add(i % 32);
        chart.setValueType(R.id.menu_show_rssi);
    }
}
