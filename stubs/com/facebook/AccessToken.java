// Stand-in for Facebook's login token: the sign-in service can't be had here. It holds the
// profile of the account that AuthManager signed in.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
