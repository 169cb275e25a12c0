// Stand-in for the SDK's base library net.owan.android (not served): saves and loads Persistables in a PersistStorage.
package net.owan.android.cache.persist;

import android.content.Context;

public class Persistor {
    private final String name;
    private final PersistStorage storage;

    public Persistor(Context context, String name, PersistStorage storage) {
        this.name = name;
        this.storage = storage;
    }

    public static String buildCacheKey(String id) {
        return "cache_" + id;
    }

    public boolean save(Persistable p) {
        String data = p.serialize();
        return data != null && storage.put(name + p.getCacheKey(), data);
    }

    /** Fills p from its saved copy while that is valid; false when there is none. */
    public boolean load(Persistable p) {
        String data = storage.get(name + p.getCacheKey(), p.getValidCacheTime_ms());
        return data != null && p.deserialize(data);
    }
}
