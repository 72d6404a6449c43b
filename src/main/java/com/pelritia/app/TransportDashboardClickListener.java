/*
 * Binds one String argument to a TransportDashboardFragment entry. A click runs either
 * onEntryOpenClick or onEntryActionClick with the fragment, that string and the view.
 */
package com.pelritia.app;

import android.view.View;

public final class TransportDashboardClickListener implements
View.OnClickListener
{
    /**
     * 0 selects the open handler; any other value selects the action handler.
     */
    private final int selector;
    /**
     * Passed unchanged to whichever handler runs; it may be null, and nothing here checks it.
     */
    private final String argument;
    private final
    TransportDashboardFragment fragment;

    public TransportDashboardClickListener(
        final TransportDashboardFragment fragment,
        final String argument,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public final void onClick(
        final View v
    )
    {
        switch(this.selector) {
            case 0: {
                TransportDashboardFragment.onEntryOpenClick(this.fragment,this.argument,v);
                break;
            }

            default: {
                TransportDashboardFragment.onEntryActionClick(this.fragment,this.argument,v);
                break;
            }
        }
    }
}
