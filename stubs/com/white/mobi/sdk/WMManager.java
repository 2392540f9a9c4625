// Stand-in for the WhiteMobi offer wall SDK: the ad service can't be had here. It opens the wall's
// page for the app and user from the activity that is resumed.
package com.white.mobi.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WMManager {
    private static Activity current;

    public static void onResume(Activity activity) {
        current = activity;
    }

    public static void onPause() {
        current = null;
    }

    public static void showOfferWall(String appId, String userId) {
        if (current == null) return;
        Uri page = Uri.parse("https://offerwall.whitemobi.example/").buildUpon()
                .appendQueryParameter("app_id", appId).appendQueryParameter("user_id", userId).build();
        current.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
