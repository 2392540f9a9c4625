package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The app wall answer: the page to show and the ad unit it reports under.
 */
class AppWall extends ApiResponse {
    public String url;
    public String adUnitId;

    static QueryParams<String, Object> buildParams(String id) {
        QueryParams<String, Object> params = new QueryParams<>();
        params.add("placementId", id);
        return params;
    }

    /**
     * Null for a missing or empty body or invalid JSON.
     */
    static AppWall fromResponse(Network.ResponseData response) {
        if (response == null || TextUtils.isEmpty(response.getBody())) return null;
        try {
            JSONObject json = new JSONObject(response.getBody());
            AppWall appWall = new AppWall();
            appWall.code = response.getCode();
            appWall.applyJson(json);
            appWall.url = json.optString("url");
            appWall.adUnitId = json.optString("adUnitId");
            return appWall;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    static class AppWallFilter {
        static QueryParams<String, Object> toParams(String appName) {
            QueryParams<String, Object> params = new QueryParams<>();
            params.add("appName", appName);
            return params;
        }
    }
}
