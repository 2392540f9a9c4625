// Stand-in for Google's task: an already finished result or error.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forError(Exception error) {
        return new Task<>(null, error);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * Runs the listener before returning; Google's Task posts it to the main thread.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
