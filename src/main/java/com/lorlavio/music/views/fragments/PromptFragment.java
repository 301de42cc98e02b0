/*
 * Shows the prompt browser: a toolbar like the home screen's, a ListView whose header holds the
 * category list, and the prompts of the selected category below it. newInstance stores the
 * starting category, and onViewCreated highlights it, scrolls to it and loads it into
 * PromptAdapter. Choosing another category reloads that same adapter through init instead of
 * creating a new one. Settings opens in the activity's layoutFragment container on the back stack.
 */
package com.lorlavio.music.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.ActionbarButton;
import com.lorlavio.music.ActionbarTitle;
import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.lorlavio.music.views.adapters.PromptAdapter;
import com.lorlavio.music.views.adapters.PromptCategoryAdapter;

import java.util.ArrayList;

public class PromptFragment extends EnhancedFragment {

    private PromptAdapter adapter;

    /**
     * defaultCategory is a category index, stored under "position" and read back in onViewCreated.
     */
    public static PromptFragment newInstance(int defaultCategory) {
        PromptFragment f = new PromptFragment();

        Bundle args = new Bundle();
        args.putInt("position",defaultCategory);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prompts, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0,0);

        ActionbarButton.create(getContext(), toolbar, R.drawable.ic_settings, Gravity.END, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsFragment();
            }
        });

        if(!PrefsHelper.isPremium()){
            ActionbarButton.create(getContext(), toolbar, R.drawable.ic_upgrade, Gravity.END, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeActivity();
                }
            });
        }

        ActionbarTitle.create(getContext(), R.string.app_name, toolbar);

        // Falls back to the first category when the argument is absent.
        int firstPosition = getArguments().getInt("position",0);

        ListView lstContent = v.findViewById(R.id.lstContent);
        // The header is inflated with lstContent as parent only to get its layout params. It is
        // not attached here, because addHeaderView adds it below.
        View vHeader = getLayoutInflater().inflate(R.layout.header_prompt,lstContent,false);
        RecyclerView rcCategories = vHeader.findViewById(R.id.rcCategories);

        PromptCategoryAdapter categoryAdapter = new PromptCategoryAdapter(v.getContext(), new PromptCategoryAdapter.CategoryListener() {
            @Override
            public void onItemSelect(int position) {
                // Reads the adapter field at tap time. The field is assigned further down in this
                // method, before any tap can arrive.
                adapter.init(v.getContext(),position);
            }
        });

        rcCategories.setAdapter(categoryAdapter);
        // The starting category is highlighted and scrolled into view so the header matches the
        // prompts that init loads.
        categoryAdapter.setSelectedPosition(firstPosition);
        rcCategories.scrollToPosition(firstPosition);

        // The header is added before setAdapter, because older ListView versions reject a header
        // added after an adapter is set.
        lstContent.addHeaderView(vHeader);

        // Starts with an empty list. init then fills it for firstPosition.
        adapter = new PromptAdapter(v.getContext(), new ArrayList<>());
        lstContent.setAdapter(adapter);
        adapter.init(v.getContext(), firstPosition);
    }

    private void openUpgradeActivity(){
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces the content of the activity's layoutFragment container and adds the change to the
     * back stack as "settings", so Back returns to the prompts.
     */
    private void showSettingsFragment(){
        FragmentManager supportFragmentManager = getParentFragmentManager();
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFragment, SettingsFragment.newInstance());
        fragmentTransaction.addToBackStack("settings");
        fragmentTransaction.commit();
    }
}
