/*
 * Fills TransportFragment's vehicle list from a load reply and updates its views. Both callbacks
 * drop the reply when the fragment is detached and run the rest on the UI thread. Either path
 * hides the loading view; then success rebuilds the list and calls updateUI, while failure shows
 * the error text.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportFragment$2 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessHandler(TransportFragment$2 cb, JSONObject response) { cb.showSuccess(response); }

    static void runErrorHandler(TransportFragment$2 cb) { cb.showError(); }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> showSuccess(response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> showError());
    }

    private void showSuccess(JSONObject response) {
        TransportFragment.getLoadingVehicles(fragment).setVisibility(View.GONE);
        try {
            // Cleared before refilling so a reload replaces the list rather than appending to it.
            // A missing "vehicles" key leaves the list empty, and updateUI still runs.
            TransportFragment.getVehicles(fragment).clear();
            JSONArray arr = response.has("vehicles") ? response.getJSONArray("vehicles") : null;
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject v = arr.getJSONObject(i);
                    TransportFragment.getVehicles(fragment).add(new TransportFragment.VehicleItem(
                            v.optString("id", ""), v.optString("vehicleNo", ""),
                            v.optString("driverName", ""), v.optString("driverPhone", ""),
                            v.optInt("capacity", 0), v.optString("routeName", ""),
                            v.optBoolean("isActive", true)));
                }
            }
            TransportFragment.updateUI(fragment);
        } catch (Exception e) {
            // A non-array "vehicles" value or a non-object entry throws, so updateUI is skipped
            // and only the error text is made visible.
            TransportFragment.getErrorText(fragment).setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        TransportFragment.getLoadingVehicles(fragment).setVisibility(View.GONE);
        TransportFragment.getErrorText(fragment).setVisibility(View.VISIBLE);
    }

    public TransportFragment$2(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
