package com.pelritia.app;

import org.json.JSONObject;

/**
 * Error half of the issues load: the header and "Failed to load"; its success half is
 * IssuesCallback.
 */
class LibrarianIssuesFragment$1 implements ApiClient.ApiCallback {
    final LibrarianIssuesFragment fragment;

    LibrarianIssuesFragment$1(LibrarianIssuesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnErrorUi(LibrarianIssuesFragment$1 cb) { LibrarianIssuesFragment.showLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        new LibrarianIssuesFragment.IssuesCallback(fragment).onSuccess(response);
    }

    @Override public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 27));
    }
}
