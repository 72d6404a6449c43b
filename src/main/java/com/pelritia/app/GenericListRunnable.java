/*
 * Delivers a text result from GenericListFragment$6 as a Runnable: variant 0 passes the text to
 * the success handler, and any other value passes it to the error handler.
 */
package com.pelritia.app;

public final class GenericListRunnable implements Runnable {
    public final int variant;
    public final GenericListFragment$6 callback;
    public final String text;

    public GenericListRunnable(GenericListFragment$6 callback, String text, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                GenericListFragment$6.invokeSuccess(callback, text);
                return;
            case 1:
            default:
                GenericListFragment$6.invokeError(callback, text);
        }
    }
}
