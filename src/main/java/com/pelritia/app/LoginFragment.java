/*
 * Runs a two-step sign-in screen. First, the typed school address is reduced to a slug and checked
 * against a public endpoint. If the check passes, the screen switches to a credentials form whose
 * role spinner is built from the roles the server returns. validatedSlug and selectedRole carry
 * state between the steps, and attemptLogin sends nothing until both are non-empty. A successful
 * login stores the session, starts a background fetch of tenant settings, registers the push token
 * and hands navigation to MainActivity.
 */
package com.pelritia.app;

import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LoginFragment — 2-step login: School URL validation then login form.
 * Includes clickable links to About, Contact, Privacy Policy, Terms pages.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    private EditText inputSchoolUrl, inputEmail, inputPassword;
    private Button btnContinue, btnLogin;
    private ProgressBar urlCheckProgress, loginProgress;
    private TextView loadingText, errorText, loginErrorText, loginLoadingText;
    private TextView schoolNameText;
    private Spinner spinnerRole;
    private LinearLayout stepUrlSection, stepLoginSection;

    /**
     * Holds the role code for the spinner choice, with empty meaning no choice. It is written by
     * the spinner listener, cleared by showStep1, and attemptLogin stops while it is empty.
     */
    private String selectedRole = "";
    /**
     * Set only after the school check passes every status test, and empty before that. It is the
     * tenant sent with the login and it gates the Activate link. showStep1 leaves it as it is, so
     * it keeps the last validated school until another check succeeds.
     */
    private String validatedSlug = "";
    /**
     * Created in onViewCreated, so it is null until the view exists. All network callbacks read
     * and write it.
     */
    private SessionManager session;

    /**
     * Turns server role codes into spinner labels; lookups are by key only, so spinner order
     * follows the server's list. A code that is not here is shown with underscores turned into
     * spaces, so "FEE_CLERK" becomes "FEE CLERK".
     */
    private static final LinkedHashMap<String, String> ROLE_LABELS = new LinkedHashMap<>();
    static {
        ROLE_LABELS.put("SCHOOL_ADMIN", "School Admin");
        ROLE_LABELS.put("TEACHER", "Teacher");
        ROLE_LABELS.put("STUDENT", "Student");
        ROLE_LABELS.put("PARENT", "Parent");
        ROLE_LABELS.put("ACCOUNTANT", "Accountant");
        ROLE_LABELS.put("LIBRARIAN", "Librarian");
        ROLE_LABELS.put("TRANSPORT", "Transport Manager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Assigned in onViewCreated before applyCurvedHeader reads it.
     */
    private LinearLayout headerSection;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because requireContext only succeeds once the fragment is attached.
        session = new SessionManager(requireContext());

        stepUrlSection = view.findViewById(R.id.stepUrlSection);
        stepLoginSection = view.findViewById(R.id.stepLoginSection);
        // Must be looked up before applyCurvedHeader, which returns early when this is null.
        headerSection = view.findViewById(R.id.headerSection);

        // Apply curved bottom corners to header
        applyCurvedHeader();

        inputSchoolUrl = view.findViewById(R.id.inputSchoolUrl);
        inputEmail = view.findViewById(R.id.inputEmail);
        inputPassword = view.findViewById(R.id.inputPassword);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnLogin = view.findViewById(R.id.btnLogin);
        urlCheckProgress = view.findViewById(R.id.urlCheckProgress);
        loginProgress = view.findViewById(R.id.loginProgress);
        loadingText = view.findViewById(R.id.loadingText);
        errorText = view.findViewById(R.id.errorText);
        loginErrorText = view.findViewById(R.id.loginErrorText);
        loginLoadingText = view.findViewById(R.id.loginLoadingText);
        schoolNameText = view.findViewById(R.id.schoolNameText);
        spinnerRole = view.findViewById(R.id.spinnerRole);

        // Step 1
        btnContinue.setOnClickListener(v -> validateSchoolUrl());

        // Step 2
        btnLogin.setOnClickListener(v -> attemptLogin());
        View btnBack = view.findViewById(R.id.btnBackToUrl);
        // The back control is optional in the layout, so a layout without it still binds.
        if (btnBack != null) btnBack.setOnClickListener(v -> showStep1());

        TextView togglePassword = view.findViewById(R.id.togglePassword);
        // The visibility toggle is also optional; its listener is given this fragment and the
        // toggle view.
        if (togglePassword != null) togglePassword.setOnClickListener(new FragmentClickListener(19, this, togglePassword));

        // Super Admin
        view.findViewById(R.id.btnSuperAdmin).setOnClickListener(new LoginClickListener(this, 3));

        // Activate Account
        View btnActivate = view.findViewById(R.id.btnActivate);
        // Without this view the Activate flow is unreachable, but the rest of the screen still
        // binds.
        if (btnActivate != null) btnActivate.setOnClickListener(new LoginClickListener(this, 4));

        // Footer links (visible in step 1)
        view.findViewById(R.id.linkAbout).setOnClickListener(new LoginClickListener(this, 5));
        view.findViewById(R.id.linkContact).setOnClickListener(new LoginClickListener(this, 6));
        view.findViewById(R.id.linkPrivacy).setOnClickListener(new LoginClickListener(this, 7));
        view.findViewById(R.id.linkTerms).setOnClickListener(new LoginClickListener(this, 8));
    }

    // ==================== Click entry points (LoginClickListener, FragmentClickListener) ====================

    static void onValidateUrlClicked(LoginFragment f, View v) { f.validateSchoolUrl(); }
    /**
     * These package-level static helpers take the fragment as an argument so listener objects
     * built above can reach its private step methods.
     */
    static void onLoginClicked(LoginFragment f, View v) { f.attemptLogin(); }
    static void onShowStep1Clicked(LoginFragment f, View v) { f.showStep1(); }

    /**
     * Switches the password field between hidden and visible text, and the toggle's label names
     * the next action ("Hide" while visible, "Show" while hidden).
     */
    static void onLoginClick(LoginFragment f, TextView togglePassword, View v) {
        // Only the exact text password type counts as hidden. Any other input type is
        // switched to hidden on the next tap.
        if (f.inputPassword.getInputType() == (android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            f.inputPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            togglePassword.setText("Hide");
        } else {
            f.inputPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            togglePassword.setText("Show");
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        f.inputPassword.setSelection(f.inputPassword.getText().length());
    }

    static void onSuperAdminClicked(LoginFragment f, View v) {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException.
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).showSuperAdminLogin();
    }

    static void onActivateClicked(LoginFragment f, View v) {
        // Activation needs a school that passed step 1; the name is read from the step 2 header,
        // which showStep2 filled in.
        if (f.getActivity() != null && !f.validatedSlug.isEmpty()) {
            String schoolName = f.schoolNameText != null ? f.schoolNameText.getText().toString().trim() : "";
            ((MainActivity) f.getActivity()).loadDetailFragment(new ActivateFragment(f.validatedSlug, schoolName), "Activate Account");
        } else {
            Toast.makeText(f.requireContext(), "Please enter your school URL first", Toast.LENGTH_SHORT).show();
        }
    }

    static void onAboutClicked(LoginFragment f, View v) {
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).loadDetailFragment(new AboutFragment(), "About Us");
    }

    static void onContactClicked(LoginFragment f, View v) {
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).loadDetailFragment(new ContactFragment(), "Contact Us");
    }

    static void onPrivacyClicked(LoginFragment f, View v) {
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).loadDetailFragment(new PrivacyFragment(), "Privacy Policy");
    }

    static void onTermsClicked(LoginFragment f, View v) {
        if (f.getActivity() != null) ((MainActivity) f.getActivity()).loadDetailFragment(new TermsFragment(), "Terms & Conditions");
    }

    // ==================== Step 1: Validate School URL ====================

    private void validateSchoolUrl() {
        // Lower-cases the input and strips every character outside a-z, 0-9 and '-', so " Oak-Hill
        // " becomes "oak-hill" and "oak hill" becomes "oakhill".
        String slug = inputSchoolUrl.getText().toString().trim().toLowerCase()
            .replaceAll("[^a-z0-9-]", "").replaceAll("^/+", "").replaceAll("/+$", "");
        // Hides any earlier message before a new attempt.
        errorText.setVisibility(View.GONE);
        if (slug.isEmpty()) { showError("Please enter your school URL"); return; }
        setUrlLoading(true);

        // The slug holds only [a-z0-9-] at this point, so it goes into the query string without
        // encoding. The reply can arrive after the user has left, so each callback checks isAdded
        // before touching views.
        ApiClient.get("/api/v1/public/schools/check?slug=" + slug, null, null,
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    if (!isAdded()) return;
                    try {
                        // A missing "exists" counts as not found, while a missing "isActive"
                        // counts as active.
                        boolean exists = response.optBoolean("exists", false);
                        String status = response.optString("status", "");
                        boolean isActive = response.optBoolean("isActive", true);

                        // Checks run in order: existence, pending, rejected, inactive. The first
                        // failure shows its message and clears loading itself, because the return
                        // skips the shared reset at the end.
                        if (!exists) { showError("Enter a valid school URL."); setUrlLoading(false); return; }
                        if ("PENDING".equals(status)) { showError("This school's registration is pending approval."); setUrlLoading(false); return; }
                        if ("REJECTED".equals(status)) { showError("This school's registration was rejected."); setUrlLoading(false); return; }
                        if (!isActive) { showError("This school account is inactive."); setUrlLoading(false); return; }

                        // Prefers the server's spelling of the slug and falls back to the typed
                        // one.
                        validatedSlug = response.optString("slug", slug);
                        String schoolName = response.optString("schoolName", "School");
                        String primaryColor = response.optString("primaryColor", "#2563eb");
                        String city = response.optString("city", "");

                        // Save to session
                        session.setSchoolName(schoolName);
                        // Only the name and city are known here, so the other fields are stored
                        // empty until fetchAndSaveSchoolInfo fills them after login.
                        if (!city.isEmpty()) {
                            session.saveSchoolInfo(schoolName, "", "", city, "", "", "", "", "", "", "");
                        }
                        try {
                            // Parses hex into a long, truncates it to int and forces full alpha:
                            // "#2563eb" becomes 0xFF2563EB, and an eight-digit value also has its
                            // alpha replaced by FF. A parse failure leaves the stored color
                            // unchanged.
                            int color = (int) Long.parseLong(primaryColor.replace("#", ""), 16) | 0xFF000000;
                            session.setLogoColor(color);
                        } catch (Exception ignored) {}

                        // Parse enabled roles
                        JSONArray roles = response.optJSONArray("enabledRoles");
                        ArrayList<String> roleList = new ArrayList<>();
                        // A missing or non-array "enabledRoles" leaves the list empty.
                        if (roles != null) for (int i = 0; i < roles.length(); i++) roleList.add(roles.optString(i));
                        // An empty list falls back to four default roles, so the spinner always
                        // has at least one real choice.
                        if (roleList.isEmpty()) { roleList.add("SCHOOL_ADMIN"); roleList.add("TEACHER"); roleList.add("STUDENT"); roleList.add("PARENT"); }

                        // The form is shown before loading is cleared below, so the Continue
                        // button is re-enabled while hidden.
                        showStep2(schoolName, primaryColor, roleList);
                    } catch (Exception e) {
                        // Any failure during parsing or showStep2 lands here; loading is still
                        // cleared by the next statement.
                        showError("Failed to verify school.");
                    }
                    setUrlLoading(false);
                }
                @Override public void onError(String msg) {
                    if (!isAdded()) return; showError("Network error. Please try again."); setUrlLoading(false);
                }
            });
    }

    // ==================== Show Step 2 ====================

    private void showStep2(String schoolName, String primaryColor, List<String> roles) {
        stepUrlSection.setVisibility(View.GONE);
        stepLoginSection.setVisibility(View.VISIBLE);
        schoolNameText.setText(schoolName);

        try {
            // Color.parseColor needs a leading '#' or a known color name, so "2563eb" falls back
            // to R.color.primary here even though the session parse above accepts it.
            int color = Color.parseColor(primaryColor);
            btnLogin.setBackgroundColor(color);
        } catch (Exception e) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.primary));
        }

        // Build role spinner
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // The placeholder at index 0 has an empty value, which keeps labels and values
        // index-aligned and maps position 0 to no role.
        labels.add("Select your role");
        values.add("");
        for (String role : roles) {
            String label = ROLE_LABELS.get(role);
            if (label == null) label = role.replace("_", " ");
            labels.add(label);
            values.add(role);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
            android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A fresh adapter replaces any earlier list each time step 2 is shown.
        spinnerRole.setAdapter(adapter);
        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With roles [TEACHER, PARENT], the labels are [Select your role, Teacher,
                // Parent], and position 2 gives "PARENT".
                selectedRole = position > 0 ? values.get(position) : "";
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { selectedRole = ""; }
        });
    }

    // ==================== Show Step 1 ====================

    private void showStep1() {
        // Clears the credentials, the error and the role so a different school starts from a blank
        // form.
        stepUrlSection.setVisibility(View.VISIBLE);
        stepLoginSection.setVisibility(View.GONE);
        inputEmail.setText("");
        inputPassword.setText("");
        loginErrorText.setVisibility(View.GONE);
        // Resetting selectedRole explicitly covers the case where setting the same position does
        // not fire the listener.
        spinnerRole.setSelection(0);
        selectedRole = "";
    }

    // ==================== Step 2: Login ====================

    private void attemptLogin() {
        String email = UiMessages.ViewStyler.getText(inputEmail);
        String password = UiMessages.ViewStyler.getText(inputPassword);
        loginErrorText.setVisibility(View.GONE);

        // Checks run in order and only the first failing message is shown.
        if (validatedSlug.isEmpty()) { showLoginError("Please validate school URL first"); return; }
        if (email.isEmpty()) { showLoginError("Please enter your email"); return; }
        if (password.isEmpty()) { showLoginError("Please enter password"); return; }
        if (selectedRole.isEmpty()) { showLoginError("Please select your role"); return; }

        // Disables Sign In until a callback clears it, so a second request cannot be started while
        // one is pending.
        setLoginLoading(true);

        ApiClient.login(validatedSlug, email, password, selectedRole, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    // Success needs a 2xx "_statusCode" and a "user" object; a missing code reads
                    // as 0 and goes to the error branch.
                    int statusCode = response.optInt("_statusCode", 0);
                    if (statusCode >= 200 && statusCode < 300 && response.has("user")) {
                        JSONObject user = response.getJSONObject("user");
                        // An absent "_token" is saved as an empty string.
                        String token = response.optString("_token", "");
                        // saveLogin must run first because fetchAndSaveSchoolInfo reads the tenant
                        // slug back from the session; the tenant falls back to the slug validated
                        // in step 1.
                        session.saveLogin(token,
                            user.optString("tenantSlug", validatedSlug),
                            user.optString("id", ""),
                            user.optString("email", ""),
                            user.optString("firstName", ""),
                            user.optString("lastName", ""),
                            user.optString("role", ""));

                        // Fetch school info
                        fetchAndSaveSchoolInfo(token);

                        // The settings fetch above runs alongside this navigation, and navigation
                        // happens only while an activity is attached.
                        if (getActivity() != null) {
                            FirebaseTokenManager.registerCurrentToken(getActivity());
                            // SUPER_ADMIN uses their own redirect
                            String role = user.optString("role", "");
                            if (!"SUPER_ADMIN".equals(role)) {
                                // All other roles: go directly to billing
                                ((MainActivity) getActivity()).loadDetailFragment(
                                    new BillingGateFragment(), "Subscription");
                            } else {
                                ((MainActivity) getActivity()).onLoginSuccess();
                            }
                        }
                    } else {
                        // Message precedence is "error", then "message", then the fixed default.
                        String err = response.optString("error",
                            response.optString("message", "Invalid email or password"));
                        showLoginError(err);
                    }
                } catch (Exception e) {
                    // Reached when, for example, "user" is present but is not an object.
                    showLoginError("Invalid response from server");
                }
                // Runs after both branches; on success, navigation has already been requested.
                setLoginLoading(false);
            }
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                // Wrong credentials come back through onSuccess; this is a transport failure.
                showLoginError("Login failed. Please check your connection and try again.");
                setLoginLoading(false);
            }
        });
    }

    // ==================== Fetch School Info & Logo ====================

    private void fetchAndSaveSchoolInfo(String token) {
        // Sends the token and the tenant slug just stored by saveLogin.
        ApiClient.get("/api/v1/tenants/settings", token, session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    // If navigation has already detached this fragment, the reply is dropped and
                    // nothing is saved.
                    if (!isAdded()) return;
                    try {
                        JSONObject tenant = response.optJSONObject("tenant");
                        if (tenant != null) {
                            // The school name falls back to the one saved in step 1.
                            session.saveSchoolInfo(
                                tenant.optString("schoolName", session.getSchoolName()),
                                tenant.optString("gstinNumber", ""),
                                tenant.optString("address", ""),
                                tenant.optString("city", ""),
                                tenant.optString("state", ""),
                                tenant.optString("pincode", ""),
                                tenant.optString("foundedYear", ""),
                                tenant.optString("phone", ""),
                                tenant.optString("website", ""),
                                tenant.optString("motto", ""),
                                tenant.optString("logoUrl", ""));

                            String color = tenant.optString("primaryColor", "");
                            if (!color.isEmpty()) {
                                // Uses the same conversion as step 1 and runs only when a color is
                                // present.
                                try { session.setLogoColor((int) Long.parseLong(color.replace("#", ""), 16) | 0xFF000000); }
                                catch (Exception ignored) {}
                            }

                            // Asks the activity to redraw its header with the newly saved school
                            // details.
                            if (getActivity() != null) ((MainActivity) getActivity()).refreshHeader();
                        }
                    } catch (Exception ignored) {}
                }
                // On failure, the session keeps whatever step 1 stored.
                @Override public void onError(String msg) { }
            });
    }

    // ==================== Loading States ====================

    private void setUrlLoading(boolean loading) {
        // A disabled button cannot start a second check, and the blank text leaves room for the
        // progress indicator.
        btnContinue.setEnabled(!loading);
        urlCheckProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnContinue.setText(loading ? "" : "Continue");
    }

    /**
     * Mirrors setUrlLoading for the Sign In button.
     */
    private void setLoginLoading(boolean loading) {
        btnLogin.setEnabled(!loading);
        loginProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginLoadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnLogin.setText(loading ? "" : "Sign In");
    }

    /**
     * A message stays visible until the next attempt hides it.
     */
    private void showError(String msg) { errorText.setText(msg); errorText.setVisibility(View.VISIBLE); }
    private void showLoginError(String msg) { loginErrorText.setText(msg); loginErrorText.setVisibility(View.VISIBLE); }

    // ==================== Curved Header Outline ====================

    private void applyCurvedHeader() {
        // Layouts without a header keep square corners.
        if (headerSection == null) return;
        // Clip children to the rounded outline shape
        headerSection.setClipToOutline(true);
        // Converts 36dp to pixels, so a density of 3 gives 108px.
        final float radius = getResources().getDisplayMetrics().density * 36;
        headerSection.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // Before layout the size is zero, so an empty rectangle is reported instead of a
                // path.
                if (w <= 0 || h <= 0) { outline.setRect(0, 0, w, h); return; }
                // Builds a flat top edge and two quadratic curves whose control points sit on the
                // bottom corners. With w=1080, h=600 and radius=108, the right edge runs down to
                // y=492, curves to (972,600), runs across to (108,600), then curves up to (0,492).
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w, h - radius);
                path.quadTo(w, h, w - radius, h);
                path.lineTo(radius, h);
                path.quadTo(0, h, 0, h - radius);
                path.close();
                // The shape stays convex, which setConvexPath requires.
                outline.setConvexPath(path);
            }
        });
    }
}
