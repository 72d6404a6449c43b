/*
 * Builds, in code and without a layout file, a screen where a super admin views and edits WhatsApp
 * Business API credentials. When the view is created it fetches the current configuration and
 * shows a spinner until the request returns. It then builds a status banner, a credential form and
 * a fixed template list inside one container. Saving sends the form fields back to the same
 * endpoint and, on success, fetches again so the banner and button label match the new state. The
 * spinner, the container and the input references are fields shared between these steps, and each
 * rebuild replaces the inputs with fresh views.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;


/**
 * WhatsApp Settings Fragment — Super Admin configures the Meta WhatsApp Business API credentials.
 *
 * Reads/writes the configuration via /api/v1/whatsapp/config.
 * Fields: Phone Number ID, Access Token, Business Account ID, Webhook Verify Token.
 */
public class SuperAdminWhatsAppSettingsFragment extends Fragment {

    /**
     * Created in onViewCreated and used only for the auth token passed to each request, so it must
     * exist before loadConfig runs.
     */
    private SessionManager session;
    /**
     * Holds everything buildUI creates. It is hidden while a fetch is outstanding and cleared
     * before each rebuild.
     */
    private LinearLayout content;
    private ProgressBar loading;

    /**
     * Reassigned on every buildUI call, so saveConfig always reads the views currently on screen;
     * text typed before a reload is lost.
     */
    private EditText inputPhoneId, inputAccessToken, inputBusinessAccountId, inputWebhookToken;
    private TextView statusBanner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The whole screen is one scroll view wrapping a vertical column, and fillViewport
        // stretches that column to at least the visible height.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));

        // The spinner and the content container sit one after the other in the column, and
        // loadConfig and its callbacks toggle them so only one is visible at a time.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpLoad = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLoad.gravity = android.view.Gravity.CENTER;
        lpLoad.topMargin = dp(60);
        loading.setLayoutParams(lpLoad);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden because nothing is built until the first fetch returns.
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);
        return scroll;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session must be created before loadConfig because the request reads its token;
        // onCreateView has already assigned loading and content by this point.
        session = new SessionManager(requireContext());
        loadConfig();
    }

    /**
     * Shows the spinner, fetches the stored configuration and builds the form from the reply. It
     * runs once at start and again after each successful save.
     */
    private void loadConfig() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        ApiClient.get("/api/v1/whatsapp/config", session.getToken(), "super",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // requireContext in buildUI would throw IllegalStateException, so late
                        // replies are dropped.
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // Missing keys fall back to defaults, so a reply without connected is
                        // treated as not connected and gets the amber-style not-connected banner.
                        boolean connected = response.optBoolean("connected", false);
                        String phone = response.optString("phoneNumber", "");
                        buildUI(connected, phone, response);
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded()) return;
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // A failed fetch still shows the form, built as not connected with an
                        // empty config, so credentials can be entered from scratch; the error
                        // message itself is not displayed.
                        buildUI(false, "", new JSONObject());
                    }
                });
    }

    private void buildUI(boolean connected, String phone, JSONObject config) {
        // Clears the previous build so repeated loads replace the screen instead of stacking a
        // second copy below it.
        content.removeAllViews();

        // Back button row
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        header.setPadding(0, 0, 0, dp(12));

        TextView back = new TextView(requireContext());
        ViewHelper.setStyledText(back,"← Back",14, 0xFF2563EB);
        back.setTypeface(null, Typeface.BOLD);
        // getActivity can be null if the fragment has been detached by the time the tap is
        // handled.
        back.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        header.addView(back);

        View hsp = new View(requireContext());
        // A zero-width view with weight 1 takes up the rest of the row, which keeps the back link
        // at the left edge.
        hsp.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
        header.addView(hsp);

        content.addView(header);

        TextView title = new TextView(requireContext());
        ViewHelper.setStyledText(title,"WhatsApp Settings",20, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, 0, 0, dp(12));
        content.addView(title);

        // Status banner
        statusBanner = new TextView(requireContext());
        statusBanner.setPadding(dp(14), dp(12), dp(14), dp(12));
        statusBanner.setTextSize(13);
        LinearLayout.LayoutParams lpBanner = ViewHelper.createLayoutParams(statusBanner, null, 1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpBanner.bottomMargin = dp(16);
        statusBanner.setLayoutParams(lpBanner);

        // Text, text color and rounded background are all chosen by connected. The connected
        // branch passes a suffix of a bullet and the phone, or an empty suffix when phone is null
        // or empty.
        if (connected) {
            StringBuilder connectedText = new StringBuilder("Connected");
            ViewHelper.appendStatus(connectedText, (phone != null && !phone.isEmpty()) ? " • " + phone : "", statusBanner);
            statusBanner.setTextColor(0xFF166534);
            android.graphics.drawable.GradientDrawable bannerBg = new android.graphics.drawable.GradientDrawable();
            bannerBg.setCornerRadius(dp(10));
            bannerBg.setColor(0xFFDCFCE7);
            statusBanner.setBackground(bannerBg);
        } else {
            statusBanner.setText("Not Connected — Configure credentials below");
            statusBanner.setTextColor(0xFF92400E);
            android.graphics.drawable.GradientDrawable bannerBg = new android.graphics.drawable.GradientDrawable();
            bannerBg.setCornerRadius(dp(10));
            bannerBg.setColor(0xFFFEF3C7);
            statusBanner.setBackground(bannerBg);
        }
        content.addView(statusBanner);

        // Config form card
        LinearLayout formCard = new LinearLayout(requireContext());
        formCard.setOrientation(LinearLayout.VERTICAL);
        formCard.setBackgroundResource(R.drawable.card_bg);
        formCard.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams lpForm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpForm.bottomMargin = dp(12);
        formCard.setLayoutParams(lpForm);

        TextView formTitle = new TextView(requireContext());
        ViewHelper.setTextStyled(formTitle,"Meta WhatsApp Business Credentials",15, null, Typeface.BOLD);
        formTitle.setTextColor(0xFF0F172A);
        formTitle.setPadding(0, 0, 0, dp(12));
        formCard.addView(formTitle);

        inputPhoneId = makeInput("Phone Number ID *");
        // Prefill uses optString with an empty default, so on the error path every field starts
        // blank.
        inputPhoneId.setText(config.optString("phoneNumberId", ""));
        formCard.addView(inputPhoneId);

        // Unlike the other fields, this one is never filled from the fetched config, so every save
        // needs the token typed again.
        inputAccessToken = makeInput("Access Token *");
        inputAccessToken.setSingleLine(true);
        formCard.addView(inputAccessToken);

        inputBusinessAccountId = makeInput("WhatsApp Business Account ID");
        inputBusinessAccountId.setText(config.optString("businessAccountId", ""));
        formCard.addView(inputBusinessAccountId);

        inputWebhookToken = makeInput("Webhook Verify Token");
        inputWebhookToken.setText(config.optString("webhookVerifyToken", ""));
        formCard.addView(inputWebhookToken);

        TextView webhookHint = new TextView(requireContext());
        // Display text only; nothing in saveConfig reads or sends this address.
        ViewHelper.setStyledText(webhookHint,"Webhook URL: https://www.school-portal.example/api/v1/whatsapp/webhook",11, 0xFF64748B);
        webhookHint.setPadding(0, dp(8), 0, dp(12));
        formCard.addView(webhookHint);

        Button btnSave = new Button(requireContext());
        // The label follows the fetched state, but both labels run the same saveConfig.
        btnSave.setText(connected ? "Update Connection" : "Connect WhatsApp");
        btnSave.setTextSize(14);
        btnSave.setTextColor(0xFFFFFFFF);
        btnSave.setTypeface(null, Typeface.BOLD);
        btnSave.setAllCaps(false);
        android.graphics.drawable.GradientDrawable btnBg = new android.graphics.drawable.GradientDrawable();
        btnBg.setCornerRadius(dp(10));
        btnBg.setColor(0xFF22C55E);
        btnSave.setBackground(btnBg);
        btnSave.setPadding(dp(16), dp(12), dp(16), dp(12));
        btnSave.setOnClickListener(v -> saveConfig());
        formCard.addView(btnSave);
        content.addView(formCard);

        // Template list
        content.addView(makeSectionHeading("Message Templates"));

        // Fixed pairs of template name and description. They are only displayed and are neither
        // read from nor sent to the server.
        String[][] templates = {
                {"school_notification", "General school notification"},
                {"fee_reminder", "Fee payment reminder"},
                {"approval_request", "Parent approval with buttons"},
        };
        for (String[] tmpl : templates) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.card_bg);
            row.setPadding(dp(14), dp(10), dp(14), dp(10));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(6);
            row.setLayoutParams(lp);
            TextView name = new TextView(requireContext());
            ViewHelper.setStyledText(name,tmpl[0],13, 0xFF0F172A);
            name.setTypeface(null, Typeface.BOLD);
            ViewHelper.setWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1, name);
            row.addView(name);
            TextView desc = new TextView(requireContext());
            ViewHelper.setStyledText(desc,tmpl[1],11, 0xFF94A3B8);
            row.addView(desc);
            content.addView(row);
        }
    }

    /**
     * Checks the two required fields, builds the JSON body and posts it. Nothing is sent when
     * either required field is empty, and only a toast is shown.
     */
    private void saveConfig() {
        String phoneId = ViewHelper.getText(inputPhoneId);
        String token = ViewHelper.getText(inputAccessToken);
        if (phoneId.isEmpty() || token.isEmpty()) {
            android.widget.Toast.makeText(requireContext(), "Phone Number ID and Access Token are required", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("phoneNumberId", phoneId);
            body.put("accessToken", token);
            // Optional fields are trimmed and left out of the body when blank, rather than sent as
            // empty strings.
            if (!inputBusinessAccountId.getText().toString().trim().isEmpty())
                body.put("businessAccountId", inputBusinessAccountId.getText().toString().trim());
            if (!inputWebhookToken.getText().toString().trim().isEmpty())
                body.put("webhookVerifyToken", inputWebhookToken.getText().toString().trim());

            // Posts to the same path the fetch reads from, with the same token and "super"
            // argument.
            ApiClient.post("/api/v1/whatsapp/config", body, session.getToken(), "super",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject r) {
                            if (!isAdded()) return;
                            android.widget.Toast.makeText(requireContext(), "WhatsApp connected successfully", android.widget.Toast.LENGTH_SHORT).show();
                            // Re-fetches instead of updating the banner locally, so the screen
                            // shows what the server now reports and the button label can change to
                            // its connected form.
                            loadConfig();
                        }

                        @Override
                        public void onError(String message) {
                            if (!isAdded()) return;
                            // On failure the form is left as typed, so the values can be corrected
                            // and saved again.
                            ViewHelper.showToast("Failed: ", message, requireContext(), Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            // Reached when building the body throws, such as JSONException from put; in that case
            // the request is never made.
            ViewHelper.showError(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT);
        }
    }

    // ========== Helpers ==========

    private TextView makeSectionHeading(String text) {
        // Builds a heading with 8 dp of margin above and below, used here to separate the template
        // list from the form.
        TextView tv = new TextView(requireContext());
        ViewHelper.setStyledText(tv,text,15, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewHelper.createLayoutParams(tv, null, 1, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        lp.bottomMargin = dp(8);
        tv.setLayoutParams(lp);
        return tv;
    }

    private EditText makeInput(String hint) {
        // Every input gets full width, a top margin of 8 dp and 14 sp text. Callers set any
        // prefilled text and extra flags afterwards.
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(14);
        et.setPadding(dp(12), dp(10), dp(12), dp(10));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        et.setLayoutParams(lp);
        return et;
    }

    private int dp(int v) {
        // Converts dp to pixels by truncation. At density 2.75, dp(16) is exactly 44, while dp(10)
        // is 27.5 and becomes 27.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
