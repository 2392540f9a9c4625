/*
 * Builds JSON error reports, returned as strings, either from a caught exception with a
 * description or from a failed backend request and its response. Both builders first copy app and
 * device fields through addDeviceInfo, then add the "exception", "log" and "description" keys. Any
 * failure while filling the object is printed and swallowed, so a JSON string comes back even when
 * some keys are missing.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import ly.persona.sdk.ApiRequest;

class ErrorReport {

  static String buildErrorReport(Throwable e, String description) {
    JSONObject errorReport = new JSONObject();
    try {
      addDeviceInfo(errorReport);

      if (e != null) {

        errorReport.put("exception", e.toString());
      }

      if (e != null) {

        errorReport.put("log", Log.getStackTraceString(e));
      }

      errorReport.put("description", description);

    } catch (Throwable t) {

      t.printStackTrace();
    }

    return errorReport.toString();
  }

  static String buildBackendErrorReport(ApiResponse response, ApiRequest request) {
    JSONObject errorReport = new JSONObject();

    try {

      addDeviceInfo(errorReport);

      if (response != null) {

        errorReport.put("exception", response.toString());
      }

      if (request != null) {

        errorReport.put("log", request.toString());
      }

      errorReport.put("description", "Error on backend side");

    } catch (Throwable e) {

      e.printStackTrace();
    }

    return errorReport.toString();
  }

  /**
   * Reads the shared Sdk.config. Any throw, such as from a null config, propagates to the caller's
   * catch and keeps only the keys put before it.
   */
  private static void addDeviceInfo(JSONObject jObject) throws Throwable {
    DeviceInfo config = Sdk.config;

    jObject.put("appId", config.getAppKey());
    jObject.put("userId", config.getUserId());
    jObject.put("googleAdId", config.getAdvertisingId());
    jObject.put("package", config.getPackageName());
    jObject.put("osVersion", android.os.Build.VERSION.RELEASE);
    jObject.put("osSdk", android.os.Build.VERSION.SDK_INT + "");
    jObject.put("sdkVersion", "1.0.678");
    jObject.put("model", Build.MODEL);
    jObject.put("manufacturer", Build.MANUFACTURER);
    jObject.put("sWidth", config.getScreenWidth());
    jObject.put("sHeight", config.getScreenHeight());
  }
}
