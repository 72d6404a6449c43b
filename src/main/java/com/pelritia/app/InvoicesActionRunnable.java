/*
 * Posts one of three PDF preview outcomes to the callback as a Runnable. Only the target is
 * captured, so each step needs nothing beyond it.
 */
package com.pelritia.app;

/**
 * Runs a SuperAdminInvoicesFragment.PdfPreviewCallback step; {@code kind} selects it.
 */
public final class InvoicesActionRunnable implements Runnable {

    public final int kind;
    public final SuperAdminInvoicesFragment.PdfPreviewCallback target;

    public InvoicesActionRunnable(SuperAdminInvoicesFragment.PdfPreviewCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SuperAdminInvoicesFragment.PdfPreviewCallback.dispatchPdfLoadError(target);
                break;
            case 1:
                SuperAdminInvoicesFragment.PdfPreviewCallback.dispatchPdfGenerateFailed(target);
                break;
            // Kind 2 and any other unmatched value take the no-PDF-data path.
            default:
                SuperAdminInvoicesFragment.PdfPreviewCallback.dispatchNoPdfData(target);
                break;
        }
    }
}
