/*
 * Reports the result of changing a school's code. The server reply r is ignored. onSuccess posts
 * the code given at construction with mode 0, and onError posts the error text with mode 1. The
 * deliver methods toast that string and, on success, reload the school list.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback for setting a school code; newCode is shown in the success toast.
 */
class SuperAdminSchoolsFragment$5 implements ApiClient.ApiCallback {
    final SuperAdminSchoolsFragment fragment;
    /**
     * Kept because the success toast shows this requested value, not anything read from the
     * response.
     */
    final String newCode;

    public SuperAdminSchoolsFragment$5(SuperAdminSchoolsFragment fragment, String newCode) {
        this.fragment = fragment;
        this.newCode = newCode;
    }

    // Entry points used by SchoolsTaskRunnable
    static void deliverSuccess(SuperAdminSchoolsFragment$5 cb, String code) {
        ViewHelper.toastWithPrefix("Code updated to: ", code, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
        cb.fragment.loadSchools();
    }

    static void deliverError(SuperAdminSchoolsFragment$5 cb, String e) {
        ViewHelper.toastWithPrefix("Failed: ", e, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new SchoolsTaskRunnable(this, newCode, 0));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        // Mode 1 selects the error path, and the same String argument carries the message instead
        // of the code.
        fragment.requireActivity().runOnUiThread(new SchoolsTaskRunnable(this, e, 1));
    }
}
