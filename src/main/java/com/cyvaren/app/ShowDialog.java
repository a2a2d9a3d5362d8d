package com.cyvaren.app;

import android.app.Activity;

/** Shows and hides the one progress HUD of the app; any instance hides what another showed. */
public class ShowDialog {

    public static ProgressHUD progressHUD;
    private final Activity activity;

    public ShowDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(boolean show) {
        if (show && activity != null && !activity.isFinishing()) {
            hide(true);
            progressHUD = ProgressHUD.show(activity, "", false, null);
        }
    }

    public void hide(boolean hide) {
        if (hide && progressHUD != null) {
            progressHUD.hideDialog();
        }
    }
}
