/*
 * Shows a cached playable campaign placement, found by the "CampaignAd" extra, and reports it as
 * shown once it is prepared. On destroy it marks the placement ready again.
 */
package ly.persona.sdk;

import android.content.pm.ActivityInfo;

import unnamed.BaseAdActivity;
import unnamed.CampaignPlacement;

/**
 * Shows a cached playable campaign from its index.html.
 */
public class CampaignPlayableActivity extends BaseAdActivity<CampaignPlacement> {

    @Override
    public void prepareAd() {
        ad = getAd();
        // "landscape" or "portrait" in "ort", in any case, picks the sensor-driven orientation;
        // any other value or none leaves the orientation unchanged.
        if ("landscape".equalsIgnoreCase(getIntent().getStringExtra("ort"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equalsIgnoreCase(getIntent().getStringExtra("ort"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ad.onShown(ad.getAdUnitId());
    }

    @Override
    public CampaignPlacement getAd() {
        return CampaignPlacement.getInstance(getIntent().getStringExtra("CampaignAd"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looks the placement up again from the intent extra rather than using ad.
        getAd().onReady();
    }
}
