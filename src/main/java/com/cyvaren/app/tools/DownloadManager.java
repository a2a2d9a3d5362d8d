/*
 * Fetches the URL with a blocking call on a shared thread pool and streams the body into the
 * destination file in 8 KB chunks, creating its folder first. Progress is posted to the main
 * thread as a whole percentage after each chunk. The outcome is posted there too: the file on
 * success, or the exception for any exception thrown along the way, including for an unsuccessful
 * HTTP status or a missing body.
 */
package com.cyvaren.app.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.cyvaren.app.CyvaRenApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file through the app's HTTP client into the given destination, off the main thread.
 * Progress (when the size is known) goes to the progress bar, if any; the listener is called on
 * the main thread.
 */
public class DownloadManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface DownloadListener {
        void onDownloadCompleted(File file);

        void onError(Exception e);
    }

    public void downloadFile(String url, File destination, String moduleName, Activity activity, DownloadListener listener, ProgressBar progressBar) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response, and with it the connection, however the
                // block ends.
                try (Response response = CyvaRenApp.get().getHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // moduleName appears only in this error message.
                        throw new IOException("Download of " + moduleName + " failed: HTTP " + response.code());
                    }
                    // contentLength is -1 when the size is unknown, which turns percentage updates
                    // off.
                    long total = body.contentLength();
                    File folder = destination.getParentFile();
                    if (folder != null && !folder.exists()) {
                        folder.mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (progressBar != null && total > 0) {
                                // Example: 4,096 of 16,384 bytes gives 4096 × 100 / 16384 = 25.
                                // The multiplication is done in long, so large files don't
                                // overflow.
                                int percent = (int) (done * 100 / total);
                                main.post(() -> progressBar.setProgress(percent));
                            }
                        }
                    }
                }
                // Posted only after both streams are closed, so the listener sees the complete
                // file.
                main.post(() -> listener.onDownloadCompleted(destination));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        });
    }
}
