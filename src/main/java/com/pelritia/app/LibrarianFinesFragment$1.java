package com.pelritia.app;

import org.json.JSONObject;

/**
 * The fines load callback: its success half is FinesCallback, its error half the header and
 * "Failed to load".
 */
class LibrarianFinesFragment$1 implements ApiClient.ApiCallback {
    final LibrarianFinesFragment fragment;

    LibrarianFinesFragment$1(LibrarianFinesFragment fragment) {
        this.fragment = fragment;
    }

    static void handleError(LibrarianFinesFragment$1 cb) { LibrarianFinesFragment.showLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        new LibrarianFinesFragment.FinesCallback(fragment).onSuccess(response);
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 26));
    }
}
