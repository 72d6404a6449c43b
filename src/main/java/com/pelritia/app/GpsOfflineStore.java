/*
 * Caches the latest array of vehicle positions as a JSON string in a private SharedPreferences
 * file, together with a per-vehicle map of each vehicle's previous latitude and longitude. save
 * must be given the full new array. It first reads the stored array, then copies the old
 * coordinates of each vehicle that also appears in the new array into the previous map, and
 * finally writes both strings in one edit. The loaders return an empty array or object when the
 * context is null, when nothing is stored, or when parsing fails, so callers never receive null.
 */
package com.pelritia.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Persists the last-known GPS vehicle positions locally in SharedPreferences.
 *
 * We also save a previous-position slice keyed by vehicleId so dead-reckoning
 * can compute heading.
 */
public class GpsOfflineStore {

    private static final String PREF = "ecb_gps_store";

    private static final String KEY_POSITIONS = "last_known_positions";

    /**
     * This is an object keyed by vehicle id, where each value holds only the "latitude" and
     * "longitude" from the prior save.
     */
    private static final String KEY_PREV = "prev_positions";

    public static boolean hasData(Context ctx) {
        // Parses the whole stored array just to test whether it is empty.
        return loadPositions(ctx).length() > 0;
    }

    public static JSONArray loadPositions(Context ctx) {
        if (ctx == null) return new JSONArray();
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_POSITIONS, null);
            if (raw == null) return new JSONArray();
            return new JSONArray(raw);
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    public static JSONObject loadPrev(Context ctx) {
        if (ctx == null) return new JSONObject();
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            String raw = prefs.getString(KEY_PREV, null);
            if (raw == null) return new JSONObject();
            return new JSONObject(raw);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    public static void save(Context ctx, JSONArray positions) {
        // Null or empty input is ignored, so the previous save stays in place instead of being
        // wiped.
        if (ctx == null || positions == null || positions.length() == 0) return;
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);

            // Build the prev-snapshot BEFORE overwriting so heading is preserved.
            JSONArray existing = loadPositions(ctx);
            // The previous map is rebuilt from scratch on every save, so a vehicle must appear in
            // both the stored and the new array to get an entry. Example: stored A,B and new B,C
            // gives a map holding only B, with B's old coordinates.
            JSONObject prev = new JSONObject();
            for (int i = 0; i < positions.length(); i++) {
                JSONObject p = positions.getJSONObject(i);
                // Accepts either "vehicleId" or lowercase "vehicleid"; entries with neither key
                // are skipped.
                String vid = p.optString("vehicleId", p.optString("vehicleid", ""));
                if (vid.isEmpty()) continue;
                JSONObject old = findPosition(existing, vid);
                if (old != null) {
                    JSONObject slim = new JSONObject();
                    // Coordinates missing from the old entry are stored as 0.
                    slim.put("latitude", old.optDouble("latitude", 0));
                    slim.put("longitude", old.optDouble("longitude", 0));
                    prev.put(vid, slim);
                }
            }

            // Both keys are written in one edit so the positions and the previous map stay in
            // step.
            prefs.edit()
                .putString(KEY_POSITIONS, positions.toString())
                .putString(KEY_PREV, prev.toString())
                .apply();
        } catch (Exception ignored) {}
    }

    private static JSONObject findPosition(JSONArray arr, String vehicleId) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject p = arr.getJSONObject(i);
                String vid = p.optString("vehicleId", p.optString("vehicleid", ""));
                // Returns the first match, so with duplicate ids the later entries are ignored.
                // Unreadable entries are skipped.
                if (vehicleId.equals(vid)) return p;
            } catch (Exception ignored) {}
        }
        return null;
    }

    private GpsOfflineStore() {}
}
