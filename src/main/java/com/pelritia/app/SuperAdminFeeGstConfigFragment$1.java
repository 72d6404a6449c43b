/*
 * Handles the schools request that feeds the school picker of SuperAdminFeeGstConfigFragment.
 * onSuccess checks the _statusCode field first and treats anything but 200 as an error. On 200 it
 * appends every object in the schools array to the fragment's schoolsList. It then posts a
 * runnable that leads either to the selector or to a "No schools found." failure. The static
 * report and show methods are the UI-thread halves, and each one delegates to a static method of
 * the fragment.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the schools list that feeds the school spinner. Any answer other than HTTP 200 is
 * shown as an error.
 */
class SuperAdminFeeGstConfigFragment$1 implements ApiClient.ApiCallback {
    final SuperAdminFeeGstConfigFragment fragment;

    public SuperAdminFeeGstConfigFragment$1(SuperAdminFeeGstConfigFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by ApiCallbackRunnable, UiTaskRunnable and FeeGstConfigRunnable
    static void reportSchoolsHttpError(SuperAdminFeeGstConfigFragment$1 cb, int code, String err) {
        // The message includes both the HTTP code and the server's error text, for example "(HTTP
        // 403): Forbidden".
        SuperAdminFeeGstConfigFragment.showFailure(cb.fragment, "Failed to load schools (HTTP " + code + "): " + err);
    }

    static void reportSchoolsError(SuperAdminFeeGstConfigFragment$1 cb, String e) {
        SuperAdminFeeGstConfigFragment.showFailure(cb.fragment, "Failed to load schools: " + e);
    }

    static void showNoSchools(SuperAdminFeeGstConfigFragment$1 cb) {
        SuperAdminFeeGstConfigFragment.showFailure(cb.fragment, "No schools found.");
    }

    static void showSchoolSelector(SuperAdminFeeGstConfigFragment$1 cb) {
        SuperAdminFeeGstConfigFragment.showSelector(cb.fragment);
    }

    @Override
    public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        // A response without _statusCode reads as 0, so it counts as a failure.
        int code = r.optInt("_statusCode", 0);
        if (code != 200) {
            // When the body has no error field, the fallback text carries the code, for example
            // "Error 500".
            fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, code, r.optString("error", "Error " + code), 0));
            return;
        }
        JSONArray arr = r.optJSONArray("schools");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            // schoolsList is appended to and never cleared here, so the emptiness check below also
            // counts anything it already held. Items that are not objects are skipped.
            if (arr.optJSONObject(i) != null) fragment.schoolsList.add(arr.optJSONObject(i));
        }
        // Selector 0 means the list is empty and 1 means schools are present. The choice is made
        // after the loop, so it reflects the entries just added.
        fragment.requireActivity().runOnUiThread(new FeeGstConfigRunnable(this, fragment.schoolsList.isEmpty() ? 0 : 1));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        // A transport failure passes its message through unchanged, and reportSchoolsError adds
        // the "Failed to load schools: " prefix to it.
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(19, this, e));
    }
}
