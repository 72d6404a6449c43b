package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Notices for teachers, read-only.
 */
public class TeacherNoticesFragment extends RoleNoticesFragment {
    public TeacherNoticesFragment() { super("TEACHER", 9, 3); }

    @Override SwipeRefreshLayout.OnRefreshListener refreshListener() { return new FragmentRefreshListener(this, 10); }

    static void reloadNotices(TeacherNoticesFragment f) { f.loadNotices(); }
}
