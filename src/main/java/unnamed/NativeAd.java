/*
 * Loads native ads for a placement, and getInstance keeps one instance per placement id. loadAds
 * checks its count and state on the caller's thread, then moves to the single TaskQueue worker.
 * There it posts onLoadStart to the main thread, runs cacheNatives, and then posts either the ads
 * or an error to the listener, if any, according to the loaded flag that the caching task leaves.
 * Fetched ads are kept in entity, which getAds copies out and isSdkReady tests.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.model.PersonaError;

public class NativeAd extends AdvertiseController<NativeAd, NativeAdCallback> {

    /**
     * Keyed by placement id; a null id is stored under the empty string.
     */
    private static final Map<String, NativeAd> instances = new ConcurrentHashMap<>();
    private String filter = "all";

    protected NativeAdResponse entity;
    private Boolean singleAd;

    public static NativeAd getInstance(String placementId) {
        if (placementId == null) placementId = "";

        // Double-checked creation: the lock is taken only on a miss, and the map is read again
        // inside it so that two threads asking for the same new id get one instance.
        NativeAd result = instances.containsKey(placementId)
                ? instances.get(placementId)
                : null;

        if (result == null) {
            synchronized (NativeAd.class) {
                if (instances.containsKey(placementId)) {
                    result = instances.get(placementId);
                }
                if (result == null) {
                    result = new NativeAd();
                    result.setPlacementId(placementId);
                    instances.put(placementId, result);
                }
            }
        }

        return result;
    }

    protected NativeAd() {
    }

    @Override
    public void load() {
        loadAds(1);
    }

    public void loadAds(final int requestCount) {
        // The first loadAds call fixes singleAd from its count before clamping, and later calls
        // keep that value. For example, calling loadAds(3) first makes it false, so a later load()
        // no longer downloads assets.
        if (this.singleAd == null) {
            this.singleAd = requestCount == 1;
        }

        int numOfCampaigns = requestCount;
        String message = "";

        // An out-of-range count reports an error but does not stop the load; the count is clamped,
        // so loadAds(0) fetches 1 and loadAds(8) fetches 5.
        if (numOfCampaigns < 1) {
            message = "numOfCampaigns should be > 0";
            onError(PersonaError.create(1, message));
            numOfCampaigns = 1;
        }

        if (numOfCampaigns > 5) {
            message = "numOfCampaigns should be <= 5";
            onError(PersonaError.create(1, message));
            numOfCampaigns = 5;
        }

        if (!Sdk.isInitialized()) {
            message = "You should initialize sdk first.";
            onError(PersonaError.create(1, message));
            return;
        }
        if (TextUtils.isEmpty(getPlacementId())) {
            message = "placementId should not be empty.";
            onError(PersonaError.create(1, message));
            return;
        }
        // A second load is refused while a CachingTask for this instance has loading set.
        if (isLoading()) {
            message = "This ad is loading now, please wait some while";
            onError(PersonaError.create(5, message));
            return;
        }

        // A final copy lets the anonymous Runnable capture the clamped count.
        final int campaignCount = numOfCampaigns;

        // TaskQueue.execute uses a single-thread executor, so this work runs one item at a time
        // alongside other execute calls such as the one in Sdk.init.
        TaskQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = Sdk.getContext();
                    if (RestClient.isNetworkAvailable(context)) {
                        final AdManager manager = AdManager.getInstance();
                        if (!manager.hasConfigId()) {
                            onError(PersonaError.create(1, "You should initialize sdk first."));
                            return;
                        }

                        // Callbacks are posted to the main looper, and the listener is read only
                        // when each posted runnable runs.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NativeAdCallback callback = getListener();
                                if (callback != null) {
                                    callback.onLoadStart();
                                }
                            }
                        });

                        cacheNatives(campaignCount);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NativeAdCallback callback = getListener();
                                if (callback != null) {
                                    // Here isLoaded returns the success flag that the caching
                                    // task's onFinish stored.
                                    if (isLoaded()) {
                                        callback.onLoadFinish();
                                        callback.onAdsLoaded(getAds());
                                    } else {
                                        callback.onError(new RuntimeException("No ads available now"));
                                    }
                                }
                            }
                        });
                    } else {
                        // Failure paths clear both flags so that a later load is not refused as
                        // still loading.
                        setLoading(false);
                        setLoaded(false);
                        onError(PersonaError.create(3, "No network"));
                    }
                } catch (Throwable e) {
                    setLoading(false);
                    setLoaded(false);
                    onError(PersonaError.create(2, "loadAd", e));
                }
            }
        });
    }

    private void cacheNatives(final int requestCount) {
        new CachingTask<NativeAdResponse>() {

            @Override
            void onStart() {
                // Because entity is cleared at the start, getAds returns an empty list and
                // isSdkReady is false while a reload is in progress.
                setLoading(true);
                success = false;
                entity = null;
            }

            @Override
            boolean shouldContinue() {
                return !success;
            }

            @Override
            void step() {
                // A response stored by an earlier attempt is reused rather than fetched again.
                NativeAdResponse response = getResult();
                if (response == null) {
                    AdManager manager = AdManager.getInstance();
                    // Requests requestCount ads with the "all" filter and an empty list; a null
                    // response returns with success still false.
                    response = manager.restClient.fetchNative(getPlacementId(), requestCount, NativeAd.this.filter, new ArrayList());
                    if (response == null) return;

                    setResult(response);
                }

                // A response with no ads leaves success false, so shouldContinue asks for another
                // attempt.
                if (CollectionUtils.isNotEmpty(response.ads)) {
                    entity = response;

                    logMessage("Got Native entity");

                    for (NativeAdResponse.NativeAd item : response.ads) {
                        // Assets are downloaded only in single-ad mode, but every item is stamped
                        // with this placement id either way.
                        if (singleAd) {
                            logMessage("Try to cache native ad");
                            AssetDownloader.downloadNativeAd(item);
                        }

                        item.placementId = getPlacementId();
                    }

                    success = true;
                }
            }

            @Override
            void onFinish() {
                setLoading(false);
                // loaded mirrors success, so it is true only if an attempt produced a non-empty ad
                // list.
                setLoaded(success);
                String message = isLoaded() ? "Native caching is finished" : "Native caching failed";
                logMessage(message);
            }
        }.execute(3);
    }

    /**
     * Returns a new list on each call, empty when nothing is loaded, so callers can change it
     * without touching entity.
     */
    public final List<Identifiable> getAds() {
        NativeAdResponse response = this.entity;
        List<Identifiable> result = new ArrayList<>();
        if (response != null && CollectionUtils.isNotEmpty(response.ads)) {
            result.addAll(response.ads);
        }
        return result;
    }

    @Override
    public boolean isSdkReady() {
        // Readiness depends on entity, not on the loaded flag.
        return Sdk.isInitialized()
                && !TextUtils.isEmpty(getPlacementId())
                && this.entity != null;
    }

    @Override
    protected void show() {
        // do nothing
    }

    @Override
    public void onShown(String adId) {
        super.onShown(adId);
    }

    @Override
    public void onClick(String adId) {
        super.onClick(adId);
    }

    @Override
    public void onFinished(String adId) {
        super.onFinished(adId);
    }
}
