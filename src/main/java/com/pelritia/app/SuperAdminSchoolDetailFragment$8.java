/*
 * Handles the reply to a users-tab load. A success hands the response and its generation to the
 * fragment's user rendering, and a failure appends a "Failed to load users" message to the
 * content. Each reply is posted to the UI thread only while the fragment is attached and its
 * generation is current. The error path checks the generation again on the UI thread.
 */
package com.pelritia.app;

import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$8 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;
    /**
     * Generation of the tab load that issued this request.
     */
    final int             gen;

    public SuperAdminSchoolDetailFragment$8(SuperAdminSchoolDetailFragment fragment,
            int gen) {
        this.fragment = fragment;
        this.gen = gen;
    }

    // Entry points used by the UI-thread runnables
    public static void runError(SuperAdminSchoolDetailFragment$8 callback, int gen) {
        callback.showError(gen);
    }

    public static void runSuccess(SuperAdminSchoolDetailFragment$8 callback, JSONObject response, int gen) {
        callback.showSuccess(response, gen);
    }

    private void showError(int gen) {
        // A newer load may start between posting and running, so the generation is checked again
        // before touching the content.
        if (gen != SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
            return;
        }
        // The message is appended, not replacing the content, so anything already in the container
        // stays above it.
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment)
                .addView(SuperAdminSchoolDetailFragment.createMessageView(this.fragment, "Failed to load users"));
    }

    private void showSuccess(JSONObject response, int gen) {
        // No generation check is made here; the generation goes to renderUsers instead.
        SuperAdminSchoolDetailFragment.renderUsers(this.fragment, response, gen);
    }

    @Override
    public void onError(final String error) {
        // Skip results of an outdated load
        if (this.fragment.isAdded() && gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
            this.fragment.requireActivity().runOnUiThread(
                    new SchoolDetailRunnable(gen, 7, this));
        }
    }

    @Override
    public void onSuccess(final JSONObject response) {
        if (this.fragment.isAdded()) {
            if (gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
                this.fragment.requireActivity().runOnUiThread(
                        new ApiCallbackRunnable(this, gen, 8, response));
            }
        }
    }
}
