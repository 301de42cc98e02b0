package com.lorlavio.music.network;

import android.os.Handler;
import android.os.Looper;

import com.lorlavio.music.PrefsHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. The backend's address is a setting, the system property
 * "api.base_url", which points at this machine unless it is set.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "api.base_url";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Every request carries the credential that SplashActivity stored, once there is one.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String credential = PrefsHelper.getCredential();
                if (credential != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + credential).build();
                }
                return chain.proceed(request);
            }).build();

            // Callbacks run on the main thread, as Retrofit does on a device.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
