/*
 * Defers a call that takes one boolean so it can be posted as a Runnable. The kind picks one of
 * three targets, and the untyped target is cast to match that choice.
 */
package com.pelritia.app;

/**
 * Runs a callback that takes a single boolean; {@code kind} selects the target.
 */
public final class BooleanTaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final boolean value;

    public BooleanTaskRunnable(Object target, boolean value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AccountantFeesFragment.FeeActionCallback.onActionDone((AccountantFeesFragment.FeeActionCallback) target, value);
                break;
            case 1:
                GenericListFragment.ItemActionCallback.invokeSuccess((GenericListFragment.ItemActionCallback) target, value);
                break;
            // Any kind other than 0 or 1 reaches here, so the target must then be a
            // TransportGpsFragment or the cast fails.
            default:
                TransportGpsFragment.showErrorState((TransportGpsFragment) target, value);
                break;
        }
    }
}
