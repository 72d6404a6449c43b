/*
 * Rebuilds TransportFragment's student-transport list from the "mappings" array of a load reply
 * and calls updateUI, on the UI thread and only while the fragment is attached. Request errors get
 * no response, and a parse exception ends the work silently with no updateUI call.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportFragment$4 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessHandler(TransportFragment$4 cb, JSONObject response) { cb.showSuccess(response); }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> showSuccess(response));
    }
    @Override public void onError(String error) {}

    private void showSuccess(JSONObject response) {
        try {
            // Cleared first so reloads do not duplicate entries.
            TransportFragment.getStudentTransport(fragment).clear();
            JSONArray arr = response.has("mappings") ? response.getJSONArray("mappings") : null;
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject s = arr.getJSONObject(i);
                    // Each mapping only has to be a JSON object; missing fields default to empty
                    // text, a monthly fee of 0 and active true.
                    TransportFragment.getStudentTransport(fragment).add(new TransportFragment.StudentTransportItem(
                            s.optString("id", ""), s.optString("studentName", ""),
                            s.optString("routeName", ""), s.optString("pickupPoint", ""),
                            s.optString("dropPoint", ""), s.optDouble("monthlyFee", 0),
                            s.optBoolean("isActive", true)));
                }
            }
            TransportFragment.updateUI(fragment);
        } catch (Exception e) {}
    }

    public TransportFragment$4(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
