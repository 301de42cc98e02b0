/*
 * Shows the intro pages in a swipeable pager with a dot indicator and one button. The button steps
 * forward page by page, and on the last page it marks the intro as seen and restarts at the splash
 * screen.
 */
package com.lorlavio.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.views.adapters.IntroAdapter;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class IntroActivity extends EnhancedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button btnNext = findViewById(R.id.btnNext);
        ViewPager2 pager = findViewById(R.id.pager);

        IntroAdapter adapter = new IntroAdapter();
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only page 0 uses the _continue label; every other page uses letsgo.
                if (position==0){
                    btnNext.setText(R.string._continue);
                }
                else {
                    btnNext.setText(R.string.letsgo);
                }
            }
        });
        DotsIndicator pageIndicator = findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager2(pager);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last page the button scrolls to the next one; on the last page, index
                // itemCount-1, it finishes the intro.
                if (pager.getCurrentItem() < adapter.getItemCount()-1){
                    pager.setCurrentItem(pager.getCurrentItem()+1, true);
                }
                else {
                    goNext();
                }
            }
        });
    }

    private void goNext() {
        // The flag is saved before restarting so SplashActivity takes the startApp path instead of
        // returning here.
        PrefsHelper.newInstance().setIntroDone(true);
        // All tracked screens are finished before the splash starts, so nothing from the intro
        // stays behind it.
        closeAllActivitiesAndIntent();
        startActivity(new Intent(this, SplashActivity.class));
    }
}
