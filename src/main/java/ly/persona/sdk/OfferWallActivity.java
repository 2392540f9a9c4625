/*
 * Holds the offer wall placement named by the "OfferWallAd" extra; prepareAd only stores it and
 * reports no shown event.
 */
package ly.persona.sdk;

import unnamed.BaseAdActivity;
import unnamed.OfferWallAd;

public class OfferWallActivity extends BaseAdActivity<OfferWallAd> {

    @Override
    public void prepareAd() {
        ad = getAd();
    }

    @Override
    public OfferWallAd getAd() {
        return OfferWallAd.getInstance(getIntent().getStringExtra("OfferWallAd"));
    }
}
