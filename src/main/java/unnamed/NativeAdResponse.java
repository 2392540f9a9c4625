/*
 * Parses a native-ad response into a list of NativeAd objects and checks whether an ad is usable.
 * Each ad carries app details, an optional privacy policy and media assets, which are sorted by
 * their type field into one image slot and one video slot. After the files are downloaded,
 * resolveType sets the ad's type from the local media paths, and getIdentifier returns that type.
 * NativeQuery extends the placement request with a creative-type filter.
 */
package unnamed;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeAdResponse extends ApiResponse {

    public final List<NativeAdResponse.NativeAd> ads;

    NativeAdResponse() {
        ads = new ArrayList<>();
    }

    /**
     * Returns null for a missing or empty body and whenever parsing throws. A body without a
     * result array also ends in the catch, so it returns null too. Ads that parse to null are
     * skipped.
     */
    static NativeAdResponse fromResponse(Network.ResponseData source){
        if(source == null || TextUtils.isEmpty(source.getBody()))
            return null;
        try {
            NativeAdResponse ret = new NativeAdResponse();
            ret.code = source.getCode();
            JSONObject json = new JSONObject(source.getBody());
            ret.applyJson(json);
            JSONArray array = json.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                NativeAd item = NativeAd.parseNativeAd((JSONObject) array.get(i));
                if(item != null) ret.ads.add(item);
            }
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static boolean isInvalid(NativeAd data){
        return !isValid(data);
    }

    /**
     * An ad is valid only with non-null info, a non-empty ad id and a non-empty impression id; the
     * ad id also names the ad's download directory.
     */
    static boolean isValid(NativeAd data){
        return data != null && data.info != null
                && !TextUtils.isEmpty(data.info.adId)
                && !TextUtils.isEmpty(data.impressionId);
    }

    static class NativeQuery extends PlacementRequest {

        String creativeType;

        NativeQuery(String connectionType, String placementId, Integer count, String creativeType, List<String> excludes) {
            super(connectionType, placementId, count, excludes);
            this.creativeType = creativeType;
        }

        @Override
        QueryParams<String, Object> toQueryParams() {
            QueryParams<String, Object> params = super.toQueryParams();
            // Only image or video, in any letter case, adds the parameter, and it is always sent
            // in lower case; any other value sends no creativeType.
            if(!TextUtils.isEmpty(creativeType)){
                if(creativeType.equalsIgnoreCase("image")){
                    params.add("creativeType", "image");
                } else if(creativeType.equalsIgnoreCase("video")){
                    params.add("creativeType", "video");
                }
            }
            return params;
        }
    }

    static final class PrivacyPolicy {

        String url;
        String image;
        String localPath;

        private static PrivacyPolicy parsePrivacyPolicy(JSONObject json) {
            PrivacyPolicy ret = null;
            try {
                if(json != null){
                    ret = new PrivacyPolicy();
                    ret.url = json.optString("url");
                    ret.image = json.optString("image");
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return ret;
        }
    }

    static final class AppDetails {

        String adId;
        String appName;
        String appId;

        float rating;
        long reviews;

        String appDeveloper;
        String appDescription;

        String appIcon;
        String appIconPath;
        String landingPage;

        List<String> categories;

        private static AppDetails parseAppDetails(JSONObject json) {
            AppDetails ret = null;
            try {
                if(json != null){
                    ret = new AppDetails();
                    ret.adId = json.optString("adId");
                    ret.appName = json.optString("appName");
                    ret.appId = json.optString("appId");
                    ret.landingPage = json.optString("landingPage");
                    // A missing rating becomes 0.
                    ret.rating = BigDecimal.valueOf(json.optDouble("rating", 0)).floatValue();
                    ret.reviews = json.optLong("reviews");
                    ret.appDeveloper = json.optString("appDeveloper");
                    ret.appDescription = json.optString("appDescription");
                    ret.appIcon = json.optString("appIcon");
                    ret.categories = JsonUtils.toStringList(json.optJSONArray("categories"));
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return ret;
        }
    }

    static class MediaAsset {
        String id;
        String url;
        int width;
        int height;
        String type;
        String localPath;

        private static MediaAsset parseMediaAsset(JSONObject json) {
            MediaAsset ret = null;
            try {
                if(json != null){
                    ret = new MediaAsset();
                    ret.id = json.optString("id");
                    ret.url = json.optString("url");
                    ret.width = json.optInt("width");
                    ret.height = json.optInt("height");
                    ret.type = json.optString("type");
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return ret;
        }
    }

    public static final class NativeAd implements Identifiable {

        String impressionId;
        String trackingUrl;
        String adTag;
        String cta;

        AppDetails info;
        PrivacyPolicy privacyPolicy;

        MediaAsset image;
        MediaAsset video;

        boolean prepared;
        String type;
        String placementId;

        NativeAd(){}

        private static NativeAd parseNativeAd(JSONObject json) {
            NativeAd ret = null;
            try {
                if(json != null){
                    ret = new NativeAd();

                    ret.impressionId = json.optString("impressionId");
                    ret.trackingUrl = json.optString("trackingUrl");
                    ret.cta = json.optString("cta");

                    ret.info = AppDetails.parseAppDetails(json.optJSONObject("info"));
                    ret.privacyPolicy = PrivacyPolicy.parsePrivacyPolicy(json.optJSONObject("privacyPolicy"));

                    JSONArray assets = json.optJSONArray("assets");
                    if(assets != null && assets.length() != 0) {
                        // An asset replaces any earlier asset of the same type, so the last image
                        // and the last video win. Types other than image and video are dropped,
                        // and the type match ignores case.
                        for (int i = 0; i < assets.length(); i++) {
                            MediaAsset asset = MediaAsset.parseMediaAsset(assets.getJSONObject(i));
                            if(asset.type.equalsIgnoreCase("image")){
                                ret.image = asset;
                            } else if(asset.type.equalsIgnoreCase("video")){
                                ret.video = asset;
                            }
                        }
                    }
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return ret;
        }

        /**
         * Reads info directly, so callers need a non-null info, which isValid ensures.
         */
        String getAdId() {
            return info.adId;
        }

        /**
         * Example: an image path with no video path gives image, both paths give all, and only a
         * video path gives video. With neither path, type keeps its earlier value, which is null
         * for a newly parsed ad.
         */
        void resolveType() {
            String imagePath = getImagePath();
            String videoPath = getVideoPath();
            if(!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(videoPath)){
                type = "all";
            } else if(TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(videoPath)){
                type = "video";
            } else if(!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(videoPath)){
                type = "image";
            }
        }

        @Override
        public String getIdentifier() {
            return type;
        }

        public String getImagePath() {
            return image != null ? image.localPath : null;
        }

        public String getVideoPath() {
            return video != null ? video.localPath : null;
        }
    }
}
