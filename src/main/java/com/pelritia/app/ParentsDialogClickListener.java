/*
 * Routes a dialog button press about one parent record to a static ParentsFragment handler,
 * passing the record, the dialog and the button code. Variant 0 chooses the edit handler, 1 the
 * delete handler, and any other value the delete-confirmation handler, so one class backs all
 * three buttons.
 */
package com.pelritia.app;

/**
 * Dialog button listener that forwards to one of the ParentsFragment item handlers,
 * chosen by {@code variant}.
 */
public final class ParentsDialogClickListener
        implements android.content.DialogInterface.OnClickListener {

    /**
     * Both fields are fixed at construction, so the handler always acts on the item captured when
     * the listener was built.
     */
    public final ParentsFragment              fragment;
    public final ParentsFragment.ParentItem   item;
    public final int                          variant;

    public ParentsDialogClickListener(ParentsFragment              fragment,
                                       ParentsFragment.ParentItem   item,
                                       int                           variant) {
        this.fragment = fragment;
        this.item     = item;
        this.variant  = variant;
    }

    @Override public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (variant) {
            case 0:
                ParentsFragment.handleEditClick(fragment, item, dialog, which);
                break;
            case 1:
                ParentsFragment.handleDeleteClick(fragment, item, dialog, which);
                break;
            default:
                ParentsFragment.handleDeleteConfirm(fragment, item, dialog, which);
                break;
        }
    }
}
