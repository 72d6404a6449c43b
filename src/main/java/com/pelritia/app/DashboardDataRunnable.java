/*
 * Delivers gathered counts and JSON arrays to one of three dashboard fragments when run. The three
 * Object slots hold arrays whose type depends on kind: double[] for kind 0, int[] for kind 1, and
 * a mix for kind 2 and above.
 */
package com.pelritia.app;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;

public final class DashboardDataRunnable implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final int[] ints1;
    public final int[] ints2;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final JSONArray[] arrays;

    public DashboardDataRunnable(Fragment fragment, int[] ints1, int[] ints2, Object arg1, Object arg2, Object arg3, JSONArray[] arrays, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.ints1 = ints1;
        this.ints2 = ints2;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arrays = arrays;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AccountantDashboardFragment.showResultsWhenLoaded((AccountantDashboardFragment) fragment, ints1, ints2, (double[]) arg1, (double[]) arg2, (double[]) arg3, arrays);
                break;
            case 1:
                LibrarianDashboardFragment.handleLoadResult((LibrarianDashboardFragment) fragment, ints1, ints2, (int[]) arg1, (int[]) arg2, (int[]) arg3, arrays);
                break;
            default:
                // Kind 2 and every unlisted kind land here. This branch reads arg1 as double[],
                // arg2 as boolean[] and arg3 as int[], and passes them in a different order from
                // the fields.
                ParentDashboardFragment.showResultsIfReady((ParentDashboardFragment) fragment, ints1, (boolean[]) arg2, arrays, ints2, (double[]) arg1, (int[]) arg3);
                break;
        }
    }

    /**
     * Shortcut for ParentDashboardFragment. It fixes kind at 2 and stores flags in arg2, which is
     * where the default branch expects the boolean[].
     */
    public DashboardDataRunnable(ParentDashboardFragment fragment, int[] ints1, boolean[] flags, JSONArray[] arrays, int[] ints2, double[] arg1, int[] arg3) {
        kind = 2;
        this.fragment = fragment;
        this.ints1 = ints1;
        this.arg2 = flags;
        this.arrays = arrays;
        this.ints2 = ints2;
        this.arg1 = arg1;
        this.arg3 = arg3;
    }
}
