/*
 * Builds the home screen. It has a toolbar with a settings button and, for non-premium users, an
 * upgrade button, plus a category list, the chat history loaded from the API, and trending prompts
 * read from a string-array resource. Taps open ChatActivity or UpgradeActivity, switch the host's
 * tab bar to the prompt tab, or place a SettingsFragment in the activity's layoutFragment
 * container. A long press on a chat blurs the screen, hides the activity's tab bar and chat
 * button, and opens DeleteChatModalFragment as a child. That sheet calls onDelete to drop the row
 * from chatAdapter and onClose to restore the layout.
 */
package com.lorlavio.music.views.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.ActionbarButton;
import com.lorlavio.music.ActionbarTitle;
import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.Utils;
import com.lorlavio.music.models.Chat;
import com.lorlavio.music.models.responses.ChatsResponse;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.models.responses.PromptsResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.lorlavio.music.views.activities.ChatActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.lorlavio.music.views.adapters.ChatAdapter;
import com.lorlavio.music.views.adapters.PromptCategoryAdapter;
import com.lorlavio.music.views.adapters.TrendAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends EnhancedFragment implements DeleteChatModalFragment.ModalListener {

    /**
     * Created only when the chat list is non-empty. onDelete relies on the delete sheet being
     * reachable only from a row of this adapter.
     */
    ChatAdapter chatAdapter;

    /**
     * imgBlur and layoutData come from this fragment's view. bnv, layoutFragment and imgChat are
     * looked up in the activity, so the host layout must contain them.
     */
    ImageView imgBlur;
    LinearLayout layoutData;
    TabLayout bnv;
    FrameLayout layoutFragment;
    ImageView imgChat;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        imgBlur = v.findViewById(R.id.imgBlur);
        layoutData = v.findViewById(R.id.layoutData);
        bnv = getActivity().findViewById(R.id.bnv);
        layoutFragment = getActivity().findViewById(R.id.layoutFragment);
        imgChat = getActivity().findViewById(R.id.imgChat);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0,0);

        ActionbarButton.create(getContext(), toolbar, R.drawable.ic_settings, Gravity.END, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsFragment();
            }
        });

        // Premium status is read once while the view is built, so a change appears only when the
        // view is recreated.
        if(!PrefsHelper.isPremium()){
            ActionbarButton.create(getContext(), toolbar, R.drawable.ic_upgrade, Gravity.END, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeActivity();
                }
            });
        }

        ActionbarTitle.create(getContext(), R.string.app_name, toolbar);

        TextView tvExplore = v.findViewById(R.id.tvExplore);
        tvExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 selects the first category.
                showPromptFragment(0);
            }
        });

        LinearLayout layoutDeal = v.findViewById(R.id.layoutDeal);
        RecyclerView rcCategories = v.findViewById(R.id.rcCategories);

        // Premium users don't see the deal banner. For everyone else it opens the upgrade screen.
        if(PrefsHelper.isPremium()){
            layoutDeal.setVisibility(View.GONE);
        } else {
            layoutDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeActivity();
                }
            });
        }

        // A category tap does not filter anything here. It switches to the prompt tab, carrying
        // the chosen position.
        PromptCategoryAdapter adapter = new PromptCategoryAdapter(v.getContext(), new PromptCategoryAdapter.CategoryListener() {
            @Override
            public void onItemSelect(int position) {
                showPromptFragment(position);
            }
        });

        rcCategories.setAdapter(adapter);

        getChats(v);
        getTrendsFromXml(v);
    }

    /**
     * The category rides on the tab at index 1 as its tag, set before select() so the tag is
     * already in place when the selection fires. If the bar has fewer than two tabs, nothing
     * happens.
     */
    private void showPromptFragment(int defaultCategory){
        TabLayout.Tab tab = bnv.getTabAt(1);

        if(tab != null){
            tab.setTag(defaultCategory);
            tab.select();
        }
    }

    private void getChats(View v){
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ChatsResponse> call = apiService.getChats(0);

        call.enqueue(new GeneralCallBack<ChatsResponse>() {

            @Override
            public void onSuccess(Response<ChatsResponse> response) {
                if (response != null && response.body() != null) {
                    loadChats(response.body(),v);
                }
            }

            @Override
            public void onError(EnhancedResponse errorResponse) {
                showErrorMessage(errorResponse);
            }
        });
    }

    private void loadChats(ChatsResponse response,View v){
        RecyclerView rcHistory = v.findViewById(R.id.rcHistory);
        LinearLayout layoutHistory = v.findViewById(R.id.layoutHistory);

        // The history section is shown only for a non-empty list. A null or empty list hides it.
        if(response.chats != null && !response.chats.isEmpty()){
            layoutHistory.setVisibility(View.VISIBLE);

            ChatAdapter.ChatListener listener = new ChatAdapter.ChatListener() {
                @Override
                public void onItemSelect(Chat chat) {
                    openChatActivity(chat);
                }

                @Override
                public void onItemLongSelect(Chat chat, int position) {
                    // The blur goes on before the sheet opens, and onClose takes it off when the
                    // sheet is dismissed.
                    blurBackground();
                    showDeleteDialog(chat, position);
                }
            };

            // The adapter is kept in a field so onDelete can later remove a row by position.
            rcHistory.setAdapter(chatAdapter = new ChatAdapter(response.chats, listener));
        } else {
            layoutHistory.setVisibility(View.GONE);
        }
    }

    private void getTrendsFromXml(View v){
        String[] arrTrends = getResources().getStringArray(R.array.trends);
        RecyclerView rcTrends = v.findViewById(R.id.rcTrends);
        LinearLayout layoutTrends = v.findViewById(R.id.layoutTrends);

        // An empty string array hides the trends section instead of showing an empty list.
        if(arrTrends != null && arrTrends.length > 0){
            layoutTrends.setVisibility(View.VISIBLE);

            TrendAdapter.TrendListener listener = new TrendAdapter.TrendListener() {
                @Override
                public void onItemSelect(String prompt) {
                    // A trend tap starts a new chat, with the prompt text passed as the "message"
                    // extra.
                    openChatActivity(prompt);
                }
            };

            rcTrends.setAdapter(new TrendAdapter(Arrays.asList(arrTrends), listener));
        } else {
            layoutTrends.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches prompts from the API and hands a non-null body to loadTrends. That method fills the
     * same trends list as getTrendsFromXml, but from the response's prompts.
     */
    private void getTrends(View v){
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<PromptsResponse> call = apiService.getPrompts();

        call.enqueue(new GeneralCallBack<PromptsResponse>() {

            @Override
            public void onSuccess(Response<PromptsResponse> response) {
                if (response != null && response.body() != null) {
                    loadTrends(response.body(),v);
                }
            }

            @Override
            public void onError(EnhancedResponse errorResponse) {
                showErrorMessage(errorResponse);
            }
        });
    }

    private void loadTrends(PromptsResponse response,View v){
        RecyclerView rcTrends = v.findViewById(R.id.rcTrends);
        LinearLayout layoutTrends = v.findViewById(R.id.layoutTrends);

        if(response.prompts != null && !response.prompts.isEmpty()){
            layoutTrends.setVisibility(View.VISIBLE);

            TrendAdapter.TrendListener listener = new TrendAdapter.TrendListener() {
                @Override
                public void onItemSelect(String prompt) {
                    openChatActivity(prompt);
                }
            };

            rcTrends.setAdapter(new TrendAdapter(response.prompts, listener));
        } else {
            layoutTrends.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog(Chat chat,int position){
        // The child fragment manager makes this fragment the sheet's parent, so the sheet's
        // onAttach picks it as its ModalListener.
        DeleteChatModalFragment.newInstance(chat,position).show(getChildFragmentManager(),null);
    }

    /**
     * The two overloads differ in their extra. A prompt string goes under "message" to start a
     * chat, and a Chat's id goes under "chatId" to reopen an existing one.
     */
    void openChatActivity(String prompt){
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("message",prompt);
        startActivity(intent);
    }

    private void openChatActivity(Chat chat){
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("chatId",chat.id);
        startActivity(intent);
    }

    private void openUpgradeActivity(){
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces whatever is in the activity's layoutFragment container and adds the change to the
     * back stack as "settings", so Back returns to the previous content.
     */
    private void showSettingsFragment(){
        FragmentManager supportFragmentManager = getParentFragmentManager();
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFragment, SettingsFragment.newInstance());
        fragmentTransaction.addToBackStack("settings");
        fragmentTransaction.commit();
    }

    @Override
    public void onClose() {
        // Runs whether or not the chat was deleted. If the screenshot failed and no blur was
        // shown, this still resets the views to their normal state.
        onHideBlur();
    }

    @Override
    public void onDelete(int position) {
        // The position is the row index captured at the long press.
        chatAdapter.removeChat(position);
    }

    private void blurBackground(){
        // Blurs a screenshot of the activity's rootViewMain. If Utils returns null, the layout is
        // left as it was and the sheet still opens.
        Bitmap blurBmp = Utils.takeBlurScreenshot(requireContext(), getActivity().findViewById(R.id.rootViewMain));

        if(blurBmp != null){
            imgBlur.setImageBitmap(blurBmp);

            onShowBlur();
        }
    }

    /**
     * Hides the content, the tab bar and the chat button, and sets the container's bottom margin
     * to 0 so the blurred image reaches the bottom edge.
     */
    private void onShowBlur(){
        imgBlur.setVisibility(View.VISIBLE);
        layoutData.setVisibility(View.GONE);
        bnv.setVisibility(View.GONE);
        imgChat.setVisibility(View.GONE);

        // This cast requires layoutFragment to be a direct child of a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)layoutFragment.getLayoutParams();
        params.bottomMargin = 0;
        layoutFragment.setLayoutParams(params);
    }

    private void onHideBlur(){
        imgBlur.setVisibility(View.GONE);
        layoutData.setVisibility(View.VISIBLE);

        bnv.setVisibility(View.VISIBLE);
        imgChat.setVisibility(View.VISIBLE);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)layoutFragment.getLayoutParams();
        // Puts back a fixed 83dp bottom margin, converted to pixels for the device density, rather
        // than the value that was there before onShowBlur.
        params.bottomMargin = Utils.getPxFromDp(requireContext(),83.0F);
        layoutFragment.setLayoutParams(params);
    }

}
