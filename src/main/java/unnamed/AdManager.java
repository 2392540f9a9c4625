/*
 * Holds one process-wide instance that owns the ad server client, the configuration fetched from
 * it, and a preference store created on first use. loadConfig must run before getConfigCampaigns,
 * hasConfigId and isTestMode can report server values; until then they return null, false and
 * false.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public final class AdManager {
    /**
     * Double-checked locking singleton.
     */
    private static volatile AdManager instance;
    /**
     * The ad server's client: configuration, ads, impressions and error reports.
     */
    public final RestClient restClient = new RestClient();
    private PrefStore store;
    private InitResponse config;
    private String configId;
    private boolean testMode;

    public static AdManager getInstance() {
        // The volatile field is read once into a local, so the usual path costs one volatile read.
        // The second check under the lock stops two threads from both constructing an instance.
        AdManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdManager();
                }
            }
        }
        return localInstance;
    }

    private AdManager() {
    }

    /**
     * Loads configuration
     */
    void loadConfig() {
        config = restClient.init();
        // A null reply keeps the previous token and test flag.
        if (config != null) {
            configId = config.token;
            testMode = config.test;
        }
    }

    public List<InitResponse.Placement> getConfigCampaigns() {
        return config != null ? config.placements : null;
    }

    final boolean hasConfigId() {
        return !TextUtils.isEmpty(configId);
    }

    PrefStore getStore() {
        if (store == null) {
            store = new PrefStore(Sdk.getContext(), "personaly_store");
        }
        return store;
    }

    /**
     * Check for {@link AdManager} is in test mode, or not
     *
     * @return is test mode
     */
    boolean isTestMode() {
        return testMode;
    }
}
