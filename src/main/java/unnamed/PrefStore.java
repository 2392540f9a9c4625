/*
 * Wraps one named, private SharedPreferences file and exposes string get and put.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file of the SDK's own.
 */
final class PrefStore {
    private final SharedPreferences preferences;

    PrefStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    void putString(String key, String value) {
        // apply writes to disk in the background, but getString returns the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
