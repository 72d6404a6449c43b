package com.pelritia.app;

import org.json.JSONObject;

/**
 * Books list reply: the catalog is rebuilt; a failure hides the spinner and shows the empty view.
 */
class LibraryFragment$2 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$2(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnError(LibraryFragment$2 cb) { LibraryFragment.showBooksError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> fragment.showBooks(response));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 0));
    }
}
