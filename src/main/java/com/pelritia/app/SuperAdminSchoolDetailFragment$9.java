/*
 * Handles the reply to a tab load for a list identified by a title and a type. A success passes
 * the response, title, type and generation to the fragment's generic list rendering. A failure
 * appends a "Failed to load" message built from the lower-cased title. Replies are posted to the
 * UI thread only while the fragment is attached and the generation is current, and the error path
 * checks the generation again on the UI thread.
 */
package com.pelritia.app;

import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$9 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;
    final int             gen;
    /**
     * Display title, used in the error message and passed to the renderer.
     */
    final String          title;
    /**
     * List type passed through unchanged to renderGenericList.
     */
    final String          type;

    public SuperAdminSchoolDetailFragment$9(SuperAdminSchoolDetailFragment fragment,
            int gen, String title, String type) {
        this.fragment = fragment;
        this.gen = gen;
        this.title = title;
        this.type = type;
    }

    // Entry point used by the UI-thread runnable
    public static void runError(SuperAdminSchoolDetailFragment$9 callback, int gen, String title) {
        callback.showError(gen, title);
    }

    private void showError(int gen, String title) {
        // A newer load may start before this runs on the UI thread, so stale errors are dropped
        // here as well.
        if (gen != SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
            return;
        }
        // For example, title "Vehicles" gives "Failed to load vehicles"; the message is appended
        // after whatever the container already holds.
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment)
                .addView(SuperAdminSchoolDetailFragment.createMessageView(this.fragment, "Failed to load " + title.toLowerCase()));
    }

    private void showSuccess(JSONObject response, String title, String type, int gen) {
        SuperAdminSchoolDetailFragment.renderGenericList(this.fragment, response, title, type, gen);
    }

    @Override
    public void onError(String error) {
        if (this.fragment.isAdded()) {
            // Skip results of an outdated load
            if (gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
                this.fragment.requireActivity().runOnUiThread(
                        new ApiCallbackRunnable(this, gen, title, 9));
            }
        }
    }

    @Override
    public void onSuccess(final JSONObject response) {
        if (!this.fragment.isAdded()) {
            return;
        }
        if (gen != SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
            return;
        }
        // Success is posted as an inline runnable that calls showSuccess directly, since no static
        // entry point exists for it.
        this.fragment.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSuccess(response, title, type, gen);
            }
        });
    }
}
