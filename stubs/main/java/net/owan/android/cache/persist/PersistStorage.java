// Stand-in for the SDK's base library net.owan.android (not served): text by key in the app's SharedPreferences.
package net.owan.android.cache.persist;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistStorage {
    private static final String TIME_SUFFIX = ".saved_ms";
    private final SharedPreferences prefs;

    /** A store per name and version: a new version starts empty. */
    public PersistStorage(Context context, String name, int version) {
        prefs = context.getSharedPreferences("owan_persist_" + name + "_" + version, Context.MODE_PRIVATE);
    }

    boolean put(String key, String value) {
        return prefs.edit().putString(key, value).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).commit();
    }

    /** The text saved under the key, or null when there is none or it is older than validMs (-1: no limit). */
    String get(String key, long validMs) {
        String value = prefs.getString(key, null);
        if (value != null && validMs >= 0
                && System.currentTimeMillis() - prefs.getLong(key + TIME_SUFFIX, 0) > validMs) {
            return null;
        }
        return value;
    }
}
