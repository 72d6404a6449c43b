/*
 * Button listener for a SuperAdminSettingsFragment text-entry dialog. It holds the fragment and
 * the EditText, and passes both with the dialog and the button index to onTextDialogSave or
 * onTextDialogApply.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;

public final class SettingsDialogClickListener implements
DialogInterface.OnClickListener
{
    /**
     * 0 selects onTextDialogSave; any other value selects onTextDialogApply.
     */
    private final int selector;
    private final
    SuperAdminSettingsFragment fragment;
    /**
     * Holds the EditText itself rather than its text, so the handler receives the widget as it
     * stands when the button is pressed.
     */
    private final EditText input;

    public SettingsDialogClickListener(
        final SuperAdminSettingsFragment fragment,
        final EditText input,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
        this.input = input;
    }
    @Override public final void onClick(
        final DialogInterface dialog,
        final int which
    )
    {
        switch (this.selector) {
            case 0 : {
                SuperAdminSettingsFragment.
                    onTextDialogSave(
                        this.fragment,
                        this.input,
                        dialog,
                        which
                    );
                break;
            }
            default: {
                SuperAdminSettingsFragment.
                    onTextDialogApply(
                        this.fragment,
                        this.input,
                        dialog,
                        which
                    );
                break;
            }
        }
    }
}
