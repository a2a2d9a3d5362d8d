package com.cyvaren.app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;

import com.cyvaren.app.CyvaRenApp;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an image of an HTML body (params: the source URL and its LevelListDrawable placeholder)
 * and, once loaded, adds it to the drawable as level 1 and switches to it.
 */
public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

    private LevelListDrawable drawable;

    @Override
    protected Bitmap doInBackground(Object... params) {
        String source = (String) params[0];
        drawable = (LevelListDrawable) params[1];
        try (Response response = CyvaRenApp.get().getHttpClient().newCall(new Request.Builder().url(source).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            drawable.addLevel(1, 1, new BitmapDrawable(CyvaRenApp.get().getResources(), bitmap));
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.setLevel(1);
        }
    }
}
