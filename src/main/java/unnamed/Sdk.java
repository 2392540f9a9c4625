/*
 * Initializes the SDK and holds its global state: the instance whose presence isInitialized
 * checks, the application context and the shared DeviceInfo config. init creates the instance at
 * once. It then builds the config on TaskQueue's serial thread, prepares storage, loads the remote
 * configuration and reports to the callback on the main thread. Any failure sets the instance back
 * to null, so isInitialized turns false and init can be called again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ly.persona.sdk.model.PersonaError;

public final class Sdk {

    /**
     * Volatile because init's background work may clear it while other threads check it.
     */
    private static volatile Sdk instance;

    private static Context appContext;
    /**
     * init's background task builds this object in place, and createConfig hands out the same
     * object.
     */
    public static final DeviceInfo config = new DeviceInfo();

    /**
     * The configuration that init fills; callers may set its user id before init.
     */
    public static DeviceInfo createConfig() {
        return config;
    }

    public static Sdk getInstance() {
        return instance;
    }

    private Sdk(Context context, String appKey) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity that was passed in.
        appContext = context.getApplicationContext();
        config.setAppKey(appKey);
    }

    /**
     * <h1>Initialize PersonaSDK</h1>
     *
     * @param context context
     * @param appKey  application key
     */
    public static void init(Context context, String appKey) {
        init(context, appKey, null);
    }

    /**
     * <h1>Initialize PersonaSDK with callback</h1>
     *
     * @param context  context
     * @param appKey   application key
     * @param callback listener
     */
    public static void init(final Context context, String appKey, final InitCallback callback) {
        // A second call while initialized, even while the first call is still setting up, reports
        // error 101 and changes nothing. With a null callback it is silent.
        if (isInitialized()) {
            //already initialized
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(PersonaError.create(101, "Advertise already has been initialized"));
                    }
                }
            });
            return;
        }

        // Both kinds of logging are switched off on each call that gets past the check above.
        Logger.setLoggingEnabled(false);
        Logger.setFileLoggingEnabled(false);

        // From here on isInitialized returns true, before any configuration has loaded.
        instance = new Sdk(context, appKey);

        Logger.logInfo(String.format("Initialize sdk with appId = %s", appKey));

        TaskQueue.execute(new Runnable() {
            @Override
            public void run() {
                // The rest runs inside the Runnable handed to config.build.
                config.build(appContext, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An exception from these calls lands in the catch below, which
                            // reports error 3 and clears the instance.
                            FileUtils.initStorage();
                            FileUtils.initCache();
                            FileUtils.initFiles();

                            if (RestClient.isNetworkAvailable(appContext)) {
                                // hasConfigId is read on the main thread after loadConfig returns,
                                // and its result chooses between onSuccess and error 1.
                                AdManager.getInstance().loadConfig();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            if (AdManager.getInstance().hasConfigId()) {
                                                callback.onSuccess();
                                            } else {
                                                callback.onError(PersonaError.create(1, "Token is empty"));
                                            }
                                        }
                                        // Without a config id the setup failed, with or without a
                                        // callback.
                                        if (!AdManager.getInstance().hasConfigId()) {
                                            instance = null;
                                        }
                                    }
                                });
                                // Precaching runs on this thread right after the post, without
                                // waiting for the config id check.
                                if (CampaignCache.isEnabled()) {
                                    preCacheAds();
                                }
                            } else {
                                Logger.logError("No network");
                                notifyInitError(callback, PersonaError.create(3, "No network"));
                                // Clearing the instance lets a later init call get past the
                                // already-initialized check.
                                instance = null;
                            }
                        } catch (Throwable ex) {
                            Logger.logExceptionWithMessage("init", ex);
                            notifyInitError(callback, PersonaError.create(3, ex));
                            instance = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts loading for each configured placement of type rewarded_video or video_interstitial
     * and skips all other types. Any exception, including a null type in the string switch, stops
     * the loop and is reported asynchronously through the rest client.
     */
    public static void preCacheAds() {
        try {
            List<InitResponse.Placement> items = AdManager.getInstance().getConfigCampaigns();
            if (CollectionUtils.isNotEmpty(items)) {
                for (InitResponse.Placement item : items) {
                    switch (item.type) {
                        case "rewarded_video":
                        case "video_interstitial": {
                            CampaignPlacement.getInstance(item.id).load();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            AdManager.getInstance().restClient.reportExceptionAsync(e, "Can't preCache ads after initialization");
        }
    }

    /**
     * <h1>Check that Advertise is initialized.</h1>
     *
     * @return {@code true} if Advertise is initialized, {@code false} otherwise.
     */
    public static boolean isInitialized() {
        // Logs an error on every false result, so polling this before init writes the same line
        // again and again.
        if (getInstance() == null) {
            Logger.logError("You should initialize sdk first.");
            return false;
        }
        return true;
    }

    public static Context getContext() {
        return appContext;
    }

    public interface InitCallback {

        /**
         * <h1>Called when initialize successful.</h1>
         */
        void onSuccess();

        /**
         * <h1>Called when initialization failed.</h1>
         *
         * @param ex event param
         */
        void onError(Throwable ex);
    }

    /**
     * Posts to the main thread; with a null callback nothing is posted.
     */
    private static void notifyInitError(final InitCallback callback, final Throwable error) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

}
