package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of editing a staff member (PUT /api/v1/staff); ApiResultRunnable 27 / 26 run it on the UI
 * thread. StaffFragment keeps its own inline callback for the same request.
 */
class StaffFragment$4 implements ApiClient.ApiCallback {
    final StaffFragment fragment;

    StaffFragment$4(StaffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, data, 27));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 26));
    }

    static void handleUpdateResult(StaffFragment$4 cb, JSONObject data) {
        StaffFragment.showWriteResult(cb.fragment, data, "Staff updated", "Unknown error");
    }

    static void showUpdateError(StaffFragment$4 cb, String error) {
        ViewStyler.showMessage("Failed: ", error, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
