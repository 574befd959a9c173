// Stand-in for xUtils 2's HttpRequest (the library can't be had here): only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** The request methods the app sends. */
    public enum HttpMethod {
        /**
         * There is only POST here, while xUtils' HttpMethod also has GET, PUT, DELETE and others.
         */
        POST
    }
}
