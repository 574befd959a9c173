// Stand-in for iFlytek's carrier lookup com.iflytek.msc.a.g (the SDK can't be had here): which
// mainland carrier the SIM belongs to, from its operator code (MCC+MNC).
package com.iflytek.msc.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class g {

    /** The carriers. */
    public enum a {
        China_Mobile, China_Unicom, China_Telecom, Other
    }

    private final Context context;

    public g(Context context) {
        this.context = context;
    }

    /** The SIM's carrier; Other when there is no SIM or it is not a mainland carrier's. */
    public a c() {
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony != null ? telephony.getSimOperator() : null;
        if (operator == null) {
            return a.Other;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return a.China_Mobile;
        }
        if (operator.equals("46001") || operator.equals("46006")) {
            return a.China_Unicom;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return a.China_Telecom;
        }
        return a.Other;
    }
}
