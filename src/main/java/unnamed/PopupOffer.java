/*
 * Holds one popup per placement id. The template, popupOffer and the loaded and loading flags are
 * shared between the two phases, so the flags mean different things after load and after show.
 * Each phase queues a TaskQueue.Task in group POPUP_OFFER with no tag; TaskQueue records it but
 * does not hold it back behind other tasks, so the work runs on its thread pool. Outcomes reach
 * the listener on the main thread, and show opens the activity only after openActivity has checked
 * readiness again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.PopupOfferActivity;
import ly.persona.sdk.model.PersonaError;

/**
 * Works in two steps. load fetches the popup template. show then fetches offers, fills the
 * template with them, caches the page, and opens PopupOfferActivity.
 */
public class PopupOffer extends AdvertiseController<PopupOffer, AdCallback> {

    /**
     * Keyed by placement id; a null id is stored under the empty string.
     */
    private static final Map<String, PopupOffer> instances = new ConcurrentHashMap<>();

    public static PopupOffer getInstance(String placementId) {
        if (placementId == null) placementId = "";

        // Double-checked creation. withPlacementId sets the id just as the setter does, and its
        // return value is not used.
        PopupOffer result = instances.containsKey(placementId)
                ? instances.get(placementId)
                : null;

        if (result == null) {
            synchronized (PopupOffer.class) {
                if (instances.containsKey(placementId)) {
                    result = instances.get(placementId);
                }
                if (result == null) {
                    result = new PopupOffer();
                    result.withPlacementId(placementId);
                    instances.put(placementId, result);
                }
            }
        }

        return result;
    }

    /**
     * Set by load and required by show; null or empty means that load has not succeeded.
     */
    private String template;
    /**
     * Offers fetched by show. It is null until then and is cleared at the start of each phase.
     */
    private PopupOfferResponse popupOffer;

    protected PopupOffer() {
    }

    @Override
    public void show() {
        showAd();
    }

    @Override
    public void load() {
        // Each failed check reports through onError, which posts to the listener on the main
        // thread, and nothing is queued.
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
        if (isShown()) {
            onError(PersonaError.create(5, "Advertise already has been showed"));
            return;
        }

        // The Task constructor turns the empty tag into null, so the task is scheduled at once and
        // is still recorded in the task list by its group.
        TaskQueue.enqueue(new TaskQueue.Task("POPUP_OFFER", 0, "") {
            @Override
            public void doWork() {
                try {
                    Context context = Sdk.getContext();
                    if (RestClient.isNetworkAvailable(context)) {
                        final AdManager manager = AdManager.getInstance();
                        if (!manager.hasConfigId()) {
                            onError(PersonaError.create(1, "You should initialize sdk first."));
                            return;
                        }

                        // Callbacks run on the main thread, and the listener is read only when
                        // each posted runnable runs.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AdCallback callback = getListener();
                                if (callback != null) {
                                    callback.onLoadStart();
                                }
                            }
                        });

                        // The finish callback below reads the loaded flag as left by
                        // fetchTemplate.
                        fetchTemplate();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AdCallback callback = getListener();
                                if (callback != null) {
                                    if (isLoaded()) {
                                        callback.onLoadFinish();
                                    } else {
                                        callback.onError(new RuntimeException("No ads available now"));
                                    }
                                }
                                // Clears loading once more on the main thread, after the listener
                                // has been told.
                                setLoading(false);
                            }
                        });
                    } else {
                        // Nothing on this path has changed the flags, because fetchTemplate has
                        // not started.
                        onError(PersonaError.create(3, "No network"));
                    }
                } catch (Throwable e) {
                    // Exceptions from fetchTemplate or the network check end here and reach the
                    // listener as error code 2.
                    onError(PersonaError.create(2, "loadAd", e));
                }
            }
        });
    }

    /**
     * Clears both popupOffer and template before fetching, so a reload never pairs a new template
     * with offers from an earlier show.
     */
    private void fetchTemplate() {
        new CachingTask<String>() {

            @Override
            void onStart() {
                popupOffer = null;
                // Marking the popup unloaded keeps isSdkReady false for the whole fetch.
                setLoading(true);
                setLoaded(false);

                template = null;
            }

            @Override
            boolean shouldContinue() {
                // Keeps retrying while no non-empty template has been obtained.
                return TextUtils.isEmpty(template);
            }

            @Override
            void step() {
                // fetchRewardedPopup takes no placement id, so the template does not depend on the
                // placement.
                template = AssetDownloader.fetchRewardedPopup();
            }

            @Override
            void onFinish() {
                setLoading(false);
                // After load, loaded means only that a non-empty template exists.
                setLoaded(!TextUtils.isEmpty(template));
            }
        }.execute(3);
    }

    /**
     * Synchronized on the instance so that concurrent show calls check the flags one at a time;
     * the work itself runs later in a queued task.
     */
    private synchronized void showAd() {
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
        if (isShown()) {
            onError(PersonaError.create(5, "Advertise already has been showed"));
            return;
        }
        // Requires a template from a completed load. Without one, nothing can be cached.
        if (TextUtils.isEmpty(this.template)) {
            onError(PersonaError.create(4, "Use load() first before show()"));
            return;
        }

        // Queued the same way as in load: group POPUP_OFFER, no tag and no delay.
        TaskQueue.enqueue(new TaskQueue.Task("POPUP_OFFER", 0, "") {
            @Override
            public void doWork() {
                try {
                    Context context = Sdk.getContext();
                    if (RestClient.isNetworkAvailable(context)) {
                        final AdManager manager = AdManager.getInstance();
                        if (!manager.hasConfigId()) {
                            onError(PersonaError.create(1, "You should initialize sdk first."));
                            return;
                        }

                        // cachePopupOffers resets loaded. After this call, loaded reflects whether
                        // the offers were cached, not whether the template was fetched.
                        cachePopupOffers();
                        // Posted to the main thread, where openActivity starts the activity.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A false loaded flag here means caching failed, and the error
                                // goes straight to the listener without onError's logging.
                                if (isLoaded()) {
                                    openActivity();
                                } else {
                                    AdCallback callback = getListener();
                                    if (callback != null) {
                                        callback.onError(new RuntimeException("No ads available now"));
                                    }
                                }
                            }
                        });
                    } else {
                        onError(PersonaError.create(3, "No network"));
                    }
                } catch (Throwable e) {
                    onError(PersonaError.create(2, "loadAd", e));
                }
            }
        });
    }

    private void cachePopupOffers() {
        new CachingTask<PopupOfferResponse>() {

            @Override
            void onStart() {
                // Clearing the offers before fetching makes getUrl, getTrackingUrl and getAdUnitId
                // return null until a new fetch stores them.
                popupOffer = null;
                setLoading(true);
                setLoaded(false);
            }

            @Override
            boolean shouldContinue() {
                // Retries while no offers have arrived or while they were not cached; for example,
                // offers fetched while downloadPopup returns false keep it going.
                return popupOffer == null || !success;
            }

            @Override
            void step() {
                popupOffer = AdManager.getInstance().restClient.fetchPopupOffers(getPlacementId());
                // Offers fetched without a template stay in popupOffer but are not cached, so the
                // attempt counts as failed.
                if (template != null && popupOffer != null) {

                    logMessage("Got Popup Offers");
                    logMessage("Try to cache Popup Offers");

                    // success takes the boolean returned by downloadPopup, which needs both the
                    // template and the fetched offers.
                    success = AssetDownloader.downloadPopup(template, popupOffer);
                }
            }

            @Override
            void onFinish() {
                setLoaded(success);
                setLoading(false);
                String message = isLoaded() ? "Popup Offers caching is finished" : "Popup Offers caching failed";
                logMessage(message);
            }
        }.execute(3);
    }

    @Override
    public String getAdUnitId() {
        // Returns the impression id of the fetched offers, or null before show has fetched any.
        return this.popupOffer != null ? this.popupOffer.impressionId : null;
    }

    @Override
    String getUrl() {
        // Null unless the fetched offers pass hasOffer.
        return PopupOfferResponse.hasOffer(this.popupOffer)
                ? this.popupOffer.offer.getClickUrl()
                : null;
    }

    public String getTrackingUrl() {
        return PopupOfferResponse.hasOffer(this.popupOffer)
                ? this.popupOffer.trackingUrl
                : null;
    }

    @Override
    public boolean isSdkReady() {
        // All six conditions must hold. After load alone, popupOffer is null, so this stays false
        // until show has cached offers. The click URL is read last, after hasOffer has accepted
        // popupOffer, because && stops at the first false.
        return Sdk.isInitialized()
                && isLoaded()
                && !isLoading()
                && PopupOfferResponse.hasOffer(this.popupOffer)
                && !TextUtils.isEmpty(getPlacementId())
                && !TextUtils.isEmpty(this.popupOffer.offer.getClickUrl());
    }

    private void openActivity() {
        // Runs on the main thread and repeats the checks against the state at the moment it runs;
        // here the already-shown error uses code 4, not 5.
        final Context context = Sdk.getContext();

        if (!RestClient.isNetworkAvailable(context)) {
            onError(PersonaError.create(3, "No network"));
            return;
        }
        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "placementId should not be empty."));
            return;
        }
        if (isShown()) {
            onError(PersonaError.create(4, "Advertise already has been showed"));
            return;
        }
        if (!isSdkReady()) {
            onError(PersonaError.create(4, "No ads available now"));
            return;
        }

        // The new-task flag is needed because the intent is started from the application context;
        // the placement id travels as the PopupOfferAd extra.
        Intent intent = new Intent(Sdk.getContext(), PopupOfferActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PopupOfferAd", getPlacementId());
        logMessage("Starting popup offers activity");
        Sdk.getContext().startActivity(intent);
    }

    @Override
    public void release() {
    }

}
