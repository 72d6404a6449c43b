/*
 * Rebuilds TransportFragment's route list from the "routes" array of a load reply and then calls
 * updateUI. This runs on the UI thread and only while the fragment is attached. Request errors are
 * ignored, and a parse exception is swallowed before updateUI runs.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportFragment$3 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessHandler(TransportFragment$3 cb, JSONObject response) { cb.showSuccess(response); }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> showSuccess(response));
    }

    @Override
    public void onError(String error) {
    }

    private void showSuccess(JSONObject response) {
        try {
            // Clearing first means a reply without "routes" empties the list.
            TransportFragment.getRoutes(fragment).clear();
            JSONArray arr = response.has("routes") ? response.getJSONArray("routes") : null;
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject r = arr.getJSONObject(i);
                    // Absent fields become empty text, vehicle type "BUS", capacity and fare 0,
                    // and active true, so a partial record still produces an item.
                    TransportFragment.getRoutes(fragment).add(new TransportFragment.RouteItem(
                            r.optString("id", ""), r.optString("routeName", ""),
                            r.optString("vehicleNumber", ""), r.optString("driverName", ""),
                            r.optString("driverPhone", ""), r.optString("vehicleType", "BUS"),
                            r.optInt("capacity", 0), r.optDouble("farePerMonth", 0),
                            r.optString("routeStops", ""), r.optBoolean("isActive", true)));
                }
            }
            TransportFragment.updateUI(fragment);
        } catch (Exception e) {}
    }

    public TransportFragment$3(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
