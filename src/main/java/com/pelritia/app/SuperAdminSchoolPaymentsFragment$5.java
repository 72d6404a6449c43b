/*
 * Passes the result of saving a school's payment config to the fragment on the UI thread. Each
 * callback returns early once the fragment is detached. Otherwise it posts a runnable that holds
 * this callback, and the static deliver methods either hand the saved data to finishSave or call
 * finishSaveError.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for saving a school's payment config; both paths re-enable the Save button.
 */
class SuperAdminSchoolPaymentsFragment$5 implements ApiClient.ApiCallback {
    final SuperAdminSchoolPaymentsFragment fragment;

    public SuperAdminSchoolPaymentsFragment$5(SuperAdminSchoolPaymentsFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by UiTaskRunnable and ApiVoidRunnable
    static void deliverSuccess(SuperAdminSchoolPaymentsFragment$5 cb, JSONObject data) {
        SuperAdminSchoolPaymentsFragment.finishSave(cb.fragment, data);
    }

    /**
     * The error text from onError is not passed along, so finishSaveError receives only the
     * fragment.
     */
    static void deliverError(SuperAdminSchoolPaymentsFragment$5 cb) {
        SuperAdminSchoolPaymentsFragment.finishSaveError(cb.fragment);
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(26, this, data));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        // Posts mode 25 with no payload; the error string e goes no further than this method.
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 25));
    }
}
