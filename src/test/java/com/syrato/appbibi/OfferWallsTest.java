/*
 * Drives the offers tab of a signed-in MainActivity through three offer-wall buttons and checks
 * that each carries the uid the server holds for the account: as the user_id query parameter of
 * the started activity's URI, as the Tapjoy user id, and as the tail of the URL loaded into the
 * in-app WebView. The Tapjoy steps are checked only through the toast and the log lines under the
 * tag "AppBiBi". Back from the web offer must leave the WebView on about:blank.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;

import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OfferWallsTest extends AppTestBase {

    /** A9: the WhiteMobi wall opens for the user; Tapjoy connects, shows its content and, once it is closed, requests the video; Wannads opens in the app. */
    @Test
    public void offerWalls() throws Exception {
        MainActivity main = signedIn("Uma").get();
        // The uid comes from the test server's record for the signed-in account, so every later
        // check compares against what the server assigned.
        String uid = appServer.user(fid).uid;
        ((BottomNavigationView) main.findViewById(R.id.layout_navigator)).setSelectedItemId(R.id.navigation_offers);

        main.onClickWhiteMobi(null);
        Uri wall = shadowOf(main).getNextStartedActivity().getData();
        assertEquals(uid, wall.getQueryParameter("user_id"));

        main.onClickTapjoy(null);
        assertEquals("Please wait! Loading...", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, Tapjoy.getUserID());
        boolean shown = false, videoRequested = false;
        // The flags are OR-ed over every log entry, so neither the order of the callbacks nor
        // repeated lines matter; each message only has to appear once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppBiBi")) {
            shown |= item.msg.equals("onContentShow for placement Offer_unit");
            videoRequested |= item.msg.equals("Tapjoy on request success, contentAvailable: true");
        }
        assertTrue(shown);
        assertTrue(videoRequested);

        main.onClickWannads(null);
        assertTrue(shown(main, R.id.layout_web_offer));
        String page = shadowOf((WebView) main.findViewById(R.id.wv_offers)).getLastLoadedUrl();
        assertTrue(page.endsWith("&uid=" + uid));
        main.onBackPressed();
        assertEquals("about:blank", shadowOf((WebView) main.findViewById(R.id.wv_offers)).getLastLoadedUrl());
    }
}
