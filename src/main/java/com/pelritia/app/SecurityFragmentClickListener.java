/*
 * Routes clicks from three SuperAdminSecurityFragment controls to the fragment's static handlers.
 * A selector fixed at construction chooses the handler, which receives the stored fragment and the
 * clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class SecurityFragmentClickListener implements
View.OnClickListener
{
    /**
     * 0 goes to onPrimaryActionClick, 1 to onSecondaryActionClick, and any other value to
     * onTertiaryActionClick.
     */
    private final int selector;
    private final
    SuperAdminSecurityFragment fragment;

    public SecurityFragmentClickListener(
        final SuperAdminSecurityFragment fragment,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(
        final View view
    )
    {
        switch(this.selector) {
            case 0: {
                SuperAdminSecurityFragment.onPrimaryActionClick(
                    this.fragment,
                    view
                );
                break;
            }
            case 1: {
                SuperAdminSecurityFragment.
                    onSecondaryActionClick(
                        this.fragment,
                        view
                    );
                break;
            }

            // Selector 2 and every other value reach the tertiary handler, so no selector value
            // leaves a click unhandled.
            default: {
                SuperAdminSecurityFragment.
                    onTertiaryActionClick(
                        this.fragment,
                        view
                    );
                break;
            }
        }
    }
}
