package unnamed;

/**
 * Listener of an ad format. Every callback is empty by default, so a caller overrides only what it
 * needs.
 */
public class AdCallback {

    public void onLoadStart() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadFailed(Throwable error) {
    }

    public void onLoadFinish() {
    }

    public void onError(Throwable error) {
    }

    public void onShown() {
    }

    public void onClick() {
    }

    public void onClosed() {
    }

    public void onReward(CampaignInfo campaignInfo) {
    }
}
