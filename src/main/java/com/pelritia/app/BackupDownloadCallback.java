/*
 * Handles the reply to the backup download request. The server's base64 backup is decoded, written
 * to the app cache directory and offered through a share chooser. Both outcomes switch to the UI
 * thread and re-enable the Download button first. The callback does nothing once the fragment has
 * no activity.
 */
package com.pelritia.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

class BackupDownloadCallback implements ApiClient.ApiCallback {
    final SuperAdminBackupFragment fragment;

    public BackupDownloadCallback(SuperAdminBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // Without an activity there is no UI thread to post to and no context for the toast, so
        // the reply is dropped.
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callDownloadSuccess(data));
    }

    private void callDownloadSuccess(JSONObject data) {
        // The button is restored before success is checked, so it becomes usable again whatever
        // the outcome.
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getDownloadBtn(this.fragment), "Download");
        if (data.optBoolean("success")) {
            String key;
            try {
                String base64 = data.optString("backupBase64", "");
                // Empty or missing backupBase64 decodes to an empty file rather than an error.
                String jsonString = new String(Base64.decode(base64, Base64.DEFAULT));
                key = "pelritia-backup-" + DateFormat.getDateTimeInstance().format(new Date()) + ".json";
                File file = new File(this.fragment.requireContext().getCacheDir(), key);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(jsonString.getBytes());
                }
                // The authority is the package name plus ".fileprovider", and it must match a
                // FileProvider declared with that authority. Otherwise getUriForFile throws, which
                // leads to the "Save failed" toast.
                Uri uri = FileProvider.getUriForFile(this.fragment.requireContext(), this.fragment.requireContext().getPackageName() + ".fileprovider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/json");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TITLE, key);
                // The receiving app needs read access to the content URI to open the cached file.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.fragment.startActivity(Intent.createChooser(shareIntent, "Save Backup File"));
            } catch (Exception e) {
                Toast.makeText(this.fragment.requireContext(), "Save failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.fragment.requireContext(), "Error: " + data.optString("error"), Toast.LENGTH_SHORT).show();
        }
    }

    private void callDownloadError(String error) {
        SuperAdminBackupFragment.markButtonReady(this.fragment, SuperAdminBackupFragment.getDownloadBtn(this.fragment), "Download");
        Toast.makeText(this.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String error) {
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.fragment.getActivity().runOnUiThread(() -> callDownloadError(error));
    }

    // Entry points for UiTaskRunnable.
    static void handleSuccess(BackupDownloadCallback cb, JSONObject data) { cb.callDownloadSuccess(data); }
    static void reportError(BackupDownloadCallback cb, String error) { cb.callDownloadError(error); }
}
