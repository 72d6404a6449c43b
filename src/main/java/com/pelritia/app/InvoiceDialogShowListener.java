/*
 * Defers the setup of the invoice create dialog's button until the dialog is shown. It holds every
 * field, spinner, container and option array the fragment needs and passes them all in one call
 * from onShow.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Implements OnShowListener so the fragment's button setup runs once the dialog is displayed,
 * rather than while it is being built.
 */
public final class InvoiceDialogShowListener implements DialogInterface.OnShowListener {

    public final SuperAdminInvoicesFragment fragment;
    public final AlertDialog dialog;
    public final Spinner statusSpinner;
    public final EditText nameField;
    public final EditText codeField;
    public final EditText amountField;
    public final EditText noteField;
    public final EditText dateField;
    public final LinearLayout container;
    public final String[] options;
    public final Spinner typeSpinner;

    /**
     * The constructor's parameter order differs from both the field order and the dispatch call's
     * order, so match arguments by name when adding or moving a field.
     */
    public InvoiceDialogShowListener(AlertDialog dialog, EditText nameField, EditText codeField, EditText amountField,
                                     EditText noteField, EditText dateField, LinearLayout container, Spinner statusSpinner,
                                     Spinner typeSpinner, SuperAdminInvoicesFragment fragment, String[] options) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.statusSpinner = statusSpinner;
        this.nameField = nameField;
        this.codeField = codeField;
        this.amountField = amountField;
        this.noteField = noteField;
        this.dateField = dateField;
        this.container = container;
        this.options = options;
        this.typeSpinner = typeSpinner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Passes the shown DialogInterface last, next to the captured AlertDialog; both refer to
        // the same dialog when this listener is set on that dialog.
        SuperAdminInvoicesFragment.dispatchConfigureCreateButton(fragment, dialog, statusSpinner, nameField,
                codeField, amountField, noteField, dateField, container, options, typeSpinner, dialogInterface);
    }
}
