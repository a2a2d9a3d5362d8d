/*
 * Builds a plain dialog whose whole content is one ProgressBar, titled with the given message, and
 * dismisses it on request.
 */
package com.cyvaren.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/** A small modal spinner shown while a request runs. */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    /**
     * Shows the dialog before returning it, so callers keep the result only to hide it later.
     */
    public static ProgressHUD show(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setTitle(message);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses only a showing dialog, so a second call or a call after closing does nothing.
     */
    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
