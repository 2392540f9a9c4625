/*
 * Holds the popup offer named by the "PopupOfferAd" extra and reports it as shown under its ad
 * unit id once it is prepared.
 */
package ly.persona.sdk;

import unnamed.BaseAdActivity;
import unnamed.PopupOffer;

public class PopupOfferActivity extends BaseAdActivity<PopupOffer> {

    @Override
    public void prepareAd() {
        ad = getAd();
        ad.onShown(ad.getAdUnitId());
    }

    @Override
    public PopupOffer getAd() {
        return PopupOffer.getInstance(getIntent().getStringExtra("PopupOfferAd"));
    }
}
