/*
 * Base for the ad types. It holds a placement id, extras, a listener, and volatile shown, loaded
 * and loading flags that subclasses set from worker threads and read on the main thread. The type
 * parameter T stands for the subclass itself, so the with methods can be chained. Errors go
 * through onError, which logs them and then posts them to the listener on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public abstract class BaseAd<T, L extends AdCallback> {
    private volatile String placementId;
    private Map<String, String> extras;

    private volatile boolean shown;
    private volatile boolean loaded;
    private volatile boolean loading;
    private L listener;

    BaseAd() {
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    T withPlacementId(String placementId) {
        this.placementId = placementId;
        return (T) this;
    }

    public T withListener(L listener) {
        this.listener = listener;
        return (T) this;
    }

    public T withExtras(Map<String, String> extras) {
        this.extras = extras;
        return (T) this;
    }

    void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public boolean isShown() {
        return this.shown;
    }

    boolean isLoaded() {
        return this.loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoading() {
        return this.loading;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    /**
     * Copies extras into query params and skips any entry whose key or value is null or empty; for
     * example, {a=1, b=""} yields only a=1. Any exception is printed, and the entries added so far
     * are returned.
     */
    final QueryParams<String, Object> buildExtras() {
        QueryParams<String, Object> result = new QueryParams<>();
        try {
            final Map<String, String> extras = this.extras;
            if (CollectionUtils.isNotEmpty(extras)) {
                String key;
                String value;
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        result.add(key, value);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    void logMessage(String message) {
        Logger.logTestMode(AdManager.getInstance().isTestMode(), message);
    }

    public boolean isSdkReady() {
        return Sdk.isInitialized();
    }

    L getListener() {
        return listener;
    }

    public void onError(Throwable error) {
        Logger.logException(error);
        notifyError(error);
    }

    /**
     * Posting to the main looper makes listeners run on the UI thread whatever thread raised the
     * error. With no listener at post time, nothing is posted.
     */
    private void notifyError(final Throwable error) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseAd.this.listener.onError(error);
                }
            });
        }
    }

    /**
     * Empty defaults; subclasses override the ones they use.
     */
    protected void load() {
    }

    String getUrl() {
        return null;
    }

    protected void show() {
    }

}
