/*
 * A raw Comparator whose kind decides the element type. Kind 0 orders JSONObjects through
 * ChatConversationsFragment.compareByLastMessageAt. Any other kind compares String keys using the
 * Map held in target.
 */
package com.pelritia.app;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SortComparator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                return ChatConversationsFragment.compareByLastMessageAt((ChatConversationsFragment) target, (JSONObject) first, (JSONObject) second);
            default:
                return SuperAdminBackupFragment.compareKeysByMap((Map) target, (String) first, (String) second);
        }
    }
}
