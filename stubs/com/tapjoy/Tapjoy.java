// Stand-in for the Tapjoy ad SDK: the ad service can't be had here. Connecting answers its
// listener at once; placements answer theirs (see TJPlacement).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean connected;
    private static String userId;

    public static void connect(Context context, String sdkKey, Hashtable<?, ?> flags, TJConnectListener listener) {
        connected = true;
        TapjoyLog.i("Tapjoy", "connected with key " + sdkKey);
        listener.onConnectSuccess();
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
