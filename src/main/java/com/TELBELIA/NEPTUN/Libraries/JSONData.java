package com.TELBELIA.NEPTUN.Libraries;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array kept under a name in the app's preferences, so every part of the app that uses the
 * same name sees the same list.
 */
public class JSONData {

    private Context Context_;
    private String String_Name;

    public JSONData(Context Context_, String String_Name) {
        this.Context_ = Context_;
        this.String_Name = String_Name;
    }

    /**
     * Returns the saved array, or an empty one when nothing was saved yet.
     */
    public JSONArray Load() {
        try {
            return new JSONArray(Context_.getSharedPreferences(String_Name, Context.MODE_PRIVATE).getString(String_Name, "[]"));
        } catch (JSONException Error) {
            return new JSONArray();
        }
    }

    public void Upload(JSONArray JSONArray_) {
        Context_.getSharedPreferences(String_Name, Context.MODE_PRIVATE).edit().putString(String_Name, JSONArray_.toString()).commit();
    }
}
