// Stand-in for Tapjoy's log: writes to logcat.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
