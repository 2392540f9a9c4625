/*
 * Holds the result of the initialization call and builds that call's request body. fromResponse
 * parses the JSON body into the token, the test flag, the response code and the placement list,
 * then passes the same JSON to applyJson for the fields shared with other responses. buildInitBody
 * gathers app, user and device details from the SDK config and DeviceInfo into a JSON string, and
 * hashes the installed-package list before it is added.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitResponse extends ApiResponse {

    public String token;
    public boolean test;

    public List<Placement> placements;

    InitResponse(){}

    /**
     * Returns null only for a missing response or an empty body. The object exists before parsing
     * starts, so a malformed body returns an InitResponse with default fields rather than null.
     */
    static InitResponse fromResponse(Network.ResponseData response){
        InitResponse ret = null;
        if(response == null || TextUtils.isEmpty(response.getBody()))
            return ret;
        try {
            ret = new InitResponse();
            JSONObject json = new JSONObject(response.getBody());

            ret.code = response.getCode();
            ret.test = json.optBoolean("isTest");
            ret.token = json.optString("token");

            // placements stays null when the key is absent and is an empty list when the key is
            // present but empty. Null entries from parsePlacement are skipped.
            if(json.has("placements")) {
                JSONArray array = json.getJSONArray("placements");
                ret.placements = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not a JSON object fails the cast and ends parsing through
                    // the catch, which skips any later placements and applyJson.
                    Placement placement = Placement.parsePlacement((JSONObject) array.get(i));
                    if(placement != null) ret.placements.add(placement);
                }
            }
            ret.applyJson(json);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Each put runs in order inside one try, so a failure stops the remaining keys, but the JSON
     * built so far is still returned; at worst that is {}.
     */
    static String buildInitBody(){
        JSONObject json = new JSONObject();
        try {
            Context context = Sdk.getContext();
            DeviceInfo data = Sdk.config;

            json.put("appId", data.getAppKey());
            json.put("userId", data.getUserId());
            json.put("googleAdId", data.getAdvertisingId());
            json.put("package", data.getPackageName());
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("osSdk", "" + Build.VERSION.SDK_INT);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("locale", DeviceInfo.getLocale());
            json.put("sWidth", data.getScreenWidth());
            json.put("sHeight", data.getScreenHeight());
            json.put("carrier", DeviceInfo.getCarrier(context));
            json.put("appVersion", data.getVersionName());
            json.put("sdkVersion", "1.0.678");

            String gender = data.getGender();
            // Gender, date of birth and age are sent only when they are set.
            if(!TextUtils.isEmpty(gender))
                json.put("gender", gender);

            String date = data.getDateOfBirth();
            if(!TextUtils.isEmpty(date))
                json.put("dateOfBirth", date);

            if(data.getAge() != null)
                json.put("age", data.getAge());

            json.put("diskFreeSize", DeviceInfo.getDiskFreeSize());
            json.put("rooted", DeviceInfo.isRooted());
            json.put("timezone", DeviceInfo.getTimezone());
            json.put("volumeLevel", DeviceInfo.getVolumeLevel(context));
            json.put("soundEnabled", DeviceInfo.isSoundEnabled(context));
            json.put("batteryLevel", DeviceInfo.getBatteryLevel(context));
            json.put("batteryState", DeviceInfo.getBatteryState(context));
            json.put("firstInstallTime", DeviceInfo.getFirstInstallTime(context));
            json.put("lastUpdateTime", DeviceInfo.getLastUpdateTime(context));

            // The salt is the first eight characters of the app key, and a shorter key makes
            // substring throw, which leaves the package list out. The package list is turned into
            // a JSON array string and hashed with that salt; only the hash is put into the body.
            String salt = data.getAppKey().substring(0, 8);
            String packages = new JSONArray(DeviceInfo.getInstalledPackages(context)).toString();
            json.put("installedPackages", new PackageHasher().hash(salt, packages));
        } catch (Throwable t) { t.printStackTrace(); }
        return json.toString();
    }

    @Override
    public String toString() {
        // The fields have no separator between them.
        return "Initialization{" +
                "status='" + status + "'" +
                "token='" + token + "'" +
                '}';
    }

    public static class Placement {

        public String id;
        public String type;

        Placement(){}

        /**
         * Returns null only for a null object; missing fields become empty strings through
         * optString.
         */
        private static Placement parsePlacement(JSONObject json) {
            Placement ret = null;
            try {
                if(json != null){
                    ret = new Placement();
                    ret.id = json.optString("id");
                    ret.type = json.optString("type");
                }
            } catch (Throwable t) { t.printStackTrace(); }
            return ret;
        }
    }
}
