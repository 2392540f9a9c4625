/*
 * Exercises library classes one by one through their public calls under Robolectric, without any
 * screen of the app. The subjects are constraint-solver guidelines, a swipe-to-dismiss touch
 * listener, tweet media helpers, a Picasso asset handler and action, an int-keyed hash table, and
 * small UI and web helpers. Each test builds its inputs by hand, such as MotionEvents, MediaEntity
 * objects and Picasso requests, so the results depend only on the class under test. The test for
 * ObjectHashMap also opens its private table field by reflection to read the table's size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.constraint.solver.widgets.ConstraintWidgetContainer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.VideoInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L1 to L7: the library pieces, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** L1: a vertical guide sits at its begin, its end or its percent of a real solver container. */
    @Test
    public void guidelinePlacement() {
        // A 200 by 100 container: a vertical guide's x is measured across the width of 200, and
        // its height spans the full 100.
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0, 200, 100);
        // every widget through the solver, with no direct resolution around it
        container.setOptimizationLevel(ConstraintWidgetContainer.OPTIMIZATION_NONE);
        Guideline guide = new Guideline();
        // Orientation 1 makes this guide vertical, as the x checks show; the second guide keeps
        // its default orientation, so it is placed by y and spans the width.
        guide.setOrientation(1);
        container.add(guide);
        guide.setGuideBegin(30);
        container.layout();
        assertEquals(30, guide.getX());
        assertEquals(100, guide.getHeight());
        guide.setGuideEnd(20);
        container.layout();
        // setGuideEnd counts from the right edge: 200 - 20 = 180, and the earlier begin of 30 no
        // longer applies.
        assertEquals(180, guide.getX());
        guide.setGuidePercent(0.25f);
        container.layout();
        // A quarter of the width of 200 is 50, and setting a percent resets the begin value to -1,
        // so only the last setter decides the position.
        assertEquals(50, guide.getX());
        assertEquals(-1, guide.getGuideBegin());

        Guideline horizontal = new Guideline();
        container.add(horizontal);
        horizontal.setGuidePercent(0.5f);
        container.layout();
        // Half of the height of 100 is 50; a horizontal guide has no LEFT anchor and answers null
        // for it.
        assertEquals(50, horizontal.getY());
        assertEquals(200, horizontal.getWidth());
        assertNull(horizontal.getAnchor(android.support.constraint.solver.widgets.ConstraintAnchor.Type.LEFT));
    }

    private static MotionEvent event(int action, float y) {
        // x is always 0 and only y changes, so each event is a purely vertical position for the
        // listener.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, y, 0);
    }

    /** L2: a vertical drag past the threshold dismisses; a short one springs back. */
    @Test
    public void swipeDismiss() {
        int[] dismissed = new int[1];
        // The counter lives in a one-element array so the anonymous callback can change it; onDrag
        // is left empty because only dismissals are counted.
        SwipeDismissListener listener = new SwipeDismissListener(new SwipeDismissListener.DismissCallback() {
            @Override
            public void onDismiss() {
                dismissed[0]++;
            }

            @Override
            public void onDrag(float translationY) {
            }
        }, 8, 1000);
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 0));
        listener.onTouch(view, event(MotionEvent.ACTION_MOVE, 50));
        listener.onTouch(view, event(MotionEvent.ACTION_UP, 50));
        assertEquals(0, dismissed[0]);
        // A 50-pixel drag moves the view but does not dismiss it; after release the translation
        // stays above 0 and at most 50.
        assertTrue(view.getTranslationY() > 0 && view.getTranslationY() <= 50);

        view.setTranslationY(0);
        listener.onTouch(view, event(MotionEvent.ACTION_DOWN, 0));
        // Twenty moves in 20-pixel steps reach 400, so the view follows past 200, and the release
        // fires onDismiss exactly once.
        for (int y = 20; y <= 400; y += 20) listener.onTouch(view, event(MotionEvent.ACTION_MOVE, y));
        assertTrue(view.getTranslationY() > 200);
        listener.onTouch(view, event(MotionEvent.ACTION_UP, 400));
        assertEquals(1, dismissed[0]);

        // The same listener drags two Guarded views by 100; the one whose isDismissDisabled
        // answers true must stay at translation 0, and the other must move, so the assert compares
        // the stillness with the flag.
        for (boolean disabled : new boolean[]{true, false}) {
            Guarded guarded = new Guarded(disabled);
            listener.onTouch(guarded, event(MotionEvent.ACTION_DOWN, 0));
            for (int y = 20; y <= 100; y += 20) listener.onTouch(guarded, event(MotionEvent.ACTION_MOVE, y));
            assertEquals(disabled, guarded.getTranslationY() == 0);
        }
    }

    /** A view that may forbid its dismissal. */
    static class Guarded extends View implements SwipeDismissListener.DismissGuard {
        final boolean disabled;

        Guarded(boolean disabled) {
            super(RuntimeEnvironment.getApplication());
            this.disabled = disabled;
        }

        @Override
        public boolean isDismissDisabled() {
            return disabled;
        }
    }

    /**
     * Makes a media entity of the given type whose video info has one variant per content type, in
     * argument order, with the given duration.
     */
    private static MediaEntity video(String type, long duration, String... contentTypes) {
        VideoInfo.Variant[] variants = new VideoInfo.Variant[contentTypes.length];
        for (int i = 0; i < contentTypes.length; i++) variants[i] = new VideoInfo.Variant(contentTypes[i]);
        return new MediaEntity(type, new VideoInfo(Arrays.asList(variants), duration));
    }

    /** L3: a tweet's photos and playable videos. */
    @Test
    public void tweetMedia() {
        MediaEntity photo = new MediaEntity("photo", null);
        MediaEntity lastPhoto = new MediaEntity("photo", null);
        MediaEntity clip = video("video", 5000, "video/webm", "video/mp4");
        // The first TweetEntities holds a photo and the clip, the second only lastPhoto; the photo
        // lookups return lastPhoto from the second list, and the video lookups find the clip in
        // the first.
        Tweet tweet = new Tweet(new TweetEntities(Arrays.asList(photo, clip)), new TweetEntities(Collections.singletonList(lastPhoto)));
        assertSame(lastPhoto, MediaUtils.findLastPhoto(tweet));
        assertEquals(Collections.singletonList(lastPhoto), MediaUtils.getPhotos(tweet));
        assertSame(clip, MediaUtils.findFirstVideo(tweet));
        assertTrue(MediaUtils.hasVideo(tweet));
        // Of webm and mp4 only the mp4 variant is chosen as playable; a video of 5000 autoplays,
        // one of 9000 does not, and one with a null type never does.
        assertEquals("video/mp4", MediaUtils.getPlayableVariant(clip).contentType);
        assertTrue(MediaUtils.isAutoplayable(clip));
        assertFalse(MediaUtils.isAutoplayable(video("video", 9000, "video/mp4")));
        assertFalse(MediaUtils.isAutoplayable(video(null, 1000, "video/mp4")));
        // An animated_gif with only a webm variant does not count as video, and a tweet with no
        // entities at all reports no photo instead of failing.
        assertFalse(MediaUtils.hasVideo(new Tweet(new TweetEntities(Collections.singletonList(video("animated_gif", 0, "video/webm"))), null)));
        assertFalse(MediaUtils.hasPhoto(new Tweet(null, null)));
    }

    /** L4: the handler takes file:///android_asset/ URIs and reads the asset. */
    @Test
    public void assetRequests() throws Exception {
        AssetRequestHandler handler = new AssetRequestHandler(RuntimeEnvironment.getApplication());
        Request asset = new Request.Builder(Uri.parse("file:///android_asset/geoid_map/README.md")).build();
        assertTrue(handler.canHandleRequest(asset));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/a.png")).build()));
        assertTrue(handler.load(asset, 0).getStream().read() >= 0);
        assertEquals(Picasso.LoadedFrom.DISK, handler.load(asset, 0).getLoadedFrom());
    }

    /** L5: the action holds its target weakly, falls back to itself as tag, and can be cancelled. */
    @Test
    public void picassoAction() {
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).build();
        Object target = new Object();
        Request request = new Request.Builder(Uri.parse("http://127.0.0.1/a.png")).build();
        // Empty onComplete and onError bodies are enough, since the test reads only the target,
        // the tag and the cancel state.
        PicassoAction<Object> action = new PicassoAction<Object>(picasso, target, request, 0, 0, 0, null, "key", null, false) {
            @Override
            public void onComplete(Bitmap result, Picasso.LoadedFrom from) {
            }

            @Override
            public void onError() {
            }
        };
        assertSame(target, action.getTarget());
        assertSame(action, action.getTag());
        assertFalse(action.isCancelled());
        action.cancel();
        assertTrue(action.isCancelled());
        // The target field is read directly to show the action keeps a WeakReference rather than
        // the target itself.
        assertTrue(action.target instanceof java.lang.ref.WeakReference);
    }

    /** L6: the table keeps its keys, negative ones too, as it grows past its load factor. */
    @Test
    public void objectHashMapGrows() throws Exception {
        ObjectHashMap map = new ObjectHashMap();
        Field table = ObjectHashMap.class.getDeclaredField("table");
        table.setAccessible(true);
        // Sixteen keys from -8 to 7 are all new, so each put returns null; afterwards the private
        // table has 41 slots.
        for (int key = -8; key < 8; key++) assertNull(map.put(key, "v" + key));
        assertEquals(41, ((Object[]) table.get(map)).length);
        // Putting the same sixteen keys again returns each old value and leaves the table at 41
        // slots.
        for (int key = -8; key < 8; key++) assertEquals("v" + key, map.put(key, "w"));
        assertEquals(41, ((Object[]) table.get(map)).length);
        // A map made with capacity 1 and load factor 0.75 still replaces a value and hands back
        // the old one.
        ObjectHashMap one = new ObjectHashMap(1, 0.75f);
        one.put(5, "a");
        assertEquals("a", one.put(5, "b"));
    }

    /** L7: ActivityUtil, ProgressChromeClient, UiHelper's email check and dates, and Interceptor.EMPTY. */
    @Test
    public void smallHelpers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null activity counts as gone, a running one does not, and calling finish makes it
        // gone.
        assertTrue(ActivityUtil.isActivityGone(null));
        assertFalse(ActivityUtil.isActivityGone(activity));
        activity.finish();
        assertTrue(ActivityUtil.isActivityGone(activity));

        int[] halves = new int[1];
        ProgressChromeClient client = new ProgressChromeClient() {
            @Override
            public void onHalfProgress() {
                halves[0]++;
            }
        };
        WebView webView = new WebView(activity);
        // Progress of 50, 60 and 100 calls onHalfProgress only once, so later progress past the
        // half mark does not call it again.
        client.onProgressChanged(webView, 50);
        client.onProgressChanged(webView, 60);
        client.onProgressChanged(webView, 100);
        assertEquals(1, halves[0]);

        UiHelper helper = new UiHelper();
        assertTrue(helper.isValidEmail("kim.lee@mail.test"));
        assertTrue(helper.isValidEmail("Kim@Mail.example"));
        // An address whose domain has no dot is rejected, while a mixed-case address is accepted.
        assertFalse(helper.isValidEmail("kim@mail"));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(helper.formatDate(now).startsWith("Today, "));
        // A time 400 days back is written as a capitalized three-letter word, two digits, a slash
        // and a number, then hour and minute, while the present time starts with "Today, ".
        assertTrue(helper.formatDate(now - 400L * 24 * 3600).matches("[A-Z][a-z]{2} \\d{2}/\\d+, \\d+:\\d+"));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView pageView = new WebView(page);
        pageView.setId(1);
        page.setContentView(pageView);
        // loadWebPage finds the WebView by the id 1 set above; its client then claims the link to
        // another host and starts an activity with that URL as its data.
        helper.loadWebPage(1, "https://appsite.example/help", page);
        assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(page).getNextStartedActivity().getDataString());

        // The EMPTY interceptor answers null for a fresh request with a null second argument.
        assertNull(Interceptor.EMPTY.intercept(new ly.persona.sdk.ApiRequest(), null));
    }
}
