// Stand-in for Facebook's login manager: the sign-in service can't be had here. It signs in only
// the account that a test or the start hands it through setAccount; logging out forgets it.
package unnamed;

import com.facebook.AccessToken;

import org.json.JSONObject;

public class AuthManager {
    private static final AuthManager instance = new AuthManager();
    private JSONObject account;

    public static AuthManager getInstance() {
        return instance;
    }

    /** The profile (id, email, name, picture) of the account that the next logIn signs in. */
    public void setAccount(JSONObject profile) {
        account = profile;
    }

    /** True when an account was signed in; it then has the current access token. */
    public boolean logIn() {
        if (account == null) return false;
        AccessToken.setCurrentAccessToken(new AccessToken(account));
        return true;
    }

    public void logOut() {
        account = null;
        AccessToken.setCurrentAccessToken(null);
    }
}
