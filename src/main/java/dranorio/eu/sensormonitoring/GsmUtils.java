/*
 * Converts a raw reading to the chosen unit: dBm as 2*rssi-113, percent as rssi*100/31 truncated
 * (15 gives 48), RSSI unchanged. Readings above 31 become -113 or 0.
 */
package dranorio.eu.sensormonitoring;

public class GsmUtils {

    public static int getGsmValueOnRssi(int rssi, int valueType){
        if(valueType == R.id.menu_show_dbm){
            if(rssi > 31){
                rssi = -113;
            }
            else{
                rssi = 2*rssi - 113;
            }
        }
        else {
            if (rssi > 31) {
                rssi = 0;
            } else if (valueType != R.id.menu_show_rssi) {
                rssi = (int) (rssi * 100.0f / 31.0f);
            }
        }
        return rssi;
    }

}
