package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to return book: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$8 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$8(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$8 cb) { LibraryFragment.toastAndReload(cb.fragment, "Book returned!"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 4));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
