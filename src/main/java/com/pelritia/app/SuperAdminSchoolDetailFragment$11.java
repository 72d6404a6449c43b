/*
 * Handles the reply to a school-level action request: on success it shows a toast built from the
 * action word and reloads the school, and on failure it shows a "Failed: " toast. Both replies are
 * dropped if the fragment is no longer attached; otherwise they are posted to the UI thread, which
 * calls the static entry points. No load generation is checked, so the result is always shown
 * while the fragment is attached.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;


class SuperAdminSchoolDetailFragment$11 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;
    /**
     * Verb whose past tense forms the toast, so it should be a word that takes a plain "d" suffix.
     */
    final String          action;

    public SuperAdminSchoolDetailFragment$11(
            SuperAdminSchoolDetailFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    // Entry points used by the UI-thread runnables
    public static void runSuccess(SuperAdminSchoolDetailFragment$11 callback, String action) {
        callback.showSuccess(action);
    }

    public static void runError(SuperAdminSchoolDetailFragment$11 callback, String message) {
        callback.showError(message);
    }

    private void showError(String message) {
        ViewStyler.showToast("Failed: ", message, this.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    private void showSuccess(String action) {
        // For example, action "suspend" gives "School " + "suspend" + "d!" = "School suspended!".
        Toast.makeText(this.fragment.requireContext(), "School " + action + "d!", Toast.LENGTH_SHORT).show();
        // Reloading afterwards fetches the school again so the screen shows the state left by the
        // action.
        SuperAdminSchoolDetailFragment.reloadSchool(this.fragment);
    }

    @Override
    public void onError(final String error) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.requireActivity()
                .runOnUiThread(new SuperAdminSchoolDetailRunnable(this, error, 1));
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!this.fragment.isAdded()) {
            return;
        }
        this.fragment.requireActivity()
                .runOnUiThread(new SuperAdminSchoolDetailRunnable(this, action, 0));
    }
}
