/*
 * Static helpers for the ad screens: WebView setup for cached pages, spotting and opening store
 * links, screen size in pixels and a timestamp string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class AdUtils {

    /**
     * JavaScript and file access on (the pages are cached files), and the activity added as the
     * page's interface "Android": its JavascriptInterface methods are the page's reports.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    static void configureWebView(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(activity, "Android");
    }

    static boolean isStoreUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    static void openStoreUrl(Activity activity, String url) {
        // The result comes back to this activity's onActivityResult with request code 138. If no
        // app handles the intent, ActivityNotFoundException is thrown.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 138);
    }

    static void openStoreApp(Activity activity, String appId) {
        openStoreUrl(activity, "market://details?id=" + appId);
    }

    static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width first, as pixels in the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    static String getCurrentTime() {
        // Locale.US keeps the digits ASCII; the time is given to the millisecond in the device's
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
