/*
 * Tests the chat screen against the backend that the Backend rule starts for every test. setUp
 * signs in, each test opens ChatActivity with an intent, types into edtMessage and taps btnSend,
 * and reads the RecyclerView's rows while Backend.await runs the main looper. Adapter position 0
 * holds no message, so the first message is row 1 and an empty chat has one row. The server's
 * state is checked through the same ApiService the app uses.
 */
package com.lorlavio.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.music.models.Chat;
import com.lorlavio.music.models.Message;
import com.lorlavio.music.models.responses.SendMessageResponse;
import com.lorlavio.music.views.UpgradeDialog;
import com.lorlavio.music.views.activities.ChatActivity;
import com.lorlavio.music.views.activities.UpgradeActivity;
import com.lorlavio.music.views.adapters.MessageAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

/** The chat screen, opened as HomeFragment and MainActivity open it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A fresh server for each test, allowing five free messages, so chats and limits never carry
     * over from one test to the next.
     */
    @Rule
    public final Backend backend = new Backend();

    private ChatActivity chat;

    @Before
    public void setUp() {
        Backend.signIn();
    }

    private void open(Intent intent) {
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private Intent chatIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.edtMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** Send is enabled again once the reply has been typed out. */
    private void awaitReply() {
        // Send stays disabled from the tap until the reply is fully typed out, so its state marks
        // the end of one round trip.
        Backend.await(() -> chat.findViewById(R.id.btnSend).isEnabled());
    }

    private View row(int position) {
        RecyclerView content = chat.findViewById(R.id.rcContent);
        // findViewHolderForAdapterPosition gives null until the row is laid out and bound, so this
        // waits for it.
        Backend.await(() -> content.findViewHolderForAdapterPosition(position) != null);
        return content.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.tvMessage)).getText().toString();
    }

    private int rows() {
        return ((RecyclerView) chat.findViewById(R.id.rcContent)).getAdapter().getItemCount();
    }

    @Test
    public void aNewChatShowsEachMessageTypesOutEachReplyAndStaysOneChat() throws IOException {
        open(chatIntent());

        send("Hello there");
        assertEquals("Hello there", rowText(1));
        assertEquals("", ((EditText) chat.findViewById(R.id.edtMessage)).getText().toString());
        assertFalse(chat.findViewById(R.id.btnSend).isEnabled());
        // Read while the reply is still typing: it must be shorter than the final text and a
        // prefix of it.
        String typing = rowText(2);
        awaitReply();
        String reply = rowText(2);
        assertTrue(typing.length() < reply.length() && reply.startsWith(typing));

        send("And again");
        awaitReply();

        List<Chat> chats = Backend.api().getChats(0).execute().body().chats;
        assertEquals(1, chats.size());
        List<Message> messages = Backend.api().getMessages(chats.get(0).id, 0).execute().body().messages;
        // Two sent messages and two replies, in the same order as rows 1 to 4.
        assertEquals(4, messages.size());
        for (int i = 0; i < 4; i++) assertEquals(messages.get(i).getMessage(), rowText(i + 1));

        row(2).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(reply, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.clipboard_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExistingChatLoadsItsHistory() throws IOException {
        // The chat is made on the server before the screen opens, so the screen has to load it
        // from chatId.
        SendMessageResponse sent = Backend.api().sendMessage("Old question", 1, null, null).execute().body();

        open(chatIntent().putExtra("chatId", sent.chat.id));

        assertEquals("Old question", rowText(1));
        assertEquals(sent.message, rowText(2));

        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.rcContent)).getAdapter();
        // Removing the first message shifts the reply up to row 1, leaving row 0 and the reply as
        // the only children.
        adapter.removeMessage(0);
        Backend.await(() -> ((RecyclerView) chat.findViewById(R.id.rcContent)).getChildCount() == 2);
        assertEquals(sent.message, rowText(1));
    }

    @Test
    public void aReplyWithoutTextLeavesSendUsable() throws IOException {
        open(chatIntent());
        // One body has no message field and the other has an empty one; each reply gets its own
        // server, and the app is pointed at it before the send.
        for (String reply : new String[]{"{\"result\":\"success\"}", "{\"result\":\"success\",\"message\":\"\"}"}) {
            HttpServer silent = Backend.answering(200, reply);

            send("Anyone?");
            awaitReply();
            silent.stop(0);
        }
        // Only row 0 and the two sent messages remain, because neither empty reply added a row.
        assertEquals(3, rows());
    }

    @Test
    public void aPromptGoesToTheServerWithEachSend() {
        open(chatIntent().putExtra("message", "Write a poem"));

        send("About cats");
        awaitReply();
        send("Shorter");
        awaitReply();

        // Replies are rows 2 and 4; both contain the prompt, so it went with every send, not just
        // the first.
        assertTrue(rowText(2).contains("Write a poem"));
        assertTrue(rowText(4).contains("Write a poem"));
    }

    @Test
    public void blankInputSendsNothing() throws IOException {
        open(chatIntent());

        // Whitespace only, so no row is added and no chat is made on the server.
        send("   ");

        assertEquals(1, rows());
        assertTrue(Backend.api().getChats(0).execute().body().chats.isEmpty());
    }

    @Test
    public void aFreeUsersMessageOver500CharactersOpensTheUpgradeDialogInstead() throws IOException {
        open(chatIntent());
        // 501 characters, one over the free limit of 500 that the dialog's message shows.
        String text = "x".repeat(501);

        send(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
        assertEquals(chat.getString(R.string.limit_message, 501, 500), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(text, ((EditText) chat.findViewById(R.id.edtMessage)).getText().toString());

        // With the text still over the limit, a second tap opens the dialog again.
        chat.findViewById(R.id.btnSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPro).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        assertEquals(1, rows());
        assertTrue(Backend.api().getChats(0).execute().body().chats.isEmpty());
    }

    @Test
    public void theServersLimitReachedOpensUpgrade() throws IOException {
        // Uses up the five free messages the rule's server allows, each one in a new chat.
        for (int i = 0; i < 5; i++) Backend.api().sendMessage("Free message " + i, 1, null, null).execute();
        open(chatIntent());

        send("One too many");

        assertEquals(UpgradeActivity.class.getName(), Backend.awaitStarted(chat).getComponent().getClassName());
    }

    @Test
    public void anotherServerErrorShowsASnackbarAndSendIsUsableAgain() throws IOException {
        SendMessageResponse sent = Backend.api().sendMessage("Soon gone", 1, null, null).execute().body();
        open(chatIntent().putExtra("chatId", sent.chat.id));
        // Waits for the history to load before the chat is deleted, so the error comes from the
        // send.
        rowText(2);
        Backend.api().deleteChat("[\"" + sent.chat.id + "\"]").execute();

        send("Still there?");

        assertEquals("This chat no longer exists.", Backend.awaitSnackbar(chat));
        assertTrue(chat.findViewById(R.id.btnSend).isEnabled());
        assertEquals(View.GONE, chat.findViewById(R.id.anim).getVisibility());

        send("Again?");
        // The failed message stays at row 3 and the next send follows it.
        assertEquals("Still there?", rowText(3));
        assertEquals("Again?", rowText(4));
    }
}
