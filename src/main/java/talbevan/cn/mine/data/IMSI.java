/*
 * Singleton that gathers the subscriber ID, the Wi-Fi MAC and the device ID from system services
 * and picks one of them as code, with a type tag. Every getSingle call reruns init with the
 * application context, which refreshes the three raw values. Sources are tried in the order
 * subscriber ID, MAC, device ID, and a "default:" string built from nanoTime is used when code is
 * still null.
 */
package talbevan.cn.mine.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import talbevan.cn.mine.utils.F;

public class IMSI {
    public static final byte TYPE_MAC = 4;
    public static final byte TYPE_IMSI = 3;
    public static final byte TYPE_IMEI = 4;
    public static final byte TYPE_DEFAULT = -1;
    public byte type = TYPE_DEFAULT;
    public String code = null;

    public String imei = null;
    public String mac = null;
    public String imsi = null;

    private static IMSI single = null;

    private IMSI() {

    }

    public static IMSI getSingle(Context context) {
        if (single == null) {
            single = new IMSI();
        }
        F.out("context=" + context);
        single.init(context.getApplicationContext());

        return single;
    }

    private void init(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            if (mac != null) {
                // Removing the colons turns a MAC like aa:bb:cc:dd:ee:ff into 12 characters, which
                // is the minimum length the MAC check below needs.
                mac = mac.replace(":", "");
            }
        } catch (Throwable e) {
            F.out(e);
        }
        imei = tm.getDeviceId();

        // The subscriber ID is used only when it is 4 to 15 characters long and its first three
        // characters parse to a number from 202 to 476; for "460001234567890" the prefix 460
        // passes.
        if (imsi != null && imsi.length() > 3 && imsi.length() <= 15) {
            try {
                String mcc = imsi.substring(0, 3);
                F.out("MCC=" + mcc);
                int MCC = Integer.parseInt(mcc);
                if (MCC >= 202 && MCC <= 476) {
                    code = imsi;
                    type = TYPE_IMSI;
                }
            } catch (Exception e) {
                F.out(e);
            }
        }

        // Each later source is tried only while type is still TYPE_DEFAULT, so an earlier match
        // takes priority.
        if (type == TYPE_DEFAULT && mac != null && mac.length() >= 12) {
            code = mac;
            type = TYPE_MAC;
        }

        if (type == TYPE_DEFAULT && imei != null && imei.length() >= 14) {
            code = imei;
            type = TYPE_IMEI;
        }

        // Ensures code is not null once init returns.
        if (code == null) {
            code = "default:" + System.nanoTime();
        }
    }
}
