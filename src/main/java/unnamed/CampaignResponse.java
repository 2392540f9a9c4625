/*
 * Turns a server reply body into a CampaignResponse whose campaigns are keyed by an id derived
 * from each campaign's hash. Each entry of the data array goes through Campaign.parseCampaign,
 * which also fills end cards through EndCard.parseEndCards. Campaign then serves the parsed
 * fields, derived reward flags, and the cache key that names its stored video and HTML files.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class CampaignResponse extends ApiResponse {

    public int campaignCount;
    public SparseArray<Campaign> campaigns;

    static CampaignResponse fromResponse(Network.ResponseData response) {
        // A null response or an empty body returns null, and so does any parse error caught below,
        // so callers get either a full object or null.
        if (response != null && !TextUtils.isEmpty(response.getBody())) {
            try {
                final JSONObject json = new JSONObject(response.getBody());

                final CampaignResponse campaignResponse = new CampaignResponse();
                campaignResponse.code = response.getCode();
                campaignResponse.applyJson(json);
                // optInt gives 0 when numOfCampaigns is absent. The count is taken as sent and is
                // not checked against the data array.
                campaignResponse.campaignCount = json.optInt("numOfCampaigns");
                // Without a data key, campaigns stays null rather than an empty array.
                if (json.has("data")) {
                    final JSONArray jArr = json.getJSONArray("data");
                    campaignResponse.campaigns = new SparseArray<>();

                    for (int i = 0; i < jArr.length(); i++) {
                        // Each element is cast to JSONObject; an element that is not an object
                        // throws, and the whole reply becomes null.
                        final Campaign campaign = Campaign.parseCampaign((JSONObject) jArr.get(i));
                        if (campaign != null) {
                            // append keeps keys sorted. Two campaigns with the same hash share an
                            // id, so the later one replaces the earlier.
                            campaignResponse.campaigns.append(campaign.getId(), campaign);
                        }
                    }
                }
                return campaignResponse;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isValid(Campaign campaign) {
        // optString yields an empty string for missing keys, so this check rejects campaigns whose
        // type, impressionId or hash were absent.
        return campaign != null && !TextUtils.isEmpty(campaign.type)
                && !TextUtils.isEmpty(campaign.impressionId) && !TextUtils.isEmpty(campaign.hash);
    }

    static class Campaign {
        public String impressionId;
        public String campaignId;
        public String hash;
        public String videoUrl;
        public String zippedUrl;
        @Deprecated
        public String trackingUrl;
        public String preparedTrackingUrl;
        public String md5;
        public String type;
        public String tag;

        public String rewardMethod;
        public int rewardAmount;
        public String adUnitType;
        public String packageId;
        private boolean prepared;
        private Boolean cachedIsRewarded, cachedIsRewardedVideo;
        public String baseUrl;
        public String customImage;
        public String orientation;
        public List<String> playableAssetsUrls;
        public List<EndCard> endCards;
        private String localPath;

        /**
         * Parses a campaign; on a parse error the fields read so far are kept.
         */
        private static Campaign parseCampaign(JSONObject jCampaign) {
            Campaign campaign = null;
            // For a non-null object the result is never null, since the Campaign exists before any
            // field is read. Absent string keys become empty strings and an absent rewardAmount
            // becomes 0.
            if (jCampaign != null) {
                try {
                    campaign = new Campaign();
                    campaign.impressionId = jCampaign.optString("impressionId");
                    campaign.campaignId = jCampaign.optString("campaignId");
                    campaign.hash = jCampaign.optString("hash");
                    campaign.videoUrl = jCampaign.optString("videoUrl");
                    campaign.zippedUrl = jCampaign.optString("zippedUrl");
                    campaign.trackingUrl = jCampaign.optString("trackingUrl");
                    campaign.preparedTrackingUrl = jCampaign.optString("preparedTrackingUrl");
                    campaign.md5 = jCampaign.optString("md5");
                    campaign.type = jCampaign.optString("type");
                    campaign.tag = jCampaign.optString("tag");
                    campaign.packageId = jCampaign.optString("androidPackageId");
                    campaign.adUnitType = jCampaign.optString("adUnitType");
                    campaign.rewardAmount = jCampaign.optInt("rewardAmount");
                    campaign.rewardMethod = jCampaign.optString("rewardMethod");
                    campaign.baseUrl = jCampaign.optString("baseUrl");
                    campaign.customImage = jCampaign.optString("customImage");
                    campaign.orientation = jCampaign.optString("orientation");

                    // A missing or JSON null playableAssetsUrls leaves the list null.
                    if (jCampaign.has("playableAssetsUrls")
                            && !jCampaign.isNull("playableAssetsUrls")) {
                        final JSONArray jAssetUrls = jCampaign.getJSONArray("playableAssetsUrls");
                        campaign.playableAssetsUrls = JsonUtils.toStringList(jAssetUrls);
                    }

                    // The whole campaign object is passed, because endUrl and endAssets sit at
                    // campaign level.
                    campaign.endCards = EndCard.parseEndCards(jCampaign);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            return campaign;
        }

        public int getId() {
            // Ids come from the hash string's hashCode, so equal hashes give equal ids. hash must
            // be set before this is called.
            return hash.hashCode();
        }

        String getSource() {
            return hash;
        }

        String getCacheKey() {
            return hash;
        }

        String getVideoPath() {
            // Also stores the path in localPath; the file is named by the cache key inside the
            // video directory.
            localPath = FileUtils.getPath(new File(FileUtils.getVideoDir(), getCacheKey()));
            return localPath;
        }

        String getHtmlFromCache() {
            String html = null;
            try {
                // Reads the stored HTML file named by the cache key and swaps every
                // {{impressionId}} placeholder for this campaign's impression id. If the read
                // fails, null is returned.
                html = FileUtils.asString(FileUtils.readFile(new File(FileUtils.getHtmlDir(), getCacheKey())));
                html = replaceImpressionId(html, impressionId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return html;
        }

        private String replaceImpressionId(String html, String impressionId) {
            // Pattern.quote makes the braces match literally rather than as regex syntax.
            return html.replaceAll(Pattern.quote("{{impressionId}}"), impressionId);
        }

        public boolean isPrepared() {
            return prepared;
        }

        public void setPrepared(boolean prepared) {
            this.prepared = prepared;
        }

        final boolean isRewardedVideo() {
            // Computed on the first call and cached, so later changes to adUnitType are not seen.
            // It is true only for rewarded_video in any letter case.
            if (cachedIsRewarded == null) {
                cachedIsRewarded = false;
                if (!TextUtils.isEmpty(adUnitType)) {
                    cachedIsRewarded = adUnitType.equalsIgnoreCase("rewarded_video");
                }
            }
            return cachedIsRewarded;
        }

        public final boolean isClientRewarded() {
            // Not cached, unlike the flags on either side; true only when rewardMethod equals
            // client, ignoring case.
            return !TextUtils.isEmpty(rewardMethod) ? rewardMethod
                    .equalsIgnoreCase("client") : false;
        }

        final boolean isRewardedVideoType() {
            // Same caching as isRewardedVideo, but reads type and matches rewardedVideo.
            if (cachedIsRewardedVideo == null) {
                cachedIsRewardedVideo = false;
                if (!TextUtils.isEmpty(type)) {
                    cachedIsRewardedVideo = type.equalsIgnoreCase("rewardedVideo");
                }
            }
            return cachedIsRewardedVideo;
        }

        final CampaignInfo toCampaignInfo() {
            return new CampaignInfo(impressionId, type, rewardMethod, adUnitType, rewardAmount);
        }

        public String getPreparedTrackingUrl() {
            return preparedTrackingUrl;
        }

        public String getPackageId() {
            return packageId;
        }
    }

    static class EndCard {
        public List<String> assets;
        public String url;

        public EndCard(String url) {
            this.url = url;
        }

        /**
         * Parses end cards; on a parse error the cards read so far are kept.
         */
        private static List<EndCard> parseEndCards(JSONObject jEndCards) {
            // Returns null only for a null input; with no endUrl the result is an empty list.
            List<EndCard> endCards = null;
            if (jEndCards != null) {
                try {
                    endCards = new ArrayList<>();
                    if (jEndCards.has("endUrl") && !jEndCards.isNull("endUrl")) {
                        // Empty strings in endUrl are skipped, so each non-empty url becomes one
                        // card.
                        final List<String> urls = JsonUtils.toStringList(jEndCards.getJSONArray("endUrl"));
                        if (CollectionUtils.isNotEmpty(urls)) {
                            for (String string : urls) {
                                if (!TextUtils.isEmpty(string)) {
                                    endCards.add(new EndCard(string));
                                }
                            }
                        }
                    }
                    if (jEndCards.has("endAssets") && !jEndCards.isNull("endAssets")) {
                        final JSONArray jAssetsArr = jEndCards.getJSONArray("endAssets");

                        // Asset lists pair with cards by position. With endUrl [a, b] and
                        // endAssets [[x], [y, z]], card a gets [x] and card b gets [y, z].
                        for (int i = 0; i < endCards.size(); i++) {
                            endCards.get(i).assets = JsonUtils.toStringList(jAssetsArr.getJSONArray(i));
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            return endCards;
        }
    }
}
