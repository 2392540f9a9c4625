/*
 * Checks helpers that the SDK's jobs rely on: TaskQueue ordering by tag and delay, CachingTask's
 * retry loop, QueryParams encoding, the response parsers, CampaignCache ordering with its shared
 * global cache, and Logger's file output with the RequestOptions defaults. The queue test runs on
 * real threads and uses latches and wall-clock timestamps, while the other tests call methods
 * directly on the test thread. Every parser input is built by the response helper from a body and
 * a status code, so each parser sees only what the test hands it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S8: the helpers that the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private static Network.ResponseData response(String body, int code) {
        // Wraps a body and a status code in a ResponseData through its set call, the input every
        // parser here takes.
        return new Network.ResponseData().set(body, code);
    }

    /** A task whose tag is running waits for it; a delayed task waits its delay, also behind a running tag. */
    @Test
    public void taskQueueTagsAndDelays() throws Exception {
        // The list is synchronized because the tasks add to it on the queue's threads while the
        // test thread reads it.
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(3);
        // The first task takes the tag "same" and blocks on the release latch for up to five
        // seconds, keeping that tag busy until the test lets it go.
        TaskQueue.enqueue(new TaskQueue.Task("G", 0, "same") {
            @Override
            public void doWork() {
                order.add("first start");
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                order.add("first end");
                done.countDown();
            }
        });
        long start = System.currentTimeMillis();
        long[] ranAt = new long[2];
        // Same tag and a delay of 300: it must wait both for the delay and for the first task, so
        // it is recorded only after "first end".
        TaskQueue.enqueue(new TaskQueue.Task("G", 300, "same") {
            @Override
            public void doWork() {
                ranAt[1] = System.currentTimeMillis();
                order.add("second");
                done.countDown();
            }
        });
        // Empty tag and a delay of 200; it adds nothing to the order list and is checked only for
        // starting no earlier than 200 ms after start.
        TaskQueue.enqueue(new TaskQueue.Task("", 200, "") {
            @Override
            public void doWork() {
                ranAt[0] = System.currentTimeMillis();
                done.countDown();
            }
        });
        // After 100 ms only the first task has begun: the second is held by its tag and its delay,
        // the third by its delay.
        Thread.sleep(100);
        assertEquals(Collections.singletonList("first start"), order);
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first start", "first end", "second"), order);
        // Both delays are measured from start, taken just before the delayed tasks were queued, so
        // each ran no earlier than its own delay.
        assertTrue(ranAt[0] - start >= 200);
        assertTrue(ranAt[1] - start >= 300);
    }

    /**
     * Counts each hook call; shouldContinue answers true only while steps is below stopAfter,
     * which lets a test end the loop early.
     */
    static class Counting extends CachingTask<String> {
        int starts, steps, finishes, stopAfter;

        @Override
        void onStart() {
            starts++;
        }

        @Override
        void onFinish() {
            finishes++;
        }

        @Override
        boolean shouldContinue() {
            return steps < stopAfter;
        }

        @Override
        void step() {
            steps++;
        }
    }

    /** The retry loop runs at most the given number of steps, stops once it need not go on, and does nothing for 0. */
    @Test
    public void cachingTaskRetryLoop() {
        Counting task = new Counting();
        task.stopAfter = 10;
        // Without an early stop, execute(3) runs exactly three steps between a single onStart and
        // a single onFinish.
        task.execute(3);
        assertEquals(3, task.steps);
        assertEquals(1, task.starts);
        assertEquals(1, task.finishes);

        task = new Counting();
        task.stopAfter = 1;
        // stopAfter of 1 ends the loop after the first step although three were allowed.
        task.execute(3);
        assertEquals(1, task.steps);

        task = new Counting();
        // A count of 0 calls neither onStart nor onFinish.
        task.execute(0);
        assertEquals(0, task.starts + task.finishes);
    }

    /** Pairs are form-encoded in order, duplicates kept, nulls skipped; no pairs give "". */
    @Test
    public void queryString() {
        QueryParams<String, Object> params = new QueryParams<>();
        assertEquals("", params.toQueryString());
        params.add("a", "1");
        params.add("b", null);
        params.add("x y", "1&2");
        params.add("a", 2);
        // The pair with null is dropped, the space becomes + and the ampersand %26, and both pairs
        // for a stay in the order they were added, with 2 written as text.
        assertEquals("?a=1&x+y=1%262&a=2", params.toQueryString());
        List<String> ids = Arrays.asList("c1", "", "c2");
        // The empty campaign id is skipped, and each remaining id is written as its own
        // cachedCampaignIds pair.
        assertEquals("?connectionType=wifi&placementId=p&numOfCampaigns=2&cachedCampaignIds=c1&cachedCampaignIds=c2",
                new PlacementRequest("wifi", "p", 2, ids).toQueryParams().toQueryString());
        // The empty connection type and the null last argument are left out, and VIDEO is written
        // in lower case.
        assertEquals("?placementId=p&numOfCampaigns=1&creativeType=video",
                new NativeAdResponse.NativeQuery("", "p", 1, "VIDEO", null).toQueryParams().toQueryString());
    }

    /** The parsers answer null for no answer, an empty or broken body, keep the transport's code, and read an ad with no rating; only 2xx is success. */
    @Test
    public void parsersNullAndErrorPaths() {
        assertNull(InitResponse.fromResponse(null));
        // An empty body gives null just as a missing response does; a body without placements
        // parses with a null placements field.
        assertNull(InitResponse.fromResponse(response("", 200)));
        InitResponse init = InitResponse.fromResponse(response("{\"token\":\"t\",\"isTest\":true}", 200));
        assertEquals("t", init.token);
        assertTrue(init.test);
        assertNull(init.placements);

        assertNull(CampaignResponse.fromResponse(response("not json", 200)));
        CampaignResponse campaigns = CampaignResponse.fromResponse(response("{\"data\":[{\"type\":\"playable\",\"impressionId\":\"i\",\"hash\":\"h\"}]}", 200));
        // A campaign with type, impressionId and hash passes isValid; an empty campaign does not.
        assertTrue(CampaignResponse.isValid(campaigns.campaigns.valueAt(0)));
        assertFalse(CampaignResponse.isValid(new CampaignResponse.Campaign()));

        // A body without a result gives null, while an ad without any rating field still parses.
        assertNull(NativeAdResponse.fromResponse(response("{}", 200)));
        NativeAdResponse unrated = NativeAdResponse.fromResponse(response("{\"result\":[{\"impressionId\":\"i\",\"info\":{\"adId\":\"a\",\"appDeveloper\":\"Dev\"}}]}", 200));
        assertEquals("Dev", unrated.ads.get(0).info.appDeveloper);
        assertNull(AppWall.fromResponse(response(null, 0)));
        // An offer object with no fields does not count as an offer.
        assertFalse(PopupOfferResponse.hasOffer(PopupOfferResponse.fromResponse(response("{\"offer\":{}}", 200))));

        // ResponseData treats 201 as an error and 200 as not.
        assertTrue(Network.ResponseData.isError(response("{}", 201)));
        assertFalse(Network.ResponseData.isError(response("{}", 200)));
        // On 404 the code is kept and the whole body becomes the error text; a 200 with status
        // error still parses with that status, and a non-JSON body gives null.
        ApiResponse error = ApiResponse.parse(response("{\"status\":\"error\",\"error\":\"Unknown impression\"}", 404));
        assertEquals(404, error.code);
        assertFalse(ApiResponse.isSuccess(error));
        assertTrue(ApiResponse.isSuccess(ApiResponse.parse(response("{\"status\":\"ok\"}", 200))));
        assertEquals("{\"status\":\"error\",\"error\":\"Unknown impression\"}", error.error);
        assertEquals("error", ApiResponse.parse(response("{\"status\":\"error\"}", 200)).status);
        assertNull(ApiResponse.parse(response("<html>", 200)));
    }

    private static CampaignResponse.Campaign campaign(String hash) {
        // Builds a bare campaign whose id is the hash with the prefix id-, so the ids sort in the
        // same order as the hashes.
        CampaignResponse.Campaign campaign = new CampaignResponse.Campaign();
        campaign.hash = hash;
        campaign.campaignId = "id-" + hash;
        return campaign;
    }

    /** The current campaign is the one with the smallest id; removing it moves on to the next, also before it was read; no campaign, no click uri. */
    @Test
    public void campaignCacheOrder() {
        CampaignCache cache = new CampaignCache();
        assertTrue(cache.isReady());
        CampaignResponse.Campaign b = campaign("b"), a = campaign("a"), c = campaign("c");
        cache.addToLocalCache(b);
        cache.addToLocalCache(c);
        cache.addToLocalCache(a);
        // Added as b, c, a, the ids come back sorted, and the current campaign is a, the one with
        // the smallest id.
        assertEquals(Arrays.asList("id-a", "id-b", "id-c"), cache.getLocalCampaignIds());
        assertEquals(a, cache.getCurrent());
        // The empty cache counted as ready, but an unprepared current campaign makes it not ready
        // until setPrepared(true).
        assertFalse(cache.isReady());
        a.setPrepared(true);
        assertTrue(cache.isReady());
        cache.removeCurrent();
        assertEquals(b, cache.getCurrent());
        // The global cache is seen by a new cache and matches another campaign object with the
        // same hash and id, while the local cache belongs to one instance.
        cache.addToGlobalCache(b);
        assertTrue(new CampaignCache().isInGlobalCache(campaign("b")));
        assertFalse(new CampaignCache().isInLocalCache(b));

        CampaignCache fresh = new CampaignCache();
        fresh.addToLocalCache(c);
        // Removing the only campaign before getCurrent was ever called still leaves the cache
        // empty.
        fresh.removeCurrent();
        assertNull(fresh.getCurrent());
        // A placement with nothing cached has no click uri.
        assertNull(CampaignPlacement.getInstance("nothing-cached").getClickUri());
    }

    /** Logger writes to its file when asked; RequestOptions keep their type for an empty one. */
    @Test
    public void loggerFileAndDefaults() throws Exception {
        // The host property points the SDK at a local port before init.
        System.setProperty("persona.host", "http://127.0.0.1:1");
        Sdk.init(RuntimeEnvironment.getApplication(), "persona-app-key");
        Logger.setFileLoggingEnabled(true);
        Logger.logError("disk full");
        Logger.setFileLoggingEnabled(false);
        File log = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "PersonaLog.txt");
        // The logged message must appear in PersonaLog.txt in the external cache directory after
        // the prefix the logger adds.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Personaly: disk full"));

        assertEquals("all", AdDefaults.settings.getType());
        // An empty type falls back to "all", the same as the default settings, while "video" is
        // kept.
        assertEquals("all", RequestOptions.create().setType("").getType());
        assertEquals("video", RequestOptions.create().setType("video").getType());
    }
}
