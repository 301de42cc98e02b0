/*
 * Supplies shared behaviour to the screens that extend it: registration in the app-wide activity
 * list, a way to finish every registered screen at once, and a standard error snackbar.
 */
package com.lorlavio.music.views.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlavio.music.App;
import com.lorlavio.music.R;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.views.Loading;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base for the app's activities. Each one is in App.activities from create to destroy, so all of
 * them can be finished together.
 */
public class EnhancedActivity extends AppCompatActivity {

    Loading loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        App.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes each activity still in App.activities, including the caller when it is registered.
     */
    public void closeAllActivitiesAndIntent(){
        for (Activity activity: App.activities){
            activity.finish();
        }
    }

    public void showErrorMessage(EnhancedResponse response){
        // The server's text is shown only for an error_message result with a non-null message;
        // anything else, including a null response, falls back to the generic connection error.
        String error = response !=null && response.result.equals("error_message") && response.message!=null?
                response.message: getString(R.string.connection_error_message);
        // The snackbar stays on screen until the user taps Close.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(Color.WHITE);
        snackbar.setTextColor(Color.BLACK);
        snackbar.setActionTextColor(Color.BLACK);
        snackbar.setAction(R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View view){
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
