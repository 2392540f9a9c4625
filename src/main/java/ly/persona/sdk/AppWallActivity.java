/*
 * Looks up the app wall placement by the "AppWallAd" intent extra and reports it as shown under
 * its ad unit id as soon as it is prepared.
 */
package ly.persona.sdk;

import unnamed.AppWallPlacement;
import unnamed.BaseAdActivity;

public class AppWallActivity extends BaseAdActivity<AppWallPlacement> {

    @Override
    public void prepareAd() {
        ad = getAd();
        ad.onShown(ad.getAdUnitId());
    }

    @Override
    public AppWallPlacement getAd() {
        return AppWallPlacement.getInstance(getIntent().getStringExtra("AppWallAd"));
    }
}
