/*
 * Receives the issue-list response for TransportIssuesFragment and turns it into IssueItem objects
 * in the fragment's master list. onSuccess and onError return early once the fragment is detached,
 * then post the real work to the UI thread, because the handlers change views reached through the
 * fragment's static accessors. On success the master list is cleared, refilled and passed to
 * refreshFilter, which rebuilds the visible list. On failure only the spinner, the refresh
 * indicator and the empty state change. The static helpers call the same private handlers
 * directly, with no attachment check and no thread hop.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

class IssueListCallback implements ApiClient.ApiCallback {
    /**
     * Fragment whose lists and views both handlers update; fixed at construction.
     */
    final TransportIssuesFragment fragment;

    public IssueListCallback(TransportIssuesFragment fragment) {
        this.fragment = fragment;
    }

    static void applyLoadedIssues(IssueListCallback cb, JSONObject response) { cb.handleLoadedIssues(response); }

    static void showLoadError(IssueListCallback cb) { cb.handleLoadError(); }

        @Override
        public void onSuccess(JSONObject response) {
            // requireActivity throws when the fragment is not attached, so this check has to come
            // before it.
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleLoadedIssues(response));
        }

        @Override
        public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleLoadError());
        }

    private void handleLoadedIssues(JSONObject response) {
            // Both progress indicators are hidden first, so they stop whether parsing succeeds or
            // throws.
            TransportIssuesFragment.loadingOf(fragment).setVisibility(View.GONE);
            TransportIssuesFragment.swipeRefreshOf(fragment).setRefreshing(false);
            try {
                // Cleared before parsing, so a response with neither array key leaves the list
                // empty, and the filter then shows the empty state.
                TransportIssuesFragment.allIssuesOf(fragment).clear();
                JSONArray data = null;
                // The array is read from "issues" or, failing that, from "data"; "issues" wins
                // when both are present.
                if (response.has("issues")) data = response.getJSONArray("issues");
                else if (response.has("data")) data = response.getJSONArray("data");

                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String status = item.optString("status", "OPEN");
                        // Each field tries the lowercase key, then the camelCase key, then a
                        // default, so both naming styles from the server are accepted.
                        String title = item.optString("title", item.optString("issueTitle", "Unknown Issue"));
                        String desc = item.optString("description", item.optString("issueDescription", ""));
                        String vehicle = item.optString("vehicleno", item.optString("vehicleNumber", ""));
                        String route = item.optString("routename", item.optString("routeName", ""));
                        String priority = item.optString("priority", "Medium");
                        String date = item.optString("createdat", item.optString("createdAt", ""));
                        // Keeps the first ten characters, so a timestamp shaped like
                        // yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd; shorter strings pass unchanged.
                        if (date.length() > 10) date = date.substring(0, 10);
                        String reportedBy = item.optString("reportedby", item.optString("reportedBy", ""));

                        // A status that is present but empty becomes OPEN, the same as a missing
                        // one.
                        TransportIssuesFragment.allIssuesOf(fragment).add(new TransportIssuesFragment.IssueItem(
                                item.optString("id", ""),
                                title, desc,
                                (status == null || status.isEmpty()) ? "OPEN" : status,
                                priority, vehicle, route, date, reportedBy
                        ));
                    }
                }
                // Runs only after every element has parsed, so the visible list is rebuilt once
                // per response.
                TransportIssuesFragment.refreshFilter(fragment);
            } catch (Exception e) {
                // A parse failure skips refreshFilter, so items added before the failure stay in
                // the master list but the visible list is not rebuilt.
                TransportIssuesFragment.emptyStateOf(fragment).setVisibility(View.VISIBLE);
            }
    }

    /**
     * Leaves both issue lists alone, so any cards already bound stay in the list while the empty
     * state is shown.
     */
    private void handleLoadError() {
            TransportIssuesFragment.loadingOf(fragment).setVisibility(View.GONE);
            TransportIssuesFragment.swipeRefreshOf(fragment).setRefreshing(false);
            TransportIssuesFragment.emptyStateOf(fragment).setVisibility(View.VISIBLE);
    }
}
