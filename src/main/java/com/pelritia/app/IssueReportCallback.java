/*
 * Reports the result of posting a new issue from TransportIssuesFragment. The callbacks do nothing
 * once the fragment is detached and otherwise post to the UI thread. A success payload is still
 * checked for an embedded status code, and only a 2xx result reloads the issue list.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class IssueReportCallback implements ApiClient.ApiCallback {
    final TransportIssuesFragment fragment;

    public IssueReportCallback(TransportIssuesFragment fragment) {
        this.fragment = fragment;
    }

    static void showSubmitResult(IssueReportCallback cb, JSONObject response) { cb.handleSubmitSuccess(response); }

    static void showSubmitError(IssueReportCallback cb, String error) { cb.handleSubmitError(error); }

        @Override
        public void onSuccess(JSONObject response) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleSubmitSuccess(response));
        }

        @Override
        public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> handleSubmitError(error));
        }

    private void handleSubmitSuccess(JSONObject response) {
            // _statusCode defaults to 200 when absent, so a body without it counts as success. For
            // example, 201 passes, while 400 shows the body's "error" text or "Unknown error".
            int statusCode = response.optInt("_statusCode", 200);
            if (statusCode >= 200 && statusCode < 300) {
                Toast.makeText(fragment.requireContext(), "Issue reported successfully", Toast.LENGTH_SHORT).show();
                // The list is reloaded from the server rather than patched locally, so the new
                // issue appears with the server's own fields.
                TransportIssuesFragment.reloadIssues(fragment);
            } else {
                Toast.makeText(fragment.requireContext(), "Failed: " + response.optString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
            }
    }

    private void handleSubmitError(String error) {
            // A transport-level failure passes the raw error string to toastConcat after the same
            // "Failed: " prefix.
            UiMessages.ViewStyler.toastConcat("Failed: ", error, fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
