/*
 * Base class giving subclasses static logging helpers that are silenced when the global DEBUG flag
 * is false, plus printData, which dumps the declared fields of the runtime class by reflection.
 * Every helper logs under TAG, a static field set to the simple class name on each construction or
 * by setTag.
 */
package com.elbevio.globe.gosakto.base;

import android.util.Log;

import java.lang.reflect.Field;

public class BaseLibObject {

    public static boolean DEBUG = true;

    protected static String TAG;

    public BaseLibObject() {
        TAG = this.getClass().getSimpleName();
    }

    protected void setTag(String tag) {
        TAG = tag;
    }

    /* BEGIN test methods */
    public void printData() {
        procedure("Printing data");

        // Covers only fields declared by the runtime class itself, not inherited ones.
        Field[] fields = this.getClass().getDeclaredFields();
        data("Fields size:" + fields.length);
        for (Field f : fields) {
            boolean wasAccessible = f.isAccessible();
            // Opened for reading and restored to its earlier accessibility afterwards; a failed
            // read is logged in place of the value.
            f.setAccessible(true);

            try {
                Log.d(TAG, "\t" + f.getName() + ": " + f.get(this));
            } catch (Exception e) {
                Log.d(TAG, "\t" + f.getName() + ": <unable to get value: " + e.getLocalizedMessage() + ">");
            }

            f.setAccessible(wasAccessible);
        }
    }

    /* END test Methods */

    protected static void log(Object obj) {
        if (!DEBUG)
            return;

        Log.v(TAG, obj.toString());
    }

    protected static void procedure(Object obj) {
        if (!DEBUG)
            return;

        Log.i(TAG, obj.toString());
    }

    protected static void data(Object obj) {
        if (!DEBUG)
            return;

        // The cast is needed because overloads are chosen at compile time, so an Object argument
        // would not reach data(Iterable) on its own.
        if (obj instanceof Iterable) {
            data((Iterable<?>) obj);
        } else
            Log.d(TAG, "\t" + obj.toString());
    }

    /**
     * Nested iterables are flattened one element per line, so [[a, b], c] logs a, b and c.
     */
    private static void data(Iterable<?> list) {
        for (Object o : list) {
            if (o instanceof Iterable) {
                data((Iterable<?>) o);
            } else
                Log.d(TAG, "\t" + o.toString());
        }
    }

    protected static void error(Object obj) {
        if (!DEBUG)
            return;

        Log.e(TAG, obj.toString());
    }
}
