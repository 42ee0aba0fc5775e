/*
 * Wraps Android SharedPreferences behind one process-wide instance: the first call to either with
 * method builds it through Builder, and every later call returns that same instance, whatever
 * arguments it passes. The constructors write the static preferences and editor fields, which
 * every save, get and remove method then uses. Writes go through the single reused editor and call
 * apply, so the in-memory values change at once while the disk write happens in the background.
 */
package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class Prefs {
    /**
     * Once a with call sets this, it stays set for the life of the process.
     */
    static Prefs singleton = null;
    /**
     * Static and assigned by each constructor, so building another Prefs would redirect every
     * existing instance to the new file.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;

    Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This one editor is reused by every save and remove call.
        editor = preferences.edit();
    }

    Prefs(Context context, String prefFIleName, int mode) {
        preferences = context.getSharedPreferences(prefFIleName, mode);
        editor = preferences.edit();
    }

    private static class Builder {

        private final Context context;
        private final String name;
        private final int mode;

        public Builder(Context context, String prefFileName, int mode) {

            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Keeps the application context, because the instance lives in a static field and must
            // not hold on to an activity.
            this.context = context.getApplicationContext();
            this.name = prefFileName;
            this.mode = mode;
        }

        /**
         * Creates a Prefs instance, using the default shared preferences
         * unless both a file name and a mode were given.
         *
         * @return an initialized instance of Prefs
         */
        public Prefs build() {
            // The -1 mode is what with(Context) passes; either it or a null name falls back to the
            // default preferences file.
            if (mode == -1 || name == null) {
                return new Prefs(context);
            } else {
                return new Prefs(context, name, mode);
            }
        }
    }


    /**
     * Returns the shared Prefs instance, creating it on first use.
     */
    public static Prefs with(Context context) {
        if (singleton == null) {
            singleton = new Builder(context, null, -1).build();
        }
        return singleton;
    }


    /**
     * Returns the shared Prefs instance, creating it on first use
     * with the given file name and mode.
     */
    public static Prefs with(Context context, String prefFIleName, int mode) {
        // The arguments are used only if no instance exists yet: after with(context) has run,
        // with(context, "x", mode) still returns the default-file instance.
        if (singleton == null) {
            singleton = new Builder(context, prefFIleName, mode).build();
        }
        return singleton;
    }

    public void save(String key, boolean value) {
        // apply queues the disk write and reports no failure; getters see the new value
        // immediately.
        editor.putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void save(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void save(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public void save(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void save(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return preferences.getBoolean(key, defaultVal);
    }

    public String getString(String key, String defaultVal) {
        return preferences.getString(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return preferences.getInt(key, defaultVal);
    }

    public float getFloat(String key, float defaultVal) {
        return preferences.getFloat(key, defaultVal);
    }

    public long getLong(String key, long defaultVal) {
        return preferences.getLong(key, defaultVal);
    }

    public Set<String> getStringSet(String key, Set<String> defaultVal) {
        return preferences.getStringSet(key, defaultVal);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void remove(String key) {
        // Removing a key that is absent has no effect; afterwards the getters return the caller's
        // default for that key.
        editor.remove(key).apply();
    }


}
