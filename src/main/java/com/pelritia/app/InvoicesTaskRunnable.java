/*
 * Posts one of four schools-load steps to its callback as a Runnable, carrying nothing but the
 * callback itself. Three of the steps are toasts and one opens the create dialog.
 */
package com.pelritia.app;

/**
 * Runs a SuperAdminInvoicesFragment.SchoolsLoadCallback step; {@code kind} selects it.
 */
public final class InvoicesTaskRunnable implements Runnable {

    public final int kind;
    public final SuperAdminInvoicesFragment.SchoolsLoadCallback target;

    public InvoicesTaskRunnable(SuperAdminInvoicesFragment.SchoolsLoadCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SuperAdminInvoicesFragment.SchoolsLoadCallback.dispatchFailedToast(target);
                break;
            case 1:
                SuperAdminInvoicesFragment.SchoolsLoadCallback.dispatchShowCreateDialog(target);
                break;
            case 2:
                SuperAdminInvoicesFragment.SchoolsLoadCallback.dispatchParseErrorToast(target);
                break;
            // Kind 3 and any unmatched value fall through to the generic error toast.
            default:
                SuperAdminInvoicesFragment.SchoolsLoadCallback.dispatchErrorToast(target);
                break;
        }
    }
}
