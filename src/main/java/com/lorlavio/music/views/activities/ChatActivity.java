/*
 * Runs a chat screen that can load an existing conversation's history, posts the user's typed text
 * to the server and appends the bot's reply. chatId links these calls: it comes from the launching
 * intent or, for a new chat, from the first send reply, and every later send targets it. Send is
 * disabled while a request is out and is re-enabled on failure, on an empty reply, or through the
 * adapter callback. Non-premium users who type too long a message get an upgrade dialog shown over
 * a blurred screenshot of the screen.
 */
package com.lorlavio.music.views.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorlavio.music.ActionbarButton;
import com.lorlavio.music.ActionbarCustomChatTitle;
import com.lorlavio.music.PrefsHelper;
import com.lorlavio.music.R;
import com.lorlavio.music.Utils;
import com.lorlavio.music.models.Message;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.models.responses.MessagesResponse;
import com.lorlavio.music.models.responses.SendMessageResponse;
import com.lorlavio.music.network.ApiClient;
import com.lorlavio.music.network.ApiService;
import com.lorlavio.music.network.GeneralCallBack;
import com.lorlavio.music.views.UpgradeDialog;
import com.lorlavio.music.views.adapters.MessageAdapter;

import retrofit2.Call;
import retrofit2.Response;

public class ChatActivity extends EnhancedActivity  {

    private MessageAdapter messageAdapter;
    private RecyclerView rcContent;
    private EditText edtMessage;
    private ImageView imgBlur;
    private LinearLayout layoutMain;
    private ImageButton btnSend;
    private LottieAnimationView anim;

    /**
     * Null until known; while it is null, sendMessage asks the server to start a new chat with
     * newChat set to 1.
     */
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0,0);

        // The upgrade shortcut is added only for non-premium users, and premium status is read
        // once here, so the shortcut does not change while the screen is open.
        if (!PrefsHelper.isPremium()){
            ActionbarButton.create(this, toolbar, R.drawable.ic_upgrade, Gravity.END, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUpgradeActivity();
                }
            });
        }

        ActionbarButton.create(this, toolbar, R.drawable.bitmap_back, Gravity.START, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionbarCustomChatTitle.create(this, toolbar, PrefsHelper.isPremium());

        anim = findViewById(R.id.anim);
        rcContent = findViewById(R.id.rcContent);
        edtMessage = findViewById(R.id.edtMessage);
        imgBlur = findViewById(R.id.imgBlur);
        layoutMain = findViewById(R.id.layoutMain);
        btnSend = findViewById(R.id.btnSend);

        // The adapter receives a callback that re-enables Send and decides itself when to run it,
        // so after a bot reply marked new, Send stays disabled until then.
        messageAdapter = new MessageAdapter(rcContent, () -> btnSend.setEnabled(true));

        rcContent.setAdapter(messageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcContent.setLayoutManager(linearLayoutManager);

        btnSend.setOnClickListener(v -> prepareAndSend());

        // With a chatId extra the screen opens an existing chat and fetches its messages; without
        // one, chatId stays null and the first send creates the chat.
        if (getIntent().hasExtra("chatId")){
            chatId = getIntent().getStringExtra("chatId");
            getMessages();
        }

    }

    private void getMessages() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The second argument is 0; a null response or body is ignored, and failures show the
        // shared error snackbar.
        apiService.getMessages(chatId, 0).enqueue(new GeneralCallBack<MessagesResponse>() {
            @Override
            public void onSuccess(Response<MessagesResponse> response) {
                if (response !=null && response.body()!=null){
                    loadDetails(response.body());
                }
            }

            @Override
            public void onError(EnhancedResponse response) {
                showErrorMessage(response);
            }
        });
    }

    private void loadDetails(MessagesResponse response) {
        // A null message list is skipped; otherwise the whole batch goes to the adapter at once.
        if (response.messages!=null){
            messageAdapter.addMessages(response.messages);
        }
    }

    private void prepareAndSend() {
        String message = edtMessage.getText().toString().trim();
        // Whitespace-only input trims to an empty string and is ignored, so nothing is sent or
        // shown.
        if (message.equals("")) return;

        // Free users are capped at 500 characters: a 501-character message opens the upgrade
        // dialog with the counts 501 and 500, leaves the text in the field and sends nothing,
        // while exactly 500 characters goes through.
        if (!PrefsHelper.isPremium() && message.length() > 500){
            showUpgradeDialog(getString(R.string.limit_message, message.length(), 500));
        }
        else {
            // The user's message is shown and the field cleared before the request, so the message
            // appears even if sending later fails.
            addToChat(new Message(message, Message.SENT_BY_ME));
            edtMessage.setText("");
            sendMessage(message);
        }
    }

    private void openUpgradeActivity() {
        startActivity(new Intent(this, UpgradeActivity.class));
    }

    private void addToChat(Message message) {
        // Add the message to the list
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.addMessage(message);
                rcContent.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        });
    }

    private void showUpgradeDialog(String message) {
        // The blur is applied before the dialog shows, and both dialog buttons remove it again.
        blurBackground();
        UpgradeDialog dialog = new UpgradeDialog(this);
        dialog.setMessage(message);
        dialog.setOnUpgradeListener(new UpgradeDialog.OnUpgradeListener() {
            @Override
            public void onUpgradeClicked() {
                openUpgradeActivity();
                onHideBlur();
            }

            @Override
            public void onCancelClicked() {
                onHideBlur();
            }
        });
        dialog.show();
    }

    private void blurBackground(){
        Bitmap blurred = Utils.takeBlurScreenshot(this, findViewById(R.id.rootView));
        // If no screenshot can be taken, the dialog still opens, just without the blur.
        if (blurred !=null) {
            imgBlur.setImageBitmap(blurred);
            onShowBlur();
        }
    }

    private void sendMessage(String message) {
        // Every send carries the newChat flag, which is 1 only while chatId is null, and the
        // intent's message extra, or null when that extra is absent.
        boolean newChat = chatId ==null;
        String initialMessage = getIntent().hasExtra("message")? getIntent().getStringExtra("message"): null;

        // The loading animation shows and Send stays disabled until the request ends, which blocks
        // a second send in the meantime.
        anim.setVisibility(View.VISIBLE);
        btnSend.setEnabled(false);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.sendMessage(message, newChat?1: 0, chatId, initialMessage).enqueue(new GeneralCallBack<SendMessageResponse>() {
            @Override
            public void onResponse(Call<SendMessageResponse> call, Response<SendMessageResponse> response) {
                // Hides the animation on any HTTP response, whatever its outcome, after the base
                // handling.
                super.onResponse(call, response);
                anim.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<SendMessageResponse> response) {
                if (response !=null && response.body()!=null){
                    loadDetails(response.body());
                } else {
                    // Without a body there is no reply to wait for, so Send is re-enabled here.
                    btnSend.setEnabled(true);
                }
            }

            @Override
            public void onError(EnhancedResponse response) {
                // Error paths hide the animation and re-enable Send themselves.
                anim.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                // A limit_reached result sends the user to the upgrade screen instead of showing
                // an error.
                if (response != null && response.result.equals("limit_reached")){
                    openUpgradeActivity();
                }
                else {
                    showErrorMessage(response);
                }
            }
        });
    }

    /**
     * The first reply to a new chat carries its id. Later sends go to that chat with newChat = 0.
     * Bot replies are marked as new; without one, Send is enabled again at once.
     */
    private void loadDetails(SendMessageResponse response) {
        // Any reply that carries a chat id replaces chatId; a reply without one keeps the current
        // value.
        if (response.chat !=null && response.chat.id !=null){
            chatId = response.chat.id;
        }

        if (response.message !=null && !response.message.isEmpty()){
            Message message = new Message(response.message, Message.SENT_BY_BOT);
            message.setNew(true);
            addToChat(message);
        } else {
            btnSend.setEnabled(true);
        }
    }


    private void onShowBlur(){
        // The blur and the chat view are exclusive: showing the screenshot hides the main layout,
        // and onHideBlur restores it.
        imgBlur.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.GONE);
    }

    private void onHideBlur(){
        imgBlur.setVisibility(View.GONE);
        layoutMain.setVisibility(View.VISIBLE);
    }
}
