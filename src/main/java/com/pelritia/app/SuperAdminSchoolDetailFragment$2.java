/*
 * Applies the result of loading one school to the screen. Both outcomes hide the loading spinner,
 * show the content container and stop the pull-to-refresh indicator. A failure replaces the
 * content with a retry message. A success stores the school object, renders its details, then
 * starts the current tab's load with the same generation and the statistics loads. Replies are
 * dropped when the fragment is detached or when their generation no longer matches the fragment's,
 * so only the newest load changes the screen.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$2 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;
    /**
     * Generation of the load that sent this request; it guards both replies and is handed to the
     * tab load.
     */
    final int             gen;

    public SuperAdminSchoolDetailFragment$2(
            SuperAdminSchoolDetailFragment fragment, int gen) {
        this.fragment = fragment;
        this.gen = gen;
    }

    // Entry points used by the UI-thread runnables
    public static void runError(SuperAdminSchoolDetailFragment$2 callback) {
        callback.showError();
    }

    public static void runSuccess(SuperAdminSchoolDetailFragment$2 callback, JSONObject response, int gen) {
        callback.showSuccess(response, gen);
    }

    private void showError() {
        // The spinner hides and the content shows, on failure as well as success.
        SuperAdminSchoolDetailFragment.getLoadingView(this.fragment).setVisibility(View.GONE);
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment).setVisibility(View.VISIBLE);
        SuperAdminSchoolDetailFragment.getSwipeRefreshLayout(this.fragment).setRefreshing(false);
        // Clearing first keeps earlier school details or tab content from staying above the error
        // message.
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment).removeAllViews();
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment)
                .addView(SuperAdminSchoolDetailFragment.createMessageView(this.fragment, "Connection error. Pull to retry."));
    }

    private void showSuccess(JSONObject response, int gen) {
        SuperAdminSchoolDetailFragment.getLoadingView(this.fragment).setVisibility(View.GONE);
        SuperAdminSchoolDetailFragment.getContentContainer(this.fragment).setVisibility(View.VISIBLE);
        SuperAdminSchoolDetailFragment.getSwipeRefreshLayout(this.fragment).setRefreshing(false);
        // optJSONObject yields null when "school" is missing or is not an object, which triggers
        // the fallback below.
        SuperAdminSchoolDetailFragment.setSchool(this.fragment, response.optJSONObject("school"));
        // The response may be the school object itself
        if (SuperAdminSchoolDetailFragment.getSchool(this.fragment) == null) {
            SuperAdminSchoolDetailFragment.setSchool(this.fragment, response);
        }
        // The school must be stored before it is rendered and before the tab and statistics loads
        // start.
        SuperAdminSchoolDetailFragment.renderSchoolInfo(this.fragment);
        // Passing the same generation lets the tab's own callbacks discard their results if
        // another load starts meanwhile.
        SuperAdminSchoolDetailFragment.loadCurrentTab(this.fragment, gen);
        SuperAdminSchoolDetailFragment.loadStats(this.fragment);
    }

    @Override
    public void onError(String error) {
        if (!this.fragment.isAdded()) {
            return;
        }
        // Skip results of an outdated load
        if (gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
            this.fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 24));
        }
    }

    @Override
    public void onSuccess(final JSONObject response) {
        if (this.fragment.isAdded()) {
            if (gen == SuperAdminSchoolDetailFragment.getLoadGeneration(this.fragment)) {
                // The response is carried into the runnable and parsed only on the UI thread, in
                // showSuccess.
                this.fragment.requireActivity().runOnUiThread(
                        new ApiCallbackRunnable(this, gen, 7, response));
            }
        }
    }
}
