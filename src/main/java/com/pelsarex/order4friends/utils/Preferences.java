/*
 * Stores app settings in two SharedPreferences files. One holds three boolean flags, each read
 * with a fixed default. The other, named MyVariables, holds a map of names to integers as a JSON
 * string under the key My_map. The flag setters share the single editor created in the constructor
 * and commit synchronously, while saveMap and loadMap convert the map to and from JSON.
 */
package com.pelsarex.order4friends.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Preferences {

    private static final String APP_SHARED_PREFS = "com.pelsarex.order4friends.preferences";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Context mContext;

    public Preferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.apply();
        mContext = context;
    }

    public void setMultipleChoice(boolean choice) {
        prefsEditor.putBoolean("multipleChoice", choice);
        prefsEditor.commit();
    }

    public boolean getMultipleChoice() {
        // Defaults until a value is set: multipleChoice and cadenasEnabled are true, directChoice
        // is false.
        return appSharedPrefs.getBoolean("multipleChoice", true);
    }

    public void setDirectChoice(boolean choice) {
        prefsEditor.putBoolean("directChoice", choice);
        prefsEditor.commit();
    }

    public boolean getDirectChoice() {
        return appSharedPrefs.getBoolean("directChoice", false);
    }

    public void setCadenasEnabled(boolean choice) {
        prefsEditor.putBoolean("cadenasEnabled", choice);
        prefsEditor.commit();
    }

    public boolean getCadenasEnabled() {
        return appSharedPrefs.getBoolean("cadenasEnabled", true);
    }

    public void saveMap(Map<String, Integer> orderList) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            JSONObject jsonObject = new JSONObject(orderList);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("My_map").apply();
            editor.putString("My_map", jsonString);
            editor.commit();
        }
    }

    public Map<String, Integer> loadMap() {
        Map<String, Integer> outputMap = new HashMap<>();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            try {
                // A missing key falls back to an empty JSON object, which yields an empty map.
                String jsonString = sharedPreferences.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();

                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // JSON numbers that fit an int parse as Integer; any other value makes this
                    // cast throw, and the catch below then leaves only the entries read before it.
                    Integer value = (Integer) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputMap;
    }
}
