/*
 * Holds the status, error text and HTTP code of a backend reply. parse builds one from a raw
 * Network response: error responses keep their body as the error text via fromRaw, others are read
 * as JSON with the code copied from the raw response. isSuccess decides which replies RestClient
 * reports as failures.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

class ApiResponse {

    public String status;
    public String error;
    public int code;

    public ApiResponse() { }

    public ApiResponse(String status, String error, int code) {
        this.status = status;
        this.error = error;
        this.code = code;
    }

    /**
     * optString gives an empty string for a missing key, so absent fields become empty rather than
     * null; code is left untouched.
     */
    void applyJson(JSONObject json) {
        if (json == null) return;
        try {
            status = json.optString("status");
            error = json.optString("error");
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    static ApiResponse parse(Network.ResponseData rawResponse) {
        // A null response or empty body yields null, as does a body that is not valid JSON.
        if (rawResponse == null || TextUtils.isEmpty(rawResponse.getBody())) return null;

        // A response counted as an error is not parsed as JSON. Its body is stored verbatim as the
        // error text.
        if (Network.ResponseData.isError(rawResponse))
            return fromRaw(rawResponse);

        try {
            final JSONObject json = new JSONObject(rawResponse.getBody());
            final ApiResponse response = new ApiResponse();
            response.applyJson(json);
            // The JSON body carries no code, so the HTTP status is taken from the raw response.
            response.code = rawResponse.getCode();
            return response;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ApiResponse fromRaw(Network.ResponseData response) {
        final ApiResponse apiResponse = new ApiResponse();

        try {
            apiResponse.code = response.getCode();
            apiResponse.error = response.getBody();
        } catch (Throwable exception) {
            exception.printStackTrace();
        }

        return apiResponse;
    }

    // true for the 2xx status codes
    public static boolean isSuccess(ApiResponse response) {
        // For example 204 gives true, 300 or 404 give false, and a null response gives false.
        return response != null && response.code >= HttpURLConnection.HTTP_OK
                && response.code < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    @Override
    public String toString() {
        // org.json drops a key whose value is null, so a null status or error is absent from the
        // output.
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("error", error);
            json.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
