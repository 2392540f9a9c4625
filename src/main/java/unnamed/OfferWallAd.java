/*
 * Opens a web offer wall for a placement. getUrl builds the widget address from buildParams, which
 * adds the app id, user id, advertising id, locale and an optional publisher click id taken from
 * the extras. show runs its checks in order, network first, and if they pass it starts
 * OfferWallActivity with the placement id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.Environment;
import ly.persona.sdk.OfferWallActivity;
import ly.persona.sdk.UrlBuilder;
import ly.persona.sdk.model.PersonaError;

/**
 * Offer wall shown in OfferWallActivity. There is nothing to preload, so load is empty. There is
 * one instance per placement id.
 */
public final class OfferWallAd extends BaseAd<OfferWallAd, AdCallback> {

    /**
     * Keyed by placement id; a null id is stored under the empty string.
     */
    private static final Map<String, OfferWallAd> instances = new ConcurrentHashMap<>();
    private static final String NAME = "OfferWallAd";

    public static OfferWallAd getInstance(String placementId) {
        if (placementId == null) placementId = "";
        // Double-checked creation: the map is read again under the class lock before a new
        // instance is stored.
        OfferWallAd result = instances.containsKey(placementId) ? instances.get(placementId) : null;
        if (result == null) {
            synchronized (OfferWallAd.class) {
                if (instances.containsKey(placementId)) {
                    result = instances.get(placementId);
                }
                if (result == null) {
                    result = new OfferWallAd();
                    result.setPlacementId(placementId);
                    instances.put(placementId, result);
                }
            }
        }
        return result;
    }

    protected OfferWallAd() {
    }

    @Override
    String getUrl() {
        UrlBuilder urlBuilder = new UrlBuilder(Environment.PERSONA, "/androidwidget/");
        urlBuilder.addParams(buildParams());
        String result = urlBuilder.build();
        // Logs the full URL, parameters included, at debug level.
        Logger.logDebugWithTag(NAME, result);
        return result;
    }

    protected QueryParams<String, Object> buildParams() {
        QueryParams<String, Object> result = new QueryParams<>();
        try {
            DeviceInfo config = Sdk.config;
            result.add("appid", getPlacementId());
            result.add("userid", config.getUserId());
            result.add("google_aid", config.getAdvertisingId());
            result.add("locale", DeviceInfo.getLocale());
            final Map<String, String> extras = getExtras();
            // pub_click_id is passed on only when it is non-empty and at most 32 characters long;
            // a 40-character value is dropped without an error.
            if (CollectionUtils.isNotEmpty(extras) && extras.containsKey("pub_click_id")) {
                final String pubClickId = extras.get("pub_click_id");
                if (!TextUtils.isEmpty(pubClickId) && pubClickId.length() <= 32) {
                    result.add("pub_click_id", pubClickId);
                }
            }
        } catch (Throwable t) {
            // Any exception is printed, and the parameters added so far are still returned.
            t.printStackTrace();
        }
        return result;
    }

    @Override
    public void show() {
        final Context context = Sdk.getContext();

        if (!RestClient.isNetworkAvailable(context)) {
            onError(PersonaError.create(3, "No network"));
            return;
        }

        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "appId should not be empty."));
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

        Intent intent = new Intent(Sdk.getContext(), OfferWallActivity.class);
        // The intent is started from the application context, which is not an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The placement id travels as the OfferWallAd extra.
        intent.putExtra("OfferWallAd", getPlacementId());
        logMessage("Starting offers activity");
        Sdk.getContext().startActivity(intent);
    }

    @Override
    public boolean isSdkReady() {
        // Adds a non-empty placement id to the base check that the SDK is initialized.
        return super.isSdkReady() && !TextUtils.isEmpty(getPlacementId());
    }

    @Override
    protected void load() {
        // do nothing
    }
}
