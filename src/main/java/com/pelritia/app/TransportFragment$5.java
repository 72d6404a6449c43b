/*
 * Rebuilds TransportFragment's trip list from the "trips" array of a load reply, then calls
 * updateUI; this runs on the UI thread and only while the fragment is attached. Request errors are
 * ignored, and a parse exception skips the updateUI call.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportFragment$5 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessHandler(TransportFragment$5 cb, JSONObject response) { cb.showSuccess(response); }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> showSuccess(response));
    }
    @Override public void onError(String error) {}

    private void showSuccess(JSONObject response) {
        try {
            // Cleared first so each reply replaces the previous trips.
            TransportFragment.getTrips(fragment).clear();
            JSONArray arr = response.has("trips") ? response.getJSONArray("trips") : null;
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject t = arr.getJSONObject(i);
                    // Defaults fill the gaps: trip type "MORNING", status "SCHEDULED", both
                    // student counts 0 and empty text elsewhere, so a trip that has only an id
                    // still becomes an item.
                    TransportFragment.getTrips(fragment).add(new TransportFragment.TripItem(
                            t.optString("id", ""), t.optString("routeName", ""),
                            t.optString("driverName", ""), t.optString("tripType", "MORNING"),
                            t.optString("startTime", ""), t.optString("endTime", ""),
                            t.optString("status", "SCHEDULED"),
                            t.optInt("totalStudents", 0), t.optInt("boardedStudents", 0)));
                }
            }
            TransportFragment.updateUI(fragment);
        } catch (Exception e) {}
    }

    public TransportFragment$5(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
