package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to delete book: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$11 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$11(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$11 cb) { LibraryFragment.toastAndReload(cb.fragment, "Book deleted"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 29));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
