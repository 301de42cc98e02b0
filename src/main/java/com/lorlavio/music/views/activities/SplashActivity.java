/*
 * Decides the first screen: until the intro has been seen it opens IntroActivity. After that it
 * registers the device with the server, stores the returned settings in PrefsHelper and opens
 * MainActivity for premium users or UpgradeActivity for the rest. Network failures show a snackbar
 * whose Retry repeats the start request.
 */
package com.lorlavio.music.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.models.Settings;
import com.lorlavio.music.models.responses.AppStartResponse;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Response;

public class SplashActivity extends EnhancedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (PrefsHelper.getIntroDone()){
            startApp();
        }
        else {
            openIntroActivity();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Each route finishes the splash so that Back does not return to it.
        finish();
    }

    private void openUpgradeActivity() {
        Intent intent = new Intent(this, UpgradeActivity.class);
        // The intent carries the goToMain action, and the switch uses a fade transition.
        intent.setAction("goToMain");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void openIntroActivity() {
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    private void startApp(){
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The device id is sent and the reply handled in loadDetails; a null body leaves the
        // splash showing.
        apiService.startApp(PrefsHelper.getDeviceId()).enqueue(new GeneralCallBack<AppStartResponse>() {
            @Override
            public void onSuccess(Response<AppStartResponse> response) {
                if (response!=null && response.body()!=null){
                    loadDetails(response.body());
                }
            }

            @Override
            public void onError(EnhancedResponse response) {
                // A null error response shows nothing here.
                if (response!=null){
                    showErrorMessage(response);
                }
            }

            @Override
            protected void connectionError() {
                super.connectionError();
                // Adds a retry snackbar on top of the base connectionError handling.
                showConnectionError();
            }
        });
    }

    private void showConnectionError(){
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.connection_error_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(Color.WHITE);
        snackbar.setTextColor(Color.BLACK);
        snackbar.setActionTextColor(Color.BLACK);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Retry restarts the whole start request, so the settings are fetched and stored
                // again.
                startApp();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void loadDetails(AppStartResponse response) {
        // Without settings nothing is stored and no screen opens.
        if (response.settings !=null){
            Settings settings = response.settings;
            // Token and product id are stored only when present, so a null keeps any earlier
            // value; premium status and the free-message counts are always written.
            if (settings.apiToken!=null){
                PrefsHelper.newInstance().setCredential(settings.apiToken);
            }
            if (settings.googleProductId!=null){
                PrefsHelper.newInstance().setGoogleProductId(settings.googleProductId);
            }
            // Premium is true only when isPremium equals 1; any other value stores false.
            PrefsHelper.newInstance().setPremiumStatus(settings.isPremium ==1);

            PrefsHelper.newInstance().setTotalFreeMessage(settings.totalFreeMessage);
            PrefsHelper.newInstance().setUsedFreeMessage(settings.usedFreeMessage);

            // Routing reads the status back from PrefsHelper just after writing it: premium goes
            // to MainActivity, everything else to UpgradeActivity.
            if (PrefsHelper.isPremium()){
                openMainActivity();
            }
            else {
                openUpgradeActivity();
            }
        }
    }
}
