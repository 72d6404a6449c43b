package com.pelritia.app;

import android.content.DialogInterface;

/**
 * Positive button of the video delete confirmation; kind is kept as the caller passes it.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SuperAdminVideosFragment fragment;
    public final String videoId;

    public DeleteConfirmListener(int kind, SuperAdminVideosFragment fragment, String videoId) {
        this.kind = kind;
        this.fragment = fragment;
        this.videoId = videoId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SuperAdminVideosFragment.onDeleteConfirmed(fragment, videoId, dialog, which);
    }
}
