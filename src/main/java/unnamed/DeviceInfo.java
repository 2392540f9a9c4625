package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public final class DeviceInfo {
    private String appKey;
    private String userId;
    private final String dateFormat = "yyyy/MM/dd";

    private String packageName;
    /**
     * Starts empty and stays empty when the lookup throws.
     */
    private String advertisingId = "";
    private String adTrackingToken;
    private String sdkVersion;
    private String versionName = "";
    private int versionCode = 0;

    private Integer density;
    private int screenWidth;
    private int screenHeight;

    public String getAppKey() {
        return appKey;
    }

    DeviceInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Integer getDensity() {
        return density;
    }

    /**
     * Created lazily. A stored id is reused; otherwise a random UUID is generated and saved under
     * "userId", so it stays the same across launches. If the store throws, whatever was set so far
     * is returned, possibly null, and a null value is tried again on the next call.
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
        // A null or empty id is ignored, and the previous value stays.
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

    private DeviceInfo loadAdvertisingId(Context context) {
        try {
            // getAdvertisingIdInfo blocks and throws on the main thread, so build() must run on a
            // worker thread for advertisingId to be filled.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(context.getApplicationContext());
            advertisingId = idInfo.getId();
            Log.w("TEST_MODE_ID", "Add TEST_MODE_ID: " + advertisingId + " to admin panel in order to use TEST_MODE");
        } catch (Throwable e) {
            Logger.logExceptionWithMessage("retrieveAdvertising", e);
        }
        return this;
    }

    String getAdTrackingToken() {
        return adTrackingToken;
    }

    int getScreenWidth() {
        return screenWidth;
    }

    int getScreenHeight() {
        return screenHeight;
    }

    private void loadScreenSize(Context context) {
        try {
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
     * Each loader catches its own errors, so one failure does not skip the rest. The callback
     * always runs, on the calling thread.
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
}
