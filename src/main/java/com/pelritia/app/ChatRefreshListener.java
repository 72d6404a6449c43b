/*
 * Lets one object act both as a pull-to-refresh listener and as an AutoRefresh callback for a
 * ChatConversationsFragment. onRefresh() uses kind to choose: 0 calls refreshConversations, and
 * any other value calls loadDataQuietly.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ChatRefreshListener implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final int kind;
    public final ChatConversationsFragment fragment;

    public ChatRefreshListener(ChatConversationsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 0:
                ChatConversationsFragment.refreshConversations(fragment);
                break;
            default:
                ChatConversationsFragment.loadDataQuietly(fragment);
                break;
        }
    }
}
