/*
 * Loads a bitmap from a URL and hands it to a listener, reusing a static cache keyed by URL string
 * that every instance shares. Cache hits are answered synchronously inside download. Misses run
 * ImageLoadingTask, which fetches and decodes in the background and reports in onPostExecute. Any
 * failure reaches the listener as null, whether it is a bad URL, an unreadable stream or
 * undecodable data.
 */
package ixnorex.com.module_defects.webService;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import ixnorex.com.core.interfaces.ISimpleResultListener;

public class WebServiceImageDownloaderAsync {

    /**
     * Unbounded and never cleared here. Keys are compared as exact strings, so two spellings of
     * one address are cached separately.
     */
    public static HashMap<String, Bitmap> ImagesCache = new HashMap<>();
    private ISimpleResultListener iGeneralResponseResultListener;


    public void download(String urlString, ISimpleResultListener iGeneralResponseResultListener) {
        this.iGeneralResponseResultListener = iGeneralResponseResultListener;
        try {
            // A malformed URL throws here; it is logged and the listener gets null.
            URL url = new URL(urlString);
            if (ImagesCache.containsKey(urlString)) {
                if (iGeneralResponseResultListener != null) {
                    iGeneralResponseResultListener.OnResult(ImagesCache.get(urlString));
                }
            } else {
                // Two requests for the same uncached URL before the first finishes start two
                // downloads, and only the first result is kept in the cache.
                new ImageLoadingTask().execute(url);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            if (iGeneralResponseResultListener != null)
                iGeneralResponseResultListener.OnResult(null);
        }
    }

    private class ImageLoadingTask extends AsyncTask<URL, Void, Bitmap> {
        private String urlString;
        // Taken when the task is created, so a later download on this instance keeps its own listener.
        private final ISimpleResultListener iGeneralResponseResultListener = WebServiceImageDownloaderAsync.this.iGeneralResponseResultListener;

        private boolean isCancelled = false;

        @Override
        protected Bitmap doInBackground(URL... url) {
            Bitmap bitmap;
            urlString = url[0].toString();
            try {
                URL imageUrl = new URL(urlString);
                try (InputStream stream = imageUrl.openStream()) {
                    // decodeStream returns null for data that is not a decodable image, which
                    // takes the same null path as an IOException.
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only successful bitmaps are cached, so a failed URL is fetched again on the next
            // request.
            if (result != null) {
                if (!ImagesCache.containsKey(urlString))
                    ImagesCache.put(urlString, result);
                if (!isCancelled)
                    if (iGeneralResponseResultListener != null) {
                        iGeneralResponseResultListener.OnResult(result);
                    }
            } else {
                if (iGeneralResponseResultListener != null) {
                    iGeneralResponseResultListener.OnResult(null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            isCancelled = true;
            super.onCancelled();
        }
    }
}
