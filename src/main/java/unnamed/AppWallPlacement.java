/*
 * Keeps one app-wall placement per placement id and runs its whole load-and-show cycle. load()
 * checks SDK and placement state, then queues a background task that checks the network and config
 * and posts onLoadStart to the main thread. On that task it runs cacheAppWall(), which fills the
 * shared entity field, then posts the load result and finally starts AppWallActivity when the wall
 * loaded. show() only calls load(), so every show request fetches a new wall first. getUrl() and
 * getAdUnitId() read the same entity field and return null until a fetch succeeds.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.persona.sdk.AppWallActivity;
import ly.persona.sdk.model.PersonaError;

public class AppWallPlacement extends AdvertiseController<AppWallPlacement, AdCallback> {

    /**
     * Registry keyed by placement id. A null id is stored under the empty string, so every caller
     * passing null shares one instance.
     */
    private static final Map<String, AppWallPlacement> instances = new ConcurrentHashMap<>();
    /**
     * Filled by the caching task's step() and cleared at the start of each cacheAppWall() run.
     */
    protected AppWall entity;

    /**
     * Double-checked lookup: the unlocked map read covers the common case, and the re-check under
     * the class lock makes two threads asking for the same new id get the same object.
     */
    public static AppWallPlacement getInstance(String placementIdOrNull) {
        String placementId = placementIdOrNull != null ? placementIdOrNull : "";
        AppWallPlacement instance = instances.containsKey(placementId) ?
                instances.get(placementId) : null;
        if (instance == null) {
            synchronized (AppWallPlacement.class) {
                instance = instances.containsKey(placementId) ?
                        instances.get(placementId) : null;
                if (instance == null) {
                    instance = new AppWallPlacement();
                    instance.setPlacementId(placementId);
                    instances.put(placementId, instance);
                }
            }
        }
        return instance;
    }

    protected AppWallPlacement() {
    }

    @Override
    protected void load() {
        // Checks run in this order and only the first failure is reported, for example an
        // uninitialized SDK gives code 1 even when a load is also running.
        if (!Sdk.isInitialized()) {
            onError(PersonaError.create(1, "You should initialize sdk first."));
            return;
        }
        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "placementId should not be empty."));
            return;
        }
        if (isLoading()) {
            onError(PersonaError.create(5, "This ad is loading now, please wait some while"));
            return;
        }
        if (isShown()) {
            onError(PersonaError.create(5, "Advertise already has been showed"));
            return;
        }
        // The work runs on TaskQueue, so network access and the fetch stay off the calling thread.
        final TaskQueue.Task task = new TaskQueue.Task("APP_WALL", 0, "") {
            @Override public void doWork() {
                try {
                    // Network and config are checked again on the worker, because the state can
                    // change between load() and the task running.
                    if (RestClient.isNetworkAvailable(Sdk.getContext())) {
                        if (!AdManager.getInstance().hasConfigId()) {
                            onError(PersonaError.create(1, "You should initialize sdk first."));
                            return;
                        }
                        // All listener calls go through a main-looper Handler, so callbacks reach
                        // the listener on the UI thread in the order they were posted.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final AdCallback callback = getListener();
                                if (callback != null) {
                                    callback.onLoadStart();
                                }
                            }
                        });

                        cacheAppWall();

                        // Posted after cacheAppWall() returns; isLoaded() is read when the post
                        // runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final AdCallback callback = getListener();
                                if (callback != null) {
                                    if (isLoaded()) {
                                        callback.onLoadSuccess();
                                    } else {
                                        callback.onLoadFailed(new RuntimeException("No ads available now"));
                                    }
                                }
                            }
                        });

                        // Posted whatever the load result was, but shows only a loaded wall;
                        // showAppWall repeats its own checks before starting the activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoaded()) showAppWall();
                            }
                        });
                    } else {
                        onError(PersonaError.create(3, "No network"));
                    }
                } catch (Throwable e) {
                    // Any Throwable from the checks, the posts or cacheAppWall() is reported as
                    // code 2 instead of escaping the task.
                    onError(PersonaError.create(2, "loadAd", e));
                }
            }
        };
        TaskQueue.enqueue(task);
    }

    private void cacheAppWall() {
        // The argument 3 is passed to the CachingTask's execute; the overrides below decide when
        // it stops.
        new CachingTask<AppWall>() {
            // Clearing entity keeps shouldContinue true until step() obtains a non-null entity.
            @Override void onStart() {
                setLoading(true);
                entity = null;
            }

            @Override boolean shouldContinue() {
                return entity == null;
            }

            @Override void step() {
                // A null reply leaves entity null, so shouldContinue() stays true for another
                // step.
                entity = AdManager.getInstance().restClient.fetchAppWall(getPlacementId());
                final String message = entity == null ? "AppWall is empty" : "Got AppWall entity";
                logMessage(message);
            }

            @Override void onFinish() {
                setLoading(false);
                // The loaded flag comes only from whether an entity was obtained, which is what
                // the posted load callbacks read.
                setLoaded(entity != null);
                final String message = isLoaded() ? "AppWall caching is finished" : "AppWall caching failed";
                logMessage(message);
            }
        }.execute(3);
    }

    /**
     * Repeats the network, placement, shown and readiness checks at show time, each failing with
     * its own error code, because they may have changed since load() began.
     */
    private void showAppWall() {

        if (!RestClient.isNetworkAvailable(Sdk.getContext())) {
            onError(PersonaError.create(3, "No network"));
            return;
        }

        if (TextUtils.isEmpty(getPlacementId())) {
            onError(PersonaError.create(1, "placementId should not be empty."));
            return;
        }

        if (isShown()) {
            onError(PersonaError.create(5, "Advertise already has been showed"));
            return;
        }

        if (!isSdkReady()) {
            onError(PersonaError.create(4, "No ads available now"));
            return;
        }

        final Intent intent = new Intent(Sdk.getContext(), AppWallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from the non-Activity context returned by
        // Sdk.getContext().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The placement id travels to the activity under the "AppWallAd" extra.
        intent.putExtra("AppWallAd", getPlacementId());
        Logger.logDebug("Starting AppWall activity");
        Sdk.getContext().startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    final String getUrl() {
        // Null until a fetch has produced an entity.
        return entity == null ? null : entity.url;
    }

    @Override
    public void show() {
        // Showing delegates to load(), so the wall appears only after a successful fetch, through
        // the third posted runnable in load().
        load();
    }

    @Override public boolean isSdkReady() {
        // Adds a non-empty placement id to the parent's readiness rule.
        return super.isSdkReady() && !TextUtils.isEmpty(getPlacementId());
    }

    @Override public String getAdUnitId() {
        return entity == null ? null : entity.adUnitId;
    }
}
