/*
 * Turns ad lifecycle events (shown, clicked, finished) into listener callbacks and backend
 * reports. Each public event method returns early unless isSdkReady holds. Click and reward
 * callbacks are posted to the main looper, while network work is queued on TaskQueue and goes
 * through AdManager's RestClient. Queued calls are followed by empty hooks that subclasses can
 * override, and thrown failures reach onError as a PersonaError with code 2. A finish posts the
 * finished event first and only then asks whether a reward may be granted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ly.persona.sdk.model.PersonaError;

public abstract class AdvertiseController<T, L extends AdCallback> extends BaseAd<T, L> {

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AdvertiseController() { }

    /**
     * The listener's onShown runs synchronously on the caller's thread, unlike the click and
     * reward callbacks; the impression post is queued after it.
     */
    public void onShown(String impressionId) {
        if (!isSdkReady()) return;
        logMessage("Advertise is showing");
        final AdCallback listener = getListener();
        if (listener != null) listener.onShown();

        sendImpressionStart(impressionId);
    }

    public void onClick(String impressionId) {
        handleClick(null, impressionId);
    }

    /**
     * requestParams reaches sendClick as the app name, and a non-empty value selects the
     * postImpressionClick overload that adds app wall filter params; onClick passes null.
     */
    public void handleClick(String requestParams, String impressionId) {
        if (!isSdkReady()) return;
        logMessage("User has clicked on the link");

        // The listener call is posted, so it runs later on the main thread, independently of the
        // click task queued below; its exceptions are printed instead of reaching the main loop.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdCallback listener = getListener();
                    if (listener != null) listener.onClick();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        sendClick(requestParams, impressionId);

    }

    /**
     * No listener callback here; the listener hears about the outcome only through onRewarded if
     * the backend grants a reward.
     */
    public void onFinished(String impressionId) {
        if (!isSdkReady()) return;
        logMessage("Advertise is finished");

        sendCanReward(impressionId);
    }

    public void release() {
    }

    /**
     * Called from the CAN_REWARD task. onRewarded is posted to the main thread and only when a
     * listener exists, while onRewardFinished runs at once on the task's thread, so it can run
     * before onRewarded.
     */
    private void onRewardGranted() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdCallback listener = getListener();
                    if (listener != null) onRewarded();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        onRewardFinished();
    }

    /**
     * These hooks are empty here; this class calls all of them except onReady from its queued
     * tasks.
     */
    void onReady() {
    }

    void onImpressionStarted() {
    }

    void onClickCompleted() {
    }

    void onRewardFinished() {
    }

    protected void onRewarded() {
    }

    protected void sendImpressionStart(final String impressionId) {
        TaskQueue.enqueue(new TaskQueue.Task("IMPRESSIONS_STARTED", 0, "") {
            @Override
            public void doWork() {
                try {
                    // Network and id are checked when the task runs; if either check fails,
                    // nothing is posted and onImpressionStarted is skipped.
                    if (RestClient.isNetworkAvailable(Sdk.getContext()) && !TextUtils.isEmpty(impressionId)) {
                        AdManager.getInstance().restClient.postImpressionStarted(impressionId);
                        // Runs whenever the post returns, whatever the server answered, since
                        // postImpressionStarted catches its own failures and returns null.
                        onImpressionStarted();
                    }
                } catch (Throwable error) {
                    onError(PersonaError.create(2, error));
                }
            }
        });
    }

    protected void sendClick(final String appName, final String impressionId) {
        TaskQueue.enqueue(new TaskQueue.Task("IMPRESSIONS_CLICK", 0, "") {
            @Override
            public void doWork() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext()) && !TextUtils.isEmpty(impressionId)) {
                        final QueryParams<String, Object> extras = buildExtras();
                        if (TextUtils.isEmpty(appName))
                            AdManager.getInstance().restClient.postImpressionClick(impressionId, extras);
                        else
                            AdManager.getInstance().restClient.postImpressionClick(appName, impressionId, extras);
                    }
                } catch (Throwable error) {
                    onError(PersonaError.create(2, error));
                }
                // Outside the try, so it runs after every click task, including offline, empty-id
                // and failed ones.
                onClickCompleted();
            }
        });
    }

    protected void sendCanReward(final String impressionId) {
        TaskQueue.enqueue(new TaskQueue.Task("CAN_REWARD", 0, "") {
            @Override
            public void doWork() {
                try {
                    if (RestClient.isNetworkAvailable(Sdk.getContext()) && !TextUtils.isEmpty(impressionId)) {
                        // The result of the finished post is not inspected, so a failed post does
                        // not stop the reward check that follows.
                        AdManager.getInstance().restClient.postImpressionFinished(impressionId);
                        // The reward check is keyed by getAdUnitId, not by the impression id.
                        if (AdManager.getInstance().restClient.canReward(getAdUnitId()))
                            onRewardGranted();
                    }
                } catch (Throwable error) {
                    onError(PersonaError.create(2, error));
                }
            }
        });
    }

    /**
     * Returns null here, and canReward returns false for a null or empty id without a request, so
     * the reward path needs an override that supplies an id.
     */
    String getAdUnitId() {
        return null;
    }
}
