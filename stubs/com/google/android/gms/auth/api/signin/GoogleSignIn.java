// Stand-in for Google sign-in: the sign-in service can't be had here. It signs in only the
// account that a test or the start hands it through setAccount, and only from a sign-in result
// that carries data (a cancelled sign-in carries none).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount pending;
    static GoogleSignInAccount signedIn;

    /** The account that the next sign-in answers with. */
    public static void setAccount(GoogleSignInAccount account) {
        pending = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (pending == null || data == null) return Task.forError(new Exception("Sign in failed"));
        signedIn = pending;
        return Task.forResult(signedIn);
    }
}
