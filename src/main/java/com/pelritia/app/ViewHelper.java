package com.pelritia.app;

/** Another name the screens call the ViewStyler helpers by; no members of its own. */
public final class ViewHelper extends ViewStyler {
    private ViewHelper() {}
}
