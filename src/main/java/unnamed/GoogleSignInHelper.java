/*
 * Sets up Google sign-in that requests the user's email, with a client bound to the given
 * activity, the shared FirebaseAuth instance and the last signed-in account read from the context.
 * The account is null when no one has signed in. Callers use the public fields directly, and
 * requestCode defaults to 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

public class GoogleSignInHelper {
    private Activity activity;
    public int requestCode = 1;
    public GoogleSignInOptions options;
    public GoogleSignInClient client;
    public FirebaseAuth auth;
    public GoogleSignInAccount account;

    public GoogleSignInHelper(Context context, Activity activity) {
        this.activity = activity;
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = GoogleSignIn.getClient(this.activity, options);
        auth = FirebaseAuth.getInstance();
        account = GoogleSignIn.getLastSignedInAccount(context);
    }
}
