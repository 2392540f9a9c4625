package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    /** A1: the launcher activity hands over to LoginActivity when nobody is signed in. */
    @Test
    public void launcherOpensLoginWhenNobodyIsSignedIn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    /** A2: signing in with Facebook logs in to the server, and home shows the account's fields. */
    @Test
    public void facebookSignInShowsHome() throws Exception {
        MainActivity activity = signedIn("Ann").get();
        assertEquals("0", text(activity, R.id.tv_num));
        assertEquals("0", text(activity, R.id.tv_friends));
        assertEquals("Bronze", text(activity, R.id.tv_silver));
        assertEquals("(3)", text(activity, R.id.tv_offer_num));
        assertEquals("Name: Ann", text(activity, R.id.edittext_profile_name));
        assertEquals("Email: Ann@mail.example", text(activity, R.id.edittext_profile_email));
    }
}
