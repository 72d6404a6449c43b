/*
 * Stateless window-insets listener that hands each view and insets pair to
 * MainActivity.onApplyInsets and returns its result unchanged.
 */
package com.pelritia.app;

import android.view.View;

public final class MainActivityInsetsListener implements androidx.core.view.OnApplyWindowInsetsListener {
    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        return MainActivity.onApplyInsets(view, insets);
    }
}
