/*
 * Signs a super administrator in, either with email and password or with a Google ID token, and
 * accepts the result only when the returned user's role is SUPER_ADMIN. Both paths meet in
 * handleLoginResponse, which rejects the response, opens a TOTP dialog when the server asks for a
 * second factor, or calls completeLogin to save the session through SessionManager. completeLogin
 * then either offers a set-password dialog or hands control to MainActivity.onLoginSuccess. The
 * view fields bound in onViewCreated, together with setLoading and showError, are the shared UI
 * state that the branches update. The static methods take the fragment as an explicit first
 * argument and act on its private state.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Super Admin login with Email + Password authentication.
 * Only allows SUPER_ADMIN role login.
 */
public class SuperAdminLoginFragment extends Fragment {

    /**
     * These view references are null until onViewCreated binds them, and every handler below
     * assumes that has already run.
     */
    private EditText inputEmail, inputPassword;
    private TextView togglePassword, errorText, loadingText, forgotPassword;
    private Button btnLogin;
    private ProgressBar loginProgress;
    private CheckBox rememberMe;

    /**
     * False means the field is masked; togglePasswordVisibility flips it.
     */
    private boolean passwordVisible = false;
    private SessionManager session;
    private GoogleSignInClient googleSignInClient;

    /**
     * Registering in a field initializer happens at construction, before the fragment reaches
     * STARTED, as the Activity Result API requires; results go to a LoginResultListener bound to
     * this fragment.
     */
    private final ActivityResultLauncher<Intent> googleSignInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginResultListener(this));

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_super_admin_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The session is created before the remembered email is restored, because that step reads
        // from it.
        session = new SessionManager(requireContext());

        // Bind views
        inputEmail = view.findViewById(R.id.saInputEmail);
        inputPassword = view.findViewById(R.id.saInputPassword);
        togglePassword = view.findViewById(R.id.saTogglePassword);
        errorText = view.findViewById(R.id.saErrorText);
        btnLogin = view.findViewById(R.id.saBtnLogin);
        loginProgress = view.findViewById(R.id.saLoginProgress);
        loadingText = view.findViewById(R.id.saLoadingText);
        rememberMe = view.findViewById(R.id.saRememberMe);
        forgotPassword = view.findViewById(R.id.saForgotPassword);

        // Initialize Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // The ID token requested here is what handleGoogleSignInResult forwards to the server; if
        // none is requested, getIdToken returns null and the "Failed to get Google token" branch
        // runs.
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);

        // Restore remembered email
        String savedEmail = session.getRememberedEmail();
        // An empty saved email means nothing is remembered, so the field and the checkbox keep
        // their defaults.
        if (!savedEmail.isEmpty()) {
            inputEmail.setText(savedEmail);
            rememberMe.setChecked(true);
        }

        // Toggle password visibility
        togglePassword.setOnClickListener(new LoginViewClickListener(this, 0));

        // Sign In with Email + Password
        btnLogin.setOnClickListener(v -> attemptLogin());

        // Google Sign-In button
        View btnGoogleSignIn = view.findViewById(R.id.saBtnGoogleSignIn);
        // The click goes through signOutOfGoogle rather than starting sign-in directly here.
        btnGoogleSignIn.setOnClickListener(v -> signOutOfGoogle(v));

        // Back to school login button
        view.findViewById(R.id.saBtnBackToSchool).setOnClickListener(v -> goBackToSchool(v));

        // Forgot password
        forgotPassword.setOnClickListener(v -> openForgotPasswordPage(v));
    }

    // ─── Click entry points (glue listeners) ───

    static void togglePasswordVisibility(SuperAdminLoginFragment f, View v) {
        // The state is flipped first, so the branch below applies the new mode: starting from
        // masked, the field becomes visible and the label becomes "Hide".
        f.passwordVisible = !f.passwordVisible;
        if (f.passwordVisible) {
            f.inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            f.togglePassword.setText("Hide");
        } else {
            f.inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            f.togglePassword.setText("Show");
        }
        // After the input type changes, this puts the cursor back after the last character.
        f.inputPassword.setSelection(f.inputPassword.getText().length());
    }

    /**
     * Static entry points that forward to the private instance methods, with the fragment passed
     * in.
     */
    static void onLoginClick(SuperAdminLoginFragment f, View v) { f.attemptLogin(); }
    static void signOutGoogle(SuperAdminLoginFragment f, View v) { f.signOutOfGoogle(v); }
    static void onBackToSchool(SuperAdminLoginFragment f, View v) { f.goBackToSchool(v); }
    static void openForgotPassword(SuperAdminLoginFragment f, View v) { f.openForgotPasswordPage(v); }

    static void onSignInResult(SuperAdminLoginFragment f, ActivityResult result) {
        // Turns the picker's returned intent into a sign-in task and hands it on for token
        // extraction.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
        f.handleGoogleSignInResult(task);
    }

    static void onSignInTaskComplete(SuperAdminLoginFragment f, Task task) {
        // The task argument is not read, so the picker is launched whatever that task's outcome
        // was.
        Intent signInIntent = f.googleSignInClient.getSignInIntent();
        f.googleSignInLauncher.launch(signInIntent);
    }

    static void onTwoFactorCancel(SuperAdminLoginFragment f, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cancelling turns loading off, because the dialog was opened while loading was still on.
        f.setLoading(false);
    }

    static void ignoreDialogClick(DialogInterface dialog, int which) {}

    static void onSetPasswordSkip(SuperAdminLoginFragment f, DialogInterface dialog, int which) {
        // Skipping still finishes login, since completeLogin has already saved the session before
        // this dialog appears.
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).onLoginSuccess();
    }

// ─── Email + Password Login ───

    private void attemptLogin() {
        // Both fields are trimmed, so a password entered with leading or trailing spaces is sent
        // without them.
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();

        // Any earlier message is hidden before validation, so only this attempt's error is shown.
        errorText.setVisibility(View.GONE);

        if (email.isEmpty()) {
            showError("Please enter your email");
            return;
        }

        if (password.isEmpty()) {
            showError("Please enter your password");
            return;
        }

        // Save remembered email
        if (rememberMe.isChecked()) {
            // The remembered email is updated on every attempt that passes validation, before the
            // server answers, so it is stored even if the login then fails.
            session.saveRememberedEmail(email);
            session.setRememberChecked(true);
        } else {
            session.clearRememberedEmail();
        }

        // Loading stays on until handleLoginResponse, onError or a later dialog turns it off.
        setLoading(true);

        ApiClient.loginSuperAdmin(email, password, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback can arrive after the fragment is detached; in that case nothing is
                // touched, because the views may no longer be valid.
                if (!isAdded()) return;
                handleLoginResponse(response, "Invalid email or password");
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                showError("Login failed. Please check your connection and try again.");
                setLoading(false);
            }
        });
    }

    // ─── Google Sign-In ───

    private void signOutOfGoogle(View v) {
        // Sign out first, then launch the Google sign-in picker
        googleSignInClient.signOut().addOnCompleteListener(new LoginResultListener(this));
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult rethrows a failure of type ApiException as a checked exception, which the
            // catch below handles.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account.getIdToken();

            if (idToken != null) {
                sendGoogleTokenToServer(idToken);
            } else {
                showError("Failed to get Google token");
            }
        } catch (ApiException e) {
            // The status code picks the message; 12501 shows nothing and leaves the screen as it
            // was.
            int code = e.getStatusCode();
            if (code == 12501) {
                // User cancelled — not an error
            } else if (code == 12500) {
                showError("Google Sign-In config error (code 12500). Check Google Cloud Console.");
            } else {
                showError("Google sign-in failed. Error code: " + code);
            }
        }
    }

    private void sendGoogleTokenToServer(String idToken) {
        // On the Google path, loading turns on only once a token has been obtained, not when the
        // picker opens.
        setLoading(true);
        try {
            JSONObject body = new JSONObject();
            body.put("idToken", idToken);

            ApiClient.post("/api/auth/google-signin", body, null, null, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!isAdded()) return;
                    handleLoginResponse(response, "Google sign-in failed");
                }

                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    showError("Google sign-in failed. Please try again.");
                    setLoading(false);
                }
            });
        } catch (Exception e) {
            // Reached if building the JSON body or starting the request throws synchronously.
            showError("Failed to connect to server");
            setLoading(false);
        }
    }

    // ─── Common Response Handler ───

    private void handleLoginResponse(JSONObject response, String defaultError) {
        try {
            // getInt throws when _statusCode is missing, which lands in the catch and shows the
            // generic invalid-response error.
            int statusCode = response.getInt("_statusCode");

            // A 200 response without a user object is treated as a failure and uses the error
            // chain below.
            if (statusCode == 200 && response.has("user")) {
                JSONObject user = response.getJSONObject("user");
                // A missing role becomes "" and therefore fails the SUPER_ADMIN check.
                String role = user.optString("role", "");

                // Verify this is a SUPER_ADMIN
                if (!"SUPER_ADMIN".equals(role)) {
                    showError("Access denied. Super Admin only.");
                    setLoading(false);
                    return;
                }

                // Check if 2FA is required
                if (response.optBoolean("needs2fa", false)) {
                    String challengeToken = response.optString("challengeToken", "");
                    if (challengeToken.isEmpty()) {
                        showError("Server did not return a 2FA challenge");
                        setLoading(false);
                        return;
                    }
                    // The needsPassword flag from this first response travels through the dialog,
                    // because the verification response is not read for it.
                    showTwoFactorDialog(challengeToken, user, response.optBoolean("needsPassword", false));
                    return;
                }

                // A missing _token becomes "", and that empty value is still saved as the session
                // token.
                completeLogin(user, response.optString("_token", ""),
                        response.optBoolean("needsPassword", false));

            } else {
                // The message comes from "error", else "message", else defaultError:
                // {"_statusCode":401,"message":"Locked"} shows "Locked", while {"_statusCode":500}
                // shows defaultError.
                showError(response.optString("error",
                        response.optString("message", defaultError)));
                setLoading(false);
            }
        } catch (Exception e) {
            showError("Invalid response from server");
            setLoading(false);
        }
    }

    /** Shows a dialog asking for the 6-digit TOTP code. */
    private void showTwoFactorDialog(String challengeToken, JSONObject user, boolean needsPassword) {
        // Without a live context the flow stops here silently, and loading stays shown.
        if (!isAdded() || getActivity() == null) return;

        EditText codeInput = new EditText(requireContext());
        codeInput.setHint("6-digit code");
        codeInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // Padding is in pixels, so dp converts it: at density 2.0 this gives 40 px at the sides
        // and 32 px at top and bottom.
        codeInput.setPadding(dp(20), dp(16), dp(20), dp(16));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Two-Factor Authentication");
        builder.setMessage("Enter the 6-digit code from your authenticator app.");
        builder.setView(codeInput);
        // The dialog is not cancelable, so the only ways out are Cancel, which resets loading, or
        // a successful verification.
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new LoginDialogClickListener(this, 1));
        // This listener is replaced after show; the handler set below is the one that actually
        // runs.
        builder.setPositiveButton("Verify", new DialogButtonClickListener(4));

        AlertDialog verifyDialog = builder.create();
        // getButton returns the button only once the dialog has been shown, so the override has to
        // come after show.
        verifyDialog.show();

        // Replace the positive button's handler so the dialog stays open on invalid input
        verifyDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new LoginOrVideosClickListener(this, codeInput, challengeToken, verifyDialog, user, needsPassword));
    }

    static void onLoginDialogSubmit(SuperAdminLoginFragment f, EditText codeInput, String challengeToken,
                                    AlertDialog verifyDialog, JSONObject user, boolean needsPassword, View v) {
        String code = codeInput.getText().toString().trim();
        // Only a minimum length is checked: "12345" stays in the dialog with a field error, while
        // six or more characters go to the server.
        if (code.length() < 6) {
            codeInput.setError("Enter the 6-digit code");
            return;
        }

        ApiClient.verifyTwoFactor(challengeToken, code, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject response) {
                if (!f.isAdded()) return;
                try {
                    if (response.getInt("_statusCode") == 200 && response.has("user")) {
                        // The verify dialog is dismissed here only on success; after a rejected
                        // code it stays open and the message goes to the fragment's error text.
                        verifyDialog.dismiss();
                        org.json.JSONObject u = response.getJSONObject("user");
                        // completeLogin reads the role from this object, so the role from the
                        // first response is copied in, with SUPER_ADMIN as the fallback.
                        u.put("role", user.optString("role", "SUPER_ADMIN"));
                        f.completeLogin(u, response.optString("_token", ""), needsPassword);
                    } else {
                        f.showError(response.optString("error",
                                response.optString("message", "Invalid code. Please try again.")));
                    }
                } catch (Exception e) {
                    f.showError("Invalid response from server");
                }
            }

            @Override
            public void onError(String error) {
                if (!f.isAdded()) return;
                f.showError("Verification failed. Please try again.");
            }
        });
    }

    private void completeLogin(JSONObject user, String token, boolean needsPassword) {
        // The role is saved as-is; on both paths it has already been checked to be SUPER_ADMIN.
        String superAdminRole = user.optString("role", "");

        // tenantSlug falls back to "admin" when the user object has none; other missing fields
        // become empty strings.
        session.saveLogin(token,
                user.optString("tenantSlug", "admin"),
                user.optString("id", ""),
                user.optString("email", ""),
                user.optString("firstName", ""),
                user.optString("lastName", ""),
                superAdminRole);
        // School info is set to a fixed name, with every other field left empty.
        session.saveSchoolInfo("SchoolHub", "", "", "", "", "", "", "", "", "", "");

        // When a password is needed, the dialog is shown instead of calling onLoginSuccess, and
        // its buttons finish login later; Firebase token registration happens only on the other
        // branch.
        if (needsPassword && isAdded()) {
            showSetPasswordDialog(user.optString("email", ""), token);
        } else if (getActivity() != null) {
            FirebaseTokenManager.registerCurrentToken(getActivity());
            ((MainActivity) getActivity()).onLoginSuccess();
        }
        // This runs on both branches, so loading is switched off even while the set-password
        // dialog is open.
        setLoading(false);
    }

    private void showSetPasswordDialog(String email, String tempToken) {
        if (!isAdded() || getActivity() == null) return;

        EditText pwdInput = new EditText(requireContext());
        pwdInput.setHint("Set a password (min 6 chars)");
        pwdInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setPadding(dp(20), dp(16), dp(20), dp(16));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Set Password for Email Login");
        builder.setMessage("Set a password so you can also login with email + password.");
        builder.setView(pwdInput);
        builder.setCancelable(false);
        // Save and Skip both close the dialog, and onSetPasswordSave decides what follows.
        builder.setPositiveButton("Save", new MultiDialogClickListener(this, pwdInput, email, tempToken, 5));
        builder.setNegativeButton("Skip", new LoginDialogClickListener(this, 0));
        builder.create().show();
    }

    static void onSetPasswordSave(SuperAdminLoginFragment f, EditText pwdInput, String email, String tempToken,
                                  DialogInterface dialog, int which) {
        String pwd = pwdInput.getText().toString().trim();
        // Length is counted after trimming, so "  abc  " counts as 3 and is rejected.
        if (pwd.length() >= 6) {
            try {
                JSONObject body = new JSONObject();
                body.put("email", email);
                body.put("password", pwd);
                body.put("token", tempToken);
                // tempToken is the session token passed from completeLogin, sent together with the
                // new password.
                ApiClient.post("/api/auth/set-password", body, null, null, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // Success and error end the same way: login completes either way, and the
                        // outcome of setting the password is not shown.
                        if (f.isAdded() && f.getActivity() != null) ((MainActivity) f.getActivity()).onLoginSuccess();
                    }
                    @Override
                    public void onError(String err) {
                        if (f.isAdded() && f.getActivity() != null) ((MainActivity) f.getActivity()).onLoginSuccess();
                    }
                });
            } catch (Exception e) {
                // A failure while building the request also completes login.
                if (f.getActivity() != null) ((MainActivity) f.getActivity()).onLoginSuccess();
            }
        } else {
            // The dialog closes on any positive click, so for a too-short password the error
            // text is shown and the dialog is opened again to retry or skip.
            f.showError("Password must be at least 6 characters");
            f.showSetPasswordDialog(email, tempToken);
        }
    }

    private int dp(int dp) {
        // The cast truncates toward zero: dp(16) at density 1.5 is 24, and dp(15) at 1.5 is 22.5,
        // which becomes 22.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // ─── Navigation ───

    private void goBackToSchool(View v) {
        // getActivity returns null after detach, and the cast assumes the host is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLogin();
        }
    }

    private void openForgotPasswordPage(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.schoolhub.example/forgot-password"));
            // startActivity throws ActivityNotFoundException when nothing can handle the view
            // intent, and the catch turns that into an on-screen error.
            startActivity(intent);
        } catch (Exception e) {
            showError("Could not open browser");
        }
    }

    // ─── Helpers ───

    private void setLoading(boolean loading) {
        // Disabling the button blocks a second submit while a request is running.
        btnLogin.setEnabled(!loading);
        loginProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The button text is emptied during loading and set back to "Sign In" afterwards.
        btnLogin.setText(loading ? "" : "Sign In");
    }

    private void showError(String message) {
        // Each call replaces the previous message, which stays visible until attemptLogin hides
        // it.
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
