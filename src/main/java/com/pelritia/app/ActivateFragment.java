/*
 * Builds, entirely in code, a two-step account activation screen for one tenant: step one takes an
 * email and asks the server to send an OTP, and step two takes that OTP plus a new password and
 * asks the server to activate the account. onCreateView creates every view, keeps the ones read or
 * toggled later in fields, and wires the two buttons to sendOtp and verifyOtp. Each request goes
 * through ApiClient.post. Its callback treats a _statusCode of 300 or more as an error, drops the
 * result once the fragment is detached, and applies the outcome on the UI thread. A successful
 * send swaps step one for step two, and a successful activation pops the back stack.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Both step layouts stay in the view tree and only switch visibility, so text typed in step one
 * can still be read during step two.
 */
public class ActivateFragment extends Fragment {
    private static final String TAG = "ActivateFragment";

    /**
     * Both are filled from the arguments in onCreateView. tenantSlug goes into each request body,
     * and schoolName is shown in the header.
     */
    private String tenantSlug;
    private String schoolName;
    /**
     * Starts empty and is replaced by handleResponse after a successful send. It stays empty if
     * the answer carries neither token field.
     */
    private String activationToken = "";

    // Step 1
    private LinearLayout stepEmail;
    private EditText inputEmail;
    private Button btnSendOtp;
    private TextView step1Title;
    private TextView errorText;
    private ProgressBar sendProgress;
    private TextView sendLoadingText;

    // Step 2
    private LinearLayout stepOtp;
    private TextView step2Title;
    private EditText inputOtp;
    private EditText inputPassword;
    private EditText inputConfirm;
    private Button btnSetPassword;
    private TextView togglePassword;
    private TextView toggleConfirm;
    private ProgressBar verifyProgress;
    private TextView verifyLoadingText;

    /** Used when the system re-creates the screen; the slug and name come back from the arguments. */
    public ActivateFragment() {}

    /**
     * Stores both values in the arguments bundle, so an instance re-created through the empty
     * constructor can read them back. An empty or null school name falls back to the slug, so
     * ("abc", "") stores schoolName "abc".
     */
    public ActivateFragment(String tenantSlug, String schoolName) {
        Bundle args = new Bundle();
        args.putString("tenantSlug", tenantSlug);
        args.putString("schoolName", (schoolName != null && !schoolName.isEmpty()) ? schoolName : tenantSlug);
        setArguments(args);
    }

    /**
     * Multiplies by the screen density and truncates toward zero, so at density 2.75, dp(20) gives
     * 55 and dp(-24) gives -66. It needs an attached fragment, since getResources requires a
     * context.
     */
    private int dp(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be read before makeHeader runs, because it displays schoolName.
        // requireArguments throws if the fragment was never given arguments.
        tenantSlug = requireArguments().getString("tenantSlug");
        schoolName = requireArguments().getString("schoolName");
        ScrollView scrollView = new ScrollView(requireContext());
        // Stretches the inner layout to the full screen height when the content is shorter than
        // the screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int p = dp(20);
        layout.setPadding(p, dp(24), p, dp(24));

        // Header
        LinearLayout header = makeHeader();
        layout.addView(header);

        // Main Card
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setCornerRadius(dp(16));
        cardBg.setColor(0xFFFFFFFF);
        card.setBackground(cardBg);
        card.setPadding(dp(24), dp(24), dp(24), dp(24));
        card.setElevation(dp(4));
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative margin pulls the card 24dp up over the header. The header has 32dp of
        // bottom padding, so the overlap stays inside that padding and clear of the header text.
        cardParams.topMargin = dp(-24);
        card.setLayoutParams(cardParams);

        // ============ STEP 1: Email ============
        stepEmail = new LinearLayout(requireContext());
        stepEmail.setOrientation(LinearLayout.VERTICAL);

        step1Title = new TextView(requireContext());
        step1Title.setText("Step 1: Enter Email");
        step1Title.setTextSize(16);
        step1Title.setTextColor(0xFF0F172A);
        step1Title.setTypeface(null, android.graphics.Typeface.BOLD);
        step1Title.setPadding(0, 0, 0, dp(4));
        stepEmail.addView(step1Title);

        TextView emailInfo = new TextView(requireContext());
        ViewStyler.styleText(emailInfo, "Enter your registered email to receive activation OTP", 12, 0xFF64748B);
        emailInfo.setPadding(0, 0, 0, dp(16));
        stepEmail.addView(emailInfo);

        inputEmail = makeInput("Your registered email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        stepEmail.addView(inputEmail);
        stepEmail.addView(makeSpacer(dp(12)));

        errorText = new TextView(requireContext());
        errorText.setTextSize(12);
        errorText.setTextColor(0xFFDC2626);
        errorText.setVisibility(View.GONE);
        errorText.setPadding(0, 0, 0, dp(8));
        stepEmail.addView(errorText);

        btnSendOtp = makePrimaryButton("Send OTP", 0xFF2563EB);
        stepEmail.addView(btnSendOtp);

        sendProgress = new ProgressBar(requireContext());
        sendProgress.setVisibility(View.GONE);
        sendProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        ((LinearLayout.LayoutParams) sendProgress.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) sendProgress.getLayoutParams()).topMargin = dp(12);
        stepEmail.addView(sendProgress);

        sendLoadingText = new TextView(requireContext());
        sendLoadingText.setText("Sending OTP...");
        sendLoadingText.setTextSize(12);
        sendLoadingText.setTextColor(0xFF64748B);
        sendLoadingText.setGravity(Gravity.CENTER);
        sendLoadingText.setVisibility(View.GONE);
        stepEmail.addView(sendLoadingText);

        card.addView(stepEmail);

        // ============ STEP 2: OTP + Password ============
        stepOtp = new LinearLayout(requireContext());
        stepOtp.setOrientation(LinearLayout.VERTICAL);
        // Step two starts hidden. handleResponse shows it and hides step one after a successful
        // send.
        stepOtp.setVisibility(View.GONE);

        step2Title = new TextView(requireContext());
        step2Title.setText("Step 2: Enter OTP & Set Password");
        step2Title.setTextSize(16);
        step2Title.setTextColor(0xFF0F172A);
        step2Title.setTypeface(null, android.graphics.Typeface.BOLD);
        step2Title.setPadding(0, 0, 0, dp(4));
        stepOtp.addView(step2Title);

        TextView otpInfo = new TextView(requireContext());
        ViewStyler.styleText(otpInfo, "Enter the OTP sent to your email and set a new password", 12, 0xFF64748B);
        otpInfo.setPadding(0, 0, 0, dp(16));
        stepOtp.addView(otpInfo);

        inputOtp = makeInput("Enter OTP", InputType.TYPE_CLASS_NUMBER);
        stepOtp.addView(inputOtp);
        stepOtp.addView(makeSpacer(dp(10)));

        // Password with show/hide
        LinearLayout pwdRow = makePasswordInput("New password");
        stepOtp.addView(pwdRow);
        stepOtp.addView(makeSpacer(dp(10)));

        LinearLayout confirmRow = makePasswordInput("Confirm password");
        stepOtp.addView(confirmRow);
        stepOtp.addView(makeSpacer(dp(6)));

        TextView pwdHint = new TextView(requireContext());
        ViewStyler.styleText(pwdHint, "Password must be 10+ characters with upper, lower, digit & special char", 11, 0xFF94A3B8);
        pwdHint.setPadding(0, 0, 0, dp(12));
        stepOtp.addView(pwdHint);

        // This view is not kept in a field. verifyOtp's error path finds it again through the
        // "otpError" tag set below.
        TextView otpError = new TextView(requireContext());
        otpError.setId(View.generateViewId());
        otpError.setTextSize(12);
        otpError.setTextColor(0xFFDC2626);
        otpError.setVisibility(View.GONE);
        otpError.setTag("otpError");
        stepOtp.addView(otpError);

        btnSetPassword = makePrimaryButton("Set Password & Activate", 0xFF16A34A);
        stepOtp.addView(btnSetPassword);

        verifyProgress = new ProgressBar(requireContext());
        verifyProgress.setVisibility(View.GONE);
        verifyProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        ((LinearLayout.LayoutParams) verifyProgress.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) verifyProgress.getLayoutParams()).topMargin = dp(12);
        stepOtp.addView(verifyProgress);

        verifyLoadingText = new TextView(requireContext());
        verifyLoadingText.setText("Activating...");
        verifyLoadingText.setTextSize(12);
        verifyLoadingText.setTextColor(0xFF64748B);
        verifyLoadingText.setGravity(Gravity.CENTER);
        verifyLoadingText.setVisibility(View.GONE);
        stepOtp.addView(verifyLoadingText);

        card.addView(stepOtp);

        layout.addView(card);
        scrollView.addView(layout);

        // Listeners
        btnSendOtp.setOnClickListener(v -> sendOtp());
        // Listeners are attached only after every view exists, because sendOtp and verifyOtp read
        // the fields filled above.
        btnSetPassword.setOnClickListener(v -> verifyOtp());

        return scrollView;
    }

    // ===================== HELPERS =====================

    private LinearLayout makeHeader() {
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        android.graphics.drawable.GradientDrawable headerBg = ViewStyler.applyPaddedGradient(header, dp(20), dp(32), dp(20), dp(32));
        headerBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded, by 16dp.
        headerBg.setCornerRadii(new float[]{dp(16), dp(16), 0, 0, 0, 0, 0, 0});
        headerBg.setColors(new int[]{0xFF1E3A5F, 0xFF2563EB});
        headerBg.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT);
        header.setBackground(headerBg);

        TextView icon = new TextView(requireContext());
        icon.setText("🛡️");
        icon.setTextSize(32);
        icon.setGravity(Gravity.CENTER);
        header.addView(icon);

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, "Activate Account", 22, 0xFFFFFFFF);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(8), 0, 0);
        header.addView(title);

        TextView schoolTv = new TextView(requireContext());
        ViewStyler.styleTextGravity(schoolTv, schoolName, 14, 0xCCFFFFFF, Gravity.CENTER);
        schoolTv.setTypeface(null, android.graphics.Typeface.BOLD);
        schoolTv.setPadding(0, dp(4), 0, 0);
        header.addView(schoolTv);

        TextView hint = new TextView(requireContext());
        ViewStyler.styleTextGravity(hint, "Set your password for the first time", 12, 0xAAFFFFFF, Gravity.CENTER);
        hint.setPadding(0, dp(4), 0, 0);
        header.addView(hint);

        return header;
    }

    private EditText makeInput(String hint, int inputType) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setInputType(inputType);
        et.setPadding(dp(14), dp(12), dp(14), dp(12));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(0xFFF8FAFC);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        et.setBackground(bg);
        et.setTextSize(14);
        et.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return et;
    }

    /**
     * Builds a rounded row holding a password EditText that takes the remaining width (weight 1)
     * and a Show/Hide toggle. The hint decides which fields get the views: exactly "New password"
     * fills inputPassword and togglePassword, and any other hint fills inputConfirm and
     * toggleConfirm. onCreateView must call it once with each hint before verifyOtp can read both
     * fields.
     */
    private LinearLayout makePasswordInput(String hint) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(0xFFF8FAFC);
        bg.setStroke(dp(1), 0xFFE2E8F0);
        row.setBackground(bg);
        row.setPadding(dp(14), 0, dp(4), 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et.setTextSize(14);
        // Removes the EditText's own background, so only the row's rounded border frames both the
        // field and the toggle.
        et.setBackground(null);
        et.setPadding(0, dp(12), 0, dp(12));
        et.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(et);

        TextView toggle = new TextView(requireContext());
        ViewStyler.styleText(toggle, "Show", 12, 0xFF2563EB);
        toggle.setTypeface(null, android.graphics.Typeface.BOLD);
        toggle.setGravity(Gravity.CENTER_VERTICAL);
        toggle.setPadding(dp(8), dp(12), dp(10), dp(12));
        toggle.setClickable(true);
        row.addView(toggle);

        if (hint.equals("New password")) {
            inputPassword = et;
            togglePassword = toggle;
        } else {
            inputConfirm = et;
            toggleConfirm = toggle;
        }

        // The lambda captures this row's own EditText and toggle, so each Show/Hide affects only
        // its own field.
        toggle.setOnClickListener(v -> togglePasswordVisibility(et, toggle));

        return row;
    }

    /**
     * Flips a field between masked and shown text based on its current transformation. A new
     * password field starts masked, so the first tap reveals the text and sets the label to Hide,
     * and the next tap masks it again. The input type is switched together with the transformation
     * so the keyboard matches.
     */
    private static void togglePasswordVisibility(EditText passwordField, TextView toggle) {
        if (passwordField.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod) {
            passwordField.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            toggle.setText("Show");
        } else {
            passwordField.setTransformationMethod(android.text.method.HideReturnsTransformationMethod.getInstance());
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggle.setText("Hide");
        }
        // Changing the transformation and input type can move the cursor, so it is put back after
        // the last character.
        passwordField.setSelection(passwordField.getText().length());
    }

    private Button makePrimaryButton(String text, int color) {
        Button btn = new Button(requireContext());
        btn.setText(text);
        btn.setTextColor(0xFFFFFFFF);
        btn.setTextSize(15);
        btn.setTypeface(null, android.graphics.Typeface.BOLD);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(color);
        btn.setBackground(bg);
        btn.setPadding(dp(16), dp(14), dp(16), dp(14));
        btn.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return btn;
    }

    private View makeSpacer(int height) {
        View s = new View(requireContext());
        s.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return s;
    }

    // ===================== ACTIONS =====================

    static void onSendClicked(ActivateFragment f, View v) { f.sendOtp(); }
    static void onVerifyClicked(ActivateFragment f, View v) { f.verifyOtp(); }
    static void onActivateClick(EditText passwordField, TextView toggle, View v) { togglePasswordVisibility(passwordField, toggle); }

    /** Shows a send-OTP answer: sendOtp's success path, also posted by $1. */
    static final class ActivationCallback {
        /**
         * The fragment whose step views handleResponse updates.
         */
        final ActivateFragment fragment;

        ActivationCallback(ActivateFragment fragment) { this.fragment = fragment; }

        /**
         * Ends the sending state, stores the token, then swaps step one for step two and names the
         * email in the step two title.
         */
        static void handleResponse(ActivationCallback cb, JSONObject data, String email) {
            ActivateFragment f = cb.fragment;
            f.setSendLoading(false);
            // Prefer the dev token, fall back to the regular token
            f.activationToken = data.optString("_dev_token", "");
            // optString returns the given default when a key is missing. An answer with only
            // "token":"x" yields "x", and one with neither key leaves the token empty.
            if (f.activationToken.isEmpty()) f.activationToken = data.optString("token", "");
            f.stepEmail.setVisibility(View.GONE);
            f.stepOtp.setVisibility(View.VISIBLE);
            f.step2Title.setText("Step 2: Enter OTP & Set Password\n(OTP sent to " + email + ")");
            // A smaller size because the title now runs over two lines with the email.
            f.step2Title.setTextSize(14);
            ViewStyler.showMessageToast("OTP sent to ", email, f.requireContext(), Toast.LENGTH_LONG);
        }
    }

    /**
     * The button becomes INVISIBLE rather than GONE, so it keeps its space and the card does not
     * jump while the spinner shows. Disabling it also stops a second send while one is in flight.
     */
    void setSendLoading(boolean loading) {
        btnSendOtp.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        sendProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        sendLoadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSendOtp.setEnabled(!loading);
    }

    /**
     * Same pattern as setSendLoading, applied to the activate button and its spinner.
     */
    void setVerifyLoading(boolean loading) {
        btnSetPassword.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        verifyProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        verifyLoadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSetPassword.setEnabled(!loading);
    }

    /**
     * Writes to the step one error line, so messages shown here are visible only while step one is
     * on screen.
     */
    void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the trimmed email, clears any earlier error, enters the sending state and posts
     * the email with the tenant slug. An empty or all-space email stops at the error line without
     * any request. On failure, step one stays in place with the button restored.
     */
    private void sendOtp() {
        String email = inputEmail.getText().toString().trim();
        if (email.isEmpty()) { showError("Please enter your email"); return; }

        errorText.setVisibility(View.GONE);
        setSendLoading(true);

        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("tenantSlug", tenantSlug);

            ApiClient.post("/api/auth/send-activation", body, null, null,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // ApiClient hands 4xx JSON answers to onSuccess as well; those are errors.
                        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
                        // requireActivity throws once the fragment is detached, so a reply that
                        // arrives after the user has left the screen is dropped here.
                        if (!isAdded()) return;
                        // View changes must happen on the main thread. runOnUiThread runs the
                        // block at once if already there, and otherwise posts it.
                        requireActivity().runOnUiThread(() -> ActivationCallback.handleResponse(new ActivationCallback(ActivateFragment.this), data, email));
                    }

                    @Override
                    public void onError(String err) {
                        // Also reached from onSuccess for a status of 300 or above, carrying the
                        // server's error text or "Failed". For example, a 404 with {"error":"Not
                        // found"} shows "Failed: Not found".
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            setSendLoading(false);
                            showError("Failed: " + err);
                        });
                    }
                });
        } catch (Exception e) {
            // Catches exceptions thrown while building the body or calling post. Those happen on
            // the click's main thread, so views are updated directly without runOnUiThread.
            setSendLoading(false);
            showError("Error: " + e.getMessage());
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a short toast: empty
     * OTP, empty password, mismatch, then length under 10. Both passwords are trimmed before
     * comparing, so "Abcdefgh1!" and "Abcdefgh1! " match, and the trimmed value is the one sent.
     */
    private void verifyOtp() {
        String otp = inputOtp.getText().toString().trim();
        String pwd = inputPassword.getText().toString().trim();
        String cfm = inputConfirm.getText().toString().trim();

        if (otp.isEmpty()) { Toast.makeText(requireContext(), "Enter OTP", Toast.LENGTH_SHORT).show(); return; }
        if (pwd.isEmpty()) { Toast.makeText(requireContext(), "Enter password", Toast.LENGTH_SHORT).show(); return; }
        if (!pwd.equals(cfm)) { Toast.makeText(requireContext(), "Passwords do not match", Toast.LENGTH_SHORT).show(); return; }
        // A 9-character password that matches its confirmation reaches this check and is rejected,
        // while 10 characters pass.
        if (pwd.length() < 10) { Toast.makeText(requireContext(), "Password must be at least 10 characters", Toast.LENGTH_SHORT).show(); return; }

        setVerifyLoading(true);

        try {
            JSONObject body = new JSONObject();
            // Step one is only hidden, not removed, so inputEmail still holds the address the OTP
            // was sent to.
            body.put("email", inputEmail.getText().toString().trim());
            body.put("otp", otp);
            body.put("password", pwd);
            body.put("tenantSlug", tenantSlug);

            ApiClient.post("/api/auth/verify-activation", body, null, null,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A rejected OTP comes back as a 4xx JSON answer to onSuccess: it is an
                        // error, not an activation.
                        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            setVerifyLoading(false);
                            Toast.makeText(requireContext(), "Account activated! Please login.", Toast.LENGTH_LONG).show();
                            // Checked again because the fragment may detach between posting this
                            // block and running it.
                            if (getActivity() != null) {
                                // Return to the previous screen
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // Pops the top back-stack entry asynchronously, returning to the
                                // screen below. It does nothing when the back stack is empty.
                                fm.popBackStack();
                            }
                        });
                    }

                    @Override
                    public void onError(String err) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            setVerifyLoading(false);
                            // Finds step two's error line by its tag. If the view tree no longer
                            // has it, the message goes to a toast instead.
                            TextView errTv = (TextView) requireView().findViewWithTag("otpError");
                            if (errTv != null) {
                                errTv.setText("Failed: " + err);
                                errTv.setVisibility(View.VISIBLE);
                            } else {
                                ViewStyler.showMessageToast("Failed: ", err, requireContext(), Toast.LENGTH_LONG);
                            }
                        });
                    }
                });
        } catch (Exception e) {
            // Exceptions raised while building or posting the request leave step two on screen
            // with the activate button restored.
            setVerifyLoading(false);
            ViewStyler.showErrorToast(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_LONG);
        }
    }
}
