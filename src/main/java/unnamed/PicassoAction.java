/*
 * Holds one pending Picasso image load: the request, a weakly referenced target, placeholder and
 * error resources, cache key and tag, plus cancelled and done flags. Subclasses receive the
 * outcome through onComplete or onError, and cancel only sets the flag that isCancelled reports.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class PicassoAction<T> {

    public final Picasso picasso;

    public final Request request;

    /**
     * Weak so that a pending load does not keep its target, typically a view, from being garbage
     * collected.
     */
    final WeakReference<T> target;

    final boolean skipMemoryCache;

    final int networkPolicy;

    public final int placeholderResId;

    final int errorResId;

    final Drawable errorDrawable;

    final String key;

    final Object tag;

    boolean cancelled;

    boolean done;

    PicassoAction(Picasso picasso, T target, Request request, int placeholderResId, int errorResId,
                  int networkPolicy, Drawable errorDrawable, String key, Object tag, boolean skipMemoryCache) {
        this.picasso = picasso;
        this.request = request;
        // Wrapped in ActionRef so code holding only the reference can reach the owning action.
        // With no ReferenceQueue, the target's collection is not announced anywhere.
        this.target = target == null ? null : new ActionRef<>(this, target, null);
        this.placeholderResId = placeholderResId;
        this.errorResId = errorResId;
        this.skipMemoryCache = skipMemoryCache;
        this.networkPolicy = networkPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Defaults to the action itself, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    public abstract void onComplete(Bitmap result, Picasso.LoadedFrom from);

    public abstract void onError();

    public void cancel() {
        cancelled = true;
    }

    Request getRequest() {
        return request;
    }

    public T getTarget() {
        // Returns null both when no target was given and after the target has been collected, so
        // callers must check.
        return target == null ? null : target.get();
    }

    public String getKey() {
        return key;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isComplete() {
        return done;
    }

    int getPlaceholderResId() {
        return placeholderResId;
    }

    int getErrorResId() {
        return errorResId;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    Picasso.Priority getPriority() {
        return request.priority;
    }

    Object getTag() {
        return tag;
    }

    public static class ActionRef<M> extends WeakReference<M> {

        public final PicassoAction action;

        public ActionRef(PicassoAction action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }

    }
}
