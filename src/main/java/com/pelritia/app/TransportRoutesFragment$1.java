/*
 * Carries the routes load reply into TransportRoutesFragment. Success hands the route array to
 * renderRoutes, and failure rebuilds the content with only the header and the load error text.
 * Both paths hide the spinner and end the swipe refresh, and both drop the reply when the fragment
 * is detached.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

class TransportRoutesFragment$1 implements ApiClient.ApiCallback {
    final TransportRoutesFragment fragment;

    static void runSuccessHandler(TransportRoutesFragment$1 cb, JSONArray routes) { cb.showSuccess(routes); }

    static void runErrorHandler(TransportRoutesFragment$1 cb) { cb.showError(); }

    @Override public void onSuccess(JSONObject response) {
                if (!fragment.isAdded()) return;
                JSONArray routes = response.optJSONArray("routes");
                // The list is taken from "routes", or else from "data". If neither holds an array,
                // null is passed on and buildUI shows the empty message.
                if (routes == null) routes = response.optJSONArray("data");
                // Copied to a final local because routes is reassigned, which stops the lambda
                // from capturing it.
                final JSONArray r = routes;
                fragment.requireActivity().runOnUiThread(() -> showSuccess(r));
            }
    @Override public void onError(String error) {
                if (!fragment.isAdded()) return;
                fragment.requireActivity().runOnUiThread(() -> showError());
            }

    private void showSuccess(JSONArray r) {
        TransportRoutesFragment.getLoading(fragment).setVisibility(View.GONE); TransportRoutesFragment.getSwipeRefresh(fragment).setRefreshing(false);
        TransportRoutesFragment.renderRoutes(fragment, r);
    }

    private void showError() {
        TransportRoutesFragment.getLoading(fragment).setVisibility(View.GONE); TransportRoutesFragment.getSwipeRefresh(fragment).setRefreshing(false);
        TransportRoutesFragment.getContent(fragment).removeAllViews(); TransportRoutesFragment.getContent(fragment).addView(TransportRoutesFragment.createHeader(fragment));
        TransportRoutesFragment.showLoadError(fragment);
    }

    public TransportRoutesFragment$1(TransportRoutesFragment fragment) {
        this.fragment = fragment;
    }
}
