/*
 * Creates a single-line bold title text view at the toolbar's start, vertically centred, with an
 * optional string resource, and adds it to the toolbar during construction.
 */
package com.lorlavio.music;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

public class ActionbarTitle extends AppCompatTextView {
    public ActionbarTitle(Context context, int title, Toolbar toolbar) {
        super(context);

        initialize(title, toolbar);
    }

    public ActionbarTitle(Context context, Toolbar toolbar) {
        super(context);

        // -1 marks no title, so the text stays empty until set later.
        initialize(-1, toolbar);
    }

    private void initialize(int title, Toolbar toolbar) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        // The right margin comes from Utils.getPxFromDp applied to 10f.
        params.rightMargin = Utils.getPxFromDp(getContext(), 10f);

        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        this.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_bold), Typeface.NORMAL);
        this.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        this.setSingleLine(true);

        // Any resource id other than -1 is passed to setText, which resolves it as a string
        // resource.
        if(title != -1)
            this.setText(title);

        toolbar.addView(this);
    }

    /**
     * Only the titled constructor is reachable from here; the untitled one must be called
     * directly.
     */
    public static ActionbarTitle create(Context context, int title, Toolbar toolbar) {
        return new ActionbarTitle(context, title, toolbar);
    }
}
