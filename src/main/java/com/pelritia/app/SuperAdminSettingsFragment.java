/*
 * Shows a scrolling list of setting rows built from SessionManager prefs, and rewrites the
 * header-logo prefs when the user changes them. Every change ends in applyLogo, which asks a
 * hosting MainActivity to reload its header and then rebuilds the rows so their values track the
 * prefs. Row taps reach the static handlers through SuperAdminSettingsClickListener modes. Dialog
 * choices arrive through DialogClickDispatcher, SettingsDialogClickListener and
 * DialogButtonClickListener2.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Local app settings: the header logo (style, text, colour), reset and about. Writes the logo
 * prefs that MainActivity.applyLogoFromPrefs reads; base64 and URI win over text there.
 */
public class SuperAdminSettingsFragment extends Fragment {
    /**
     * Parallel to COLORS: index i names the colour at COLORS[i], so both arrays must keep the same
     * order and length.
     */
    private static final String[] COLOR_NAMES = {"Blue", "Indigo", "Purple", "Teal", "Green", "Orange", "Red", "Slate"};
    private static final int[] COLORS = {0xFF2563EB, 0xFF4F46E5, 0xFF7C3AED, 0xFF0D9488, 0xFF16A34A, 0xFFEA580C, 0xFFDC2626, 0xFF334155};
    /**
     * Same value as COLORS[0], so after a reset the colour row reads "Blue".
     */
    private static final int DEFAULT_COLOR = 0xFF2563EB;

    private SessionManager session;
    private LinearLayout rows;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; results arrive in onImagePicked.
     */
    private final ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    public SuperAdminSettingsFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        rows = new LinearLayout(requireContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));
        scroll.addView(rows);
        // Runs only after rows exists, because renderRows clears and refills it.
        renderRows();
        return scroll;
    }

    private void renderRows() {
        rows.removeAllViews();
        // The order of the checks sets the label priority: any stored image first, then non-empty
        // text, else the default.
        String style = !session.getLogoBase64().isEmpty() || !session.getLogoImageUri().isEmpty() ? "Custom image"
                : !session.getLogoText().isEmpty() ? "Text initials" : "Default logo";
        addRow("Header logo style", style, new SuperAdminSettingsClickListener(this, 0));
        addRow("Logo text", session.getLogoText().isEmpty() ? "Not set" : session.getLogoText(), new SuperAdminSettingsClickListener(this, 1));
        // Shows the matching name, or "Blue" when the stored colour is not in COLORS.
        addRow("Logo colour", COLOR_NAMES[colorSlot()], v -> showColorDialog());
        addRow("Reset branding", "Back to the default logo and colour", new SuperAdminSettingsClickListener(this, 2));
        addRow("About", "App name and version", new SuperAdminSettingsClickListener(this, 3));
    }

    private void addRow(String title, String value, View.OnClickListener l) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundResource(R.drawable.card_bg);
        row.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full-width cards whose height fits
        // the two texts.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dpToPx(10);
        row.setLayoutParams(lp);
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, title, 15, 0xFF0F172A);
        t.setTypeface(null, Typeface.BOLD);
        row.addView(t);
        TextView v = new TextView(requireContext());
        ViewStyler.styleText(v, value, 13, 0xFF64748B);
        row.addView(v);
        row.setClickable(true);
        row.setOnClickListener(l);
        rows.addView(row);
    }

    /**
     * Linear search of COLORS for the stored colour; any value not in the list falls back to slot
     * 0.
     */
    private int colorSlot() {
        for (int i = 0; i < COLORS.length; i++) if (COLORS[i] == session.getLogoColor()) return i;
        return 0;
    }

    /** Applies the prefs to the header and shows the new values here. */
    private void applyLogo() {
        // Only a MainActivity host refreshes its header; the rows are rebuilt either way.
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).applyLogoFromPrefs();
        renderRows();
    }

    /**
     * Both fields are emptied because either one alone still makes the style read "Custom image".
     */
    private void clearImage() {
        session.setLogoBase64("");
        session.setLogoImageUri("");
    }

    // ─── Rows ─────────────────────────────────────────

    static void onSettingRowClick(SuperAdminSettingsFragment f, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Header logo style")
                .setItems(new String[]{"Default logo", "Text initials", "Custom image"}, new DialogClickDispatcher(f, 6))
                .show();
    }

    /**
     * which is the item index: 0 clears the text and image, 1 opens the text editor, and any other
     * value opens the picker. The image style is stored only once a picked file decodes.
     */
    static void onLogoStyleSelected(SuperAdminSettingsFragment f, DialogInterface d, int which) {
        if (which == 0) {
            f.session.setLogoText("");
            f.clearImage();
            f.applyLogo();
        } else if (which == 1) {
            onSettingEditClick(f, null);
        } else {
            f.imagePicker.launch("image/*");
        }
    }

    static void onSettingEditClick(SuperAdminSettingsFragment f, View v) {
        EditText et = new EditText(f.requireContext());
        // LengthFilter caps typed or pasted input at 3 characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        et.setHint("Up to 3 characters");
        et.setText(f.session.getLogoText());
        LinearLayout box = new LinearLayout(f.requireContext());
        box.setPadding(f.dpToPx(20), f.dpToPx(8), f.dpToPx(20), 0);
        box.addView(et, new LinearLayout.LayoutParams(-1, -2));
        // Cancel has no listener, so it only closes the dialog and leaves the prefs unchanged.
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Logo text")
                .setView(box)
                .setPositiveButton("Save", new SettingsDialogClickListener(f, et, 0))
                .setNeutralButton("Apply now", new SettingsDialogClickListener(f, et, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Base64 and URI are cleared too, because they take priority over the text in the header. */
    static void onTextDialogSave(SuperAdminSettingsFragment f, EditText et, DialogInterface d, int which) {
        // Whitespace is trimmed, so "  AB " is stored as "AB". An all-space entry stores "",
        // which, with the image cleared, gives the default logo.
        f.session.setLogoText(et.getText().toString().trim());
        f.clearImage();
        f.applyLogo();
    }

    static void onTextDialogApply(SuperAdminSettingsFragment f, EditText et, DialogInterface d, int which) {
        // Saves exactly as Save does, then also asks the activity to refresh its header.
        onTextDialogSave(f, et, d, which);
        ((MainActivity) f.requireActivity()).refreshHeader();
    }

    private void showColorDialog() {
        // A one-element array, so the dialog listener can write back the chosen slot.
        int[] slot = {colorSlot()};
        new AlertDialog.Builder(requireContext())
                .setTitle("Logo colour")
                .setSingleChoiceItems(COLOR_NAMES, slot[0], new DialogButtonClickListener2(this, slot, COLOR_NAMES, 9))
                .show();
    }

    static void onSettingOptionSelected(SuperAdminSettingsFragment f, int[] slot, String[] options, DialogInterface d, int which) {
        // which indexes COLORS in the same order as COLOR_NAMES, so picking item 3 stores
        // 0xFF0D9488 (Teal).
        slot[0] = which;
        f.session.setLogoColor(COLORS[which]);
        // Dismissing on the first tap makes the single-choice list act as a picker with no OK
        // button.
        d.dismiss();
        f.applyLogo();
    }

    static void onSettingResetClick(SuperAdminSettingsFragment f, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Reset branding?")
                .setMessage("The header goes back to the default logo and colour.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Reset", (d, w) -> {
                    // Clears the text, image and colour together, so the header returns to the
                    // default logo in Blue.
                    f.session.setLogoText("");
                    f.clearImage();
                    f.session.setLogoColor(DEFAULT_COLOR);
                    f.applyLogo();
                })
                .show();
    }

    static void onSettingInfoClick(SuperAdminSettingsFragment f, View v) {
        // Stays empty if the package lookup throws, which gives the message "Version ".
        String version = "";
        try {
            PackageInfo info = f.requireContext().getPackageManager().getPackageInfo(f.requireContext().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        new AlertDialog.Builder(f.requireContext())
                .setTitle(f.requireContext().getApplicationInfo().loadLabel(f.requireContext().getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton("OK", null)
                .show();
    }

    // ─── Image picker ─────────────────────────────────

    /** Stored as base64 at once: the header may later lack permission to reopen the URI. */
    private void onImagePicked(Uri uri) {
        // GetContent delivers null when the user backs out without choosing an image.
        if (uri == null || !isAdded()) return;
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; throwing sends that case to the
            // same toast as a read failure.
            if (bmp == null) throw new IllegalArgumentException("not an image");
            // Caps the longer side at 256 px. A 1024x512 image gets scale 0.25 and becomes
            // 256x128, while 200x100 gives min(1, 1.28) = 1 and is left as is.
            float scale = Math.min(1f, 256f / Math.max(bmp.getWidth(), bmp.getHeight()));
            if (scale < 1f) bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // NO_WRAP keeps the base64 on one line, with no newlines.
            session.setLogoBase64(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            session.setLogoImageUri(uri.toString());
            applyLogo();
            Toast.makeText(requireContext(), "Logo updated", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Could not read image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cast truncates: at density 2.75, 13 dp is 35.75 and becomes 35.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
