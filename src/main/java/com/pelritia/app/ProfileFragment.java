/*
 * Shows the signed-in user's name, email, role and initials from SessionManager, and handles two
 * exits: logout and account deletion. Deletion is a chain of dialogs and network calls: a warning
 * dialog, an OTP request, an OTP entry dialog, a confirm request and a final notice that ends in
 * the same steps as logout. Each ApiClient callback dismisses its progress dialog and moves the
 * next step onto the UI thread only while the fragment still has an activity. Every step reads the
 * session created in onViewCreated, so none of the handlers may run before the view is created.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class ProfileFragment extends Fragment {

    /**
     * Assigned in onViewCreated and shared by the display code, the logout path and both delete
     * requests, which read the token, tenant slug and email from it.
     */
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session must exist before the listeners below are attached, because each handler
        // dereferences it.
        session = new SessionManager(requireContext());

        TextView avatar = view.findViewById(R.id.profileAvatar);
        TextView profileName = view.findViewById(R.id.profileName);
        TextView profileEmail = view.findViewById(R.id.profileEmail);
        TextView profileRole = view.findViewById(R.id.profileRole);
        Button logoutBtn = view.findViewById(R.id.btnLogout);
        Button deleteBtn = view.findViewById(R.id.btnDeleteAccount);

        String fullName = session.getFullName().trim();
        // The name is trimmed first, so a name made only of spaces also falls back to "User".
        profileName.setText(fullName.isEmpty() ? "User" : fullName);
        profileEmail.setText(session.getEmail());
        profileRole.setText(formatRole(session.getRole()));

        // The avatar shows the first two characters of the trimmed name in upper case, for example
        // "asha k" gives "AS". A one-character name gets "U" rather than its own letter.
        if (fullName.length() >= 2) {
            avatar.setText(fullName.substring(0, 2).toUpperCase());
        } else {
            avatar.setText("U");
        }

        // Only show delete for non-SUPER_ADMIN users
        if (!"SUPER_ADMIN".equals(session.getRole())) {
            // The button is only ever made visible here, never hidden, so for SUPER_ADMIN it keeps
            // whatever visibility the layout gives it. A null role also makes the button visible,
            // because equals returns false.
            deleteBtn.setVisibility(View.VISIBLE);
        }

        logoutBtn.setOnClickListener(this::handleLogout);
        deleteBtn.setOnClickListener(this::handleDeleteClick);
    }

    /**
     * Maps known role codes to display labels. Null becomes "User", and any unrecognised code is
     * shown unchanged, so "ACCOUNTANT" would display as "ACCOUNTANT".
     */
    private String formatRole(String role) {
        if (role == null) return "User";
        switch (role) {
            case "SUPER_ADMIN":
                return "Super Admin";
            case "SCHOOL_ADMIN":
                return "Administrator";
            case "DIRECTOR":
                return "Director";
            case "TEACHER":
                return "Teacher";
            case "STUDENT":
                return "Student";
            case "PARENT":
                return "Parent";
            default:
                return role;
        }
    }

    private void handleLogout(View v) {
        // The token is unregistered before session.logout(), so the unregister call receives the
        // session as it stood while the user was still signed in.
        FirebaseTokenManager.unregisterToken(requireContext(), session);
        session.logout();
        // The cast assumes the host activity is MainActivity; any other host would throw
        // ClassCastException here.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLogin();
        }
    }

    private void handleDeleteClick(View v) {
        showDeleteConfirmDialog();
    }

    static void dispatchLogoutClick(ProfileFragment f, View v) { f.handleLogout(v); }
    static void dispatchDeleteClick(ProfileFragment f, View v) { f.handleDeleteClick(v); }
    static void dispatchSendOtp(ProfileFragment f, DialogInterface d, int w) { f.handleSendOtp(d, w); }

    private void showDeleteConfirmDialog() {
        String email = session.getEmail();
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Account")
                .setMessage("This will permanently delete your account and all linked data. This action cannot be undone.\n\nTo confirm, an OTP will be sent to your registered email: " + email)
                .setPositiveButton("Send OTP", this::handleSendOtp)
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void handleSendOtp(DialogInterface dialog, int which) {
        sendDeleteOtp();
    }

    /**
     * First network step of deletion. With no stored token it returns silently, with no dialog or
     * toast. Otherwise it shows a non-cancellable progress dialog, so the user cannot start a
     * second request while one is in flight.
     */
    private void sendDeleteOtp() {
        String token = session.getToken();
        if (token == null || token.isEmpty()) return;

        AlertDialog progress = new AlertDialog.Builder(requireContext())
                .setMessage("Sending OTP to your email...")
                .setCancelable(false)
                .show();

        // The request body is an empty JSON object; the server identifies the account from the
        // token and tenant slug.
        ApiClient.post("/api/auth/delete-account/request", new JSONObject(), token,
                session.getTenantSlug(), new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A refused request comes back as a 4xx JSON answer to onSuccess.
                        if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
                        progress.dismiss();
                        // The null check skips the OTP dialog if the fragment has been detached
                        // while the request ran, because showOtpDialog needs a context.
                        if (getActivity() != null) getActivity().runOnUiThread(() -> showOtpDialog());
                    }

                    @Override
                    public void onError(String message) {
                        progress.dismiss();
                        if (getActivity() != null) getActivity().runOnUiThread(() -> showSendOtpError(message));
                    }
                });
    }

    void showSendOtpError(String message) {
        ViewStyler.showMessageToast("Failed to send OTP: ", message, requireContext(), Toast.LENGTH_LONG);
    }

    void showOtpDialog() {
        final EditText otpInput = new EditText(requireContext());
        // The numeric input type only sets the keyboard; it does not limit the length, which
        // handleOtpConfirm checks instead.
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpInput.setHint("Enter 6-digit OTP");
        otpInput.setSingleLine(true);

        new AlertDialog.Builder(requireContext())
                .setTitle("Verify OTP")
                .setMessage("Enter the 6-digit OTP sent to " + session.getEmail())
                .setView(otpInput)
                .setPositiveButton("Delete Account", (d, w) -> handleOtpConfirm(otpInput, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void handleOtpConfirm(final EditText otpInput, DialogInterface d, int w) {
        String otp = ViewStyler.textOf(otpInput);
        // Only the length is checked; for example, "12345" is rejected with a toast, and the
        // dialog has already closed on the button press, so the user must start the delete flow
        // again.
        if (otp.length() != 6) {
            Toast.makeText(requireContext(), "Please enter the 6-digit OTP", Toast.LENGTH_SHORT).show();
            return;
        }
        confirmDelete(otp);
    }

    private void confirmDelete(String otp) {
        String token = session.getToken();
        if (token == null || token.isEmpty()) return;

        AlertDialog progress = new AlertDialog.Builder(requireContext())
                .setMessage("Deleting account...")
                .setCancelable(false)
                .show();

        // The try block covers JSONObject.put, which declares the checked JSONException; if it
        // throws, the progress dialog is dismissed and the error is shown as a toast instead of a
        // request being sent.
        try {
            JSONObject body = new JSONObject();
            // The body sent to the confirm endpoint is {"otp": "<six digits>"}, built from the
            // text the user entered.
            body.put("otp", otp);

            ApiClient.post("/api/auth/delete-account/confirm", body, token,
                    session.getTenantSlug(), new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // A wrong OTP comes back as a 4xx JSON answer: the account is not gone.
                            if (data.optInt("_statusCode", 200) >= 300) { onError(data.optString("error", "Failed")); return; }
                            progress.dismiss();
                            if (getActivity() != null) getActivity().runOnUiThread(() -> showAccountDeletedDialog());
                        }

                        @Override
                        public void onError(String message) {
                            progress.dismiss();
                            if (getActivity() != null) getActivity().runOnUiThread(() -> showDeleteError(message));
                        }
                    });
        } catch (Exception e) {
            progress.dismiss();
            ViewStyler.showErrorToast(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_LONG);
        }
    }

    void showDeleteError(String message) {
        ViewStyler.showMessageToast("Delete failed: ", message, requireContext(), Toast.LENGTH_LONG);
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which forces the logout below
     * after the account is gone.
     */
    void showAccountDeletedDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Account Deleted")
                .setMessage("Your account has been permanently deleted. Thank you for using E-CampusBridge.")
                .setPositiveButton("OK", this::logoutUser)
                .setCancelable(false)
                .show();
    }

    /**
     * Repeats handleLogout's steps in the same order, taking the dialog click signature so it can
     * serve as the dialog's button listener.
     */
    void logoutUser(DialogInterface d, int w) {
        FirebaseTokenManager.unregisterToken(requireContext(), session);
        session.logout();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLogin();
        }
    }
}
