package com.pelritia.app;

/** Two more names the screens call the ViewStyler helpers by: UiMessages.ViewStyler.x and UiMessages.ViewHelper.x. */
public final class UiMessages {
    private UiMessages() {}

    public static final class ViewStyler extends com.pelritia.app.ViewStyler {
        private ViewStyler() {}
    }

    public static final class ViewHelper extends com.pelritia.app.ViewStyler {
        private ViewHelper() {}
    }
}
