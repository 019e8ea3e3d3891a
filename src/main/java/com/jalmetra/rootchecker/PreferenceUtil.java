/*
 * Keeps int values in the default shared preferences: setFlag stores 1 under a key, and getIntPref
 * reads it back or returns the default.
 */
package com.jalmetra.rootchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtil {

    public static void setFlag(String key, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, 1);
        // commit writes synchronously, so a later getIntPref already sees the flag.
        editor.commit();
    }

    public static int getIntPref(String key, int defValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defValue);
    }

}
