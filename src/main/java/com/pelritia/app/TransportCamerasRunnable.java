/*
 * Hands a stored name to either the error or the success step of a TransportCamerasFragment$2
 * callback when run.
 */
package com.pelritia.app;

public final class TransportCamerasRunnable implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final TransportCamerasFragment$2 owner;
    public final String name;

    public TransportCamerasRunnable(TransportCamerasFragment$2 owner, String name, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        // The order is the reverse of the other success and error runnables here: 0 calls
        // invokeErrorLambda and every other value calls invokeSuccessLambda.
        switch (selector) {
            case 0:
                TransportCamerasFragment$2.invokeErrorLambda(this.owner, this.name);
                return;
            default:
                TransportCamerasFragment$2.invokeSuccessLambda(this.owner, this.name);
                return;
        }
    }
}
