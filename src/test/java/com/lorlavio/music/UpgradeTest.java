/*
 * Tests `UpgradeActivity` and the settings restore against the billing client and the test
 * backend. The billing client keeps offered products, owned purchases and the next purchase-flow
 * result in static fields. So `setUp` resets all three before each test, and each test then sets
 * only what it needs. Billing replies are posted to the main looper, which tests idle or wait on
 * before asserting. Helpers find plan rows by title, and a shared check follows the
 * `SplashActivity` intent a purchase or restore starts until `MainActivity` opens with a premium
 * account.
 */
package com.lorlavio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.lorlavio.music.views.CustomRadioButton;
import com.lorlavio.music.views.activities.MainActivity;
import com.lorlavio.music.views.activities.SplashActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.lorlavio.music.views.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** Upgrade and restore through the billing stand-in, opened as SplashActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by `openUpgrade`; null in any test that has not called it.
     */
    private UpgradeActivity upgrade;

    @Before
    public void setUp() {
        BillingClient.setProducts(Collections.emptyList());
        BillingClient.setPurchases(Collections.emptyList());
        // With ERROR and no purchases, a purchase flow reports failure unless a test chooses
        // another result.
        BillingClient.setPurchaseFlowResult(BillingClient.BillingResponseCode.ERROR, null);
    }

    private void openUpgrade() {
        // Started with the intent from sign-in, the same one `SplashActivity` would use.
        upgrade = Robolectric.buildActivity(UpgradeActivity.class, Backend.signIn()).setup().get();
        // Runs the posted connection, product and purchase replies so plan rows exist before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout plans() {
        return upgrade.findViewById(R.id.layoutPlans);
    }

    /**
     * Matches rows on their title text; a missing title fails the test with that title in the
     * message.
     */
    private CustomRadioButton plan(String title) {
        for (int i = 0; i < plans().getChildCount(); i++) {
            CustomRadioButton row = (CustomRadioButton) plans().getChildAt(i);
            if (((TextView) row.findViewById(R.id.title_text)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no plan " + title);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Three offers: weekly, yearly, and a yearly trial tagged dis-40 with a free three-day phase
     * before the yearly price; the plans test expects the trial to replace the plain yearly row.
     */
    private void offerWeeklyAndYearlyWithTrial() {
        SubscriptionOfferDetails weekly = new SubscriptionOfferDetails("weekly", null, "weekly-base", Collections.emptyList(),
                List.of(new PricingPhase("$4.99", "P1W")));
        SubscriptionOfferDetails yearly = new SubscriptionOfferDetails("yearly", null, "yearly-base", Collections.emptyList(),
                List.of(new PricingPhase("$29.99", "P1Y")));
        SubscriptionOfferDetails yearlyTrial = new SubscriptionOfferDetails("yearly", "trial", "yearly-trial", List.of("dis-40"),
                List.of(new PricingPhase("Free", "P3D"), new PricingPhase("$29.99", "P1Y")));
        BillingClient.setProducts(List.of(new ProductDetails(BackendServer.PRODUCT_ID, List.of(weekly, yearly, yearlyTrial))));
    }

    /** A purchase that another install bought: its user on the server is premium. */
    private String purchaseOfAnotherInstall(String purchaseToken) throws IOException {
        // Signs in, keeps that credential and records a yearly payment for the token under it.
        Backend.signIn();
        String owner = PrefsHelper.getCredential();
        Backend.api().finishPayment("yearly", purchaseToken).execute();
        // Clearing the app's preferences drops that credential, so the install under test starts
        // without it and can only get it back by restore.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lorlavio.music", Context.MODE_PRIVATE).edit().clear().commit();
        return owner;
    }

    /**
     * A finished purchase or restore starts `SplashActivity`; building it from that intent must
     * lead on to `MainActivity` as premium.
     */
    private void assertRestartsAsPremium(Intent started) {
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        Intent next = Backend.awaitStarted(Robolectric.buildActivity(SplashActivity.class, started).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsHelper.isPremium());
    }

    @Test
    public void unpaidShowsNoPlansFindsNoPurchaseAndClosesToMainAfterThreeSeconds() {
        // No products are set, so no plan rows are shown.
        openUpgrade();
        assertEquals(0, plans().getChildCount());

        // With no plan selected, Continue only shows the select-package toast.
        upgrade.findViewById(R.id.btnContinue).performClick();
        assertEquals(upgrade.getString(R.string.select_package_error), ShadowToast.getTextOfLatestToast());
        upgrade.findViewById(R.id.tvRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upgrade.getString(R.string.purchase_not_found), ShadowToast.getTextOfLatestToast());

        upgrade.findViewById(R.id.tvPrivacy).performClick();
        assertTrue(shadowOf(upgrade).getNextStartedActivity().getDataString().contains("privacy"));
        upgrade.findViewById(R.id.tvTerms).performClick();
        assertTrue(shadowOf(upgrade).getNextStartedActivity().getDataString().contains("terms"));

        ViewGroup toolbar = upgrade.findViewById(R.id.toolbar);
        // At 2900 ms the toolbar is still empty; the next 100 ms reach 3000 ms, when the close
        // view appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, toolbar.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Closing opens `MainActivity` and finishes the upgrade screen.
        toolbar.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void plansShowAndABoughtPlanIsSubmittedAndRestartsAsPremium() {
        offerWeeklyAndYearlyWithTrial();
        openUpgrade();

        // One row per base plan; the trial offer wins over the yearly base offer.
        assertEquals(2, plans().getChildCount());
        // Titles come from the billing periods: P1W gives "1 week" and P1Y gives "1 year".
        CustomRadioButton weekly = plan("1 week");
        CustomRadioButton yearly = plan("1 year");
        assertEquals("$4.99 / week", text(weekly, R.id.subtitle_text));
        // The trial's free phase and the recurring yearly phase are joined into one subtitle; the
        // dis-40 tag becomes "Save 40%" below.
        assertEquals("3 days free, then $29.99 / year", text(yearly, R.id.subtitle_text));
        assertEquals(View.GONE, weekly.findViewById(R.id.tvDiscount).getVisibility());
        assertEquals("Save 40%", text(yearly, R.id.tvDiscount));
        // The first row starts selected.
        assertTrue(((CustomRadioButton) plans().getChildAt(0)).isChecked());
        assertFalse(((CustomRadioButton) plans().getChildAt(1)).isChecked());

        Button next = upgrade.findViewById(R.id.btnContinue);
        yearly.findViewById(R.id.layoutMain).performClick();
        assertTrue(yearly.isChecked() && !weekly.isChecked());
        // Selecting the trial plan relabels the button to try for free; selecting weekly turns it
        // back to continue.
        assertEquals(upgrade.getString(R.string.try_for_free), next.getText().toString());
        weekly.findViewById(R.id.layoutMain).performClick();
        assertTrue(weekly.isChecked() && !yearly.isChecked());
        assertEquals(upgrade.getString(R.string._continue), next.getText().toString());

        // A user cancel only shows a toast and starts nothing.
        BillingClient.setPurchaseFlowResult(BillingClient.BillingResponseCode.USER_CANCELED, null);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upgrade.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());

        BillingClient.setPurchaseFlowResult(BillingClient.BillingResponseCode.OK,
                List.of(new Purchase("bought-1", Purchase.PurchaseState.PURCHASED, false)));
        next.performClick();
        Intent started = Backend.awaitStarted(upgrade);
        // The server records the plan of the selected row, weekly, against the bought token.
        assertEquals("weekly", backend.server.planOf("bought-1"));
        assertRestartsAsPremium(started);
    }

    @Test
    public void restoreGivesBackTheTokenOfThePurchasesUser() throws IOException {
        // The purchase belongs to an account this install no longer holds.
        String owner = purchaseOfAnotherInstall("bought-2");
        BillingClient.setPurchases(List.of(new Purchase("bought-2", Purchase.PurchaseState.PURCHASED, true)));
        openUpgrade();

        upgrade.findViewById(R.id.tvRestore).performClick();

        Intent started = Backend.awaitStarted(upgrade);
        // Restore replaces the stored credential with the owner's one.
        assertEquals(owner, PrefsHelper.getCredential());
        assertRestartsAsPremium(started);
    }

    @Test
    public void restoreSubmitsAnUnacknowledgedPurchase() {
        BillingClient.setPurchases(List.of(new Purchase("bought-3", Purchase.PurchaseState.PURCHASED, false)));
        openUpgrade();

        upgrade.findViewById(R.id.tvRestore).performClick();

        Intent started = Backend.awaitStarted(upgrade);
        // The server holds no plan for this token, yet the restore still ends with a premium
        // account.
        assertNull(backend.server.planOf("bought-3"));
        assertRestartsAsPremium(started);
    }

    @Test
    public void settingsRestoresThroughItsOwnBillingClient() throws IOException {
        String owner = purchaseOfAnotherInstall("bought-4");
        BillingClient.setPurchases(List.of(new Purchase("bought-4", Purchase.PurchaseState.PURCHASED, true)));
        // Signs in first so `MainActivity` starts with a stored credential.
        Backend.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `commitNow` attaches the fragment at once, so its view exists before the click.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.layoutFragment, SettingsFragment.newInstance()).commitNow();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.layoutFragment);

        // The settings screen builds its own billing client but reads the same static purchases
        // set above.
        settings.getView().findViewById(R.id.tvSettingsRestore).performClick();

        Intent started = Backend.awaitStarted(main);
        assertEquals(owner, PrefsHelper.getCredential());
        assertRestartsAsPremium(started);
    }
}
