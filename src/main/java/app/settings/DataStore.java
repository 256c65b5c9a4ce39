/*
 * Base store whose reads echo the caller's default and whose writes throw
 * UnsupportedOperationException, so a subclass overrides only the types it actually keeps.
 */
package app.settings;

/**
 * Base data store: getters return the given default value and setters
 * are unsupported unless overridden.
 *
 */
public abstract class DataStore {

    public void putString(String key, String value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putInt(String key, int value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    public void putBoolean(String key, boolean value) {
        throw new UnsupportedOperationException("Not implemented on this data store");
    }

    /**
     * Returns defValue untouched, including null; for example getInt("k", 5) yields 5 unless a
     * subclass overrides it.
     */
    public String getString(String key, String defValue) {
        return defValue;
    }

    public int getInt(String key, int defValue) {
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return defValue;
    }
}
