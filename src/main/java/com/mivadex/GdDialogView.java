/*
 * A dialog whose content comes from the gd_dialog_view layout. Pressing gd_dialog_ok closes the
 * dialog first and then notifies the listener, if one has been set.
 */
package com.mivadex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The retry dialog of the game load: its OK button calls the listener's onOk and closes it.
 */
public class GdDialogView extends Dialog {

    private DialogListener dialogListener;

    public interface DialogListener {
        void onOk();
    }

    public GdDialogView(Context context) {
        super(context);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gd_dialog_view);
        findViewById(R.id.gd_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means onOk always runs with this dialog already
                // closing.
                dismiss();
                // With no listener set, the button only closes the dialog.
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
    }
}
