/*
 * Builds a screen where the user marks attendance for a student or staff member by scanning a QR
 * code with the camera or by typing its value, using a status picked from three chips. The whole
 * layout is built in code in onCreateView. The scanner callback and the Mark button both lead to
 * onQrScanned. onQrScanned posts the token and the current status to the attendance endpoint and
 * shows the reply in a result card. A shared processing flag allows one request at a time.
 * Scanning starts once camera permission is known to be granted, and the scanner follows the
 * fragment's pause and resume.
 */
package com.pelritia.app;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class QrAttendanceFragment extends Fragment {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the camera
     * request.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1001;

    private DecoratedBarcodeView scannerView;
    /**
     * Becomes true only once camera permission is confirmed; onResume checks it so the scanner is
     * not resumed without permission.
     */
    private boolean cameraGranted = false;
    /**
     * Status sent with every mark. It starts as PRESENT to match the chip created selected, and
     * only onStatusChipClick changes it.
     */
    private String status    = "PRESENT";
    /**
     * True from sending a request until its callback runs; while set, new scans and manual entries
     * are dropped, not queued.
     */
    private boolean processing = false;
    /**
     * Last decoded value and its elapsedRealtime time; startScanning uses the pair to suppress
     * repeated decodes of one card.
     */
    private String lastScannedToken;
    private long lastScannedAt;
    private SessionManager  session;
    private TextView        resultCard;
    private LinearLayout    resultWrap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session supplies the auth token and tenant slug sent with each attendance request.
        session = new SessionManager(requireContext());

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF6F8FB);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        scroll.addView(root);

        // Header
        View hdr = UiKit.sectionHeading(requireContext(), "📷", "QR Attendance Scan");
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hlp.bottomMargin = dp(12);
        hdr.setLayoutParams(hlp);
        root.addView(hdr);

        TextView sub = new TextView(requireContext());
        ViewStyler.styleBody(sub, "Student ya staff ke ID card ka QR camera se scan karo — attendance turant mark ho jayegi.", 13f, 0xFF64748B);
        sub.setLineSpacing(0, 1.1f);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.bottomMargin = dp(14);
        sub.setLayoutParams(slp);
        root.addView(sub);

        // Status picker label
        TextView statusLabel = new TextView(requireContext());
        ViewStyler.styleText(statusLabel, "Attendance Status", 13f, null, Typeface.BOLD);
        statusLabel.setTextColor(0xFF0F172A);
        root.addView(statusLabel);

        // Status chips row
        LinearLayout chipRow = new LinearLayout(requireContext());
        LinearLayout.LayoutParams crlp = ViewStyler.createParams(chipRow, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crlp.topMargin = dp(8);
        crlp.bottomMargin = dp(12);
        chipRow.setLayoutParams(crlp);
        root.addView(chipRow);

        // Only PRESENT starts selected, matching the initial status. These colours must equal
        // those in colorOf and bgOf, because a chip click recolours every chip from those methods.
        makeStatusChip("PRESENT", 0xFF16A34A, 0xFFF0FDF4, true,  chipRow);
        makeStatusChip("LATE",    0xFFD97706, 0xFFFFFBEB, false, chipRow);
        makeStatusChip("ABSENT",  0xFFE11D48, 0xFFFFF1F2, false, chipRow);

        // Barcode scanner view
        scannerView = new DecoratedBarcodeView(requireContext());
        LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240));
        scannerView.setLayoutParams(splp);
        scannerView.setStatusText("Student/staff ID ka QR point karo");
        root.addView(scannerView);
        // The check comes after scannerView exists because startScanning returns early on a null
        // scanner. When permission is missing, the answer arrives later in
        // onRequestPermissionsResult.
        cameraGranted = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (cameraGranted) startScanning();
        else requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);

        // Result card
        resultWrap = new LinearLayout(requireContext());
        resultWrap.setOrientation(LinearLayout.VERTICAL);
        resultWrap.setPadding(dp(14), dp(12), dp(14), dp(12));
        // The card stays hidden until the first mark attempt, when showProcessing makes it
        // visible.
        resultWrap.setVisibility(View.GONE);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.topMargin = dp(12);
        resultWrap.setLayoutParams(rlp);
        root.addView(resultWrap);

        resultCard = new TextView(requireContext());
        resultCard.setTextSize(13f);
        resultCard.setLineSpacing(0, 1.2f);
        resultWrap.addView(resultCard);

        // Manual QR input
        TextView manLabel = new TextView(requireContext());
        ViewStyler.styleText(manLabel, "Ya QR value manually type karo:", 13f, null, Typeface.BOLD);
        manLabel.setTextColor(0xFF0F172A);
        LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mllp.topMargin = dp(16);
        manLabel.setLayoutParams(mllp);
        root.addView(manLabel);

        LinearLayout manRow = new LinearLayout(requireContext());
        LinearLayout.LayoutParams mrlp = ViewStyler.createParams(manRow, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mrlp.topMargin = dp(8);
        manRow.setLayoutParams(mrlp);
        root.addView(manRow);

        EditText manualInput = new EditText(requireContext());
        manualInput.setHint("QR code value...");
        manualInput.setTextSize(14f);
        manualInput.setSingleLine(true);
        manualInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        manualInput.setAllCaps(false);
        manualInput.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setCornerRadius(dp(10));
        inputBg.setColor(0xFFFFFFFF);
        inputBg.setStroke(dp(1), 0xFFE2E8F0);
        manualInput.setBackground(inputBg);
        // Width 0 with weight 1 gives the input all row width left over after the Mark button.
        LinearLayout.LayoutParams mtlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        manRow.addView(manualInput, mtlp);

        TextView markBtn = new TextView(requireContext());
        ViewStyler.styleText(markBtn, "Mark", 14f, null, Typeface.BOLD);
        markBtn.setTextColor(0xFFFFFFFF);
        markBtn.setGravity(Gravity.CENTER);
        GradientDrawable mbbg = ViewStyler.createPaddedDrawable(markBtn, dp(16), dp(10), dp(16), dp(10));
        mbbg.setCornerRadius(dp(10));
        mbbg.setColor(0xFF059669);
        markBtn.setBackground(mbbg);
        LinearLayout.LayoutParams mblp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mblp.leftMargin = dp(8);
        markBtn.setLayoutParams(mblp);
        markBtn.setOnClickListener(v -> onManualMark(manualInput, v));
        manRow.addView(markBtn);

        return scroll;
    }

    /**
     * Creates one chip, filled with its colour and white text when selected, otherwise tinted with
     * coloured text. Its click passes the row along so the handler can recolour the sibling chips.
     */
    private TextView makeStatusChip(String label, int color, int bg, boolean selected, LinearLayout parent) {
        TextView chip = new TextView(requireContext());
        ViewStyler.styleText(chip, label, 13f, null, Typeface.BOLD);
        chip.setTextColor(selected ? 0xFFFFFFFF : color);
        chip.setGravity(Gravity.CENTER);
        GradientDrawable bg2 = ViewStyler.createPaddedDrawable(chip, dp(14), dp(8), dp(14), dp(8));
        bg2.setCornerRadius(dp(22));
        bg2.setColor(selected ? color : bg);
        chip.setBackground(bg2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        chip.setLayoutParams(lp);
        chip.setOnClickListener(v -> onStatusChipClick(label, parent, v));
        parent.addView(chip);
        return chip;
    }

    /**
     * Clicking the chip already selected does nothing. Otherwise each chip is recoloured by its
     * own text: for example, choosing LATE fills the LATE chip with 0xFFD97706 and white text,
     * while PRESENT and ABSENT go back to light backgrounds with coloured text.
     */
    private void onStatusChipClick(String label, LinearLayout chipRow, View clicked) {
        if (status.equals(label)) return;
        status = label;
        for (int i = 0; i < chipRow.getChildCount(); i++) {
            // Every child is cast to TextView, so the row must hold only chips.
            TextView ch = (TextView) chipRow.getChildAt(i);
            boolean sel = ch.getText().toString().equals(label);
            ch.setTextColor(sel ? 0xFFFFFFFF : colorOf(ch.getText().toString()));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(22));
            bg.setColor(sel ? colorOf(ch.getText().toString()) : bgOf(ch.getText().toString()));
            ch.setBackground(bg);
        }
    }

    /**
     * Any label other than LATE or ABSENT, PRESENT included, falls through to the green default;
     * bgOf follows the same rule.
     */
    private int colorOf(String s) {
        switch (s) { case "LATE": return 0xFFD97706; case "ABSENT": return 0xFFE11D48; default: return 0xFF16A34A; }
    }
    private int bgOf(String s) {
        switch (s) { case "LATE": return 0xFFFFFBEB; case "ABSENT": return 0xFFFFF1F2; default: return 0xFFF0FDF4; }
    }

    /**
     * Empty input is ignored here; blank or padded input is handled again by onQrScanned.
     */
    private void onManualMark(EditText input, View clicked) {
        String token = ViewStyler.readText(input);
        if (!token.isEmpty()) onQrScanned(token);
    }

    /**
     * Both the camera path and the manual path end here, so the dedupe and busy rules apply to
     * both.
     */
    private void onQrScanned(String rawToken) {
        // The flag is set before the request goes out, so a second scan arriving during the
        // network call is dropped at this check.
        if (processing || rawToken == null || rawToken.trim().isEmpty()) return;
        processing = true;
        showProcessing();

        JSONObject body = new JSONObject();
        try {
            // The token is trimmed before sending, so " ABC " and "ABC" post the same value.
            body.put("qrToken", rawToken.trim());
            body.put("status", status);
        } catch (Exception ignored) {}

        // The request uses the selected status as it is when the scan happens; changing a chip
        // later does not affect a request already sent.
        ApiClient.post("/api/v1/attendance/biometric", body,
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject data) {
                        // An unknown token comes back as a 404 JSON reply, here too.
                        int sc = data.optInt("_statusCode", 200);
                        // Any code of 300 or above goes through onError, which clears processing.
                        // For example, a 404 reply without an error field shows "HTTP 404".
                        if (sc >= 300) { onError(data.optString("error", "HTTP " + sc)); return; }
                        // Cleared before parsing, so an exception while building the text below
                        // still leaves the screen ready for the next scan.
                        processing = false;
                        try {
                            // Person details arrive under "student" even for staff; the personType
                            // value "staff" decides which second line is built.
                            JSONObject person = data.optJSONObject("student");
                            JSONObject att    = data.optJSONObject("attendance");
                            String name = person != null ? person.optString("name", "Unknown") : "Unknown";
                            boolean isStaff = person != null && "staff".equals(person.optString("personType"));
                            String line2 = "";
                            if (person != null) {
                                if (isStaff) {
                                    String desig = person.optString("designation");
                                    String dept  = person.optString("department");
                                    // For example, designation Teacher and department Science give
                                    // "Staff · Teacher (Science)"; with both empty the line is
                                    // just "Staff · ".
                                    line2 = "Staff · " + (desig.isEmpty() ? "" : desig)
                                          + (dept.isEmpty() ? "" : " (" + dept + ")");
                                } else {
                                    line2 = "Student · Class " + person.optString("class", "");
                                }
                            }
                            // Falls back to the locally selected status when the reply has no
                            // attendance object or status.
                            String stat = att != null ? att.optString("status", status) : status;
                            String time = att != null ? att.optString("time", "") : "";
                            // Full timestamp: show only HH:MM
                            if (time.length() >= 19) time = time.substring(11, 16);
                            // A time shorter than 19 characters is shown as received, and an empty
                            // one leaves the last line ending in " · ".
                            showResult("✅  " + name + "\n" + line2 + "\n"
                                    + stat + " · " + time, true);
                        } catch (Exception e) {
                            // A reply that passed the status check counts as success even if
                            // reading its details fails.
                            showResult("✅  Marked successfully", true);
                        }
                    }
                    @Override public void onError(String message) {
                        // Clearing the flag here re-enables scanning after any failure, including
                        // a status-code failure sent on from onSuccess.
                        processing = false;
                        showResult("❌  " + (message != null ? message : "Failed to mark attendance"), false);
                    }
                });
    }

    private void showProcessing() {
        // Both views are null-checked because this may run before they are created.
        if (resultWrap != null) resultWrap.setVisibility(View.VISIBLE);
        if (resultCard  != null) {
            resultCard.setText("⏳  Marking attendance...");
            resultCard.setTextColor(0xFF0F172A);
            setCardBg(0xFFF1F5F9, 0xFFCBD5E1);
        }
    }

    private void showResult(String msg, boolean success) {
        // Returns when the fragment's view is gone, for example when the reply arrives after
        // leaving the screen; processing has already been reset by the caller.
        if (getView() == null) return;
        if (resultWrap != null) resultWrap.setVisibility(View.VISIBLE);
        if (resultCard  != null) {
            resultCard.setText(msg);
            resultCard.setTextColor(success ? 0xFF065F46 : 0xFF991B1B);
            setCardBg(success ? 0xFFECFDF5 : 0xFFFFF1F2, success ? 0xFFA7F3D0 : 0xFFFECACA);
        }
    }

    /**
     * Builds a fresh rounded background with a border on each call, so the processing, success and
     * failure colours replace one another.
     */
    private void setCardBg(int bg, int stroke) {
        if (resultWrap == null) return;
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(14));
        d.setColor(bg);
        d.setStroke(dp(1), stroke);
        resultWrap.setBackground(d);
    }

    private void startScanning() {
        if (scannerView == null) return;
        // decodeContinuous calls back for each decode, not just once, hence the repeat check
        // below.
        scannerView.decodeContinuous(new BarcodeCallback() {
            @Override public void barcodeResult(BarcodeResult result) {
                String text = result.getResult().getText();
                long now = android.os.SystemClock.elapsedRealtime();
                // A card held in front of the camera is decoded again and again; the same value
                // counts again only once it has been out of view for two seconds.
                boolean sameCard = text != null && text.equals(lastScannedToken) && now - lastScannedAt < 2000;
                // Time and value update on every decode, including suppressed ones, so a card held
                // in view stays suppressed. For example, decodes of one value at 0, 1500 and 3000
                // ms send only the first. A different value is sent at once, and a null value
                // never counts as the same card.
                lastScannedToken = text;
                lastScannedAt = now;
                if (!sameCard) onQrScanned(text);
            }
            // Candidate points are not used.
            @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        });
    }

    @Override public void onResume() {
        super.onResume();
        // Resumes only with permission, while onPause pauses unconditionally.
        if (scannerView != null && cameraGranted) scannerView.getBarcodeView().resume();
    }

    @Override public void onPause() {
        super.onPause();
        if (scannerView != null) scannerView.getBarcodeView().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes any later startScanning or onResume call skip the scanner.
        if (scannerView != null) { scannerView.getBarcodeView().pause(); scannerView = null; }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        // Only the first result is read because just the camera permission is requested. On denial
        // cameraGranted stays false and only manual entry works.
        if (code == CAMERA_PERMISSION_REQUEST && results.length > 0
                && results[0] == PackageManager.PERMISSION_GRANTED) {
            cameraGranted = true;
            startScanning();
            // Resumes here because onResume skipped resuming while cameraGranted was false.
            if (scannerView != null) scannerView.getBarcodeView().resume();
        }
    }

    /**
     * Converts dp to pixels by screen density, truncating; for example, 16 at density 2.75 gives
     * 44.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }

    /**
     * Static forwarder that runs the private chip handler on the given fragment.
     */
    static void dispatchStatusChipClick(QrAttendanceFragment f, String label, LinearLayout row, View v) { f.onStatusChipClick(label, row, v); }

    /**
     * Static forwarder that runs the private manual-mark handler on the given fragment.
     */
    static void onSubmitCodeClick(QrAttendanceFragment f, EditText input, View v) { f.onManualMark(input, v); }
}
