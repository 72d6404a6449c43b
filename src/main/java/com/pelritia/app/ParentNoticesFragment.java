/*
 * Parent version of RoleNoticesFragment, fixed to the "PARENT" role. refreshNotices reruns
 * loadNotices for the given instance.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Notices for parents, read-only.
 */
public class ParentNoticesFragment extends RoleNoticesFragment {
    public ParentNoticesFragment() { super("PARENT", 3, 0); }

    @Override SwipeRefreshLayout.OnRefreshListener refreshListener() { return new RefreshDispatcher(this, 18); }

    static void refreshNotices(ParentNoticesFragment f) { f.loadNotices(); }
}
