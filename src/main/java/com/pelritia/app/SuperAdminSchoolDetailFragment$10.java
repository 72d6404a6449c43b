/*
 * Handles the reply to a request whose success means a user's status was toggled: it shows a
 * confirmation toast and reloads the users list, and a failure shows a "Failed: " toast with the
 * error text. Each network callback first checks that the fragment is still attached, then posts a
 * runnable to the UI thread, which calls back through the static entry points below.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;


class SuperAdminSchoolDetailFragment$10 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;
    /**
     * Load generation captured when the request was made; it is compared with the fragment's
     * current generation and passed on to the reload.
     */
    final int             gen;

    public SuperAdminSchoolDetailFragment$10(
            SuperAdminSchoolDetailFragment fragment, int gen) {
        this.fragment = fragment;
        this.gen = gen;
    }

    // Entry points used by the UI-thread runnables
    public static void runSuccess(SuperAdminSchoolDetailFragment$10 callback, int gen) {
        callback.showSuccess(gen);
    }

    public static void runError(SuperAdminSchoolDetailFragment$10 callback, String message) {
        callback.showError(message);
    }

    private void showError(String message) {
        ViewStyler.showToast("Failed: ", message, this.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    private void showSuccess(int gen) {
        Toast.makeText(this.fragment.requireContext(), "User status toggled", Toast.LENGTH_SHORT).show();
        // Reloads the users with this callback's generation, so the refreshed list belongs to the
        // same load that issued the toggle.
        SuperAdminSchoolDetailFragment.loadUsers(this.fragment, gen);
    }

    @Override
    public void onError(final String error) {
        // requireActivity throws IllegalStateException on a detached fragment, so a late reply
        // after the screen is gone must stop here.
        if (!this.fragment.isAdded()) {
            return;
        }
        // Unlike onSuccess, no generation check is made here, so a failure is reported even if a
        // newer load has started.
        this.fragment.requireActivity().runOnUiThread(new UiTaskRunnable(24, this, error));
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (this.fragment.isAdded()) {
            // Skip results of an outdated load
            if (gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
                this.fragment.requireActivity().runOnUiThread(
                        new SchoolDetailRunnable(gen, 2, this));
            }
        }
    }
}
