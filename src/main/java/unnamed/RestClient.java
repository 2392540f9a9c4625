/*
 * Sends the SDK's backend calls and turns each reply into a typed response. Each method builds an
 * ApiRequest with the environment's base URL, the session token and a tag, executes it on a
 * Network created on first use, and parses the result. Failures do not escape: exceptions are
 * caught, the method returns null or false, and the failure is queued on TaskQueue for upload to
 * /logError. token stays null until init parses a response, so requests before that carry a null
 * token.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ly.persona.sdk.ApiRequest;
import ly.persona.sdk.Environment;

public final class RestClient {
    /**
     * Created on first use by getClient and reused for every request, including error uploads.
     */
    private Network client;
    private Environment environment = EnvironmentConfig.environment;
    private String token = null;

    protected RestClient() { }

    final Network getClient() {
        if (client == null) client = new Network();
        return client;
    }

    /**
     * Unlike the other calls, an exception here is only logged locally, not uploaded. A null
     * result means the request or parsing failed, and reportIfFailed then does nothing for it.
     */
    InitResponse init() {
        InitResponse adConfig = null;
        try {
            final ApiRequest request = new ApiRequest("POST", "/init");
            request.setBaseUrl(environment.getBaseUrl());
            request.addDefaultHeaders();
            request.setBody(InitResponse.buildInitBody());
            request.setTag("INIT");

            final Network.ResponseData response = getClient().execute(request);
            adConfig = InitResponse.fromResponse(response);
            // Any parsed response replaces the token, even one whose token field is null; a failed
            // parse keeps the old token.
            if (adConfig != null) token = adConfig.token;

            reportIfFailed(adConfig, request);

        } catch (Throwable e) {
            Logger.logExceptionWithMessage("RestClient", e);
        }
        return adConfig;
    }

    NativeAdResponse fetchNative(String placementId, int count, String creativeType, List<String> prefetchIds) {
        NativeAdResponse adResponse = null;
        ApiRequest call = null;
        try {
            final String connectionType = Device.getConnectionType();
            // The query carries the connection type, placement, count, creative type and the ids
            // already prefetched.
            final PlacementRequest query = new NativeAdResponse.NativeQuery(
                    connectionType,
                    placementId,
                    count,
                    creativeType,
                    prefetchIds
            );

            // The placement query goes out as request params rather than a body, as in
            // fetchCampaigns.
            call = new ApiRequest("GET", "/sdk/native");
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("NATIVE");
            call.setParams(query.toQueryParams());
            final Network.ResponseData response = getClient().execute(call);

            adResponse = NativeAdResponse.fromResponse(response);
            // A parsed response outside 2xx is uploaded as a backend error; a null one from an
            // empty or unparseable body is not.
            reportIfFailed(adResponse, call);
        } catch (Throwable throwable) {
            reportExceptionAsync(throwable, "Request of get native failed");
        }
        return adResponse;
    }

    /**
     * Same flow as fetchNative, against /campaigns and without a creative type.
     */
    CampaignResponse fetchCampaigns(String placementId, int numOfCampaigns, List<String> cachedCampaignIds) {
        CampaignResponse adResponse = null;
        try {
            final String connectionType = Device.getConnectionType();
            final PlacementRequest placement = new PlacementRequest(connectionType, placementId, numOfCampaigns, cachedCampaignIds);

            final ApiRequest call = new ApiRequest("GET", "/campaigns");
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("CAMPAIGNS");
            call.setParams(placement.toQueryParams());
            final Network.ResponseData response = getClient().execute(call);

            adResponse = CampaignResponse.fromResponse(response);
            reportIfFailed(adResponse, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Request of get campaign failed");
        }
        return adResponse;
    }

    ApiResponse postImpressionStarted(String impressionId) {
        // An empty id returns null before any request; postImpressionClick,
        // postImpressionFinished, canReward, fetchPopupOffers and fetchAppWall start with the same
        // guard.
        if (TextUtils.isEmpty(impressionId)) return null;

        ApiResponse apiResponse = null;
        try {
            final ApiRequest call = new ApiRequest("POST", "/impressions/%s", impressionId);
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("IMPRESSIONS_STARTED");
            final Network.ResponseData response = getClient().execute(call);
            apiResponse = ApiResponse.parse(response);
            reportIfFailed(apiResponse, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Post of impression started failed");
        }
        return apiResponse;
    }

    ApiResponse postImpressionClick(String impressionId, QueryParams<String, Object> extras) {
        // A null app name means no app wall filter params are added.
        return postImpressionClick(null, impressionId, extras);
    }

    ApiResponse postImpressionClick(String appName, String impressionId, QueryParams<String, Object> extras) {
        if (TextUtils.isEmpty(impressionId)) return null;

        ApiResponse apiResponse = null;
        try {
            final ApiRequest call = new ApiRequest("POST", "/impressions/%s/click", impressionId);
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            // When appName is non-empty, extras must be non-null; otherwise the resulting
            // exception is caught and uploaded as a failure.
            if (!TextUtils.isEmpty(appName)) extras.addAll(AppWall.AppWallFilter.toParams(appName));
            call.setParams(extras);
            call.setTag("IMPRESSIONS_CLICK");
            final Network.ResponseData response = getClient().execute(call);
            apiResponse = ApiResponse.parse(response);
            reportIfFailed(apiResponse, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Post of impression click failed");
        }
        return apiResponse;
    }

    ApiResponse postImpressionFinished(String impressionId) {
        if (TextUtils.isEmpty(impressionId)) return null;

        ApiResponse apiResponse = null;
        try {
            final ApiRequest call = new ApiRequest("POST", "/impressions/%s/finished", impressionId);
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("IMPRESSIONS_FINISHED");
            final Network.ResponseData response = getClient().execute(call);
            apiResponse = ApiResponse.parse(response);
            reportIfFailed(apiResponse, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Post of impression finished failed");
        }
        return apiResponse;
    }

    /**
     * The status code is not checked and a negative reply is not reported; only a thrown
     * exception, such as from a null response, is uploaded.
     */
    boolean canReward(String impressionId) {
        if (TextUtils.isEmpty(impressionId)) return false;

        boolean canReward = false;
        try {
            final ApiRequest call = new ApiRequest("GET", "/canReward/%s", impressionId);
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("CAN_REWARD");
            final Network.ResponseData response = getClient().execute(call);
            // Boolean.valueOf is true only for the text true in any letter case: a body of TRUE
            // grants, while 1, false, an error page or a null body do not.
            canReward = Boolean.valueOf(response.getBody());
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Check CanReward of campaign failed");
            canReward = false;
        }
        return canReward;
    }

    PopupOfferResponse fetchPopupOffers(String id) {
        if (TextUtils.isEmpty(id)) return null;

        PopupOfferResponse popupOffer = null;
        try {
            final ApiRequest call = new ApiRequest("GET", "/offers/%s", id);
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("POPUP_OFFERS");
            final Network.ResponseData response = getClient().execute(call);
            popupOffer = PopupOfferResponse.fromResponse(response);
            reportIfFailed(popupOffer, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Download Popup Offers failed");
        }
        return popupOffer;
    }

    AppWall fetchAppWall(String id) {
        if (TextUtils.isEmpty(id)) return null;

        AppWall appWall = null;
        try {
            // The id travels in the query params built by AppWall.buildParams, not in the path.
            final ApiRequest call = new ApiRequest("GET", "/appWall/");
            call.setBaseUrl(environment.getBaseUrl());
            call.setToken(token);
            call.setTag("APP_WALL");
            call.setParams(AppWall.buildParams(id));
            final Network.ResponseData response = getClient().execute(call);
            appWall = AppWall.fromResponse(response);
            reportIfFailed(appWall, call);
        } catch (Throwable exception) {
            reportExceptionAsync(exception, "Download App Wall failed");
        }
        return appWall;
    }

    public String fetchEndCard(String endCardUrl) {
        if (TextUtils.isEmpty(endCardUrl)) return null;

        String html = null;
        try {
            final ApiRequest call = new ApiRequest();
            call.setBaseUrl("");
            call.setPath(endCardUrl);
            call.setToken(token);
            call.setTag("END_CARD");
            final Network.ResponseData response = getClient().execute(call);
            // The body is returned even for an error response, which is also reported; only an
            // exception leaves the result null.
            html = response.getBody();

            if (Network.ResponseData.isError(response))
                reportIfFailed(ApiResponse.fromRaw(response), call);

        } catch (Throwable exception) {
            reportExceptionAsync(exception, "HTML downloading is failed");
        }
        return html;
    }

    /**
     * tempFile is the directory to download into and name the file inside it. An existing partial
     * file is resumed with a Range request, a complete one is kept without reading, and the result
     * is true only when the read loop reaches end of stream uninterrupted.
     */
    boolean downloadFile(URL fileUrl, File tempFile, String name) {
        Logger.logDebug("Starting file downloading...");
        boolean success = false;
        try {
            if (!tempFile.exists()) {
                Logger.logDebug("check folder");
                // mkdirs also returns false when the directory exists by the time it runs, so the
                // recheck gives up only when it is still missing.
                if (!tempFile.mkdirs()) {
                    Logger.logDebug("Can't create cache directory. " +
                            "File: " + tempFile + "\n" +
                            "exists: " + tempFile.exists());
                    if (!tempFile.exists()) {
                        return false;
                    }
                }
            }

            final HttpURLConnection conn = getClient().createConnection(fileUrl);
            final File destFile = new File(tempFile, name);
            long downloaded = 0;

            // An existing file at least as long as the reported length counts as complete. With
            // 500 bytes on disk and a reported 400, this returns true without reading. An unknown
            // length (-1) never counts as complete.
            if (destFile.exists()) {
                downloaded = destFile.length();
                final long expected = conn.getContentLength();
                Logger.logDebug("Downloaded: " + downloaded + "    Size: " + expected);
                if (expected >= 0 && downloaded >= expected) {
                    Logger.logDebug("Wiping file");
                    conn.disconnect();
                    return true;
                } else {
                    try {
                        // Asks for the bytes from the current file length on, for example
                        // bytes=400- for a 400-byte partial file; if setting the header throws,
                        // the partial file is deleted.
                        conn.setRequestProperty("Range", "bytes=" + destFile.length() + "-");
                        Logger.logDebug("Resuming from :" + destFile.length());
                    } catch (Throwable er) {
                        destFile.delete();
                    }
                }
            }

            final int http = conn.getResponseCode();
            // Only 200 and 206 (partial content) go on; any other code is reported as an
            // ApiResponse with status error and the server's message, against a request whose base
            // URL is the file URL, and the method returns false.
            if (http != HttpURLConnection.HTTP_OK && http != HttpURLConnection.HTTP_PARTIAL) {
                Logger.logDebug("Server returned HTTP " + http + " " + conn.getResponseMessage());

                final ApiResponse apiResponse = new ApiResponse("error", conn.getResponseMessage(), http);
                final ApiRequest call = new ApiRequest();
                call.setBaseUrl(fileUrl.toString());
                reportIfFailed(apiResponse, call);

                conn.disconnect();
                return false;
            }

            Logger.logDebug("Total Length" + (float) (downloaded + conn.getContentLength()));
            conn.connect();

            final InputStream input = conn.getInputStream();
            // A file with bytes already on disk is appended to so the resumed range follows them;
            // otherwise it is created or truncated.
            final FileOutputStream output = downloaded == 0 ? new FileOutputStream(destFile) : new FileOutputStream(destFile, true);

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            final byte[] data = new byte[8192];
            int count;
            success = true;
            while ((count = input.read(data)) >= 0) {
                // Thread.interrupted also clears the thread's flag. On interruption the partial
                // file stays on disk for a later call to resume from, and the method returns
                // false.
                if (Thread.interrupted()) {
                    Logger.logWarning("Caching interrupted.");
                    success = false;
                    break;
                }
                output.write(data, 0, count);
            }
            input.close();
            output.close();
            conn.disconnect();

            Logger.logDebug("Downloading finished: " + destFile.getPath());

        } catch (Throwable throwable) {
            reportExceptionAsync(throwable, "Caching file is failed");
            success = false;
        }
        return success;
    }

    /**
     * A null context or no active network gives false; an active network must also report
     * isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Reports only when ApiResponse.isSuccess fails. A null response is never reported.
     */
    private void reportIfFailed(ApiResponse response, ApiRequest request) {
        if (!ApiResponse.isSuccess(response))
            reportErrorAsync(response, request);
    }

    /**
     * Null arguments queue nothing. The upload happens later on TaskQueue, where sendErrorLog
     * checks connectivity and drops the report when offline.
     */
    public void reportErrorAsync(final ApiResponse apiResponse, final ApiRequest request) {
        if (apiResponse == null || request == null) return;

        TaskQueue.enqueue(new TaskQueue.Task("postErrorAsync", 0, "") {
            @Override
            public void doWork() {
                sendErrorLog(apiResponse, request);
            }
        });
    }

    /**
     * Same queueing as reportErrorAsync, for thrown exceptions with a context message.
     */
    public void reportExceptionAsync(final Throwable error, final String message) {
        if (error == null) return;

        TaskQueue.enqueue(new TaskQueue.Task("postErrorAsync", 0, "") {
            @Override
            public void doWork() {
                sendExceptionLog(error, message);
            }
        });
    }

    /**
     * Failures of the upload itself are only logged locally, so a failed report never queues
     * another.
     */
    private void sendErrorLog(ApiResponse apiResponse, ApiRequest request) {

        if (apiResponse == null || request == null) return;

        try {
            if (isNetworkAvailable(Sdk.getContext())) {
                final ApiRequest errorLog = newLogErrorRequest();
                errorLog.setBody(ErrorReport.buildBackendErrorReport(apiResponse, request));
                getClient().execute(errorLog);
            }
        } catch (Throwable throwable) {
            Logger.logExceptionWithMessage("RestClient", throwable);
        }
    }

    private void sendExceptionLog(final Throwable error, String message) {
        if (error == null) return;

        // Logged before the network check, so the exception shows in the local log even when
        // offline.
        Logger.logExceptionWithMessage("RestClient", error);
        try {
            if (isNetworkAvailable(Sdk.getContext())) {
                final ApiRequest errorLog = newLogErrorRequest();
                errorLog.setBody(ErrorReport.buildErrorReport(error, message));
                getClient().execute(errorLog);
            }
        } catch (Throwable throwable) {
            Logger.logExceptionWithMessage("RestClient", throwable);
        }
    }

    /**
     * Built when the queued task runs, so it carries the token current at upload time rather than
     * at the moment of the failure.
     */
    private ApiRequest newLogErrorRequest() {
        final ApiRequest errorLog = new ApiRequest("POST", "/logError");
        errorLog.setBaseUrl(environment.getBaseUrl());
        errorLog.setToken(token);
        errorLog.setTag("LOG_ERROR");
        return errorLog;
    }

}
