/*
 * Tests the SDK end to end under Robolectric, against the local ad server. Each test starts with a
 * blocking init and then drives one ad format through load, show and report. The tests check what
 * reaches the screen, through the shadow WebView's last loaded URL or data, and what reaches the
 * server, through adServer's impressions map, click queries and error reports. Background work is
 * awaited by polling with waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrato.appbibi.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ly.persona.sdk.AppWallActivity;
import ly.persona.sdk.CampaignPlayableActivity;
import ly.persona.sdk.CampaignVideoActivity;
import ly.persona.sdk.OfferWallActivity;
import ly.persona.sdk.PopupOfferActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkTest extends SdkTestBase {

    /**
     * Reads the whole file as UTF-8, so cached HTML can be searched for filled or leftover
     * placeholders.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** S1: init keeps the token and placements, answers success, pre-caches the rewarded placements; a second init answers 101. */
    @Test
    public void initLoadsConfigAndPreCaches() throws Exception {
        // The helper init answers null only when the SDK called onSuccess.
        assertNull(init("persona-app-key"));
        assertTrue(AdManager.getInstance().hasConfigId());
        assertEquals(3, AdManager.getInstance().getConfigCampaigns().size());
        // Pre-caching runs after the init callback, so the test polls until both placements report
        // loaded.
        waitFor(() -> CampaignPlacement.getInstance("rewarded-1").isLoaded() && CampaignPlacement.getInstance("playable-1").isLoaded());

        // The SDK is still initialized from the first call, so the repeated call reaches onError.
        assertEquals("Advertise already has been initialized", init("persona-app-key").getMessage());
    }

    /** S1: without network, or when the server gives no token, init answers the error and can be tried again, also with no callback. */
    @Test
    public void initErrors() throws Exception {
        // The real network info is kept so it can be put back below, once the offline case is
        // done.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        assertEquals("No network", init("persona-app-key").getMessage());
        assertFalse(Sdk.isInitialized());

        // With the network back, the next init gets past the network check and fails later, at the
        // token request.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Nothing listens on port 1 of the loopback address, so the token request fails and init
        // reports an empty token.
        System.setProperty("persona.host", "http://127.0.0.1:1");
        assertEquals("Token is empty", init("persona-app-key").getMessage());
        assertFalse(Sdk.isInitialized());
        // The two-argument init takes no callback; the test only checks that this call does not
        // throw and leaves the SDK uninitialized.
        Sdk.init(RuntimeEnvironment.getApplication(), "persona-app-key");
        waitFor(() -> !Sdk.isInitialized());
    }

    /** S2 and A9's Persona button: the offer wall opens on its URL with the app, user, advertising id and locale. */
    @Test
    public void personaButtonOpensTheOfferWall() throws Exception {
        MainActivity main = signedIn("Xia").get();
        // The user id that the app server gave the signed-in user; the wall must pass it as
        // userid.
        String uid = appServer.user(fid).uid;
        main.onClickPersona(null);
        OfferWallActivity wall = open(OfferWallActivity.class);
        Uri page = Uri.parse(shadowOf(wall.webView).getLastLoadedUrl());
        assertEquals("/androidwidget/", page.getPath());
        assertEquals("YOUR_INHOUSE_APP_KEY", page.getQueryParameter("appid"));
        assertEquals(uid, page.getQueryParameter("userid"));
        // the wall opens right after init, which may not have read the advertising id yet
        assertTrue(page.getQueryParameterNames().contains("google_aid"));
        assertEquals(java.util.Locale.getDefault().toString(), page.getQueryParameter("locale"));
    }

    /** S2: pub_click_id from the extras is passed on when it is at most 32 characters long. */
    @Test
    public void offerWallClickId() throws Exception {
        init("persona-app-key");
        // "click-7" is 7 characters, well under the limit, so it appears in the loaded URL.
        OfferWallAd ad = OfferWallAd.getInstance("wall-app").withExtras(extras("pub_click_id", "click-7"));
        ad.show();
        OfferWallActivity wall = open(OfferWallActivity.class);
        assertEquals("click-7", Uri.parse(shadowOf(wall.webView).getLastLoadedUrl()).getQueryParameter("pub_click_id"));
        // This value is 33 characters, one over the limit; checking buildParams directly avoids
        // opening a second wall.
        ad.withExtras(extras("pub_click_id", "123456789012345678901234567890123"));
        assertFalse(ad.buildParams().toQueryString().contains("pub_click_id"));
    }

    /** S3 and S7: the app wall is fetched and opens on its URL; its impression and the click with the extras reach the server; no wall fetched, no screen. */
    @Test
    public void appWallShowsAndReports() throws Exception {
        init("persona-app-key");
        // The "sub" extra must come back in the click request's query, as checked below.
        AppWallPlacement placement = AppWallPlacement.getInstance("wall-1").withExtras(extras("sub", "s1"));
        placement.show();
        AppWallActivity wall = open(AppWallActivity.class);
        assertEquals(placement.getUrl(), shadowOf(wall.webView).getLastLoadedUrl());
        assertTrue(placement.getUrl().endsWith("/files/appwall.html?placementId=wall-1"));
        // adServer.impressions keeps the latest state reported for each ad unit, so the wait moves
        // from "started" to "click" after reportClick.
        waitFor(() -> "started".equals(adServer.impressions.get(placement.getAdUnitId())));
        wall.reportClick();
        waitFor(() -> "click".equals(adServer.impressions.get(placement.getAdUnitId())));
        assertTrue(adServer.clickQueries.contains("sub=s1"));

        // Pointing the host at a closed port makes the wall fetch fail.
        System.setProperty("persona.host", "http://127.0.0.1:1");
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        boolean[] failed = new boolean[1];
        AppWallPlacement.getInstance("wall-2").withListener(new AdCallback() {
            @Override
            public void onLoadFailed(Throwable error) {
                failed[0] = true;
            }
        }).show();
        waitFor(() -> failed[0]);
        // The sleep and the main looper idle give any late activity start a chance to run, so a
        // null next activity means none was started.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** S4: a video campaign is cached with its end card, shown, starts the next load, and a finished client-rewarded video rewards. */
    @Test
    public void rewardedVideoCampaign() throws Exception {
        init("persona-app-key");
        Recorder listener = new Recorder();
        CampaignPlacement placement = CampaignPlacement.getInstance("rewarded-1").withListener(listener);
        // Waiting on the error as well stops the wait as soon as loading fails; the file checks
        // below then fail with a clear assertion.
        waitFor(() -> placement.isLoaded() || listener.error != null);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "persona/campaigns/video-campaign");
        assertTrue(new File(dir, "video-campaign").exists());
        String endCard = read(new File(dir, "index.html"));
        // The end card placeholder must be replaced by a file URL pointing at the cached icon
        // inside the campaign folder.
        assertTrue(endCard.contains("file://" + dir.getPath() + "/files/icon.png"));
        assertFalse(endCard.contains("{{customImage}}"));

        placement.show();
        CampaignVideoActivity video = open(CampaignVideoActivity.class);
        String impression = placement.getAdUnitId();
        // The video screen loads its page as data rather than as a URL, and the page must name
        // this impression.
        assertTrue(shadowOf(video.webView).getLastLoadDataWithBaseURL().data.contains("impression=" + impression));
        // loadStarts above zero shows that showing the ad started the next load.
        waitFor(() -> "started".equals(adServer.impressions.get(impression)) && listener.loadStarts > 0);

        video.reportFinished();
        waitFor(() -> listener.reward != null);
        // The reward arrives in a CampaignInfo through onReward after reportFinished; the server
        // then also holds "finished" for the impression.
        assertEquals(25, listener.reward.rewardAmount);
        assertEquals("finished", adServer.impressions.get(impression));
    }

    /** S4: a playable campaign is fetched as a zip, unpacked beside its index.html, and shown from it. */
    @Test
    public void playableCampaign() throws Exception {
        init("persona-app-key");
        CampaignPlacement placement = CampaignPlacement.getInstance("playable-1");
        waitFor(placement::isLoaded);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "persona/campaigns/playable-campaign");
        // The message lists the folder contents, and the next message gives the page text, so a
        // failure shows what was unpacked.
        assertTrue(java.util.Arrays.toString(dir.list()), new File(dir, "game.js").exists());
        assertTrue(read(new File(dir, "index.html")), read(new File(dir, "index.html")).contains("<h1>Word Quest</h1>"));

        placement.show();
        CampaignPlayableActivity playable = open(CampaignPlayableActivity.class);
        // The playable is shown straight from the unpacked index.html file, not from the network.
        assertEquals("file://" + dir.getAbsolutePath() + "/index.html", shadowOf(playable.webView).getLastLoadedUrl());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, playable.getRequestedOrientation());
    }

    /** Serves these bytes at every path, with no length given; answers the server's base url. */
    private static String serveWithoutLength(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back for the returned
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the server send the body chunked, with no Content-Length, so the
            // client cannot spot a short body from the headers.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Builds a campaign that carries only a hash and a tag; each case below adds just the URLs it
     * tests.
     */
    private static CampaignResponse.Campaign campaign(String hash, String tag) {
        CampaignResponse.Campaign campaign = new CampaignResponse.Campaign();
        campaign.hash = hash;
        campaign.tag = tag;
        return campaign;
    }

    /** S4: a campaign whose archive, asset or end card asset fails, or whose archive is cut short, is not ready; a partial file is completed. */
    @Test
    public void cachingFailures() throws Exception {
        init("persona-app-key");
        CampaignResponse.Campaign zipped = campaign("bad-url", "<p>Play</p>");
        // A URL with no scheme cannot be fetched, so the download must answer false.
        zipped.zippedUrl = "no-scheme/playable.zip";
        assertFalse(AssetDownloader.downloadCampaign(zipped));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("game.js"));
            // 2000 distinct lines make the archive long enough that half of its bytes ends inside
            // the game.js entry.
            for (int i = 0; i < 2000; i++) out.write(("var n" + i + " = " + i * 7919 + ";\n").getBytes("UTF-8"));
        }
        CampaignResponse.Campaign cut = campaign("cut-zip", "<p>Play</p>");
        // Only the first half of the archive is served, and with no length given the truncation
        // shows up only when unzipping.
        cut.zippedUrl = serveWithoutLength(java.util.Arrays.copyOf(zip.toByteArray(), zip.size() / 2)) + "/playable.zip";
        assertFalse(AssetDownloader.downloadCampaign(cut));

        CampaignResponse.Campaign assets = campaign("bad-asset", "<p>Play</p>");
        assets.playableAssetsUrls = java.util.Arrays.asList("no-scheme/game.js");
        assertFalse(AssetDownloader.downloadCampaign(assets));

        String host = System.getProperty("persona.host");
        // Each case has one end card asset that fails, first at the front of the list and then at
        // the back, so a failure in either place must fail the whole campaign.
        String[][] endAssets = {{host + "/files/none.png", host + "/files/icon.png"}, {host + "/files/icon.png", host + "/files/none.png"}};
        for (int i = 0; i < endAssets.length; i++) {
            String[] urls = endAssets[i];
            // A null tag leaves the campaign with only the video and end card to fetch.
            CampaignResponse.Campaign video = campaign("end-" + i, null);
            video.videoUrl = host + "/files/video.mp4";
            CampaignResponse.EndCard endCard = new CampaignResponse.EndCard(host + "/files/endcard.html");
            endCard.assets = java.util.Arrays.asList(urls);
            video.endCards = java.util.Collections.singletonList(endCard);
            assertFalse(AssetDownloader.downloadVideoAndEndCards(video));
        }

        File partial = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partial");
        partial.mkdirs();
        // A three-byte file is already on disk, and the server sends all six bytes with no length.
        Files.write(new File(partial, "f").toPath(), "abc".getBytes("UTF-8"));
        assertTrue(AdManager.getInstance().restClient.downloadFile(new URL(serveWithoutLength("abcdef".getBytes("UTF-8")) + "/f"), partial, "f"));
        // The result must be exactly the served bytes, not the old three followed by all six.
        assertEquals("abcdef", read(new File(partial, "f")));
    }

    /** S5: native ads are fetched, their icon, image, privacy image and video cached, and their impression reported. */
    @Test
    public void nativeAds() throws Exception {
        init("persona-app-key");
        Recorder listener = new Recorder();
        NativeAd placement = NativeAd.getInstance("native-1").withListener(listener);
        placement.loadAds(1);
        waitFor(() -> listener.ads != null);
        // Listeners receive Identifiable items, so the cast is needed to reach the native ad's
        // fields.
        NativeAdResponse.NativeAd ad = (NativeAdResponse.NativeAd) listener.ads.get(0);
        assertEquals("all", ad.getIdentifier());
        assertEquals("native-1", ad.placementId);
        // Each path is a file URI, turned into a File through URI.create.
        for (String path : new String[]{ad.info.appIconPath, ad.getImagePath(), ad.privacyPolicy.localPath, ad.getVideoPath()}) {
            assertTrue(path, new File(URI.create(path)).exists());
        }

        // Each report is awaited before the next one is sent, because the impressions map holds
        // only the latest state.
        placement.onShown(ad.impressionId);
        waitFor(() -> "started".equals(adServer.impressions.get(ad.impressionId)));
        placement.onClick(ad.impressionId);
        waitFor(() -> "click".equals(adServer.impressions.get(ad.impressionId)));
        placement.onFinished(ad.impressionId);
        waitFor(() -> "finished".equals(adServer.impressions.get(ad.impressionId)));
    }

    /** S6: the popup template is fetched on load; show fills it with the offer and opens the written page. */
    @Test
    public void popupOffer() throws Exception {
        init("persona-app-key");
        Recorder listener = new Recorder();
        PopupOffer popup = PopupOffer.getInstance("popup-1").withListener(listener);
        // Showing before any load must fail through onError, not open a screen.
        popup.show();
        waitFor(() -> listener.error != null);
        assertEquals("Use load() first before show()", listener.error.getMessage());
        popup.load();
        waitFor(() -> listener.loaded);
        popup.show();
        PopupOfferActivity activity = open(PopupOfferActivity.class);
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        // The popup opens a file URL of the filled template written to disk, so the page is read
        // from that file.
        String html = read(new File(URI.create(page)));
        assertTrue(html.contains("<h2>Word Quest</h2>"));
        assertTrue(html.contains("Reward: 300 coins"));
        assertTrue(html.contains("worth $3"));
        // No "{{" left means every placeholder in the template was filled.
        assertFalse(html.contains("{{"));
        waitFor(() -> "started".equals(adServer.impressions.get(popup.getAdUnitId())));
    }

    /** S7: an exception and a backend error are reported to /logError with the device report. */
    @Test
    public void errorsAreReported() throws Exception {
        init("persona-app-key");
        // The count is taken first, so only reports sent after this point are checked.
        int before = adServer.errorReports.size();
        AdManager.getInstance().restClient.reportExceptionAsync(new IllegalStateException("boom"), "Caching test failed");
        // An impression id the server does not know makes the backend answer with an error, which
        // the client reports as a second entry.
        AdManager.getInstance().restClient.postImpressionStarted("no-such-impression");
        waitFor(() -> adServer.errorReports.size() >= before + 2);
        // The new reports are joined into one string, so each expected JSON fragment can be
        // searched with contains.
        String reports = adServer.errorReports.subList(before, adServer.errorReports.size()).toString();
        assertTrue(reports.contains("\"description\":\"Caching test failed\""));
        assertTrue(reports.contains("java.lang.IllegalStateException: boom"));
        assertTrue(reports.contains("\"description\":\"Error on backend side\""));
        // Each report carries the app key given to init as appId.
        assertTrue(reports.contains("\"appId\":\"persona-app-key\""));
    }
}
