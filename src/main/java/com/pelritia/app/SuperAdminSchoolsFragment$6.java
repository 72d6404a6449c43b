package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback for a school status change (activate, deactivate, reject); action is the verb the toast
 * puts in the past tense.
 */
class SuperAdminSchoolsFragment$6 implements ApiClient.ApiCallback {
    final SuperAdminSchoolsFragment fragment;
    final String action;

    public SuperAdminSchoolsFragment$6(SuperAdminSchoolsFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    // Entry points used by SchoolSyncRunnable
    static void deliverSuccess(SuperAdminSchoolsFragment$6 cb, String action) {
        // "activate" gets "d", "reject" gets "ed".
        Toast.makeText(cb.fragment.requireContext(), "School " + action + (action.endsWith("e") ? "d" : "ed") + " successfully", Toast.LENGTH_SHORT).show();
        cb.fragment.loadSchools();
    }

    static void deliverError(SuperAdminSchoolsFragment$6 cb, String e) {
        ViewHelper.toastWithPrefix("Failed: ", e, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new SchoolSyncRunnable(this, action, 0));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new SchoolSyncRunnable(this, e, 1));
    }
}
