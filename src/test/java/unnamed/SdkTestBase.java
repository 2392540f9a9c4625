/*
 * Resets the SDK's static state by reflection before each test and gives the tests blocking
 * helpers: an init that waits for its callback, an opener for the next started screen, one-entry
 * extras maps, and a listener that records every callback.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrato.appbibi.AppTestBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK keeps process-wide state (the Sdk instance, one ad per placement, the global campaign
 * cache); each test starts from none, against the stand-in ad server.
 */
public abstract class SdkTestBase extends AppTestBase {

    @Before
    public void resetSdk() throws Exception {
        // Waits for this no-op task to run on TaskQueue, so tasks queued ahead of it are not still
        // touching the state cleared below.
        java.util.concurrent.CountDownLatch idle = new java.util.concurrent.CountDownLatch(1);
        TaskQueue.execute(idle::countDown);
        idle.await();
        set(Sdk.class, "instance", null);
        set(AdManager.class, "instance", null);
        // Each format keeps a static map of instances by placement id; clearing them makes
        // getInstance return new objects in every test.
        for (Class<?> format : new Class<?>[]{AppWallPlacement.class, CampaignPlacement.class, NativeAd.class, PopupOffer.class, OfferWallAd.class}) {
            ((Map<?, ?>) get(format, "instances")).clear();
        }
        ((Map<?, ?>) get(CampaignCache.class, "globalCache")).clear();
    }

    /**
     * Reads a static field, hence the null target; private fields are opened with setAccessible
     * first.
     */
    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Initializes the SDK and waits for its callback; answers the error, or null on success. */
    static Throwable init(String appKey) {
        // One-element arrays let the anonymous callback hand its outcome back to this method.
        Throwable[] result = new Throwable[1];
        boolean[] done = new boolean[1];
        Sdk.init(RuntimeEnvironment.getApplication(), appKey, new Sdk.InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable ex) {
                result[0] = ex;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // Stays null unless onError ran, so null means success.
        return result[0];
    }

    /** The next screen that the SDK starts, opened as Android does. */
    static <A extends Activity> A open(Class<A> type) {
        // Waits until a start is queued, then takes it off the queue, so a later call sees the
        // next start.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A different screen fails the test, with the intent text as the message.
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError(intent.toString());
        // setup() runs the activity's create, start and resume steps, so its WebView has loaded
        // before the test reads it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Map<String, String> extras(String key, String value) {
        Map<String, String> extras = new HashMap<>();
        extras.put(key, value);
        return extras;
    }

    /** A listener that keeps what it is told. */
    static class Recorder extends NativeAdCallback {
        /**
         * Counted instead of flagged, so a test can tell that a further load has begun.
         */
        int loadStarts;
        boolean loaded;
        Throwable error;
        CampaignInfo reward;
        java.util.List<Identifiable> ads;

        @Override
        public void onLoadStart() {
            loadStarts++;
        }

        @Override
        public void onLoadSuccess() {
            loaded = true;
        }

        /**
         * onLoadFinish sets the same flag as onLoadSuccess, so either callback counts as loaded.
         */
        @Override
        public void onLoadFinish() {
            loaded = true;
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
        }

        @Override
        public void onReward(CampaignInfo campaignInfo) {
            reward = campaignInfo;
        }

        @Override
        public void onAdsLoaded(java.util.List<Identifiable> ads) {
            this.ads = ads;
        }
    }
}
