/*
 * Shows an optional progress dialog and runs the caller's background step on a shared thread pool.
 * It then hides the dialog and passes the string result to onPostExecute on the main thread.
 */
package com.cyvaren.app.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.ShowDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a blocking call off the main thread and hands its answer back on the main thread. */
public class AsyncTools {

    /**
     * A cached pool starts threads as needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface AsyncCallBack {
        String doInBackgroundCallback();

        void onPostExecute(String result);
    }

    public static void apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        // A context that is not an Activity gives ShowDialog null.
        ShowDialog dialog = new ShowDialog(context instanceof Activity ? (Activity) context : null);
        dialog.show(showProgress);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String result = callBack.doInBackgroundCallback();
            main.post(() -> {
                dialog.hide(showProgress);
                callBack.onPostExecute(result);
            });
        });
    }
}
