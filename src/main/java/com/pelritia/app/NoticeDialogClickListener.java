/*
 * Binds a dialog button press to a NoticesFragment handler for one notice, forwarding the dialog
 * and the pressed button's which value unchanged.
 */
package com.pelritia.app;

import android.content.DialogInterface;

/**
 * NoticesFragment dialog click listener carrying the fragment and a notice;
 * {@code kind} selects the handler.
 */
public final class NoticeDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final NoticesFragment fragment;
    public final NoticesFragment.NoticeItem item;

    /**
     * The same fragment and item can back several dialogs; only the kind changes which handler
     * sees the press.
     */
    public NoticeDialogClickListener(NoticesFragment fragment, NoticesFragment.NoticeItem item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                NoticesFragment.onNoticeDialogClick(fragment, item, dialog, which);
                break;
            case 1:
                NoticesFragment.onNoticeActionDialogClick(fragment, item, dialog, which);
                break;
            // Kind 2 and any unlisted value go to the option handler.
            default:
                NoticesFragment.onNoticeOptionDialogClick(fragment, item, dialog, which);
                break;
        }
    }
}
