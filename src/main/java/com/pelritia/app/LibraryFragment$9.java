package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to fulfil reservation: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$9 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$9(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$9 cb) { LibraryFragment.toastAndReload(cb.fragment, "Reservation fulfilled!"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 5));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
