/*
 * Builds and shows app notifications and plays their sound. The constructor registers the
 * notification channel on Android 8 and later. showNotification wraps the given intent in a
 * PendingIntent, builds a big-text notification on that channel, posts it under one fixed id, and
 * then plays the sound file as a ringtone. The static helpers check whether the app has a
 * foreground process and clear its notifications.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.syrato.appbibi.R;

/**
 * Helper class to manage notification channels, and create and display
 * notifications.
 */
public class NotificationHelper {

    private static String tag = "rm";

    private NotificationManager notificationManager;
    private Context context;

    /**
     * Registering the channel here means it exists before showNotification posts to it.
     */
    public NotificationHelper(Context ctx) {
        context = ctx;
        createChannel();
    }

    /**
     * Create and push the notification
     */
    public void showNotification(String title, String message, Intent intent) {

        // A null or empty message posts nothing and plays no sound.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Reuses the target activity if it is already on top and clears the activities above it,
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent from here,
        // so the newest intent's extras are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // buildAndNotify replaces the "100" channel id given here with the id that createChannel
        // registers.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                String.valueOf(100));
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
        buildAndNotify(builder, title, message, pendingIntent, soundUri);
        // Plays the sound file as a ringtone in addition to setSound. On Android 8 and later, a
        // notification's own sound comes from its channel settings, not from setSound.
        playNotificationSound();
    }

    private void buildAndNotify(NotificationCompat.Builder builder, String title, String message,
                                PendingIntent pendingIntent, Uri soundUri) {
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(message);
        Notification notification = builder.setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setStyle(textStyle)
                .setSmallIcon(R.drawable.ic_launcher_blue)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_blue))
                .setColor(context.getResources().getColor(R.color.colorLauncher))
                .setContentText(message)
                .setChannelId("com.syrato.appbibi")
                .build();

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Every notification uses id 100, so a new one replaces the previous one in the tray
            // rather than adding another.
            notificationManager.notify(100, notification);
        }
    }

    public void playNotificationSound() {
        try {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, soundUri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the app is in background or not
     */
    public static boolean isAppInBackground(Context context) {
        // Returns false only when a process with foreground importance lists this package. In
        // every other case, including a null ActivityManager, the app counts as in the background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // Clears notification tray messages
    public static void cancelAllNotifications(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll removes only this app's posted notifications.
            nm.cancelAll();
        }
    }

    /**
     * Runs only on API 26 and later, where channels exist. The id must equal the one passed to
     * setChannelId in buildAndNotify. Creating a channel again with the same id keeps the user's
     * settings for it.
     */
    public void createChannel() {
        // Create channel to show notifications.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "com.syrato.appbibi";
            String channelName = "ANDROID CHANNEL";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Fetches the system service once and caches it; buildAndNotify looks the service up
     * separately.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
