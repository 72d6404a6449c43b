/*
 * Receives the income list reply, takes its records array and passes it to the UI thread; on
 * failure it passes only the fact of failure and drops the message. Both paths stop once the
 * fragment is detached, and the static helpers forward to AccountantIncomeFragment.renderIncome
 * and renderLoadError.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Income list reply: "incomeRecords", else "data"; a reply with neither shows the empty state.
 */
class AccountantIncomeFragment$1 implements ApiClient.ApiCallback {
    final AccountantIncomeFragment fragment;

    AccountantIncomeFragment$1(AccountantIncomeFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchSuccess(AccountantIncomeFragment$1 cb, JSONArray records) { AccountantIncomeFragment.renderIncome(cb.fragment, records); }

    static void deliverResultOnUi(AccountantIncomeFragment$1 cb) { AccountantIncomeFragment.renderLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        // requireActivity throws on a detached fragment, so this check has to come first.
        if (!fragment.isAdded()) return;
        JSONArray records = response.optJSONArray("incomeRecords");
        if (records == null) records = response.optJSONArray("data");
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, records, 5));
    }

    @Override public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 5));
    }
}
