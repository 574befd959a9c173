package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class a {

    /**
     * APN配置
     */
    public class a_2 {
        private String b;
        /**
         * APN名称
         */
        private String c;
        private int d;
        /**
         * 代理
         */
        private String e;
        /**
         * 端口
         */
        private String f;
        private String g;
        private String h;
        private String i;

        public a_2() {
            this(null, null, -1, null, null, null, null, null);
        }

        public a_2(String name, String apn, int id, String proxy, String port, String user, String password, String mmsc) {
            this.b = name;
            this.c = apn;
            this.d = id;
            this.e = proxy;
            this.f = port;
            this.g = user;
            this.h = password;
            this.i = mmsc;
        }

        public String a() {
            return c;
        }

        public void a(int id) {
            this.d = id;
        }

        public void a(String name) {
            this.b = name;
        }

        public String b() {
            return g;
        }

        public void b(String apn) {
            this.c = apn;
        }

        public void c(String proxy) {
            this.e = proxy;
        }

        public void d(String port) {
            this.f = port;
        }

        public void e(String user) {
            this.g = user;
        }

        public void f(String password) {
            this.h = password;
        }
    }


    public enum b {
        wifi, cmwap, ctwap, uniwap, cmnet, uninet, ctnet
    }

    private static final Uri c = Uri
            .parse("content://telephony/carriers/preferapn");

    private Context a_4;
    private g.a b_3;

    /**
     * 构造函数</br>
     *
     * @param context Context
     */
    public a(Context context) throws Exception {
        this.a_4 = context;

        b_3 = new g(this.a_4).c();
    }

    /**
     * 获取apn类型
     */
    public b a() throws Exception {
        try {
            a_2 apnInfo = c();

            if (apnInfo != null) {
                String apnStr = apnInfo.a();
                String user = apnInfo.b();
                switch (b_3) {
                    case China_Mobile:
                        if (apnStr.startsWith("cmwap"))
                            return b.cmwap;
                        else
                            return b.cmnet;
                    case China_Unicom:
                        if (apnStr.startsWith("uniwap") || apnStr.startsWith("3gwap")
                                || apnStr.startsWith("cmwap")) {
                            return b.uniwap;
                        } else
                            return b.uninet;
                    case China_Telecom:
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

        return b.wifi;
    }

    /**
     * 获取默认APN配置
     */
    private a_2 c() throws Exception {
        Cursor cursor = a_4.getContentResolver().query(c,
                null, null, null, null);
        a_2 apnInfo = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int apnIndex = cursor.getColumnIndex("apn");
            int proxyIndex = cursor.getColumnIndex("proxy");
            int portIndex = cursor.getColumnIndex("port");
            int userIndex = cursor.getColumnIndex("user");
            int passwordIndex = cursor.getColumnIndex("password");

            apnInfo = new a_2();
            if (-1 != idIndex)
                apnInfo.a(cursor.getShort(idIndex));
            if (-1 != nameIndex)
                apnInfo.a(cursor.getString(nameIndex));
            if (-1 != apnIndex)
                apnInfo.b(cursor.getString(apnIndex));
            if (-1 != proxyIndex)
                apnInfo.c(cursor.getString(proxyIndex));
            if (-1 != portIndex)
                apnInfo.d(cursor.getString(portIndex));
            if (-1 != userIndex)
                apnInfo.e(cursor.getString(userIndex));
            if (-1 != passwordIndex)
                apnInfo.f(cursor.getString(passwordIndex));
        }
        if (cursor != null)
            cursor.close();

        return apnInfo;
    }


}
