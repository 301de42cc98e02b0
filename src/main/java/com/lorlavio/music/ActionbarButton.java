/*
 * Builds a square image button as tall as the toolbar, with a rounded highlight drawn only while
 * pressed, and adds it to the toolbar; create also sets the click listener.
 */
package com.lorlavio.music;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

public class ActionbarButton extends AppCompatImageView {
    public ActionbarButton(Context context, Toolbar toolbar, int icon, int align) {
        super(context);

        initialize(toolbar, icon, align);
    }

    private void initialize(Toolbar toolbar, int icon, int align) {
        // Requires a fixed pixel height in the toolbar's layout params; WRAP_CONTENT or
        // MATCH_PARENT are negative constants.
        int toolbarHeight = toolbar.getLayoutParams().height;

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#88ffffff"));
        shape.setSize(100, 50);

        // Half the side of the square view gives a circle, e.g. height 56 yields a 56x56 button
        // with radius 28.
        shape.setCornerRadius(toolbarHeight/2f);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed }, shape);
        // Order matters: the empty set matches every state, so listed first it would hide the
        // pressed shape.
        background.addState(new int[] { }, null);

        this.setBackgroundDrawable(background);
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.setImageResource(icon);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(toolbarHeight, toolbarHeight);
        params.gravity = align;

        this.setLayoutParams(params);

        toolbar.addView(this);
    }

    public static ActionbarButton create(Context context, Toolbar toolbar, int icon, int align, View.OnClickListener event) {
        ActionbarButton button = new ActionbarButton(context, toolbar, icon, align);
        button.setOnClickListener(event);

        return button;
    }
}
