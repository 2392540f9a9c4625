/*
 * Gathers device and app details for the SDK. build() runs the loaders for screen size, package
 * name, advertising id, version name and version code; each catches its own failures, so one
 * failure does not stop the rest, and the callback runs in finally even if something throws. The
 * getters then return the values collected, or their defaults. getUserId() creates and stores a
 * random id the first time it is needed. The static helpers read live values (locale, carrier,
 * disk space, su binaries, timezone, volume, ringer, battery, install times, installed apps) on
 * each call and keep no state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo {
    private String appKey;
    private String userId;
    private final String dateFormat = "yyyy/MM/dd";

    private String packageName;
    /**
     * Stays empty if the advertising id lookup fails.
     */
    private String advertisingId = "";
    private String gender;
    private String dateOfBirth;
    private String versionName = "";
    /**
     * Stays 0 if the package info lookup fails.
     */
    private int versionCode = 0;

    private Integer age;
    private int screenWidth;
    private int screenHeight;

    public String getAppKey() {
        return appKey;
    }

    DeviceInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Lazy: the first call reads "userId" from the store, and if that is empty generates a random
     * UUID and stores it so later runs reuse it. A throw is printed and swallowed; if it happens
     * before any value is set, null is returned and the next call tries again.
     */
    public String getUserId() {
        if (userId == null) {
            try {
                userId = AdManager.getInstance().getStore().getString("userId", null);
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString();
                    AdManager.getInstance().getStore().putString("userId", userId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    public DeviceInfo setUserId(String userId) {
        // A null or empty id is ignored and the previous value is kept. An accepted id is kept in
        // memory only and is not written to the store.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        return this;
    }

    String getPackageName() {
        return packageName;
    }

    private void loadPackageName(Context context) {
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * getAdvertisingIdInfo is a blocking call that throws on the main thread; any throw is logged
     * and advertisingId keeps its previous value.
     */
    private DeviceInfo loadAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(context.getApplicationContext());
            advertisingId = idInfo.getId();
            // Logs the advertising id at warning level under the TEST_MODE_ID tag.
            Log.w("TEST_MODE_ID", "Add TEST_MODE_ID: " + advertisingId + " to admin panel in order to use TEST_MODE");
        } catch (Throwable e) {
            Logger.logExceptionWithMessage("retrieveAdvertising", e);
        }
        return this;
    }

    String getGender() {
        return gender;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    private void loadScreenSize(Context context) {
        try {
            // Index 0 holds the width and index 1 the height.
            int[] screenSize = AdUtils.getScreenSize(context);
            screenWidth = screenSize[0];
            screenHeight = screenSize[1];
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    private void loadVersionName(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName ;
        } catch (Throwable e) {
            Logger.logExceptionWithMessage("No package info: ", e);
        }
    }

    private void loadVersionCode(Context context) {
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionCode;
        } catch (Throwable e) {
            Logger.logExceptionWithMessage("No package info: ", e);
        }
    }

    String getVersionName() {
        return versionName;
    }

    /**
     * The callback must not be null, since it runs in finally even after a failure.
     */
    void build(Context context, Runnable callback) {
        try {
            loadScreenSize(context);
            loadPackageName(context);
            loadAdvertisingId(context);
            loadVersionName(context);
            loadVersionCode(context);
        } catch (Throwable e) {
            Logger.logExceptionWithMessage("builder setup: ", e);
        } finally {
            callback.run();
        }
    }

    static String getLocale() {
        return Locale.getDefault().toString();
    }

    static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when no telephony service is available.
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    static long getDiskFreeSize() {
        // Free bytes on the data partition.
        return Environment.getDataDirectory().getFreeSpace();
    }

    static boolean isRooted() {
        // Returns true as soon as a file named su exists in any of the three directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    static int getVolumeLevel(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music-stream volume on the device's own index scale, not a percentage.
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    static boolean isSoundEnabled(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True only in normal ringer mode; silent and vibrate both give false.
        return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    static int getBatteryLevel(Context context) {
        // registerReceiver with a null receiver just returns the sticky battery intent; the level
        // is relative to the intent's scale extra, and -1 means unknown.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    static int getBatteryState(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    /**
     * A missing package makes getPackageInfo throw, which is passed to the caller.
     */
    static long getFirstInstallTime(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    }

    static long getLastUpdateTime(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
    }

    static List<String> getInstalledPackages(Context context) {
        List<String> packages = new ArrayList<>();
        // Collects only package names, in the order the package manager returns them.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }
}
