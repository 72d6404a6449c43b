/*
 * Routes a dialog button press to one of six static handlers across TransportCamerasFragment,
 * AccountantIncomeFragment, DevicesFragment, SuperAdminVideosFragment and TransportFragment.
 * Values sit in loosely typed fields: owner and item as Object, three TextView slots, and extra as
 * Object. onClick casts them back according to the selector, so what each field means depends on
 * which case the instance is built for.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

public final class MultiModeDialogListener implements DialogInterface.OnClickListener {

    // Picks which dialog handler runs on click.
    public final int selector;
    public final Object owner;
    public final TextView firstField;
    public final TextView secondField;
    public final Object item;
    public final TextView thirdField;
    public final Object extra;

    /**
     * Fixes selector 0. et_desc goes in extra and the CameraItem in item, matching the casts in
     * case 0.
     */
    public MultiModeDialogListener(TransportCamerasFragment fragment, EditText et_name, EditText et_id, TransportCamerasFragment.CameraItem item, EditText et_location, EditText et_desc) {
        this.selector = 0;
        this.owner = fragment;
        this.firstField = et_name;
        this.secondField = et_id;
        this.item = item;
        this.thirdField = et_location;
        this.extra = et_desc;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 1 to 5 are reachable only through the general constructor, whose caller must pass
        // objects matching these casts. For selector 2, owner is an int[], extra a JSONObject[]
        // and item a String[]. For 3, item is a Switch; for 4, extra is the Switch and item a
        // String. Any value above 4 or below 0 runs the TransportFragment branch.
        switch (selector) {
            case 0:
                TransportCamerasFragment.bindEditSave((TransportCamerasFragment) this.owner, (EditText) firstField, (EditText) secondField, (TransportCamerasFragment.CameraItem) this.item, (EditText) thirdField, (EditText) this.extra, dialog, which);
                break;
            case 1:
                AccountantIncomeFragment.onIncomeDialogSave((AccountantIncomeFragment) this.owner, (EditText) firstField, (EditText) secondField, (EditText) thirdField, (EditText) this.extra, (JSONObject) this.item, dialog, which);
                break;
            case 2:
                DevicesFragment.onDeviceTypeChosen((int[])this.owner, firstField, secondField, thirdField, (JSONObject[]) this.extra, (String[]) this.item, dialog, which);
                break;
            case 3:
            SuperAdminVideosFragment.onAddVideoConfirm((SuperAdminVideosFragment)this.owner, (EditText)this.firstField, (EditText)this.secondField, (EditText)this.thirdField, (EditText)this.extra, (Switch) this.item, dialog, which);
                break;
            case 4:
            SuperAdminVideosFragment.onEditVideoConfirm((SuperAdminVideosFragment)this.owner, (EditText)this.firstField, (EditText)this.secondField, (EditText)this.thirdField, (Switch)this.extra, (String)this.item, dialog, which);
                break;
            default:
                TransportFragment.onAssignStudentConfirm((TransportFragment)this.owner, (EditText)this.firstField, (EditText)this.secondField, (EditText)this.thirdField, (EditText)this.extra, (int[])this.item, dialog, which);
        }
    }

    /**
     * Argument order is owner, the three text fields, extra, item, then selector. This differs
     * from the camera constructor, which takes item before the third field.
     */
    public MultiModeDialogListener(Object owner, TextView firstField, TextView secondField, TextView thirdField, Object extra, Object item, final int selector) {
        this.selector = selector;
        this.owner = owner;
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.extra = extra;
        this.item = item;
    }
}
