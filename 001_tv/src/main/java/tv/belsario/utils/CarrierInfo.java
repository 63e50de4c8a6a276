/*
 * Reads the SIM operator name and the network operator name once, at construction, so the getters
 * never call the telephony service again.
 */
package tv.belsario.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's mobile carriers as the telephony service reports them: the carrier of the SIM
 * (registered) and the network currently in use (current). Empty where there is no telephony.
 */
public class CarrierInfo {

    private final String registeredCarriers;
    private final String currentCarriers;

    public CarrierInfo(Context context) {
        String registered = "";
        String current = "";
        // A null context or a missing telephony service leaves both names as empty strings.
        TelephonyManager telephony = context != null
                ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        if (telephony != null) {
            try {
                registered = nonNull(telephony.getSimOperatorName());
                current = nonNull(telephony.getNetworkOperatorName());
            } catch (RuntimeException e) {
                // If the SIM lookup throws, neither name is kept; if only the network lookup
                // throws, the SIM name read just before is kept.
                Logger.w("CarrierInfo", "Carrier information not available: " + e);
            }
        }
        this.registeredCarriers = registered;
        this.currentCarriers = current;
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    public String getRegisteredCarriers() {
        return registeredCarriers;
    }

    public String getCurrentCarriers() {
        return currentCarriers;
    }
}
