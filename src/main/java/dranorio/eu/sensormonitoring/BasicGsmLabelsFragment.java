/*
 * Shows the current operator, signal strength with its unit, network type and roaming text in a
 * retained fragment that registers itself with MainActivity on attach. Each setter writes a label
 * and a matching field, and restoreLabels copies those fields back into newly inflated labels, so
 * the values survive view recreation. The signal strength is kept raw and converted through
 * GsmUtils according to valueType. The percentage, RSSI and dBm menu items set valueType, and that
 * choice also hides or shows the type label.
 */
package dranorio.eu.sensormonitoring;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BasicGsmLabelsFragment extends Fragment {


    private TextView operatorLabel, signalStrengthLabel, signalStrengthLabelType, typeLabel, roamingLabel;

    private String operator = "--";
    /**
     * Raw reading as passed in. It is converted on every display, so a later unit change
     * re-renders it.
     */
    private int signalStrength=0;
    private String type = "--";
    private String roaming = "--";
    /**
     * Visibility flags kept alongside the labels so restoreLabels can reapply them to a new view.
     */
    private boolean showRoaming = false;
    private boolean showType = false;
    /**
     * Menu item id selecting the unit. Until a menu choice it stays 0: the unit text is then "--"
     * while GsmUtils converts the value as a percentage.
     */
    private int valueType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes, while the view
        // and its labels are rebuilt in onCreateView.
        setRetainInstance(true);
        // Needed so onOptionsItemSelected receives the unit menu items.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basic_gsm_labels, container, false);
        operatorLabel = (TextView ) view.findViewById(R.id.operator);
        signalStrengthLabel = (TextView) view.findViewById(R.id.signalStrength);
        signalStrengthLabelType = (TextView) view.findViewById(R.id.signalStrengthType);
        typeLabel = (TextView) view.findViewById(R.id.typeTextView);
        roamingLabel = (TextView) view.findViewById(R.id.roamingTextView);
        // Refills the new labels from the stored fields; otherwise a recreated view would show
        // only what the layout holds.
        restoreLabels();
        return view;
    }


    /**
     * Like setType, setRoamingText and setShowRoaming, this writes the label directly, so the view
     * must already exist and the call must run on the UI thread.
     */
    public void setOperator(String val) {
        operatorLabel.setText(val);
        operator = val;
    }

    public void setValueType(int val) {
        valueType = val;
        // Only the three unit ids change the type label's visibility; any other id is still stored
        // but leaves visibility as it was.
        switch (valueType) {
            case R.id.menu_show_percentage:
                setShowType(false);
                break;
            case R.id.menu_show_rssi:
                setShowType(true);
                break;
            case R.id.menu_show_dbm:
                setShowType(true);
                break;
        }
        // Re-renders the stored raw strength in the new unit at once.
        restoreLabels();
    }

    /**
     * Any id outside the three unit items, including the initial 0, yields "--".
     */
    private String getTypeOfValue(int valueType){
        String type = "--";
        switch (valueType){
            case R.id.menu_show_percentage:
                type = "%";
                break;
            case R.id.menu_show_rssi:
                type = "RSSI";
                break;
            case R.id.menu_show_dbm:
                type = "dbm";
                break;
        }
        return type;
    }

    public void setSignalStrength(int gsmValue) {
        signalStrength = gsmValue;
        // Posting to the label runs the view update on the UI thread. valueType is read when the
        // runnable runs, not when the value arrives.
        signalStrengthLabel.post(new Runnable() {
            @Override
            public void run() {
                int finalGsmValue = GsmUtils.getGsmValueOnRssi(gsmValue, valueType);
                signalStrengthLabel.setText(String.valueOf(finalGsmValue));
                signalStrengthLabelType.setText(getTypeOfValue(valueType));
            }
        });
    }

    /**
     * Stores the display string rather than the int, so restoreLabels needs no conversion.
     */
    public void setType(int val) {
        String s = getNetworkType(val);
        typeLabel.setText(s);
        type = s;
    }

    public void setRoamingText(String val) {
        roamingLabel.setText(val);
        roaming = val;
    }

    public void setShowRoaming(boolean val) {
        showRoaming = val;
        roamingLabel.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
    }

    private void setShowType(boolean val) {
        showType = val;
        typeLabel.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
    }

    private void restoreLabels(){
        operatorLabel.setText(operator);
        int gsmValue = GsmUtils.getGsmValueOnRssi(signalStrength, valueType);
        signalStrengthLabel.setText(String.valueOf(gsmValue));
        signalStrengthLabelType.setText(getTypeOfValue(valueType));
        typeLabel.setText(type);
        roamingLabel.setText(roaming);
        roamingLabel.setVisibility(showRoaming? View.VISIBLE : View.INVISIBLE);
        typeLabel.setVisibility(showType? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The TelephonyManager unknown constant maps to two question marks and any unlisted code to
     * three, so the two cases stay distinguishable.
     */
    public static String getNetworkType(int netType) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "IDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "??";
            default:
                return "???";
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The next statement hands this instance to the host so it can call the setters; the cast
        // means only a MainActivity can host this fragment.
        super.onAttach(activity);
        ((MainActivity) activity).setBasicGsmLabelsFragment(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_show_percentage:
            case R.id.menu_show_rssi:
            case R.id.menu_show_dbm:
                setValueType(item.getItemId());
                // Returning false leaves the item unconsumed, so other fragments with options
                // menus are also offered the same unit choice.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
