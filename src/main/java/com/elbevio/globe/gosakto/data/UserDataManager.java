/*
 * Static helpers that store and read the hash key, mobile number, PIN and a PIN-state flag through
 * BaseApplication's preference methods. Each value has its own fixed key, and no state is kept in
 * this class.
 */
package com.elbevio.globe.gosakto.data;

import com.elbevio.globe.gosakto.base.BaseApplication;

/**
 * Class for shared preference manipulation in the application.
 * Use this in all read write transaction
 */
public class UserDataManager {

    /** Shared prefs key **/
    private static final String HASHKEY = "hash";
    private static final String NUMBER = "number";
    private static final String PIN = "pin";
    private static final String PIN_STATE = "pin_state";

    /**
     * Logged in means a non-empty mobile number plus a PIN key that BaseApplication.hasPref
     * reports as present. That PIN test is separate from hasPin's non-null, non-empty check.
     */
    public static boolean isLoggedIn() {
        return hasMobileNumber() && BaseApplication.hasPref(PIN);
    }

    /**
     * Reads the stored number twice and is true only when it is non-null with at least one
     * character.
     */
    public static boolean hasMobileNumber() {
        return BaseApplication.readPrefString(NUMBER) != null &&
                BaseApplication.readPrefString(NUMBER).length() > 0;
    }

    public static String getHashKey(){
        return BaseApplication.readPrefString(HASHKEY);
    }

    public static void saveHashKey(String hashKey) {
        BaseApplication.writePref(HASHKEY, hashKey);
    }

    public static String getMobileNumber() {
        return BaseApplication.readPrefString(NUMBER);
    }

    public static void saveMobileNumber(String mobileNumber) {
        BaseApplication.writePref(NUMBER, mobileNumber);
    }

    public static boolean hasPin() {
        return BaseApplication.readPrefString(PIN) != null &&
                BaseApplication.readPrefString(PIN).length() > 0;
    }

    public static String getPin() {
        return BaseApplication.readPrefString(PIN);
    }

    public static void savePin(String pin) {
        BaseApplication.writePref(PIN, pin);
    }

    public static void savePinState(boolean state){
        BaseApplication.writePref(PIN_STATE, state);
    }

    public static boolean getPinState(){
        return BaseApplication.readPrefBool(PIN_STATE);
    }
}
