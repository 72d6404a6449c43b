package com.pelritia.app;

import org.json.JSONArray;

/**
 * Error half of the structures load; AccountantFeesFragment.FeesLoadCallback.ListsCallback adds
 * the success half. Without structures the transactions still show, with "Fee" for their names.
 */
abstract class AccountantFeesFragment$1$1 implements ApiClient.ApiCallback {
    final AccountantFeesFragment$1 outer;
    final JSONArray txns;

    AccountantFeesFragment$1$1(AccountantFeesFragment$1 outer, JSONArray txns) {
        this.outer = outer;
        this.txns = txns;
    }

    static void showPendingOnError(AccountantFeesFragment$1$1 cb, JSONArray txns) { cb.outer.fragment.render(txns, new JSONArray()); }

    @Override public void onError(String error) {
        if (!outer.fragment.isAdded()) return;
        outer.fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, txns, 4));
    }
}
