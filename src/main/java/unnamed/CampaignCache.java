/*
 * Tracks campaigns per instance in a SparseArray keyed by campaign id, beside a static map shared
 * by every instance, plus a current campaign picked from the local cache on demand. Adding an id
 * that is already present keeps the first entry in either cache. removeCurrent drops the current
 * campaign from the local cache but leaves it in the global map.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CampaignResponse.Campaign;

public final class CampaignCache {
    private static volatile boolean enabled = true;
    private static final ConcurrentHashMap<Integer, Campaign> globalCache = new ConcurrentHashMap<>();
    private final SparseArray<Campaign> localCache = new SparseArray<>();
    private Campaign current = null;

    CampaignCache() {
    }

    public final boolean isReady() {
        final Campaign campaign = getCurrent();
        // True when there is nothing to show, and otherwise only once the current campaign is
        // prepared.
        return campaign == null || campaign.isPrepared();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    final Campaign getCurrent() {
        if (current == null && CollectionUtils.isNotEmpty(localCache)) {
            // SparseArray keeps its keys sorted, so with no current campaign the one with the
            // smallest id is chosen and remembered until removeCurrent.
            current = localCache.valueAt(0);
            return current;
        }
        return current;
    }

    final void removeCurrent() {
        // With an empty local cache nothing happens and current stays as it is.
        if (CollectionUtils.isNotEmpty(localCache)) {
            localCache.remove(getCurrent().getId());
            current = null;
        }
    }

    boolean isInLocalCache(Campaign campaign) {
        return campaign != null && localCache.get(campaign.getId()) != null;
    }

    boolean isInGlobalCache(Campaign campaign) {
        return campaign != null && globalCache.containsKey(campaign.getId());
    }

    final void addToGlobalCache(Campaign campaign) {
        if (!isInGlobalCache(campaign)) {
            globalCache.put(campaign.getId(), campaign);
            Logger.logDebugWithTag("CAMPAIGNS", "added Entry to global cache: " + campaign.getId());
        }
    }

    final void addToLocalCache(Campaign campaign) {
        if (!isInLocalCache(campaign)) {
            localCache.put(campaign.getId(), campaign);
            Logger.logDebugWithTag("CAMPAIGNS", "added Entry to local cache: " + campaign.getId());
        }
    }

    public List<String> getLocalCampaignIds() {
        final List<String> campaignIds = new ArrayList<>();
        for (int index = 0; index < localCache.size(); index++) {
            final Campaign campaign = localCache.valueAt(index);
            // Campaigns with an empty campaignId are skipped, so the list can be shorter than the
            // cache.
            if (campaign != null && !TextUtils.isEmpty(campaign.campaignId)) {
                campaignIds.add(campaign.campaignId);
            }
        }
        return campaignIds;
    }
}
