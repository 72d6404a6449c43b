package com.pelritia.app;

/**
 * Error half of the transactions load; AccountantFeesFragment.FeesLoadCallback adds the success
 * half. A failed load replaces the lists with the header and "Failed to load".
 */
abstract class AccountantFeesFragment$1 implements ApiClient.ApiCallback {
    final AccountantFeesFragment fragment;

    AccountantFeesFragment$1(AccountantFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void showErrorState(AccountantFeesFragment$1 cb) { AccountantFeesFragment.showLoadError(cb.fragment); }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 4));
    }
}
