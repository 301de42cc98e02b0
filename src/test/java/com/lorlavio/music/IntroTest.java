/*
 * Follows a first launch with the intro not yet done. The launcher intent opens SplashActivity,
 * which starts IntroActivity, and two taps on btnNext page through the intro, mark it done and
 * return to SplashActivity. Last, it checks that destroying the intro removes it from App's list
 * of activities.
 */
package com.lorlavio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.lorlavio.music.views.activities.IntroActivity;
import com.lorlavio.music.views.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void freshInstallPagesThroughTheIntroAndRestartsAtSplash() {
        // Started as a user would: the launcher intent that the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorlavio.music");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // With the intro not done, splash starts the intro as its next screen.
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intro).setup();
        IntroActivity activity = controller.get();
        Button next = activity.findViewById(R.id.btnNext);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals("Continue", next.getText().toString());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Let's go", next.getText().toString());

        // The second tap on the last page records the intro as done, finishes the intro and starts
        // splash again.
        next.performClick();
        assertTrue(PrefsHelper.getIntroDone());
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once destroyed, the activity must no longer be held in App.activities.
        controller.destroy();
        assertFalse(App.activities.contains(activity));
    }
}
