/*
 * Stores and reads values as key/value pairs in one private preference file named by
 * SHARED_PREFERENCE_NAME. Every method opens that file afresh from the given Context, so callers
 * share state only through the file and no instance is ever needed. Lists of strings or longs are
 * turned into JSON text with Gson and stored as a string, so each array getter reads back what the
 * matching array saver wrote under the same key. Writes use apply(), so a saved value is visible
 * to the getters at once while the disk write finishes in the background.
 */
package it.ixdevex.utils_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Classe per la gestione delle SharedPreferences
 *
 */
public class MySharedPreferences {
    /**
     * Changing this name points every method at a different file, so values saved under the old
     * name can no longer be read.
     */
    public static final String SHARED_PREFERENCE_NAME = "MySharedPreferences";

    public static void saveBooleanValue(Context context,
                                        String key, boolean value) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putBoolean(key, value);
        // apply() does not report failure; the value is in memory at once, but a crash before the
        // background write can lose it.
        editor.apply();
    }

    public static boolean getBooleanFromShared(Context context, String key,
                                               boolean defaultValue) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        // The default comes back only when the key is absent; a key saved with another type, such
        // as saveIntValue, makes getBoolean throw ClassCastException.
        return mySharedPreference.getBoolean(key, defaultValue);
    }

    public static void saveStringValue(Context context,
                                       String key, String value) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringFromShared(Context context, String key) {
        // A missing key gives null here, which the array getters treat the same as an empty value.
        return getStringFromShared(context, key, null);
    }

    public static String getStringFromShared(Context context, String key,
                                             String defaultValue) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return mySharedPreference.getString(key, defaultValue);
    }

    public static void saveIntValue(Context context,
                                    String key, int value) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveLongValue(Context context,
                                     String key, long value) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreference.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Ints and longs are stored as distinct types, so a key written by saveLongValue makes this
     * getter throw ClassCastException rather than return the default.
     */
    public static int getIntFromShared(Context context, String key,
                                       int defaultValue) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return mySharedPreference.getInt(key, defaultValue);
    }

    public static long getLongFromShared(Context context, String key,
                                         long defaultValue) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        return mySharedPreference.getLong(key, defaultValue);
    }

    public static void saveStringArray(Context context, String key,
                                       ArrayList<String> array) {
        // A list ["a","b"] is stored as the text ["a","b"]; a null list is stored as the text
        // null, which the getter turns back into a null list.
        Gson gson = new Gson();
        MySharedPreferences.saveStringValue(context, key,
                gson.toJson(array));
    }

    public static ArrayList<String> getStringArrayFromShared(Context context,
                                                             String key) {
        // Starting from an empty list means a missing key or an empty string gives an empty list,
        // never null.
        ArrayList<String> array = new ArrayList<>();
        String value = getStringFromShared(context, key);
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the element type, so each element comes back as a
            // String.
            array = gson.fromJson(value,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
        }
        return array;
    }

    public static void saveLongArray(Context context, String key,
                                     ArrayList<Long> array) {
        Gson gson = new Gson();
        MySharedPreferences.saveStringValue(context, key,
                gson.toJson(array));
    }

    public static ArrayList<Long> getLongArrayFromShared(Context context,
                                                         String key) {
        ArrayList<Long> array = new ArrayList<>();
        String value = getStringFromShared(context, key);
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            // Without this TypeToken, Gson would read the numbers as Double; with it, a stored [5]
            // comes back as a list holding 5L.
            array = gson.fromJson(value,
                    new TypeToken<ArrayList<Long>>() {
                    }.getType());
        }
        return array;
    }

    public static void remove(Context context,
                              String key) {
        SharedPreferences mySharedPreference = context
                .getSharedPreferences(SHARED_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreference.edit();
        // After this is applied, every getter for the key returns its default value.
        editor.remove(key);
        editor.apply();
    }
}
