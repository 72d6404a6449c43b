/*
 * Lets a ChatThreadFragment schedule one of its own static steps for later execution by posting
 * this Runnable. run() passes the stored fragment to refreshThread or updateThreadView, depending
 * on the selector.
 */
package com.pelritia.app;

public final class ChatThreadRunnable implements
Runnable
{
    /**
     * 1 runs updateThreadView; 0 and every other value run refreshThread.
     */
    private final int selector;
    private final ChatThreadFragment fragment;

    public ChatThreadRunnable(
        final ChatThreadFragment fragment,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
    }
    @Override public final void run()
    {
        switch (this.selector) {
            case 0: {
                ChatThreadFragment.refreshThread(
                    this.fragment
                );
                break;
            }
            case 1: {
                ChatThreadFragment.updateThreadView(this.fragment);
                break;
            }

            // Same call as case 0, so an unrecognised selector still refreshes the thread rather
            // than doing nothing.
            default: {
                ChatThreadFragment.refreshThread(
                    this.fragment
                );break;
            }
        }
    }
}
