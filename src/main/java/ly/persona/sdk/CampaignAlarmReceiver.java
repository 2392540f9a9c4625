package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import unnamed.Sdk;

/**
 * Loads the campaigns again when the alarm set after a caching run fires: soon after a failed run,
 * later after a good one.
 */
public class CampaignAlarmReceiver extends BroadcastReceiver {
    static final long RETRY_MS = 60 * 1000L;
    static final long REFRESH_MS = 15 * 60 * 1000L;

    public static void schedule(boolean failed) {
        Context context = Sdk.getContext();
        if (context == null) return;
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, CampaignAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (failed ? RETRY_MS : REFRESH_MS), intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Sdk.isInitialized()) Sdk.preCacheAds();
    }
}
