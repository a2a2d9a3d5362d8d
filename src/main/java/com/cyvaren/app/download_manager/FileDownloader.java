/*
 * Works out a target folder and file name for a document link, hands the download to
 * DownloadManager, and on completion opens the saved file in whatever app handles it through the
 * FileProvider. The listener's two callbacks are the only place the outcome shows up: a viewer is
 * started on success, and a short toast appears on failure.
 */
package com.cyvaren.app.download_manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.tools.DownloadManager;

import java.io.File;

/**
 * Downloads a document into <external storage>/SCCA/<folder>/ and opens it through the app's
 * FileProvider. The file is named <fileName>.pdf, or after the link's last path segment when no
 * name is given.
 */
public class FileDownloader {

    /**
     * Only used as the context handed to DownloadManager; the viewer and toasts use the
     * application context instead.
     */
    private final Activity activity;

    public FileDownloader(Activity activity) {
        this.activity = activity;
    }

    public void downloadFile(String url, String folder, String fileName, String kind) {
        // mkdirs creates any missing parents such as SCCA itself, and does nothing when the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/SCCA/" + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // TextUtils.isEmpty treats null and "" alike. A link ending in "/docs/a.pdf" with no name
        // gives "a.pdf", and a name of "receipt" gives "receipt.pdf".
        String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName + ".pdf";
        new DownloadManager().downloadFile(url, new File(dir, name), kind, activity, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must equal the one the app's FileProvider is registered
                // under, or getUriForFile throws.
                intent.setData(FileProvider.getUriForFile(CyvaRenApp.get(), "com.cyvaren.scca.provider", file));
                // NEW_TASK is needed because the start comes from the application context, not an
                // activity; the read grant lets the viewer open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    CyvaRenApp.get().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CyvaRenApp.get(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(CyvaRenApp.get(), "Fail to download file", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }
}
