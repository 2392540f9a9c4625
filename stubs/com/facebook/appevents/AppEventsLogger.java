// Stand-in for Facebook's app events: analytics can't be had here, so activation is only logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
