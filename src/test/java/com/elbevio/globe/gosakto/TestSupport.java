package com.elbevio.globe.gosakto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

/** Shared by the tests: the API stand-in on this machine and a bounded wait on the main looper. */
public final class TestSupport {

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
        server.stop();
    }

    /** Starts a fresh API stand-in after stopServer(). */
    public static synchronized ApiServer restartServer() throws Exception {
        server = ApiServer.start(ApiServer.DEFAULT_PORT, ApiServer.DEFAULT_MATRIX);
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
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
}
