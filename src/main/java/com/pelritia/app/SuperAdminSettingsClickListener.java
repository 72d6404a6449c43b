/*
 * One listener type serves four SuperAdminSettingsFragment controls. Row, edit, reset and info
 * clicks go to separate static handlers according to the selector given at construction. Each
 * handler receives the fragment and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class SuperAdminSettingsClickListener implements
View.OnClickListener
{
    /**
     * 0 goes to onSettingRowClick, 1 to onSettingEditClick, 2 to onSettingResetClick, and any
     * other value to onSettingInfoClick.
     */
    private final int selector;
    private final
    SuperAdminSettingsFragment fragment;

    public SuperAdminSettingsClickListener(
        final SuperAdminSettingsFragment fragment,
        final int selector
    )
    {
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
                SuperAdminSettingsFragment.
                    onSettingRowClick(
                        this.fragment,
                        v
                    );
                break;
            }

            case 1: {
                SuperAdminSettingsFragment.
                    onSettingEditClick(
                        this.fragment,
                        v
                    );
                break;
            }
            case 2: {
                SuperAdminSettingsFragment.onSettingResetClick(
                    this.fragment,
                    v
                );
                break;
            }

            // Selector 3 and any unknown value such as -1 run the info handler.
            default: {
                SuperAdminSettingsFragment.
                    onSettingInfoClick(
                        this.fragment,
                        v
                    );
                break;
            }
        } // switch
    } // onClick
}
