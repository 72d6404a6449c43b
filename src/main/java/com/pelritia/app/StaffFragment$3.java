package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of adding a staff member (POST /api/v1/staff); ApiResultRunnable 25 / 24 run it on the UI
 * thread. StaffFragment keeps its own inline callback for the same request.
 */
class StaffFragment$3 implements ApiClient.ApiCallback {
    final StaffFragment fragment;

    StaffFragment$3(StaffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, data, 25));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 24));
    }

    static void handleAddResult(StaffFragment$3 cb, JSONObject data) {
        StaffFragment.showWriteResult(cb.fragment, data, "Staff added", "Unknown error");
    }

    static void showAddError(StaffFragment$3 cb, String error) {
        ViewStyler.showMessage("Failed: ", error, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
