/*
 * Static reads and writes on the app's default SharedPreferences, which are loaded from
 * App.appContext and then cached. Writes go through one shared pending editor that commitEditor
 * saves and clears when batchDepth is zero or less. With the depth at zero, every put is saved
 * immediately. Listeners held weakly in listeners are moved across if the preferences are reloaded
 * as a different instance.
 */
package com.minovex.color.utils.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.minovex.color.App;

import java.util.WeakHashMap;

public class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";
    // Determining whether the first load of the preferences manager has taken place.
    private static boolean firstLoad = true;
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor pendingEditor;
    // Nesting level for batch updating preferences.
    private static int batchDepth = 0;
    // Optional list of preference listeners.
    private static WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Void> listeners =
            new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Void>();

    /**
     * Reuses the pending editor, so changes made before a commit are saved together in one apply.
     * A new editor is made only after the previous one was committed and cleared.
     */
    private static SharedPreferences.Editor getEditor(final SharedPreferences prefs){
        // If a new editor must be created, do it.
        if(pendingEditor == null){
            pendingEditor = prefs.edit();
        }
        return pendingEditor;
    }


    public static int getInt(final String key, final int defValue){
        final SharedPreferences prefs = getPrefs();
        return prefs.getInt(key, defValue);
    }


    public static long getLong2(final String key, final long defValue){
        final SharedPreferences prefs = getPrefs();
        return prefs.getLong(key, defValue);
    }

    public static String getStringOrDefault(final String key, final String defValue){
        return getPrefs().getString(key, defValue);
    }

    public static String getString(final String key){
        return getPrefs().getString(key, null);
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public static boolean getBoolean2(final String key, final boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putInt(final String key, final int value){
        final SharedPreferences prefs = getPrefs();

        final SharedPreferences.Editor editor = getEditor(prefs);
        editor.putInt(key, value);
        // The change is saved here unless batchDepth is above zero.
        commitEditor();

        Log.d(TAG, key + " = (int) " + value);
    }

    public static void putLong2(final String key, final long value){
        final SharedPreferences prefs = getPrefs();

        final SharedPreferences.Editor editor = getEditor(prefs);
        editor.putLong(key, value);
        commitEditor();

        Log.d(TAG, key + " = (long) " + value);
    }

    public static void putString(final String key, final String value){
        final SharedPreferences prefs = getPrefs();

        final SharedPreferences.Editor editor = getEditor(prefs);
        editor.putString(key, value);
        commitEditor();

        Log.d(TAG, key + " = (string) " + value);
    }

    public static void putBoolean2(final String key, final boolean value){
        final SharedPreferences preferences = getPrefs();
        final SharedPreferences.Editor editor = getEditor(preferences);
        editor.putBoolean(key, value);
        commitEditor();

        Log.d(TAG, key + " = (bool) " + value);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static synchronized void commitEditor(){
        // Commits the changes only if the batch depth is zero.
        if(batchDepth <= 0 && pendingEditor != null){
            // apply (API 9 and later) updates memory at once and writes to disk in the background,
            // while commit blocks until the write is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Applies the changes.
                pendingEditor.apply();
                // Clear editor.
                pendingEditor = null;
            } else {
                // Commits the changes.
                pendingEditor.commit();
                // Clear editor.
                pendingEditor = null;
            }
        }
    }

    // Gets the preference manager with the appropriate context (once).
    @SuppressWarnings("deprecation")
    private static synchronized SharedPreferences getPrefs() {
        final SharedPreferences defaultPreferences;

        // The first call loads the default preferences; later calls return the cached instance.
        if(firstLoad || prefs == null){
            final Context context = App.appContext;
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            firstLoad = false;

            // Updates listener callbacks.
            SharedPreferences oldPrefs = prefs;
            // Listeners registered on an older instance are moved to the new one, so they keep
            // hearing changes.
            if(oldPrefs != null && defaultPreferences != oldPrefs){
                if(listeners.size() > 0){
                    for(SharedPreferences.OnSharedPreferenceChangeListener listener : listeners.keySet()){
                        oldPrefs.unregisterOnSharedPreferenceChangeListener(listener);
                        defaultPreferences.registerOnSharedPreferenceChangeListener(listener);
                    }
                }
            }

            // Assigns the updated version as the new version.
            prefs = defaultPreferences;
        } else {
            defaultPreferences = prefs;
        }

        return defaultPreferences;
    }

}
