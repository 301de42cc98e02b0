/*
 * Shows the subscription plans of one Play Billing product and handles purchase and restore
 * through Google Play and the app's own API. On creation the activity builds a BillingClient and
 * connects. A successful connection queries the product whose id is stored in preferences. Its
 * offers are cut down to one per base plan and shown as radio buttons, only one of which stays
 * checked. The continue button starts the billing flow for the chosen offer, and
 * purchasesUpdatedListener sends each new purchase token to the server; the restore link and an
 * already-owned response look up existing subscriptions instead, and a successful server call
 * clears the activity stack and restarts at SplashActivity.
 */
package com.lorlavio.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorlavio.music.ActionbarButton;
import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.Utils;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.models.responses.UserRestoreResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.lorlavio.music.views.CustomRadioButton;
import com.lorlavio.music.views.Loading;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class UpgradeActivity extends EnhancedActivity {


    /**
     * Holds the plan radio buttons; parseOffer clears and refills it, and each button's listener
     * walks its children to uncheck the others.
     */
    private LinearLayout layoutPlans;
    /**
     * Its label switches between the free-trial and continue strings, following the trial flag of
     * the last plan button that changed state.
     */
    private Button btnContinue;
    /**
     * Taken from the first entry of the product query and paired with selectedOffer when the
     * billing flow starts; the continue button refuses to proceed while either is null.
     */
    private ProductDetails selectedProductDetails;
    /**
     * Written only when a plan button reports it was checked; its offer token picks the plan in
     * the billing flow and its base plan id goes with each new purchase to the server.
     */
    private ProductDetails.SubscriptionOfferDetails selectedOffer;
    /**
     * Created once in onCreate; the same instance reconnects after a disconnect and serves the
     * product, purchase and billing-flow calls.
     */
    private BillingClient billingClient;

    /**
     * Receives the results of flows started by launchBillingFlow. Only purchases that are
     * PURCHASED and not yet acknowledged go to the server; pending or already acknowledged ones
     * are skipped here.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            // The base plan comes from the current selection, not from the
                            // purchase itself, so it is whichever plan button was last checked.
                            finishPayment(selectedOffer.getBasePlanId(), purchase.getPurchaseToken());
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                Utils.toast(UpgradeActivity.this, getString(R.string.purchase_canceled));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Utils.toast(UpgradeActivity.this, getString(R.string.billing_unavailable));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Utils.toast(UpgradeActivity.this, getString(R.string.the_user_already_owns_this_item));

                // The subscription already exists, so instead of a new payment the restore lookup
                // runs to find it and hand it to the server.
                checkPreviousBilling();
                break;
            // Any other response code, including ERROR, ends here and does nothing.
            default:
            case BillingClient.BillingResponseCode.ERROR:
                break;
        }
    };


    /**
     * Only a successful setup triggers the product query, so the plan list stays empty until the
     * connection succeeds.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // billing client is connected successfully
                    String googleProductId = PrefsHelper.getGoogleProductId();
                    // Each successful connection, including one made through Retry, reloads the
                    // plans for the stored product id.
                    getProductsDetailsFromGooglePlay(googleProductId);
                    break;

                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    // The toasts are wrapped in runOnUiThread so they run on the main thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(() -> {
                        Utils.toast(UpgradeActivity.this, getString(R.string.billing_unavailable));
                    });

                    break;

                default:
                    runOnUiThread(() -> {
                        Utils.toast(UpgradeActivity.this, getString(R.string.payment_unreachable));
                    });
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            runOnUiThread(() -> {
                // The indefinite snackbar stays until the user acts; Retry reuses the same
                // listener, so a successful reconnect runs the product query again.
                Snackbar.make(findViewById(R.id.layoutRoot), R.string.billing_disconnected, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, v -> {
                            billingClient.startConnection(billingClientStateListener);
                        }).show();
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        layoutPlans = findViewById(R.id.layoutPlans);
        showCloseButton();

        btnContinue = findViewById(R.id.btnContinue);
        // Before the product query returns or a plan is checked, one of the two fields is null and
        // the user gets an error toast instead of a billing flow.
        btnContinue.setOnClickListener(v -> {
            if (selectedProductDetails != null && selectedOffer != null) {
                launchBillingFlow(selectedProductDetails, selectedOffer.getOfferToken());
            } else {
                Utils.toast(UpgradeActivity.this, getString(R.string.select_package_error));
            }

        });

        TextView tvPrivacy = findViewById(R.id.tvPrivacy);
        TextView tvTerms = findViewById(R.id.tvTerms);
        TextView tvRestore = findViewById(R.id.tvRestore);

        tvPrivacy.setOnClickListener(v -> Utils.openPrivacyPolicyPage(UpgradeActivity.this));
        tvTerms.setOnClickListener(v -> Utils.openTermsOfServicePage(UpgradeActivity.this));
        // Restore goes through the same lookup as an already-owned response from the billing flow.
        tvRestore.setOnClickListener(v -> checkPreviousBilling());

        // Called after the views are looked up, since the connection callbacks end up filling
        // layoutPlans.
        initializeBillingClient();

    }

    /**
     * The purchase listener must be attached when the client is built, since launchBillingFlow
     * results arrive only through it; startConnection then reports back through
     * billingClientStateListener.
     */
    private void initializeBillingClient() {
        billingClient = BillingClient.newBuilder(UpgradeActivity.this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(billingClientStateListener);
    }


    private void showCloseButton() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        // Close button appears after a delay, randomly on the start or end side
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(2) yields 0 or 1: 0 puts the button at START and 1 keeps END, so each
                // side comes up about half the time.
                int v = new Random().nextInt(2);
                int gravity = GravityCompat.END;
                if (v == 0) {
                    gravity = GravityCompat.START;
                }
                // Back presses are ignored, so apart from completing a purchase or restore, this
                // delayed button is how the user leaves the screen.
                ActionbarButton.create(UpgradeActivity.this, toolbar, R.drawable.ic_close_white, gravity, v1 -> finishThisActivity());
            }
        }, 3000);

    }

    private void finishThisActivity() {
        // The "goToMain" action makes closing go on to MainActivity; a null or different action
        // just finishes, returning to whatever started this screen.
        String action = getIntent().getAction();
        if (action != null && action.equals("goToMain"))
            openMainActivity();
        else
            finish();
    }

    private void openMainActivity() {
        Intent i = new Intent(UpgradeActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }


    private void getProductsDetailsFromGooglePlay(String productCode) {

        // Only one SUBS product is requested, so its details are the only ones setUpPlans can
        // expect.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productCode)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product))
                        .build();

        ProductDetailsResponseListener listener = (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // setUpPlans touches views, so the listener moves the work to the main thread.
                runOnUiThread(() -> setUpPlans(productDetailsList));
            } else {
                runOnUiThread(() -> {

                });

            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    private void setUpPlans(List<ProductDetails> productDetails) {
        // With no product or no offers the method returns quietly, leaving the plan list as it was
        // and no offer selectable.
        if (productDetails == null || productDetails.isEmpty())
            return;

        selectedProductDetails = productDetails.get(0);
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = selectedProductDetails.getSubscriptionOfferDetails();
        if (offerDetails == null || offerDetails.isEmpty())
            return;

        offerDetails = filterOffers(offerDetails);
        parseOffer(offerDetails);


    }

    /**
     * Offers are keyed by base plan. The first offer seen for a plan is kept, and a later one
     * replaces it only if it has an offer id. For example, [monthly base (no id), monthly trial
     * (id), yearly base] gives monthly trial and yearly base; with two offers that have ids for
     * the same plan, the later one wins.
     */
    private static List<ProductDetails.SubscriptionOfferDetails> filterOffers(List<ProductDetails.SubscriptionOfferDetails> offers) {
        Map<String, ProductDetails.SubscriptionOfferDetails> filteredMap = new HashMap<>();

        // Keep one offer per base plan, preferring one that has an offer id
        for (int i = 0; i < offers.size(); i++) {
            ProductDetails.SubscriptionOfferDetails offer = offers.get(i);
            String basePlanId = offer.getBasePlanId();

            if (filteredMap.containsKey(basePlanId)) {
                String offerId = offer.getOfferId();
                if (offerId != null) {
                    filteredMap.put(basePlanId, offer);
                }
            } else {

                filteredMap.put(basePlanId, offer);
            }
        }

        // The list follows HashMap iteration order, reversed, so the display order is not tied to
        // the order Play returned the offers in.
        List<ProductDetails.SubscriptionOfferDetails> filteredList = new ArrayList<>(filteredMap.values());
        Collections.reverse(filteredList);
        return filteredList;
    }

    private void parseOffer(List<ProductDetails.SubscriptionOfferDetails> offerDetailsList) {

        // Cleared first so a repeated product query, such as one after a reconnect, does not add
        // the buttons twice.
        layoutPlans.removeAllViews();
        CustomRadioButton first = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offerDetailsList) {
            if (first == null) {
                // The first plan starts checked so a default choice is visible; the rest start as
                // CustomRadioButton creates them.
                first = addCustomRadioButton(offer, layoutPlans);
                first.setChecked(true, false);
            } else {
                addCustomRadioButton(offer, layoutPlans);
            }
        }

    }

    private CustomRadioButton addCustomRadioButton(ProductDetails.SubscriptionOfferDetails offer, LinearLayout parentView) {
        CustomRadioButton customRadioButton = new CustomRadioButton(UpgradeActivity.this, offer);
        // Only one button stays checked because this is done by hand: when any button changes,
        // every other CustomRadioButton in parentView, compared by view id, is set unchecked.
        customRadioButton.setOnCheckedChangeListener((button, checked, isTrial) -> {
            // The button label follows the trial flag of the offer that raised the event, whether
            // it was checked or unchecked.
            if (isTrial)
                btnContinue.setText(R.string.try_for_free);
            else
                btnContinue.setText(R.string._continue);

            // An uncheck never clears selectedOffer, so the previous choice holds until another
            // button reports checked.
            if (checked)
                selectedOffer = offer;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View childView = parentView.getChildAt(i);
                if (childView instanceof CustomRadioButton) {
                    if (childView.getId() != button.getId())
                        ((CustomRadioButton) childView).setChecked(false, true);
                }
            }
        });

        parentView.addView(customRadioButton);
        return customRadioButton;
    }


    /**
     * Exactly one product is sent with the chosen offer token; the outcome goes to
     * purchasesUpdatedListener and is not returned here.
     */
    private void launchBillingFlow(ProductDetails productDetails, String offerToken) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
    }


    private void checkPreviousBilling() {
        // The overlay is kept in the inherited loading field so that checkPurchaseList or the
        // network callbacks can dismiss it later.
        loading = Loading.newInstance((ViewGroup)findViewById(R.id.layoutRoot));

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS);
        billingClient.queryPurchasesAsync(builder.build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                // The billing result code is not checked; the list is handed to the main thread as
                // it is.
                runOnUiThread(() -> checkPurchaseList(list));

            }

        });
    }

    private void checkPurchaseList(List<Purchase> list) {
        // Each PURCHASED subscription starts its own server request: acknowledged ones are
        // restored by token, and unacknowledged ones are finished with no base plan id. Pending
        // purchases count as not found.
        if (!list.isEmpty()) {
            boolean found = false;

            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    found = true;
                    if (purchase.isAcknowledged()) {
                        restore(purchase.getPurchaseToken());
                    } else {
                        finishPayment(null, purchase.getPurchaseToken());
                    }

                }
            }
            // The overlay is dismissed here only when no request was started; otherwise the
            // network callbacks dismiss it.
            if (!found) {
                Utils.toast(UpgradeActivity.this, getString(R.string.purchase_not_found));
                if (loading != null)
                    loading.dismiss();

            }
        } else {
            Utils.toast(UpgradeActivity.this, getString(R.string.purchase_not_found));
            if (loading != null)
                loading.dismiss();

        }

    }

    private void finishPayment(String basePlanId, String purchaseToken) {
        // A new ApiService proxy is made for each call. The overlay is dismissed in onResponse
        // after the superclass handling, and a success restarts the app through
        // goNextAfterUpgrade.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // basePlanId is null when this comes from checkPurchaseList, because those purchases are
        // not tied to a selected offer.
        Call<EnhancedResponse> call = apiService.finishPayment(basePlanId, purchaseToken);

        call.enqueue(new GeneralCallBack<EnhancedResponse>() {
            @Override
            public void onResponse(Call<EnhancedResponse> call, Response<EnhancedResponse> response) {
                super.onResponse(call, response);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onSuccess(Response<EnhancedResponse> response) {
                goNextAfterUpgrade();
            }

            @Override
            public void onError(EnhancedResponse errorBody) {
                showErrorMessage(errorBody);
            }
        });
    }

    /**
     * Used for acknowledged purchases; the server answers with a UserRestoreResponse whose
     * apiToken decides what happens next.
     */
    private void restore(String purchaseToken) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<UserRestoreResponse> call = apiService.userRestore(purchaseToken);

        call.enqueue(new GeneralCallBack<UserRestoreResponse>() {
            @Override
            public void onResponse(Call<UserRestoreResponse> call, Response<UserRestoreResponse> response) {
                super.onResponse(call, response);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onSuccess(Response<UserRestoreResponse> response) {
                // An empty body is ignored, leaving the user on this screen with the overlay
                // already dismissed.
                if (response.body() != null)
                    goNextAfterRestore(response.body());
            }

            @Override
            public void onError(EnhancedResponse errorBody) {
                showErrorMessage(errorBody);
            }
        });
    }

    private void goNextAfterRestore(UserRestoreResponse response) {
        // Without an apiToken nothing happens. With one, the credential is saved before the stack
        // is cleared and SplashActivity starts.
        if (response.apiToken != null) {
            PrefsHelper.newInstance().setCredential(response.apiToken);
            closeAllActivitiesAndIntent();
            startActivity(new Intent(UpgradeActivity.this, SplashActivity.class));
        }
    }

    private void goNextAfterUpgrade() {
        // Unlike restore, no credential is stored here; the app restarts at SplashActivity with
        // whatever credential PrefsHelper already holds.
        closeAllActivitiesAndIntent();
        startActivity(new Intent(UpgradeActivity.this, SplashActivity.class));
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

}
