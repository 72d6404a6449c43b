/*
 * Turns the school-list response into screen state on the UI thread. Both callbacks stop when the
 * fragment is no longer added, then post a runnable that reaches deliverSuccess or deliverError.
 * Those first clear the loading state, then either parse the response or replace the content with
 * a retry message.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback for loading the school list; both paths hide the spinner, show the content and stop the
 * pull-to-refresh indicator.
 */
class SuperAdminSchoolsFragment$2 implements ApiClient.ApiCallback {
    final SuperAdminSchoolsFragment fragment;

    public SuperAdminSchoolsFragment$2(SuperAdminSchoolsFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by the UI-thread runnables
    static void deliverSuccess(SuperAdminSchoolsFragment$2 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.content.setVisibility(View.VISIBLE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        // Parsing starts only after the content is visible and the refresh spinner has stopped.
        cb.fragment.parseSchools(response);
    }

    static void deliverError(SuperAdminSchoolsFragment$2 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.content.setVisibility(View.VISIBLE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        // Old rows are removed so the retry message is the only child of content.
        cb.fragment.content.removeAllViews();
        cb.fragment.content.addView(cb.fragment.makeEmptyState("Connection error. Pull to retry."));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The toast is shown directly from the callback, before the layout change is posted to the
        // UI thread.
        Toast.makeText(fragment.requireActivity(), "API Error: " + error, Toast.LENGTH_LONG).show();
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 26));
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(27, this, response));
    }
}
