/*
 * Reacts to a permission switch being toggled on the role permissions screen. It forwards
 * everything the handler needs: the fragment, the state map, a key, the switch, the role id, the
 * permission key and the new checked state. The two constructors take the same values with the Map
 * and Switch in swapped positions, and the one called decides whether a role toggle or a module
 * toggle runs.
 */
package com.pelritia.app;

import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.Map;

public final class RolePermissionsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final SuperAdminRolePermissionsFragment fragment;
    /**
     * A raw Map held by reference, not copied, so changes the handler makes are visible to anyone
     * else holding the map.
     */
    public final Map states;
    public final String key;
    public final Switch switchView;
    public final int roleId;
    public final String permissionKey;

    public RolePermissionsCheckListener(SuperAdminRolePermissionsFragment fragment, Switch switchView, Map states, String key, int roleId, String permissionKey) {
        this.variant = 0;
        this.fragment = fragment;
        this.switchView = switchView;
        this.states = states;
        this.key = key;
        this.roleId = roleId;
        this.permissionKey = permissionKey;
    }

    public RolePermissionsCheckListener(SuperAdminRolePermissionsFragment fragment, Map states, String key, Switch switchView, int roleId, String permissionKey) {
        this.variant = 1;
        this.fragment = fragment;
        this.states = states;
        this.key = key;
        this.switchView = switchView;
        this.roleId = roleId;
        this.permissionKey = permissionKey;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (variant) {
            case 0:
            {
                int roleId = this.roleId;
                String permissionKey = this.permissionKey;
                SuperAdminRolePermissionsFragment.dispatchRoleToggle(roleId, button, switchView, fragment, key, permissionKey, states, checked);
                return;
            }
            case 1:
            default:
            {
                int roleId = this.roleId;
                String permissionKey = this.permissionKey;
                SuperAdminRolePermissionsFragment.dispatchModuleToggle(roleId, button, switchView, fragment, key, permissionKey, states, checked);
                return;
            }
        }
    }
}
