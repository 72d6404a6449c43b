package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog button handler for a settings text field, forwarding the EditText and pressed button
 * index.
 */
public final class SettingsDialogClickListener implements
DialogInterface.OnClickListener
{
    private final int selector;
    private final
    SuperAdminSettingsFragment fragment;
    private final EditText input;

    public SettingsDialogClickListener(
        final SuperAdminSettingsFragment f,
        final EditText editText,
        final int n
    )
    {
        super();
        this.selector = n;
        this.fragment = f;
        this.input = editText;
    }
    @Override public final void onClick(
        final DialogInterface dialogInterface,
        final int n
    )
    {
        // Selector 0 saves; any other value applies, both with the same input.
        switch (this.selector) {
            case 0 : {
                SuperAdminSettingsFragment.
                    onTextDialogSave(
                        this.fragment,
                        this.input,
                        dialogInterface,
                        n
                    );
                break;
            }
            default: {
                SuperAdminSettingsFragment.
                    onTextDialogApply(
                        this.fragment,
                        this.input,
                        dialogInterface,
                        n
                    );
                break;
            }
        }
    }
}
