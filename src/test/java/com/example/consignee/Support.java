/*
 * Helpers that let Robolectric tests drive the app end to end. Network replies come back on
 * another thread and are posted to the main looper, so await alternates running that looper with
 * short sleeps until a condition holds; the toast and text waits build on it. signIn prepares
 * stored preferences and an intent so MainActivity starts as if login had succeeded. next and
 * pickDate act the way the system and the user would. serverAnswers swaps in a fixed-reply HTTPS
 * server by editing the hosts file until it is closed.
 */
package com.example.consignee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.consignee.activity.MainActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share. The server stand-in (stubs/server, seed.txt) must be running; the app's
 * requests reach it over HTTPS through surefire's hosts file and trust store, and are answered on a
 * background thread.
 */
public final class Support {
    /** The seed's signed-in courier: 张三 of 中通快递, balance 100.00. */
    public static final String COURIER = "13800138000";
    /** A seed courier of 圆通速递 with 10.00 on the account. */
    public static final String LOW_BALANCE = "13900139000";
    /** A seed courier with 0.30 on the account, short of one deposit fee. */
    public static final String SHORT_BALANCE = "13700137000";

    private Support() {
    }

    /** Runs the main looper until the condition holds: the server's answers are posted to it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A 20-second deadline; polling every 20 ms gives roughly a thousand rounds before the
        // AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task already posted to the main looper, including those posted by request
            // threads, before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Until it is closed, every request is answered with this body (HTTP 200) by a server that
     * answers amiss, with the stand-in's key on 127.0.0.2: the hosts file points there, then back.
     */
    public static AutoCloseable serverAnswers(final String body) throws Exception {
        // The trust store file is also loaded as the key store, so the server presents a
        // certificate from the same file the app trusts.
        char[] password = "parcelserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final HttpsServer server = HttpsServer.create(
                new InetSocketAddress("127.0.0.2", Integer.getInteger("server.port")), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The root context matches every path, so any request gets the same 200 reply with an
        // exact content length.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Started before the hosts file changes, so redirected requests never reach an unbound
        // address.
        server.start();
        final Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        final byte[] standIn = Files.readAllBytes(hosts);
        Files.write(hosts, new String(standIn, "UTF-8").replace("127.0.0.1 ", "127.0.0.2 ").getBytes("UTF-8"));
        // Closing restores the hosts file first, then stops the server at once. Use it in
        // try-with-resources so this runs even when the test fails.
        return () -> {
            Files.write(hosts, standIn);
            server.stop(0);
        };
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Looks only at the latest toast, so a matching toast that is followed by another
                // one is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the view shows this text. */
    public static void awaitText(final TextView view, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Signs in as LoginActivity leaves it: the phone saved under passwordfile, MainActivity opened
     * with the account's bundle (its update check already done), which keeps the courier's number.
     */
    public static MainActivity signIn(String phone, String compName) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so MainActivity sees these values when it is created below.
        context.getSharedPreferences("passwordfile", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", phone).commit();
        context.getSharedPreferences("UpdataTime", Context.MODE_PRIVATE).edit()
                .putString("UpdataTime", System.currentTimeMillis() + "").commit();
        Bundle bundle = new Bundle();
        bundle.putString("userName", "张三");
        bundle.putString("userBalance", "100.00");
        bundle.putString("compName", compName);
        // The bundle travels as the userNameResult extra, the same key LoginActivityTest reads
        // from the intent that LoginActivity starts.
        Intent intent = new Intent(context, MainActivity.class).putExtra("userNameResult", bundle);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity signIn() {
        return signIn(COURIER, "中通快递");
    }

    /** Starts the activity that the given one asked to start, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Built from the recorded intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a date in the date picker dialog that is showing. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 1 to 12 here and is converted to the picker's 0-based month, so pickDate(y, 3,
        // 15) passes 2. The listener is called directly, so the picker's own fields are not
        // changed.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), year, month - 1, day);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires TextWatchers as typing would, but sends no key events.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so a click that nothing
        // handles fails loudly instead of passing silently.
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
    }
}
