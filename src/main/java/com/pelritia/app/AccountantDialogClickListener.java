/*
 * Routes a dialog button press for one accountant entry to a static handler on the fragment it
 * came from. It passes along the entry JSON, its list position, the dialog and the pressed button
 * code. Variant 0 goes to the expenses handler, and every other value goes to the income handler.
 */
package com.pelritia.app;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Dialog button listener for entry actions in the Accountant fragments; the
 * fragment handler is chosen by {@code variant}.
 */
public final class AccountantDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final int          variant;
    public final Fragment fragment;
    public final JSONObject   data;
    public final int          position;

    public AccountantDialogClickListener(Fragment fragment, JSONObject data,
                              int position, int variant) {
        this.variant  = variant;
        this.fragment  = fragment;
        this.data      = data;
        this.position  = position;
    }

    @Override public final void onClick(android.content.DialogInterface dialog, int which) {
        // Each branch casts fragment to the class that variant selects, so a fragment of the other
        // type throws ClassCastException when the button is pressed.
        switch (variant) {
            case 0:
                AccountantExpensesFragment.handleExpenseAction(
                        (AccountantExpensesFragment) fragment, data, position, dialog, which);
                break;
            default:
                AccountantIncomeFragment.handleIncomeAction(
                        (AccountantIncomeFragment) fragment, data, position, dialog, which);
                break;
        }
    }
}
