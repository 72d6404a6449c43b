package com.pelritia.app;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The schools-list callback's adapter refill, run on the UI thread through UiTaskRunnable 25.
 */
class SuperAdminSchoolPaymentsFragment$2 {
    private SuperAdminSchoolPaymentsFragment$2() {}

    static void replaceAdapterItems(ArrayAdapter adapter, ArrayList options) {
        adapter.clear();
        adapter.addAll(options);
        adapter.notifyDataSetChanged();
    }
}
