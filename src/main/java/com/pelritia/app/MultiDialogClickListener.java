/*
 * Routes a dialog button press to one of seven handlers across several fragments, each handler
 * taking its own set of captured values. The three constructors store into the same three Object
 * fields in different parameter orders, and onClick casts the fields back to what the chosen
 * handler takes. Casting happens only at click time, so a wrong pairing of variant and arguments
 * fails then, not at construction.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

// The meaning of text, data and extra depends on the variant.
public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final Fragment fragment;
    public final Object text;
    public final Object data;
    /**
     * For variants 0, 4 and 6, this is the int array handed to the handler.
     */
    public final Object extra;

    public MultiDialogClickListener(Fragment fragment, EditText text, Object data, Object extra, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.text = text;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Puts the int array into extra and takes data last, so the array lands where variants 0, 4
     * and 6 read it.
     */
    public MultiDialogClickListener(Fragment fragment, EditText text, int[] ids, Object data, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.text = text;
        this.extra = ids;
        this.data = data;
    }

    /**
     * Takes text last and as a plain Object, which lets variant 1 store a ParentItem and variant 2
     * a String there.
     */
    public MultiDialogClickListener(Fragment fragment, Object data, Object extra, Object text, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.data = data;
        this.extra = extra;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (variant) {
            case 0:
                DevicesFragment.onSendCommandConfirmed((DevicesFragment) fragment, (DevicesFragment.DeviceItem) data, (int[]) extra, (EditText) text, dialog, which);
                return;
            case 1:
                ParentsFragment.handleLinkSelected((ParentsFragment) fragment, (ArrayList) data, (ArrayList) extra, (ParentsFragment.ParentItem) text, dialog, which);
                return;
            case 2:
                ParentsFragment.handleUnlinkConfirm((ParentsFragment) fragment, (ParentsFragment.ParentItem) data, (JSONObject) extra, (String) text, dialog, which);
                return;
            case 3:
                // Variant 3 passes text, data and extra as three EditText fields, in that order.
                AccountantExpensesFragment.handleAddSave((AccountantExpensesFragment) fragment, (EditText) text, (EditText) data, (EditText) extra, dialog, which);
                return;
            case 4:
                LibraryFragment.confirmReservation((LibraryFragment) fragment, (EditText) text, (int[]) extra, (EditText) data, dialog, which);
                return;
            case 5:
                SuperAdminLoginFragment.onSetPasswordSave((SuperAdminLoginFragment) fragment, (EditText) text, (String) data, (String) extra, dialog, which);
                return;
            case 6:
            default:
                TransportFragment.onStartTripConfirm((TransportFragment) fragment, (EditText) text, (int[]) extra, (int[]) data, dialog, which);
                return;
        }
    }
}
