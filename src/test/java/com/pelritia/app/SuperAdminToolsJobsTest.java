package com.pelritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Super admin jobs 24 to 31: app settings, backup, WhatsApp, videos, security, roles, fee GST, payment config. */
public class SuperAdminToolsJobsTest extends AppTest {

    private void signInSuperAdmin() {
        tap("Super Admin Login");
        type("Email", "superadmin@platform.test");
        type("Password", "SuperAdmin@2025");
        tap("Sign In");
    }

    /** More tab, then the row with the given label. */
    private void openMore(String row) {
        tap("More");
        tap(row);
    }

    private void dialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /** Taps an entry of the open dialog's list. */
    private void pickItem(String label) {
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).equals(label)) {
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private List<JSONObject> platform(String store) {
        return backend.records(null, store);
    }

    @Test
    public void appSettingsChangeTheHeaderLogo() {
        signInSuperAdmin();
        openMore("Platform Settings");
        tap("Logo text");
        type("Up to 3 characters", "ECB");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        TextView logo = activity.findViewById(R.id.topBarLogoText);
        assertEquals("ECB", logo.getText().toString());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(shows("Text initials"));
        tap("Logo colour");
        pickItem("Teal");
        assertEquals(0xFF0D9488, new SessionManager(activity).getLogoColor());
        tap("Reset branding");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows("Default logo"));
        assertEquals("", new SessionManager(activity).getLogoText());
        assertEquals(0xFF2563EB, new SessionManager(activity).getLogoColor());
    }

    @Test
    public void backupIsDownloadedBrowsedAndRestored() throws Exception {
        signInSuperAdmin();
        openMore("Backup & Restore");
        assertTrue(shows("No backups yet"));
        tap("Telegram");
        assertTrue(shows("Telegram Backup"));
        tap("Download");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picker hands back the file the download wrote (as a file Uri: the host's JDK will not
        // close a provider's descriptor).
        Uri file = Uri.fromFile(new File(activity.getCacheDir(), shared.getLastPathSegment()));
        assertEquals(2, platform("backups").size());
        // A student lost after the backup was made comes back with the restore.
        List<JSONObject> students = records("students");
        JSONObject lost = students.remove(0);

        tap("Upload & View");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        settle();
        assertTrue(toast(), shows("All Tables"));
        assertTrue(shows("students"));
        tap("students");
        assertTrue(shows("1 of 1 rows"));
        tap("Import data into DB");
        dialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(toast(), toast().startsWith("Restored 1 rows across 1 tables"));
        assertEquals(lost.getString("id"), records("students").get(records("students").size() - 1).getString("id"));
    }
}
