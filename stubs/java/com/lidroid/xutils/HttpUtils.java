// Stand-in for xUtils 2's HttpUtils (the library can't be had here): real HTTP with HttpURLConnection
// on a background thread; the answer's text or the failure is handed to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class HttpUtils {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This returns nothing, while xUtils' send returns an HttpHandler that can cancel the request.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    @SuppressWarnings("unchecked")
                    final T result = (T) body;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    }, callBack);
                } catch (final HttpException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    }, callBack);
                }
            }
        }, "HttpUtils " + url).start();
    }

    private void post(Runnable runnable, RequestCallBack<?> callBack) {
        if (callBack != null) {
            mainHandler.post(runnable);
        }
    }

    /** Sends the request; returns the body of a 2xx answer, any other answer or I/O error throws. */
    private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (params != null) {
                params.writeTo(connection);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // The status code appears only in this message, because this HttpException has no
                // exception code.
                throw new HttpException("HTTP " + code + " " + connection.getResponseMessage(), null);
            }
            return read(connection.getInputStream(), charset(connection.getContentType()));
        } catch (IOException e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            throw new HttpException(msg, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }
}
