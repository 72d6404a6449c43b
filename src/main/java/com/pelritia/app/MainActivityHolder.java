/*
 * Holds a single fixed reference to a MainActivity and nothing else.
 */
package com.pelritia.app;

public final class MainActivityHolder {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
