/*
 * Reads and writes boolean flags in the context's default shared preferences. putBoolean uses
 * apply(), so the disk write is asynchronous, but later reads in the same process see the new
 * value at once.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences.
 */
public class PrefsUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
