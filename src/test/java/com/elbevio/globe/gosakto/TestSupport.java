package com.elbevio.globe.gosakto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.api.ApiServer;

/** Shared by the tests: the API stand-in on this machine and a bounded wait on the main looper. */
public final class TestSupport {

    /**
     * One server is shared by every test in the JVM, and the synchronized methods guard it.
     */
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the API stand-in once, at the address the app's settings name. */
    public static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = ApiServer.start(ApiServer.DEFAULT_PORT, ApiServer.DEFAULT_MATRIX);
        }
        return server;
    }

    /** Stops the API stand-in, as when the phone is offline, until restartServer(). */
    public static synchronized void stopServer() {
        // server() must have run first.
        server.stop();
    }

    /** Starts a fresh API stand-in after stopServer(). */
    public static synchronized ApiServer restartServer() throws Exception {
        // A fresh instance keeps nothing from the stopped one, such as issued hashkeys.
        server = ApiServer.start(ApiServer.DEFAULT_PORT, ApiServer.DEFAULT_MATRIX);
        return server;
    }

    /** Does the step with the stand-in stopped and waits for the no-internet toast; returns a fresh stand-in. */
    public static ApiServer offline(Context context, Runnable step) throws Exception {
        stopServer();
        try {
            step.run();
            String noInternet = context.getString(R.string.error_no_internet);
            await(() -> noInternet.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when the step throws or the toast never comes, so later tests still have a
            // server.
            restartServer();
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // HTTP replies arrive on other threads, so the loop sleeps between idles and does not
        // spin; the deadline is wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** A call to the stand-in through HttpUtil, as the app makes it; its reply body, or "failed <status>". */
    public static String call(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        // Holds the reply for the anonymous handler; null means no reply has arrived yet.
        String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] response) {
                // Decoded with the platform default charset.
                body[0] = new String(response);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] response, Throwable error) {
                body[0] = "failed " + status;
            }
        });
        await(() -> body[0] != null);
        return body[0];
    }
}
