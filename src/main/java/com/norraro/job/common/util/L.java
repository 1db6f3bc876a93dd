/*
 * Debug logging behind one static switch that starts off, so nothing is written until
 * enableLogging is called; json formats objects and arrays before logging them under the same tag.
 */
package com.norraro.job.common.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class L {

    private static final String TAG = "L";
    private static boolean sEnabled = false;

    private L() {
    }

    public static void enableLogging() {
        sEnabled = true;
    }

    public static void disableLogging() {
        sEnabled = false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void json(String json) {
        if (!sEnabled) {
            return;
        }
        // Null input logs an empty line, and trimming lets leading whitespace before a brace still
        // count as JSON.
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                // toString(2) indents nested members by two spaces per level.
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // Not valid JSON: log it as it came.
        }
        Log.d(TAG, text);
    }
}
