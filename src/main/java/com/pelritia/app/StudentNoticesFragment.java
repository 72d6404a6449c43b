/*
 * Sets up RoleNoticesFragment for the STUDENT role with fixed arguments and connects
 * pull-to-refresh to a RefreshDispatcher. triggerLoadNotices is the static hook that reloads the
 * notices.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Notices for students, read-only.
 */
public class StudentNoticesFragment extends RoleNoticesFragment {
    public StudentNoticesFragment() { super("STUDENT", 8, 1); }

    @Override SwipeRefreshLayout.OnRefreshListener refreshListener() { return new RefreshDispatcher(this, 24); }

    static void triggerLoadNotices(StudentNoticesFragment f) { f.loadNotices(); }
}
