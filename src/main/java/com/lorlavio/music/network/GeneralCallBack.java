package com.lorlavio.music.network;

import android.util.Log;

import com.lorlavio.music.models.responses.EnhancedResponse;
import com.google.gson.Gson;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes Retrofit results: successful responses to onSuccess, everything else to onError.
 */
public abstract class GeneralCallBack<T extends EnhancedResponse> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // Call was successful, data is available
            onSuccess(response);
        } else {
            // Call was not successful, handle the error
            try {
                // errorBody can be read only once; a null body or bad JSON ends in onError(null).
                String responseBody = response.errorBody().string(); // Get raw response
                Log.i("ERROR response ::: ", responseBody);

                EnhancedResponse enhancedResponse = new Gson().fromJson(
                        responseBody,
                        EnhancedResponse.class
                );

                onError(enhancedResponse);
            } catch (Exception e) {
                onError(null);
                e.printStackTrace(); // Print the exception details
            }
        }
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(EnhancedResponse response);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Connection error or other failure
        onError(null);
        t.printStackTrace();

        if (t instanceof UnknownHostException) {
            // Handle no internet connection
            connectionError();
        }
    }

    /**
     * No-op by default; override to react to UnknownHostException.
     */
    protected void connectionError() {
        // Implement custom handling for no internet connection if desired
    }
}
