package com.lorlavio.music;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.views.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test rule and helpers: runs the stand-in backend (five free messages) on a free port of this
 * machine for each test, points the app's setting at it, and waits for network answers, which
 * arrive on the main looper.
 */
public class Backend extends ExternalResource {

    BackendServer server;

    @Override
    protected void before() throws IOException {
        server = new BackendServer(0, 5);
        pointAppAt(server.port());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void pointAppAt(int port) {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + port + "/");
    }

    public static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time (layout passes, animations), until the
     * condition holds, for at most five seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity has started another one, and returns that intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity's snackbar, and returns its text. */
    public static String awaitSnackbar(Activity activity) {
        await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** A server on this machine that gives every request the same answer; the app is pointed at it. */
    public static HttpServer answering(int status, String json) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pointAppAt(server.getAddress().getPort());
        return server;
    }

    /** The start job with the intro done: SplashActivity signs in and opens the next screen. */
    public static Intent signIn() {
        PrefsHelper.newInstance().setIntroDone(true);
        Intent next = awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertNotNull(PrefsHelper.getCredential());
        return next;
    }
}
