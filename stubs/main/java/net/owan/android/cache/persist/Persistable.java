// Stand-in for the SDK's base library net.owan.android (not served): an object kept as text between runs.
package net.owan.android.cache.persist;

public interface Persistable {
    /** Takes back the state from what serialize() gave; false when the text can't be read. */
    boolean deserialize(String data);

    String getCacheKey();

    /** How long a saved copy stays valid after it was saved; -1: always. */
    long getValidCacheTime_ms();

    String serialize();
}
