/*
 * Click listener behind several SuperAdminLoginFragment buttons that routes each tap to one static
 * handler chosen by mode, passing the fragment and the tapped view.
 */
package com.pelritia.app;

import android.view.View;

public final class LoginViewClickListener implements View.OnClickListener {
    public final int mode;
    public final SuperAdminLoginFragment fragment;

    public LoginViewClickListener(SuperAdminLoginFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        // 0 toggles password visibility, 1 calls onLoginClick, 2 calls signOutGoogle and 3 calls
        // onBackToSchool. Mode 4, or any other value including negatives, opens forgot-password.
        switch (mode) {
            case 0:
                SuperAdminLoginFragment.togglePasswordVisibility(fragment, view);
                break;

            case 1:
                SuperAdminLoginFragment.onLoginClick(fragment, view);
                break;

            case 2:
                SuperAdminLoginFragment.signOutGoogle(fragment, view);
                break;

            case 3:
                SuperAdminLoginFragment.onBackToSchool(fragment, view);
                break;

            default:
                SuperAdminLoginFragment.openForgotPassword(fragment, view);
        }
    }
}
