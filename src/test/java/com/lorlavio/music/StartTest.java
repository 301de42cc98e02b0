/*
 * Drives the app's startup under Robolectric against the test backend and checks where each case
 * leads. Sign-in tests read the intent that `Backend.signIn` returns and the values it leaves in
 * `PrefsHelper`. Splash tests build `SplashActivity` after marking the intro done, then wait for
 * its snackbar and either retry or read its message. The retry test sets the base-URL system
 * property itself and later repoints the app at the rule's server.
 */
package com.lorlavio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.views.activities.MainActivity;
import com.lorlavio.music.views.activities.SplashActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void freeUserIsStoredAndOfferedTheUpgrade() {
        // The returned intent is the screen startup would open next; a fresh account is expected
        // to be free.
        Intent next = Backend.signIn();

        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("goToMain", next.getAction());
        assertFalse(PrefsHelper.isPremium());
        // A free account starts with five free messages, none used.
        assertEquals(5, PrefsHelper.getTotalFreeMessage());
        assertEquals(0, PrefsHelper.getUsedFreeMessage());
        assertEquals(BackendServer.PRODUCT_ID, PrefsHelper.getGoogleProductId());
    }

    @Test
    public void premiumUserOpensMain() throws IOException {
        // The first sign-in stores a credential; paying for the weekly plan under it makes that
        // account premium on the server.
        Backend.signIn();
        String token = PrefsHelper.getCredential();
        assertTrue(Backend.api().finishPayment("weekly", "purchase-1").execute().isSuccessful());

        Intent next = Backend.signIn();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsHelper.isPremium());
        // The second sign-in keeps the same credential, so it reuses the paid account.
        assertEquals(token, PrefsHelper.getCredential());
    }

    @Test
    public void unknownHostOffersRetryWhichGoesOnOnceTheServerAnswers() {
        // Names under the reserved .invalid domain never resolve, so the first request fails.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://backend.invalid/");
        PrefsHelper.newInstance().setIntroDone(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The snackbar is posted after the failed request completes, so the test polls until its
        // action view exists.
        Backend.await(() -> splash.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        TextView retry = splash.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Retry", retry.getText().toString());

        // Repointed before the click so that the retried request reaches the working server.
        Backend.pointAppAt(backend.server.port());
        retry.performClick();

        assertEquals(UpgradeActivity.class.getName(), Backend.awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsItsText() throws IOException {
        // A separate server answers every call with 503 and this body; the snackbar must show the
        // body's message field, and the server is stopped at the end.
        HttpServer failing = Backend.answering(503, "{\"result\":\"error_message\",\"message\":\"Down for maintenance\"}");
        PrefsHelper.newInstance().setIntroDone(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("Down for maintenance", Backend.awaitSnackbar(splash));
        failing.stop(0);
    }
}
