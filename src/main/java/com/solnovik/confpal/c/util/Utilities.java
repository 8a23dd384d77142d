package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.webkit.WebView;

public class Utilities {

    /**
     * Shows the HTML in the web view with the app's cache folder as its file base, so that
     * file:// images saved there load, with zoom on.
     */
    public static void embedWebViewWithLocalPicMap(Activity activity, WebView webView, String html, String mimeType, String encoding) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The trailing '/' makes relative names resolve inside the cache folder, not beside it.
        webView.loadDataWithBaseURL("file://" + activity.getCacheDir().getAbsolutePath() + "/", html, mimeType, encoding, null);
    }
}
