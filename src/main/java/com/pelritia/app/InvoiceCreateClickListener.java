/*
 * Gathers every input of an invoice creation dialog, namely two spinners, five text fields, a
 * fee-item container, the type value array and the dialog itself. On click, it passes them with
 * the clicked view to SuperAdminInvoicesFragment.dispatchSubmitInvoice.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

public final class InvoiceCreateClickListener implements View.OnClickListener {
    public final SuperAdminInvoicesFragment fragment;
    public final Spinner typeSpinner;
    public final EditText nameField;
    public final EditText amountField;
    public final EditText dueDateField;
    public final EditText taxPercentField;
    public final EditText notesField;
    public final LinearLayout feeItemsContainer;
    /**
     * Stored by reference, so changes made to its elements after construction are visible when the
     * click is handled.
     */
    public final String[] typeValues;
    public final Spinner billingSpinner;
    public final AlertDialog dialog;

    /**
     * Parameter order here differs from the handler's: the dialog comes first and the fragment and
     * typeValues last, while dispatchSubmitInvoice takes the fragment first and the dialog just
     * before the view. Keep both orders in step when adding an input.
     */
    public InvoiceCreateClickListener(AlertDialog dialog, EditText nameField, EditText amountField, EditText dueDateField, EditText taxPercentField, EditText notesField, LinearLayout feeItemsContainer, Spinner typeSpinner, Spinner billingSpinner, SuperAdminInvoicesFragment fragment, String[] typeValues) {
        this.fragment = fragment;
        this.typeSpinner = typeSpinner;
        this.nameField = nameField;
        this.amountField = amountField;
        this.dueDateField = dueDateField;
        this.taxPercentField = taxPercentField;
        this.notesField = notesField;
        this.feeItemsContainer = feeItemsContainer;
        this.typeValues = typeValues;
        this.billingSpinner = billingSpinner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SuperAdminInvoicesFragment.dispatchSubmitInvoice(this.fragment, this.typeSpinner, this.nameField, this.amountField, this.dueDateField, this.taxPercentField, this.notesField, this.feeItemsContainer, this.typeValues, this.billingSpinner, this.dialog, view);
    }
}
