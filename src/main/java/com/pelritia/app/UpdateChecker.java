/*
 * Fetches the server's version record and compares its versionCode with the installed package's.
 * When the server's is larger, it builds a small dialog in code. The Activity given at
 * construction serves the package lookup, the dialog's context and the ACTION_VIEW launch.
 * dismissDialog only closes a dialog; dismissAndDownload closes it and then opens a link through
 * the checker's activity.
 */
package com.pelritia.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONObject;

/**
 * Asks the server once per start for the newest version and offers an update dialog when it is
 * newer than the installed one. Every failure is silent: a launch never shows an update error.
 */
public class UpdateChecker {
    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdate() {
        ApiClient.get("/api/v1/app/version", null, null, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject res) {
                // A 404 also lands here (ApiClient hands every JSON answer to onSuccess).
                int status = res.optInt("_statusCode", 0);
                // Any non-2xx answer, or one without _statusCode (read as 0), ends here without a
                // dialog.
                if (status < 200 || status >= 300) return;
                // A missing versionCode reads 0 and cannot beat a positive installed code. For
                // example, server 42 against installed 41 opens the dialog, but 41 against 41 does
                // not.
                if (res.optLong("versionCode", 0) > installedVersionCode()) {
                    showDialog(res.optString("versionName", ""), res.optString("downloadUrl", ""));
                }
            }
            @Override public void onError(String error) {}
        });
    }

    /** Long.MAX_VALUE when the package cannot be read, so nothing is ever newer. */
    private long installedVersionCode() {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    private void showDialog(String versionName, String url) {
        // The reply can arrive after the activity has started closing, and showing a Dialog on a
        // finishing or destroyed activity fails, so it is skipped.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // This is 20dp in pixels, truncated: density 2.75 gives 55. It is used whole for the box
        // edges and halved above the message.
        int p = (int) (20 * activity.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(p, p, p, p);

        TextView title = new TextView(activity);
        ViewStyler.styleText(title, "Update available", 18f, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        box.addView(title);

        TextView msg = new TextView(activity);
        ViewStyler.styleText(msg, "E-CampusBridge " + versionName + " is ready to download.", 14f, 0xFF475569);
        msg.setPadding(0, p / 2, 0, p);
        box.addView(msg);

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.END);
        Button later = new Button(activity);
        later.setText("Later");
        later.setOnClickListener(new ActionClickListener(dialog, 11));
        row.addView(later);
        Button update = new Button(activity);
        update.setText("Update");
        update.setOnClickListener(new MultiActionClickListener(url, this, dialog, 13));
        row.addView(update);
        box.addView(row);

        dialog.setContentView(box);
        dialog.show();
    }

    static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Static and given the checker so it can reach the private activity field. The dialog closes
     * first, and if no app can open the link the exception is dropped.
     */
    static void dismissAndDownload(UpdateChecker checker, Dialog dialog, String url, View v) {
        dialog.dismiss();
        try {
            checker.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {}
    }
}
