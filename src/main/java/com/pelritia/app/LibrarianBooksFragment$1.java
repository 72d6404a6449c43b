package com.pelritia.app;

import org.json.JSONObject;

/**
 * Error half of the books load: the header and "Failed to load"; its success half is BooksCallback.
 */
class LibrarianBooksFragment$1 implements ApiClient.ApiCallback {
    final LibrarianBooksFragment fragment;

    LibrarianBooksFragment$1(LibrarianBooksFragment fragment) {
        this.fragment = fragment;
    }

    static void runErrorOnUi(LibrarianBooksFragment$1 cb) { LibrarianBooksFragment.showLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        new LibrarianBooksFragment.BooksCallback(fragment).onSuccess(response);
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 25));
    }
}
