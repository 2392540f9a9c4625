/*
 * An empty onAdsLoaded hook, given the loaded ads, for subclasses to override.
 */
package unnamed;

import java.util.List;

public class NativeAdCallback extends AdCallback {

    public void onAdsLoaded(List<Identifiable> ads) {

    }
}
