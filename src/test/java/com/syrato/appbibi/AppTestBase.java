package com.syrato.appbibi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import standin.AppServer;
import unnamed.AuthManager;
import unnamed.Urls;

/**
 * Runs the app in Robolectric against the stand-in servers of stubs/, started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static AppServer appServer;
    public static AdServer adServer;
    private static String appUrl;
    private static String adUrl;
    private static int accounts;

    @Before
    public void startServers() throws Exception {
        if (appServer == null) {
            appServer = new AppServer(Paths.get("stubs/data/offers.json"));
            appUrl = appServer.start() + AppServer.PATH;
            adServer = new AdServer(Paths.get("stubs/data/ads").toAbsolutePath());
            adUrl = adServer.start();
        }
        Urls.url = appUrl;
        System.setProperty("persona.host", adUrl);
        AuthManager.getInstance().logOut();
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** A new Facebook account, handed to the sign-in stand-in; answers its id. */
    static String facebookAccount(String name) throws Exception {
        String id = "fb" + (++accounts) + System.nanoTime();
        AuthManager.getInstance().setAccount(new JSONObject().put("id", id).put("email", name + "@mail.example")
                .put("name", name).put("picture", new JSONObject().put("data", new JSONObject().put("url", ""))));
        return id;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The account id of the last signedIn. */
    protected String fid;

    /** Signs in with Facebook from the launcher, as a person does, and waits for the server login. */
    protected ActivityController<MainActivity> signedIn(String name) throws Exception {
        String fid = this.fid = facebookAccount(name);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().onClickLoginFacebook(null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor(() -> appServer.user(fid) != null && text(main.get(), R.id.tv_invite_code).endsWith("AB" + appServer.user(fid).uid));
        return main;
    }

    /** Gives the signed-in user these coins on the server, and refreshes the balance as a person does. */
    void setCoins(MainActivity activity, int coins) {
        appServer.user(fid).coin = coins;
        click(activity, R.id.iv_refresh_coin);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> text(activity, R.id.tv_num).equals(String.valueOf(coins)));
    }

    static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view.isShown();
    }
}
