/*
 * A single click listener type serves four contact actions. The selector given at construction
 * picks which static ContactFragment handler receives the stored fragment and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class ContactClickListener implements
View.OnClickListener
{
    /**
     * 0 goes to onCallClick, 1 to onEmailClick, 2 to onMessageClick, and any other value to
     * onWebsiteClick.
     */
    private final int selector;
    private final
    ContactFragment fragment;

    public ContactClickListener(
        final ContactFragment fragment, int selector) {
        super();
        this.selector = selector;
        this.fragment = fragment;
    }
    @Override
    public final void onClick(
        final View v
    )
    {
        switch(this.selector) {
            case 0: {
                ContactFragment.onCallClick(
                    this.fragment,
                    v
                );
                break;
            }
            case 1: {
                ContactFragment.onEmailClick(
                    this.fragment,
                    v
                );
                break;
            }
            case 2: {
                ContactFragment.onMessageClick(
                    this.fragment,
                    v
                );
                break;
            }

            // Selector 3 and any unknown value land here, so a mistyped selector runs the website
            // handler instead of being ignored.
            default: {
                ContactFragment.onWebsiteClick(
                    this.fragment,
                    v
                );
                break;
            }
        }
    }
}
