/*
 * Holds the parameters of a placement request and turns them into query parameters, leaving out
 * unset fields.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

class PlacementRequest {

  public String placementId;
  public Integer campaignCount;
  public String connectionType;
  public List<String> cachedCampaignIds;

  PlacementRequest(String connectionType, String placementId, Integer campaignCount,
      List<String> cachedCampaignIds) {
    this.connectionType = connectionType;
    this.placementId = placementId;
    this.campaignCount = campaignCount;
    this.cachedCampaignIds = cachedCampaignIds;
  }

  /**
   * Null or empty values are skipped, and each non-empty cached id becomes its own repeated pair:
   * ids ["a", "", "b"] give cachedCampaignIds=a and cachedCampaignIds=b. The count is sent under
   * the key "numOfCampaigns".
   */
  QueryParams<String, Object> toQueryParams() {
    QueryParams<String, Object> params = new QueryParams<>();

    if (!TextUtils.isEmpty(connectionType)) {
      params.add("connectionType", connectionType);
    }

    if (!TextUtils.isEmpty(placementId)) {
      params.add("placementId", placementId);
    }

    if (campaignCount != null) {
      params.add("numOfCampaigns", campaignCount.toString());
    }

    if (CollectionUtils.isNotEmpty(cachedCampaignIds)) {
      for (String id : cachedCampaignIds) {
        if (TextUtils.isEmpty(id)) continue;
        params.add("cachedCampaignIds", id);
      }
    }
    return params;
  }
}
