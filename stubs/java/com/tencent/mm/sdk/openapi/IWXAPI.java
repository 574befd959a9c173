// Stand-in for the WeChat SDK's IWXAPI (the SDK can't be had here): sends a request to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** true when WeChat took the request. */
    boolean sendReq(PayReq req);
}
