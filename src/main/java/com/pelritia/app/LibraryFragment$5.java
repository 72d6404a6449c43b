package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to add book: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$5 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$5(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$5 cb) { LibraryFragment.toastAndReload(cb.fragment, "Book added!"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 1));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
