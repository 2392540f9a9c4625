// Stand-in for Google's sign-in client: the sign-in service can't be had here. Its sign-in
// intent is answered by GoogleSignIn with the account handed to setAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Forgets the signed-in account; the task completes at once. */
    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        GoogleSignIn.pending = null;
        return Task.forResult(null);
    }
}
