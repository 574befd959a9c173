/*
 * Checks which a.b constant new a(context).a() returns for a given SIM operator and preferred APN
 * under Robolectric. Carriers is a ContentProvider registered for the telephony authority: it
 * answers the preferapn query with one row holding the chosen apn and user, or with an empty
 * cursor. type sets the operator, registers the provider and sets that row, then calls the code
 * under test. The test expects a missing APN, or an operator outside the listed codes, to give
 * wifi.
 */
package com.iflytek.msc.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class aTest {

    /** The carriers' provider: its preferred APN is {apn, user}, or none. */
    public static class Carriers extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; type sets the value
         * after registering the provider.
         */
        static String[] preferred;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "apn", "user"});
            // Only the preferapn path gets a row; other queries see the columns but no rows.
            if (preferred != null && uri.getPath().equals("/carriers/preferapn")) {
                c.addRow(new Object[] {1, preferred[0], preferred[1]});
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static a.b type(String operator, String apn, String user) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        // preferred is set after registering, which works because it is static and read only when
        // a query runs.
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        Carriers.preferred = apn == null ? null : new String[] {apn, user};
        return new a(context).a();
    }

    @Test
    public void chinaMobileWapApnIsCmwap() throws Exception {
        assertEquals(a.b.cmwap, type("46000", "cmwap", null));
    }

    @Test
    public void eachCarriersApnsAndWifiWithoutOne() throws Exception {
        assertEquals(a.b.cmnet, type("46002", "cmnet", null));
        assertEquals(a.b.uniwap, type("46001", "3gwap", null));
        assertEquals(a.b.uninet, type("46006", "3gnet", null));
        assertEquals(a.b.ctwap, type("46003", "#777", "ctwap@mycdma.cn"));
        assertEquals(a.b.ctnet, type("46011", "ctnet", "card"));
        assertEquals(a.b.wifi, type("46000", null, null));
        // An operator outside the listed codes must give wifi even with a wap APN set.
        assertEquals(a.b.wifi, type("310260", "cmwap", null));
    }
}
