/*
 * Turns a view click into a call to one of two static ChatConversationsFragment handlers, chosen
 * by an action code fixed at construction, and passes the clicked view on.
 */
package com.pelritia.app;

import android.view.View;

public final class ChatConversationsClickListener implements View.OnClickListener {
    public final ChatConversationsFragment fragment;
    public final int action;

    public ChatConversationsClickListener(ChatConversationsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 picks onNewChatClicked, and every other code falls to onDuesClicked.
        switch (action) {
            case 0 -> ChatConversationsFragment.onNewChatClicked(fragment, view);
            default -> ChatConversationsFragment.onDuesClicked(fragment, view);
        }
    }
}
