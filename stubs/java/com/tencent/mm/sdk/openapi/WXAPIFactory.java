// Stand-in for the WeChat SDK's WXAPIFactory (WeChat and its payment service can't be had here): the
// IWXAPI it makes pays nothing; sendReq answers false (WeChat did not take the request).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
