package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to issue book: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$6 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$6(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$6 cb) { LibraryFragment.toastAndReload(cb.fragment, "Book issued!"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 2));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
