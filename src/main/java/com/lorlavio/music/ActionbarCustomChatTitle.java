/*
 * Inflates the chat title layout into itself, picks the avatar and online text by the premium
 * flag, and attaches itself to the toolbar at the start edge.
 */
package com.lorlavio.music;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class ActionbarCustomChatTitle extends LinearLayout {
    public ActionbarCustomChatTitle(Context context, Toolbar toolbar, boolean isPremium) {
        super(context);

        initialize(toolbar, isPremium);
    }

    private void initialize(Toolbar toolbar, boolean isPremium) {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below find tvOnline and imgAvatar.
        inflate(getContext(), R.layout.custom_chat_title, this);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        // These margins are raw pixels and are not scaled by screen density.
        params.leftMargin = 25;
        params.rightMargin = 25;

        this.setLayoutParams(params);

        TextView tvOnline = findViewById(R.id.tvOnline);
        ImageView imgAvatar = findViewById(R.id.imgAvatar);

        if(isPremium) {
            imgAvatar.setImageResource(R.drawable.ic_avatar_premium);
            tvOnline.setText(R.string.online_premium);
        } else {
            imgAvatar.setImageResource(R.drawable.ic_avatar_limited);
            tvOnline.setText(R.string.online_limited);
        }

        toolbar.addView(this);
    }

    public static void create(Context context, Toolbar toolbar, boolean isPremium) {
        // The new view is not returned; the constructor has already added it to the toolbar, which
        // keeps it.
        new ActionbarCustomChatTitle(context, toolbar, isPremium);
    }
}
