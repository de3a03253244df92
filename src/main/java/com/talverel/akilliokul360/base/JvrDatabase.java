/*
 * Wraps one private SharedPreferences file with typed getters and setters. Primitives are stored
 * directly; objects and lists are turned into JSON strings with Gson and parsed back with a given
 * class or type. Every write uses apply, so it is visible in memory at once and written to disk in
 * the background.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// CLASS FOR LOCAL STORAGE
// One preferences file for the whole app; objects and lists are kept as Gson JSON.
public class JvrDatabase {

    private SharedPreferences prefs;
    private Gson gson = new Gson();

    public JvrDatabase(Context context) {
        // The application context keeps this wrapper from holding on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("jvr_database", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // Missing keys give an empty string, false or 0 rather than null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public Object getObject(String key, Class<?> cls) {
        String json = prefs.getString(key, null);
        // A missing key gives null rather than a default object.
        if (json == null) return null;
        return gson.fromJson(json, cls);
    }

    public void putObject(String key, Object value) {
        putString(key, gson.toJson(value));
    }

    public ArrayList<Object> getListObject(String key, Class<?> cls) {
        ArrayList<Object> list = new ArrayList<Object>();
        // A missing key parses as "[]", so the result is an empty list, not null; each element is
        // converted with the given class, which is only known at run time.
        JsonArray items = gson.fromJson(prefs.getString(key, "[]"), JsonArray.class);
        for (JsonElement item : items) {
            list.add(gson.fromJson(item, cls));
        }
        return list;
    }

    public void putListObject(String key, ArrayList<Object> list) {
        putString(key, gson.toJson(list));
    }

    public ArrayList<Integer> getListInt(String key) {
        // The TypeToken keeps the Integer element type; without it Gson would build Doubles for
        // the numbers.
        return gson.fromJson(prefs.getString(key, "[]"), new TypeToken<ArrayList<Integer>>(){}.getType());
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        putString(key, gson.toJson(list));
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
