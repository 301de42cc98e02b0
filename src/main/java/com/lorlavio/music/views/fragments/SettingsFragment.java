/*
 * Builds the settings screen and wires its entries: go back, upgrade, gift, share, rate, feedback,
 * restore purchases, privacy and terms. Restoring connects a Play Billing client, queries the
 * user's subscriptions and moves the result onto the main thread. Each purchased subscription is
 * then sent to the server, either for a restore if already acknowledged or to finish payment if
 * not. A Loading created when the restore starts is handed down this chain and dismissed when a
 * server response arrives or when no purchase is found. A server success closes the open
 * activities and restarts the app at SplashActivity.
 */
package com.lorlavio.music.views.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.Utils;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.models.responses.UserRestoreResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.lorlavio.music.views.Loading;
import com.lorlavio.music.views.activities.EnhancedActivity;
import com.lorlavio.music.views.activities.SplashActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for the settings page; it keeps no state of its own beyond the shared click listener.
 */
public class SettingsFragment extends EnhancedFragment {

    public SettingsFragment() {
    }

    /**
     * Takes no arguments because the screen needs no input; every value it shows comes from
     * resources and PrefsHelper.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle, tvUpgrade;
        tvTitle = view.findViewById(R.id.tvTitle);
        tvUpgrade = view.findViewById(R.id.tvUpgrade);

        // The title acts as a back button by popping this fragment off the parent manager's back
        // stack.
        tvTitle.setOnClickListener(v -> {
            getParentFragmentManager().popBackStack();
        });

        tvUpgrade.setOnClickListener(v -> {
            openUpgradeActivity();
        });

        // Premium users don't see the gift and upgrade entries. Their listeners are still set
        // below, but hidden views can't be tapped.
        if (PrefsHelper.isPremium()) {
            view.findViewById(R.id.layoutGift).setVisibility(View.GONE);
            view.findViewById(R.id.tvUpgrade).setVisibility(View.GONE);
        }

        view.findViewById(R.id.layoutGift).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsShare).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsRate).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsFeedback).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsRestore).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsPrivacy).setOnClickListener(onClickListener);
        view.findViewById(R.id.tvSettingsTerms).setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the seven settings entries and picks the action by view id. An id that
     * isn't listed falls through the switch and does nothing. The title and upgrade text have
     * their own lambdas instead.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSettingsShare:
                    shareApplication();
                    break;
                case R.id.tvSettingsRate:
                    rateApplication();
                    break;
                case R.id.tvSettingsFeedback:
                    sendFeedback();
                    break;
                case R.id.tvSettingsRestore:
                    restorePurchases();
                    break;
                case R.id.tvSettingsPrivacy:
                    Utils.openPrivacyPolicyPage(requireContext());
                    break;
                case R.id.tvSettingsTerms:
                    Utils.openTermsOfServicePage(requireContext());
                    break;
                case R.id.layoutGift:
                    openUpgradeActivity();
                    break;
            }
        }
    };

    private void openUpgradeActivity() {
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        startActivity(intent);
    }

    private void shareApplication() {
        // The share text embeds a Play Store web link built from this app's package name, passed
        // as the format argument of share_body_format.
        String urlApp = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        String shareBody = getString(R.string.share_body_format, urlApp);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
    }

    private void rateApplication() {
        final String appPackageName = getContext().getPackageName();
        try {
            // The market: scheme opens the Play Store app. If no activity handles it,
            // ActivityNotFoundException is thrown and the same listing opens through the https
            // link instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The chooser also tells
        // the user when no email app is installed.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_us_feedback)));
    }

    private void restorePurchases() {
        // requireView is valid here because this only runs from a click on a view inside this
        // fragment's own layout.
        checkSubscription(requireView());
    }

    /**
     * Starts a fresh billing connection on every call. Results reach checkPurchaseList only when
     * setup returns OK; other setup results and disconnects end the flow without further action.
     */
    void checkSubscription(View view) {
        final Context context = view.getContext();
        ViewGroup root = view.findViewById(R.id.layoutRoot);
        // The Loading is attached to layoutRoot at this point and passed down so whichever step
        // ends the flow can dismiss it.
        Loading loading = Loading.newInstance(root);

        // The purchase-update listener is empty because this flow only reads existing purchases
        // and never launches a new purchase.
        BillingClient billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                })
                .build();

        final BillingClient finalBillingClient = billingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Only subscription purchases are queried; one-time in-app products are not
                    // returned and so can't be restored here.
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {

                                // The purchase list is handed to the main looper so the toasts,
                                // dismissals and activity starts in checkPurchaseList run on the
                                // UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context != null) {
                                            checkPurchaseList(context, list, loading);
                                        }
                                    }
                                });
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state count; pending ones are skipped. Each counted purchase
     * starts its own server call, so two purchased subscriptions give two calls, each dismissing
     * the same Loading. An empty list, or one with only pending purchases, shows the not-found
     * toast and dismisses the Loading.
     */
    private void checkPurchaseList(Context context, List<Purchase> list, Loading loading) {
        if (!list.isEmpty()) {
            boolean isFound = false;
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.isAcknowledged()) {
                        // An acknowledged purchase goes to the restore endpoint, which can return
                        // a new API token for this device.
                        restore(purchase.getPurchaseToken(), loading);
                    } else {
                        // An unacknowledged purchase goes to finishPayment with only its token and
                        // no order code.
                        finishPayment(null, purchase.getPurchaseToken(), loading);
                    }
                    isFound = true;
                }
            }

            if (!isFound) {
                Utils.toast(context, getString(R.string.purchase_not_found));
                if (loading != null) {
                    loading.dismiss();
                }
            }
        } else {
            Utils.toast(context, getString(R.string.purchase_not_found));
            if (loading != null) {
                loading.dismiss();
            }
        }
    }


    /**
     * The Loading is dismissed in onResponse, after the superclass handling of every response, so
     * it closes whether or not the call succeeded.
     */
    private void finishPayment(String orderCode, String purchaseToken, final Loading loading) {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<EnhancedResponse> call = service.finishPayment(orderCode, purchaseToken);
        call.enqueue(new GeneralCallBack<EnhancedResponse>() {
            @Override
            public void onResponse(@NonNull Call<EnhancedResponse> call, @NonNull Response<EnhancedResponse> response) {
                super.onResponse(call, response);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onSuccess(@NonNull Response<EnhancedResponse> response) {
                // After payment is finished, the app restarts from the splash screen.
                goNextAfterUpgrade();
            }

            @Override
            public void onError(EnhancedResponse result) {
                showErrorMessage(result);
            }
        });
    }

    private void restore(String purchaseToken, final Loading loading) {
        // Builds the service from ApiClient's shared Retrofit client for each call, like
        // finishPayment does.
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<UserRestoreResponse> call = service.userRestore(purchaseToken);
        call.enqueue(new GeneralCallBack<UserRestoreResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserRestoreResponse> call, @NonNull Response<UserRestoreResponse> response) {
                super.onResponse(call, response);
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onSuccess(@NonNull Response<UserRestoreResponse> response) {
                // A success without a body does nothing more; the Loading is still dismissed in
                // onResponse.
                if (response.body() != null) {
                    goNextAfterRestore(response.body());
                }
            }

            @Override
            public void onError(EnhancedResponse result) {
                showErrorMessage(result);
            }
        });
    }

    private void goNextAfterRestore(UserRestoreResponse response) {
        // Credentials are saved and the app restarted only when the response carries an API token;
        // without one the user stays on this screen.
        if (response.apiToken != null) {
            PrefsHelper.newInstance().setCredential(response.apiToken);

            Context context = getActivity();
            // Closing the activity stack is only possible when the host is an EnhancedActivity;
            // other hosts skip it, but SplashActivity is still started.
            if (context instanceof EnhancedActivity) {
                ((EnhancedActivity) context).closeAllActivitiesAndIntent();
            }

            Intent intent = new Intent(getContext(), SplashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Follows the same restart path as goNextAfterRestore but leaves the stored credential
     * unchanged.
     */
    private void goNextAfterUpgrade() {
        Context context = getActivity();
        if (context instanceof EnhancedActivity) {
            ((EnhancedActivity) context).closeAllActivitiesAndIntent();
        }

        Intent intent = new Intent(getContext(), SplashActivity.class);
        startActivity(intent);
    }
}
