/*
 * One listener class serves nine login-screen buttons. Each instance is built with a variant from
 * 0 to 8, and onClick calls the matching static LoginFragment handler with the fragment and the
 * clicked view.
 */
package com.pelritia.app;

import android.view.View;

/** Click listener that forwards to one of the LoginFragment handlers, chosen by {@code variant}. */
public final class LoginClickListener implements View.OnClickListener {
    public final int variant;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment fragment, int variant) {
        this.variant  = variant;
        this.fragment  = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Negative variants or values above 8 fall through to the terms handler, so an unlisted
        // variant still runs a handler instead of throwing.
        switch (variant) {
            case 0: LoginFragment.onValidateUrlClicked(fragment, view); break;
            case 1: LoginFragment.onLoginClicked(fragment, view); break;
            case 2: LoginFragment.onShowStep1Clicked(fragment, view); break;
            case 3: LoginFragment.onSuperAdminClicked(fragment, view); break;
            case 4: LoginFragment.onActivateClicked(fragment, view); break;
            case 5: LoginFragment.onAboutClicked(fragment, view); break;
            case 6: LoginFragment.onContactClicked(fragment, view); break;
            case 7: LoginFragment.onPrivacyClicked(fragment, view); break;
            default: LoginFragment.onTermsClicked(fragment, view); break;
        }
    }
}
