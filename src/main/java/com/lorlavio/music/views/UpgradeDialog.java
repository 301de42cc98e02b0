/*
 * Modal dialog asking the user to upgrade, with a pro button and a cancel button. The constructor
 * inflates the layout and routes both buttons to onClick, which tells the optional listener which
 * button was pressed and then dismisses. Because setCancelable(false) blocks back presses and
 * outside taps, closing happens through the buttons or an explicit dismiss.
 */
package com.lorlavio.music.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavio.music.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private final TextView tvMessage;
    private final Button btnPro;
    private final Button btnCancel;

    private OnUpgradeListener upgradeListener;

    public interface OnUpgradeListener {
        void onUpgradeClicked();

        void onCancelClicked();
    }

    public UpgradeDialog(Context context) {
        super(context, R.style.NewDialog);
        setContentView(R.layout.dialog_upgrade);
        tvMessage = findViewById(R.id.tvMessage);
        btnPro = findViewById(R.id.btnPro);
        btnCancel = findViewById(R.id.btnCancel);

        btnPro.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        setCancelable(false);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnUpgradeListener(OnUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, either button still dismisses the dialog.
        if (v == btnPro && upgradeListener != null) {
            upgradeListener.onUpgradeClicked();
        } else if (v == btnCancel) {
            if (upgradeListener != null) {
                upgradeListener.onCancelClicked();
            }
        }
        dismiss();
    }
}
