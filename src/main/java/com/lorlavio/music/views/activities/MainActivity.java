/*
 * Hosts a tab bar that swaps fragments in one container: tab 0 shows a reused home fragment and
 * tab 1 a freshly built prompt fragment. currentFragment records what is shown and gates the
 * switches, so tab 1 acts only while home is current. A chat icon opens ChatActivity.
 */
package com.lorlavio.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlavio.music.R;
import com.lorlavio.music.views.fragments.HomeFragment;
import com.lorlavio.music.views.fragments.PromptFragment;
import com.google.android.material.tabs.TabLayout;

public class MainActivity extends EnhancedActivity {

    private Fragment homeFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.bnv);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection takes the same path, so the delayed select of tab 0 shows home even
                // if that tab was already selected.
                showFragment(tab);
            }
        });

        // Half a second after creation tab 0 is selected, which puts the home fragment in place;
        // until then the container is empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(0).select();
            }
        }, 500);

        findViewById(R.id.imgChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatActivity();
            }
        });

    }

    private void showFragment(TabLayout.Tab tab) {
        switch (tab.getPosition()){
            case 0 :
                // Home is shown on first use or when another fragment is current; selecting tab 0
                // while home is current does nothing.
                if (homeFragment ==null || currentFragment != homeFragment)
                    showHomeFragment();
                break;

            case 1:
                // Tab 1 builds a prompt fragment only from home, and a tap while a prompt is
                // already current is ignored. The tab's tag, if set, must be an Integer and is
                // passed on as the position; otherwise the position is 0.
                if (currentFragment ==homeFragment){
                    if (tab.getTag()==null) {
                        showPromptFragment(0);
                    }
                    else{
                        showPromptFragment((Integer)tab.getTag());
                    }
                }
        }
    }

    private void openChatActivity() {
        startActivity(new Intent(this, ChatActivity.class));
    }

    private void showHomeFragment(){
        // One HomeFragment instance is created lazily and reused on each return.
        if (homeFragment==null){
            homeFragment = HomeFragment.newInstance();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFragment, homeFragment);
        fragmentTransaction.commit();
        currentFragment = homeFragment;
    }
    private void showPromptFragment(int pos){
        // A new PromptFragment is built for each switch, carrying the chosen position.
        Fragment promptFragment = PromptFragment.newInstance(pos);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFragment, promptFragment);
        fragmentTransaction.commit();
        currentFragment = promptFragment;
    }
}
