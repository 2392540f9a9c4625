/*
 * Stores the intent's "referrer" extra, together with the current date and time in the default
 * locale's format, in the preferences that Application reads. It then sends a local
 * ACTION_UPDATE_DATA broadcast. A missing or empty extra returns early, keeping any referrer
 * stored before.
 */
package com.syrato.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Keeps the referrer that the store hands over at install, and announces it with
 * ACTION_UPDATE_DATA.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) return;
        context.getSharedPreferences(Application.PREFS, Context.MODE_PRIVATE).edit()
                .putString(Application.KEY_RAW, referrer)
                .putString(Application.KEY_DATE, DateFormat.getDateTimeInstance().format(new Date()))
                .apply();
        // apply updates the in-memory preferences at once, so listeners of this broadcast in the
        // same process read the new values even before the disk write ends.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DATA"));
    }
}
