/*
 * Runs PrefsHelper.init once at process start so preferences are ready before any activity reads
 * them, and holds a static activity list.
 */
package com.lorlavio.music;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class App extends Application {

    public static ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the preference
        PrefsHelper.init(this);
    }
}
