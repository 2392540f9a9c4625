/*
 * Manages campaign ads, rewarded video or playable HTML, with one instance per placement id.
 * loadCampaigns() checks the count and state, then on a TaskQueue thread fetches campaigns
 * (sending the ids already held locally) and caches each campaign's media through cacheCampaign().
 * Load callbacks are posted to the main thread, and onFinish schedules CampaignAlarmReceiver with
 * a failure flag. show() starts the video or playable activity for campaignCache's current
 * campaign. When an impression starts and caching is enabled, another single campaign is loaded,
 * and onReady() drops the current campaign.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.CampaignAlarmReceiver;
import ly.persona.sdk.CampaignPlayableActivity;
import ly.persona.sdk.CampaignVideoActivity;
import ly.persona.sdk.model.PersonaError;

public class CampaignPlacement extends AdvertiseController<CampaignPlacement, AdCallback> {

    /**
     * Separate from the AppWallPlacement registry, so the same id yields one object in each class.
     */
    private static final Map<String, CampaignPlacement> instances = new ConcurrentHashMap<>();
    /**
     * Supplies the current campaign that readiness, URLs, rewards and show() read, plus the local
     * campaign ids sent with each fetch.
     */
    public final CampaignCache campaignCache = new CampaignCache();

    protected CampaignPlacement() {
    }

    /**
     * Same double-checked, null-to-empty-string lookup as the app-wall registry.
     */
    public static CampaignPlacement getInstance(String placementIdOrNull) {
        String placementId = placementIdOrNull != null ? placementIdOrNull : "";
        CampaignPlacement instance = instances.containsKey(placementId) ?
                instances.get(placementId) : null;
        if (instance == null) {
            synchronized (CampaignPlacement.class) {
                instance = instances.containsKey(placementId) ?
                        instances.get(placementId) : null;
                if (instance == null) {
                    instance = new CampaignPlacement();
                    instance.setPlacementId(placementId);
                    instances.put(placementId, instance);
                }
            }
        }
        return instance;
    }

    @Override public void load() {
        // A plain load always asks for a single campaign.
        loadCampaigns(1);
    }

    protected void loadCampaigns(final int numOfCampaigns) {
        // Only 1 to 3 campaigns are accepted; for example 0 or 4 fails with code 1 before any
        // other check.
        if (numOfCampaigns < 1 || numOfCampaigns > 3) {
            onError(PersonaError.create(1, "numOfCampaigns should be: 0 < numOfCampaigns <= 3"));
            return;
        }
        if (!Sdk.isInitialized()) {
            onError(PersonaError.create(1, "You should initialize sdk first."));
            return;
        }
        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "placementId should not be empty."));
            return;
        }
        if (isLoading()) {
            onError(PersonaError.create(5, "This ad is loading now, please wait some while"));
            return;
        }
        // Loading is refused with code 121 while campaignCache.isReady() returns false.
        if (!campaignCache.isReady()) {
            onError(PersonaError.create(121, "Please show an cached ad in order to load more"));
            return;
        }
        TaskQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {
                        if (!AdManager.getInstance().hasConfigId()) {
                            onError(PersonaError.create(1, "You should initialize sdk first."));
                            return;
                        }
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final AdCallback callback = getListener();
                                if (callback != null) {
                                    callback.onLoadStart();
                                }
                            }
                        });

                        cacheCampaigns(numOfCampaigns);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final AdCallback callback = getListener();
                                if (callback != null) {
                                    if (isLoaded()) {
                                        callback.onLoadSuccess();
                                    } else {
                                        callback.onLoadFailed(new RuntimeException("No ads available now"));
                                    }
                                }
                            }
                        });

                    } else {
                        // No caching ran on this path, so both flags are cleared to leave the
                        // placement not loading and not loaded.
                        setLoading(false);
                        setLoaded(false);
                        onError(PersonaError.create(3, "No network"));
                    }
                } catch (Throwable e) {
                    // If the throw came out of cacheCampaigns after onStart set loading, clearing
                    // it here keeps later loads from being refused as still loading.
                    setLoading(false);
                    setLoaded(false);
                    onError(PersonaError.create(2, "loadAd", e));
                }
            }
        });
    }

    private void cacheCampaigns(final int numOfCampaigns) {
        // The argument 3 is passed to the CachingTask's execute; success, set in step(), drives
        // shouldContinue() and the final loaded flag.
        new CachingTask<CampaignResponse>() {
            @Override
            void onStart() {
                // Clearing success keeps shouldContinue true until every campaign in the response
                // caches.
                setLoading(true);
                success = false;
            }

            @Override
            boolean shouldContinue() {
                return !success;
            }

            @Override
            void step() {
                // A response saved by setResult on an earlier attempt is reused, so a retry does
                // not request campaigns again. A null server response returns with success still
                // false.
                CampaignResponse response = getResult();
                if (response == null) {
                    response = AdManager.getInstance().restClient.fetchCampaigns(getPlacementId(), numOfCampaigns,
                            campaignCache.getLocalCampaignIds());
                    if (response != null) {
                        setResult(response);
                    } else {
                        return;
                    }
                }
                // A reply with no campaigns leaves success false, so another step runs against the
                // same saved reply rather than a new fetch.
                if (CollectionUtils.isNotEmpty(response.campaigns)) {
                    logMessage("Got Campaign entity");
                    int size = response.campaigns.size();
                    for (int i = 0; i < size; i++) {
                        CampaignResponse.Campaign campaign = response.campaigns.valueAt(i);
                        String message = campaign.isRewardedVideoType() ?
                                "Try to cache campaign video" : "Try to cache campaign playable html";
                        logMessage(message);

                        // success holds the latest campaign's result and the loop stops at the
                        // first failure. With two campaigns where the second fails, success is
                        // false; the next step retries both, and the first now returns from the
                        // local cache.
                        success = cacheCampaign(campaign);

                        if (!success) {
                            return;
                        }
                    }
                }
            }

            @Override void onFinish() {
                setLoading(false);
                setLoaded(success);
                final String message = isLoaded() ? "Campaign caching is finished" : "Campaign caching failed";
                logMessage(message);
                // The alarm is scheduled with true when caching failed and false when it
                // succeeded.
                CampaignAlarmReceiver.schedule(!success);
            }
        }.execute(3);
    }

    /**
     * An invalid campaign returns false without touching either cache.
     */
    protected boolean cacheCampaign(CampaignResponse.Campaign campaign) {
        if (!CampaignResponse.isValid(campaign)) {
            return false;
        }
        /*
            Cache priority:

            * 1) local cache
            * 2) global cache
            * 3) caching the campaign's media by its type
         */
        boolean result = campaignCache.isInLocalCache(campaign);
        // Example: a campaign missing locally but present globally is copied into the local cache
        // and returns true with no download.
        if (!result) {
            result = campaignCache.isInGlobalCache(campaign);
            if (result) {
                campaignCache.addToLocalCache(campaign);
            } else {
                // A type other than these two leaves result false, so the campaign counts as not
                // cached.
                switch (campaign.type) {
                    case "rewardedVideo":
                        result = cacheRewardedVideo(campaign);
                        break;
                    case "playable":
                        result = cachePlayable(campaign);
                        break;
                }
                if (result) {
                    // Only a successful download is recorded, and it goes into both caches.
                    campaignCache.addToGlobalCache(campaign);
                    campaignCache.addToLocalCache(campaign);
                }
            }
        }
        return result;
    }

    protected boolean cachePlayable(CampaignResponse.Campaign campaign) {
        return AssetDownloader.downloadCampaign(campaign);
    }

    protected boolean cacheRewardedVideo(CampaignResponse.Campaign campaign) {
        return AssetDownloader.downloadVideoAndEndCards(campaign);
    }

    @Override public String getAdUnitId() {
        // Reports the current campaign's impression id, or null when there is no current campaign.
        return campaignCache.getCurrent() != null ? campaignCache.getCurrent().impressionId : null;
    }
    
    /**
     * The reward callback fires only when the current campaign is a rewarded video and
     * isClientRewarded() returns true; otherwise nothing is logged or sent.
     */
    @Override protected void onRewarded() {
        if (campaignCache.getCurrent() != null && campaignCache.getCurrent().isRewardedVideo()
                && campaignCache.getCurrent().isClientRewarded()) {
            CampaignInfo campaignInfo = campaignCache.getCurrent().toCampaignInfo();
            logMessage("User rewarded: " + campaignInfo.toString());
            AdCallback callback = getListener();
            if (callback != null) {
                callback.onReward(campaignInfo);
            }
        }
    }

    @SuppressWarnings("ConstantConditions") @Override String getUrl() {
        String url = null;
        // isSdkReady() guarantees a current campaign, so the dereference below cannot meet null;
        // when not ready the result is null.
        if (isSdkReady()) {
            CampaignResponse.Campaign campaign = campaignCache.getCurrent();
            url = campaign.isRewardedVideoType() ? campaign.getHtmlFromCache() : campaign.getVideoPath();
        }
        return url;
    }

    public String getTrackingUrl() {
        // Same readiness guard as getUrl(), so null is returned instead of dereferencing a missing
        // current campaign.
        return isSdkReady() ? campaignCache.getCurrent().getPreparedTrackingUrl() : null;
    }

    public String getCampaignPreviewId() {
        return isSdkReady() ? campaignCache.getCurrent().getPackageId() : null;
    }

    public boolean isVideoCampaign() {
        return campaignCache.getCurrent() != null && campaignCache.getCurrent().isRewardedVideoType();
    }

    public Uri getClickUri() {
        final String s = isSdkReady() ? campaignCache.getCurrent().getSource() : null;
        // A null or empty source gives a null Uri instead of calling FileUtils.toUri.
        return !TextUtils.isEmpty(s) ? FileUtils.toUri(s) : null;
    }

    public boolean isRewarded() {
        return campaignCache.getCurrent() != null ? campaignCache.getCurrent().isRewardedVideo() : false;
    }

    public boolean isNotRewarded() {
        return !isRewarded();
    }

    private Class getActivityClass() {
        // The activity is picked from the current campaign's type; with no current campaign the
        // playable activity is chosen.
        return isVideoCampaign() ? CampaignVideoActivity.class : CampaignPlayableActivity.class;
    }

    @Override
    void setShown(boolean shown) {
        // Marking the placement shown also marks the current campaign as prepared.
        super.setShown(shown);
        final CampaignResponse.Campaign campaign = campaignCache.getCurrent();
        if (shown && campaign != null) {
            campaign.setPrepared(true);
        }
    }

    @Override
    void onImpressionStarted() {
        // Starting an impression begins loading the next single campaign, only when
        // CampaignCache.isEnabled() is true.
        if (CampaignCache.isEnabled()) {
            loadCampaigns(1);
        }
    }

    @Override public void onReady() {
        // Called when the placement is ready again; it drops the current campaign from the cache.
        campaignCache.removeCurrent();
    }

    @Override public boolean isSdkReady() {
        // Ready means an initialized SDK, a current campaign and a non-empty placement id.
        return Sdk.isInitialized() && campaignCache.getCurrent() != null && !TextUtils.isEmpty(getPlacementId());
    }

    /**
     * Unlike the app wall, show() never loads; it only displays an already cached campaign,
     * checking network, id, shown state, readiness and loading in that order.
     */
    @Override public void show() {

        if (!RestClient.isNetworkAvailable(Sdk.getContext())) {
            onError(PersonaError.create(3, "No network"));
            return;
        }

        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "placementId should not be empty."));
            return;
        }

        if (isShown()) {
            onError(PersonaError.create(5, "Advertise already has been showed"));
            return;
        }

        if (!isSdkReady()) {
            onError(PersonaError.create(4, "No ads available now"));
            return;
        }

        if (isLoading()) {
            onError(PersonaError.create(5, "This ad is loading now, please wait some while"));
            return;
        }

        final Intent intent = new Intent(Sdk.getContext(), getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CampaignAd", getPlacementId());
        String orientation = campaignCache.getCurrent().orientation;

        // The orientation extra "ort" is added only when the campaign supplies a non-empty value.
        if (!TextUtils.isEmpty(orientation)) {
            intent.putExtra("ort", orientation);
        }

        logMessage("Starting Campaign activity");
        Sdk.getContext().startActivity(intent);
    }
}
