/*
 * Wraps one app-private SharedPreferences file named after the package, held in a static field
 * that init fills once from the Application; setters go through an instance from newInstance while
 * getters are static, but both use the same file. Every method dereferences prefs, so calling any
 * before init throws NullPointerException. Writes use apply, so reads see new values at once while
 * the disk write happens in the background.
 */
package com.lorlavio.music;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrefsHelper {

    /**
     * Null until init runs; shared by all instances.
     */
    private static SharedPreferences prefs;
    private static final String KEY_CREDENTIAL = "credential";

    // Initialisation, this should be called on the application start
    public static void init(Context context) {
        // only the application context is accepted
        if (!(context instanceof Application))
            throw new IllegalArgumentException("This should be the application context. Not the activity context");

        // Calling init again replaces the handle, but the same file name is used each time.
        prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public static PrefsHelper newInstance() {
        return new PrefsHelper();
    }

    public void setIntroDone(boolean value) {
        prefs.edit().putBoolean("introDone", value).apply();
    }

    public void setCredential(String value) {
        prefs.edit().putString(KEY_CREDENTIAL, value).apply();
    }

    public void setGoogleProductId(String value) {
        prefs.edit().putString("googleProductId", value).apply();
    }

    public void setUsedFreeMessage(int value) {
        prefs.edit().putInt("usedFreeMessage", value).apply();
    }

    public void setTotalFreeMessage(int value) {
        prefs.edit().putInt("totalFreeMessage", value).apply();
    }

    public void setPremiumStatus(boolean value) {
        prefs.edit().putBoolean("premiumStatus", value).apply();
    }

    public static boolean getIntroDone() {
        return prefs.getBoolean("introDone", false);
    }

    public static String getGoogleProductId() {
        return prefs.getString("googleProductId", null);
    }

    /**
     * Both message counters default to 0 when nothing has been stored.
     */
    public static int getTotalFreeMessage() {
        return prefs.getInt("totalFreeMessage", 0);
    }

    public static int getUsedFreeMessage() {
        return prefs.getInt("usedFreeMessage", 0);
    }

    public static String getCredential() {
        return prefs.getString(KEY_CREDENTIAL, null);
    }

    public static boolean isPremium() {
        return prefs.getBoolean("premiumStatus", false);
    }

    public static String getDeviceId() {
        String value;

        // The first call creates an id prefixed with UUID@ and stores it; later calls return the
        // stored value, so the id stays the same across calls.
        if(prefs.getString("uniqueId", null) == null) {
            value = "UUID@" + UUID.randomUUID().toString();

            prefs.edit().putString("uniqueId", value).apply();
        } else
            value = prefs.getString("uniqueId", "");

        return value;
    }

    public static String getLanguage() {
        return "";
    }
}
