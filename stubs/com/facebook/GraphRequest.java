// Stand-in for Facebook's Graph API request: the "me" request answers, on the main thread, the
// signed-in account's id, email, name and picture, or an error once that token is no longer
// current.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import unnamed.FacebookResponse;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, FacebookResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sends the request. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token != AccessToken.getCurrentAccessToken()) {
                    callback.onCompleted(null, new FacebookResponse("Invalid access token"));
                } else {
                    callback.onCompleted(token.profile, new FacebookResponse(null));
                }
            }
        });
    }
}
