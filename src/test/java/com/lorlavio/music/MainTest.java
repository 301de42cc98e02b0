/*
 * Tests MainActivity and the fragments it shows in layoutFragment, with the Backend rule's server
 * behind them. setUp signs in, and openMain waits until HomeFragment has a view. Tests then tap
 * tabs, rows, sheets and toolbar buttons and check which fragment is current or which intent was
 * started. Chats are made through the API before openMain, so Home loads them when it starts.
 * Started intents are only recorded, and each test reads them with getNextStartedActivity.
 */
package com.lorlavio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorlavio.music.models.Chat;
import com.lorlavio.music.views.activities.ChatActivity;
import com.lorlavio.music.views.activities.MainActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.lorlavio.music.views.fragments.HomeFragment;
import com.lorlavio.music.views.fragments.PromptFragment;
import com.lorlavio.music.views.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Main, Home, delete a chat, Prompts and Settings, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Rule
    public final Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        Backend.signIn();
    }

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home shows once the first tab is selected, half a second after start.
        Backend.await(() -> current() instanceof HomeFragment && current().getView() != null);
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layoutFragment);
    }

    private void makeChats(String... firstMessages) throws IOException {
        // sendMessage with no chat id starts a new chat, so each message makes one chat, named
        // after that message.
        for (String message : firstMessages) Backend.api().sendMessage(message, 1, null, null).execute();
    }

    private RecyclerView.ViewHolder row(int list, int position) {
        RecyclerView recycler = main.findViewById(list);
        // Waits until the row is bound, since findViewHolderForAdapterPosition gives null before
        // that.
        Backend.await(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private List<ActionbarButton> toolbarButtons() {
        ViewGroup toolbar = current().getView().findViewById(R.id.toolbar);
        List<ActionbarButton> buttons = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only ActionbarButton children count; in these tests the first opens Settings and,
            // for a free user, the second opens Upgrade.
            if (toolbar.getChildAt(i) instanceof ActionbarButton) buttons.add((ActionbarButton) toolbar.getChildAt(i));
        }
        return buttons;
    }

    private Dialog openedSheet() {
        // The sheet opens through the main looper, so this waits until a dialog is actually
        // showing.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String startedActivity() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String firstPrompt() {
        ListView prompts = main.findViewById(R.id.lstContent);
        // Skips the list's header views, so this is the first prompt of the category on screen.
        return (String) prompts.getItemAtPosition(prompts.getHeaderViewsCount());
    }

    @Test
    public void tabsSwapFragmentsAndTheChatButtonOpensANewChat() {
        openMain();

        ((TabLayout) main.findViewById(R.id.bnv)).getTabAt(1).select();
        // Tab 1 is the prompts tab, which opens at the fun prompts.
        Backend.await(() -> current() instanceof PromptFragment);
        assertEquals(main.getResources().getStringArray(R.array.fun_messages)[0], firstPrompt());

        main.findViewById(R.id.imgChat).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A new chat starts with no extras at all, so it has neither a chatId nor a prompt.
        assertNull(chat.getExtras());
    }

    @Test
    public void homeListsTheServersChatsNewestFirstAndATapOpensOne() throws IOException {
        makeChats("First chat", "Second chat");
        List<Chat> chats = Backend.api().getChats(0).execute().body().chats;
        openMain();

        // Row 0 holds the newest chat, the second one made.
        RecyclerView.ViewHolder newest = row(R.id.rcHistory, 0);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rcHistory)).getAdapter().getItemCount());
        assertEquals("Second chat", ((TextView) newest.itemView.findViewById(R.id.tvMessage)).getText().toString());

        row(R.id.rcHistory, 1).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The server lists chats in the same order as the rows, so row 1 opens chats.get(1).
        assertEquals(chats.get(1).id, chat.getStringExtra("chatId"));
    }

    @Test
    public void withNoChatsTheHistorySectionIsHidden() {
        openMain();
        // The section hides only after the chat list has loaded, so this waits instead of
        // asserting at once.
        Backend.await(() -> main.findViewById(R.id.layoutHistory).getVisibility() == View.GONE);
    }

    @Test
    public void aTrendsUseOpensAChatWithItsPrompt() {
        openMain();

        row(R.id.rcTrends, 1).itemView.findViewById(R.id.btnUse).performClick();

        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Use passes on the trend text at the same index as the tapped row.
        assertEquals(main.getResources().getStringArray(R.array.trends)[1], chat.getStringExtra("message"));
    }

    @Test
    public void categoriesAndExploreOpenThePromptsTabAtACategory() {
        openMain();

        // Category row 2 switches to the prompts tab with the education prompts shown.
        row(R.id.rcCategories, 2).itemView.performClick();
        Backend.await(() -> current() instanceof PromptFragment && current().getView() != null);
        assertEquals(main.getResources().getStringArray(R.array.education_messages)[0], firstPrompt());

        ((TabLayout) main.findViewById(R.id.bnv)).getTabAt(0).select();
        Backend.await(() -> current() instanceof HomeFragment && current().getView() != null);
        // Explore opens the prompts tab at the fun prompts.
        main.findViewById(R.id.tvExplore).performClick();
        Backend.await(() -> current() instanceof PromptFragment && current().getView() != null);
        assertEquals(main.getResources().getStringArray(R.array.fun_messages)[0], firstPrompt());
    }

    @Test
    public void upgradeEntriesShowForFreeUsersOnly() throws IOException {
        openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDeal).getVisibility());
        // A free user sees two toolbar buttons, Settings and Upgrade.
        assertEquals(2, toolbarButtons().size());
        main.findViewById(R.id.layoutDeal).performClick();
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        toolbarButtons().get(1).performClick();
        assertEquals(UpgradeActivity.class.getName(), startedActivity());

        // After paying, Main is reopened only after a new sign-in; then the deal and the upgrade
        // button are gone.
        Backend.api().finishPayment("weekly", "purchase-1").execute();
        Backend.signIn();
        openMain();
        assertEquals(View.GONE, main.findViewById(R.id.layoutDeal).getVisibility());
        assertEquals(1, toolbarButtons().size());
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) inside the view, and the looper idles 100 ms past the
        // long-press timeout so the pending long press runs before the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void deleteRemovesTheChatOnTheServerAndItsRow() throws IOException {
        makeChats("Keep me", "Delete me");
        openMain();

        // Row 0 is "Delete me", the newest chat.
        longPress(row(R.id.rcHistory, 0).itemView);
        Dialog sheet = openedSheet();
        // The bottom tabs are hidden while the sheet is open, and the long press must not also
        // count as a tap that opens the chat.
        assertEquals(View.GONE, main.findViewById(R.id.bnv).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        sheet.findViewById(R.id.btnSubmit).performClick();
        RecyclerView history = main.findViewById(R.id.rcHistory);
        // Waits for both the sheet to close and the row to go.
        Backend.await(() -> !sheet.isShowing() && history.getAdapter().getItemCount() == 1);
        List<Chat> left = Backend.api().getChats(0).execute().body().chats;
        assertEquals(1, left.size());
        assertEquals("Keep me", left.get(0).name);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bnv).getVisibility());
    }

    @Test
    public void aFailedDeleteShowsItsErrorAndSubmitWorksAgain() throws IOException {
        makeChats("Soon gone");
        openMain();
        row(R.id.rcHistory, 0).itemView.performLongClick();
        Dialog sheet = openedSheet();
        // The chat is deleted on the server while the sheet is open, so submit gets a server
        // error.
        Backend.api().deleteChat("[\"" + Backend.api().getChats(0).execute().body().chats.get(0).id + "\"]").execute();

        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("This chat no longer exists.", Backend.awaitSnackbar(main));

        // With the server stopped, the next submit fails on the network instead; the sheet stays
        // open, submit becomes usable again and the progress is hidden.
        backend.server.stop();
        sheet.findViewById(R.id.btnSubmit).performClick();
        Backend.await(() -> sheet.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.prg).getVisibility());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void cancelKeepsTheChat() throws IOException {
        makeChats("Keep me");
        openMain();

        // The row's more button opens the same sheet as a long press.
        row(R.id.rcHistory, 0).itemView.findViewById(R.id.imgShowMore).performClick();
        Dialog sheet = openedSheet();
        sheet.findViewById(R.id.btnCancel).performClick();

        Backend.await(() -> !sheet.isShowing());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcHistory)).getAdapter().getItemCount());
        assertEquals(1, Backend.api().getChats(0).execute().body().chats.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutData).getVisibility());
    }

    @Test
    public void aChosenCategoryListsItsPromptsAndATapOpensAChatWithOne() {
        openMain();
        ((TabLayout) main.findViewById(R.id.bnv)).getTabAt(1).select();
        Backend.await(() -> current() instanceof PromptFragment && current().getView() != null);

        // Category row 3 shows the career prompts.
        row(R.id.rcCategories, 3).itemView.performClick();
        String[] career = main.getResources().getStringArray(R.array.career_messages);
        assertEquals(career[0], firstPrompt());

        ListView prompts = main.findViewById(R.id.lstContent);
        // The second prompt, past the headers; the wait makes sure enough children exist to reach
        // it.
        int position = prompts.getHeaderViewsCount() + 1;
        Backend.await(() -> prompts.getChildCount() > position);
        prompts.getChildAt(position).findViewById(R.id.tvTitle).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(career[1], chat.getStringExtra("message"));
    }

    @Test
    public void settingsEntriesStartTheirIntentsAndTheTitleGoesBack() {
        openMain();
        toolbarButtons().get(0).performClick();
        Backend.await(() -> current() instanceof SettingsFragment && current().getView() != null);
        // The store listing that the share text must contain.
        String listing = "https://play.google.com/store/apps/details?id=com.lorlavio.music";

        main.findViewById(R.id.tvSettingsShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(listing));

        main.findViewById(R.id.tvSettingsRate).performClick();
        assertEquals("market://details?id=com.lorlavio.music", shadowOf(main).getNextStartedActivity().getDataString());

        // A device with the system chooser and no email app.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // A registered chooser plus activity checks means an intent with no matching activity
        // fails to start, so feedback only succeeds through the chooser.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.tvSettingsFeedback).performClick();
        // Checks are turned off again, so the intents started afterwards are only recorded.
        shadowOf(main.getApplication()).checkActivities(false);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        main.findViewById(R.id.tvSettingsPrivacy).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("privacy"));
        main.findViewById(R.id.tvSettingsTerms).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("terms"));

        // Tapping the title returns to Home and leaves no back stack entries.
        main.findViewById(R.id.tvTitle).performClick();
        Backend.await(() -> current() instanceof HomeFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
