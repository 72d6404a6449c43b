/*
 * Handles a long press on an accounting list row by calling the expense handler or the income
 * handler with the row's JSON item, its position and the pressed view.
 */
package com.pelritia.app;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public final class LongClickDispatchListener implements View.OnLongClickListener {
    /**
     * Typed as a plain Fragment and cast per action: it must be an AccountantExpensesFragment for
     * 0 and an AccountantIncomeFragment for any other code.
     */
    public final Fragment fragment;
    public final JSONObject item;
    public final int position;
    public final int action;

    public LongClickDispatchListener(Fragment fragment, JSONObject item, int position, int action) {
        this.action = action;
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The handler's boolean goes back to Android, where true means the long press was
        // consumed.
        return switch (action) {
            case 0 -> AccountantExpensesFragment.handleExpenseLongClick((AccountantExpensesFragment) fragment, item, position, view);
            default -> AccountantIncomeFragment.handleIncomeLongClick((AccountantIncomeFragment) fragment, item, position, view);
        };
    }
}
