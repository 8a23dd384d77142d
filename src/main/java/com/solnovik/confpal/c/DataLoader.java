package com.solnovik.confpal.c;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataLoader {

    /**
     * Fetches an image at most maxWidth x maxHeight and saves it as fileName under localDir (null:
     * the app's cache folder); the listener gets the saved file's path, or null when it could not
     * be saved.
     */
    public static void sGetImage(String url, String localDir, final String fileName, int maxWidth, int maxHeight,
                                 final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A localDir that does not exist is not created, so the write below fails and the listener
        // gets null.
        final File dir = localDir != null ? new File(localDir) : AgendaPop.getAppContext().getCacheDir();
        // Only spaces in url are escaped; the file name is used as given.
        ImageRequest request = new ImageRequest(VolleyUtil.getUrl(url), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                File file = new File(dir, fileName);
                // Overwrites any existing file of the same name.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    listener.onResponse(file.getAbsolutePath());
                } catch (IOException e) {
                    listener.onResponse(null);
                }
            }
        }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener);
        // Volley delivers the response on the main thread, so the file is written there.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }
}
