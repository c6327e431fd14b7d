/*
 * Stand-in for the network-type enum of the Alipay SDK (com.alipay.sdk.i.d, not served by any
 * registry), as com.alipay.sdk.i.b uses it: NONE, WIFI and a(int) mapping a
 * TelephonyManager.NETWORK_TYPE_* value to a constant. Each constant carries its code (the
 * TelephonyManager value for mobile types, -1 for NONE, -2 for WIFI).
 */
package com.alipay.sdk.i;

import android.telephony.TelephonyManager;

public enum d {
    NONE(-1),
    WIFI(-2),
    UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN),
    GPRS(TelephonyManager.NETWORK_TYPE_GPRS),
    EDGE(TelephonyManager.NETWORK_TYPE_EDGE),
    CDMA(TelephonyManager.NETWORK_TYPE_CDMA),
    ONE_X_RTT(TelephonyManager.NETWORK_TYPE_1xRTT),
    IDEN(TelephonyManager.NETWORK_TYPE_IDEN),
    GSM(TelephonyManager.NETWORK_TYPE_GSM),
    UMTS(TelephonyManager.NETWORK_TYPE_UMTS),
    EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0),
    EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A),
    EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B),
    HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA),
    HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA),
    HSPA(TelephonyManager.NETWORK_TYPE_HSPA),
    EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD),
    HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP),
    TD_SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA),
    LTE(TelephonyManager.NETWORK_TYPE_LTE),
    IWLAN(TelephonyManager.NETWORK_TYPE_IWLAN),
    NR(TelephonyManager.NETWORK_TYPE_NR);

    private final int code;

    d(int code) {
        this.code = code;
    }

    /** The constant for a TelephonyManager network type (NetworkInfo.getSubtype()); UNKNOWN if none fits. */
    public static d a(int networkType) {
        for (d t : values()) {
            if (t.code == networkType && t != NONE && t != WIFI) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
