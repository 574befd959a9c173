/*
 * Classifies the current connection as one of the b values. It reads the preferred APN row from
 * the Android telephony provider and matches its APN name, and in one case its user field, against
 * prefixes chosen for each carrier. The carrier is fixed once in the constructor from g's c(), and
 * a() combines it with a fresh query on every call. Any failure, a missing APN row or a carrier
 * outside the three handled cases ends in b.wifi.
 */
package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class a {

    /**
     * APN配置
     */
    public class ApnInfo {
        private String name;
        /**
         * APN名称
         */
        private String apn;
        private int id;
        /**
         * 代理
         */
        private String proxy;
        /**
         * 端口
         */
        private String port;
        private String user;
        private String password;
        private String mmsc;

        /**
         * Leaves every field null and id at -1, so any field whose column is absent from the
         * cursor keeps those values.
         */
        public ApnInfo() {
            this(null, null, -1, null, null, null, null, null);
        }

        public ApnInfo(String name, String apn, int id, String proxy, String port, String user, String password, String mmsc) {
            this.name = name;
            this.apn = apn;
            this.id = id;
            this.proxy = proxy;
            this.port = port;
            this.user = user;
            this.password = password;
            this.mmsc = mmsc;
        }

        public String getApn() {
            return apn;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUser() {
            return user;
        }

        public void setApn(String apn) {
            this.apn = apn;
        }

        public void setProxy(String proxy) {
            this.proxy = proxy;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }


    public enum b {
        wifi, cmwap, ctwap, uniwap, cmnet, uninet, ctnet
    }

    private static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    private Context context;
    /**
     * Set only in the constructor; a() switches on it, and a null value throws inside a()'s try
     * and so yields wifi.
     */
    private g.a carrier;

    /**
     * 构造函数</br>
     *
     * @param context Context
     */
    public a(Context context) throws Exception {
        this.context = context;

        // Any exception raised here propagates out of the constructor, so no instance exists
        // without carrier having been assigned.
        carrier = new g(this.context).c();
    }

    /**
     * 获取apn类型
     */
    public b a() throws Exception {
        try {
            ApnInfo apnInfo = getPreferredApn();

            if (apnInfo != null) {
                String apnStr = apnInfo.getApn();
                String user = apnInfo.getUser();
                switch (carrier) {
                    case China_Mobile:
                        // This is a prefix match, so "cmwap" gives cmwap while any other name,
                        // "cmnet" included, gives cmnet. A null APN string throws here and ends as
                        // wifi.
                        if (apnStr.startsWith("cmwap"))
                            return b.cmwap;
                        else
                            return b.cmnet;
                    case China_Unicom:
                        // "3gwap" gives uniwap and "3gnet" gives uninet.
                        if (apnStr.startsWith("uniwap") || apnStr.startsWith("3gwap")
                                || apnStr.startsWith("cmwap")) {
                            return b.uniwap;
                        } else
                            return b.uninet;
                    case China_Telecom:
                        // The user field is checked too, so an APN named "ctnet" whose user starts
                        // with "ctwap" still gives ctwap.
                        if (apnStr.startsWith("ctwap") || (user != null && user.startsWith("ctwap")))
                            return b.ctwap;
                        else
                            return b.ctnet;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.out.print("");
        }

        // Reached after a caught exception, when no APN row exists, or when the carrier is outside
        // the three cases.
        return b.wifi;
    }

    /**
     * 获取默认APN配置
     */
    private ApnInfo getPreferredApn() throws Exception {
        // A null cursor is treated like an empty result, and the method then returns null.
        Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI,
                null, null, null, null);
        ApnInfo apnInfo = null;
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is read; each column is looked up by name and applied only when
            // getColumnIndex did not return -1.
            cursor.moveToFirst();
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int apnIndex = cursor.getColumnIndex("apn");
            int proxyIndex = cursor.getColumnIndex("proxy");
            int portIndex = cursor.getColumnIndex("port");
            int userIndex = cursor.getColumnIndex("user");
            int passwordIndex = cursor.getColumnIndex("password");

            apnInfo = new ApnInfo();
            if (-1 != idIndex)
                apnInfo.setId(cursor.getShort(idIndex));
            if (-1 != nameIndex)
                apnInfo.setName(cursor.getString(nameIndex));
            if (-1 != apnIndex)
                apnInfo.setApn(cursor.getString(apnIndex));
            if (-1 != proxyIndex)
                apnInfo.setProxy(cursor.getString(proxyIndex));
            if (-1 != portIndex)
                apnInfo.setPort(cursor.getString(portIndex));
            if (-1 != userIndex)
                apnInfo.setUser(cursor.getString(userIndex));
            if (-1 != passwordIndex)
                apnInfo.setPassword(cursor.getString(passwordIndex));
        }
        // The cursor is closed whether or not it had rows, before the possibly null ApnInfo is
        // returned.
        if (cursor != null)
            cursor.close();

        return apnInfo;
    }


}
