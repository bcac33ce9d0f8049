package com.elbevio.globe.gosakto.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds static access to the application and its current preferences; these are null until
 * onCreate runs.
 */
public class BaseApplication extends Application {
    private static Application context;
    private static SharedPreferences pref;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // All static helpers below depend on pref being set here first.
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * @return the application context
     */
    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getCurrentPreferences() {
        return pref;
    }

    /**
     * @return whether the current shared preferences contain the key
     */
    public static boolean hasPref(String key) {
        return pref.contains(key);
    }

    /**
     * @return will return an empty String if key does not exist
     */
    public static String readPrefString(String key) {
        return pref.getString(key, "");
    }

    /**
     * @return will return -1 if key does not exist
     */
    public static int readPrefInt(String key) {
        return pref.getInt(key, -1);
    }

    /**
     * Same as readPrefInt but reads a missing key as 0 instead of -1.
     */
    public static int readPrefIntZeroBased(String key) {
        return pref.getInt(key, 0);
    }


    /**
     * @return will return 0 if key does not exist
     */
    public static float readPrefFloat(String key) {
        return pref.getFloat(key, 0f);
    }


    /**
     * @return will return {@code true} if key does not exist
     */
    public static boolean readPrefBoolDefaultTrue(String key) {
        return pref.getBoolean(key, true);
    }


    /**
     * @return will return {@code false} if key does not exist
     */
    public static boolean readPrefBool(String key) {
        return pref.getBoolean(key, false);
    }


    /**
     * @return will return 0 if key does not exist
     */
    public static long readPrefLong(String key) {
        return pref.getLong(key, 0);
    }

    /**
     * @param val value to store
     */
    public static void writePref(String key, String val) {
        // commit writes synchronously and blocks the calling thread until the write finishes.
        pref.edit().putString(key, val).commit();
    }

    /**
     * @param val value to store
     */
    public static void writePref(String key, int val) {
        pref.edit().putInt(key, val).commit();
    }

    /**
     * @param val value to store
     */
    public static void writePref(String key, float val) {
        pref.edit().putFloat(key, val).commit();
    }


    /**
     * @param val value to store
     */
    public static void writePref(String key, boolean val) {
        pref.edit().putBoolean(key, val).commit();
    }

    /**
     * @param val value to store
     */
    public static void writePref(String key, long val) {
        pref.edit().putLong(key, val).commit();
    }

    /**
     * @param prefName switch to this sharedpref
     */
    public static void switchPref(String prefName) {
        // Every later read and write goes to this file until switchPref() is called.
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    //restore to default pref
    public static void switchPref() {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static Set<String> readPrefStringSet(String key) {
        Set<String> emptySet = new HashSet<>();
        // A missing key gives a new empty set, never null.
        return pref.getStringSet(key, emptySet);
    }

    public static void writePref(String key, Set<String> val) {
        // Stores this set's contents at the time of the call.
        pref.edit().putStringSet(key, val).commit();
    }
}
