/*
 * Builds a super-admin screen entirely in code, where a school is picked from a dropdown and its
 * payment plan settings are loaded, edited and posted back. onCreateView lays out a header, the
 * school spinner, a progress bar and a content area, then calls loadSchools, which fills
 * schoolsList and the spinner adapter behind a placeholder entry. Picking a school sets
 * selectedTenantId and calls loadPaymentConfig, whose reply goes to buildConfigForm to rebuild the
 * content area with plan cards and a form. saveConfig posts every input and finishSave restores
 * the button and reloads the config. PLAN_TYPES and PLAN_LABELS are matched by index throughout.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Super Admin — School Payment Config management screen.
 *
 * Allows SaaS admins to view and configure payment settings (Plan A/B/C)
 * for each school tenant. Shows current config per school and allows
 * editing plan type, UPI details, gateway keys, etc.
 */
public class SuperAdminSchoolPaymentsFragment extends Fragment {

  private static final String TAG = "SuperAdminSchoolPay";

  private SessionManager session;
  private SwipeRefreshLayout swipeRefresh;
  private ProgressBar loading;
  private LinearLayout content;

  // Currently selected tenant
  private String selectedTenantId;
  /**
   * Schools in server order, refilled by each loadSchools; spinner position p maps to index p - 1
   * here because position 0 of the adapter is the placeholder.
   */
  private ArrayList<JSONObject> schoolsList = new ArrayList<>();

  // Plan options for dropdown
  private static final String[] PLAN_TYPES = {"static_upi", "split_payment", "custom_gateway"};
  /**
   * Parallel to PLAN_TYPES: index i is both the label shown at spinner position i and the plan
   * type sent for it. getConfiguredPlanIndex maps type to index and saveConfig maps index to type,
   * so reordering one array without the other would save a different plan than the one shown.
   */
  private static final String[] PLAN_LABELS = {
    "Plan A — Static UPI QR", "Plan B — Split Payment", "Plan C — Custom Gateway"
  };

  // Config form fields
  private Spinner planSpinner;
  /**
   * These inputs are recreated by each buildConfigForm call and read by saveConfig, which needs a
   * form to have been built first.
   */
  private EditText upiIdInput, upiNameInput, merchantIdInput;
  private EditText gatewayProviderInput, gatewayPublicKeyInput, gatewayPrivateKeyInput;
  /**
   * Containers for each plan's inputs; togglePlanFields keeps only the one matching the plan
   * spinner visible.
   */
  private LinearLayout planAFields, planBFields, planCFields;
  private TextView saveBtn;
  /**
   * Reflects the plan spinner's current choice, so it can differ from the stored plan until the
   * form is saved.
   */
  private TextView currentPlanLabel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Supplies the token passed with every request made by this screen.
    session = new SessionManager(requireContext());

    ScrollView scrollView = new ScrollView(requireContext());
    scrollView.setFillViewport(true);
    scrollView.setBackgroundColor(0xFFF1F5F9);

    LinearLayout root = new LinearLayout(requireContext());
    root.setOrientation(LinearLayout.VERTICAL);

    // Header
    LinearLayout header = new LinearLayout(requireContext());
    header.setOrientation(LinearLayout.VERTICAL);
    // padWithBackground returns the drawable, which is then turned into a left-to-right gradient
    // between two colours.
    GradientDrawable headerBg = ViewStyler.padWithBackground(header, dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(12));
    headerBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    headerBg.setColors(new int[]{0xFFD97706, 0xFFF59E0B});
    // The eight values are x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
    // so the top corners stay square and only the bottom two are rounded by 20dp.
    headerBg.setCornerRadii(new float[]{0, 0, 0, 0, dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20)});
    header.setBackground(headerBg);

    TextView headerTitle = new TextView(requireContext());
    ViewStyler.styleText(headerTitle, "School Payment Config", 20, 0xFFFFFFFF);
    headerTitle.setTypeface(null, Typeface.BOLD);
    header.addView(headerTitle);

    TextView headerSub = new TextView(requireContext());
    ViewStyler.styleText(headerSub, "Configure payment plans (A/B/C) for each school", 13, 0xCCFFFFFF);
    headerSub.setPadding(0, dpToPx(4), 0, 0);
    header.addView(headerSub);

    LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    headerLp.bottomMargin = dpToPx(8);
    header.setLayoutParams(headerLp);
    root.addView(header);

    // School selector dropdown
    LinearLayout selectorCard = new LinearLayout(requireContext());
    selectorCard.setOrientation(LinearLayout.VERTICAL);
    selectorCard.setBackgroundResource(R.drawable.card_bg);
    selectorCard.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
    LinearLayout.LayoutParams selLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    selLp.leftMargin = selLp.rightMargin = dpToPx(16);
    selLp.bottomMargin = dpToPx(8);
    selectorCard.setLayoutParams(selLp);

    TextView selLabel = new TextView(requireContext());
    ViewStyler.styleText(selLabel, "Select School *", 12, 0xFF64748B);
    selectorCard.addView(selLabel);

    // Kept local; the refresh listener reaches its adapter through this spinner instead of a
    // field.
    Spinner schoolSpinner = new Spinner(requireContext());
    LinearLayout spinnerWrapper = new LinearLayout(requireContext());
    spinnerWrapper.setOrientation(LinearLayout.HORIZONTAL);
    GradientDrawable sBg = ViewStyler.padWithBackground(spinnerWrapper, dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
    sBg.setCornerRadius(dpToPx(10));
    sBg.setColor(0xFFF8FAFC);
    sBg.setStroke(dpToPx(1), 0xFFE2E8F0);
    spinnerWrapper.setBackground(sBg);
    LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    wrapLp.topMargin = dpToPx(6);
    spinnerWrapper.setLayoutParams(wrapLp);
    schoolSpinner.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    spinnerWrapper.addView(schoolSpinner);
    selectorCard.addView(spinnerWrapper);

    root.addView(selectorCard);

    // Loading + content
    loading = new ProgressBar(requireContext());
    LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    plp.gravity = Gravity.CENTER;
    plp.topMargin = dpToPx(60);
    loading.setLayoutParams(plp);
    // Both the progress bar and the content area start hidden; loadSchools makes the bar visible
    // right away.
    loading.setVisibility(View.GONE);
    root.addView(loading);

    content = new LinearLayout(requireContext());
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(16));
    content.setVisibility(View.GONE);
    root.addView(content);

    scrollView.addView(root);

    // Setup spinner adapter
    ArrayAdapter<String> schoolAdapter = new ArrayAdapter<>(requireContext(),
        android.R.layout.simple_spinner_item, new ArrayList<>());
    // The adapter starts empty and gets its entries from loadSchools.
    schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    schoolSpinner.setAdapter(schoolAdapter);
    schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p, View v, int position, long id) {
        // Position 0 is the "-- Select School --" placeholder
        int index = position - 1;
        // The placeholder at position 0 gives index -1 and is ignored, keeping the previously
        // selected tenant. With three schools, position 2 gives index 1, the second school.
        if (index >= 0 && index < schoolsList.size()) {
          try {
            JSONObject school = schoolsList.get(index);
            String tid = school.optString("id", "");
            // Re-selecting the tenant whose config is already loaded does not fetch it again.
            if (!tid.equals(selectedTenantId)) {
              selectedTenantId = tid;
              loadPaymentConfig();
            }
          } catch (Exception ignored) {}
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> p) {}
    });

    // Swipe refresh
    swipeRefresh = new SwipeRefreshLayout(requireContext());
    swipeRefresh.setColorSchemeResources(R.color.primary);
    // Pull-to-refresh reloads only the school list, not the open tenant's config.
    swipeRefresh.setOnRefreshListener(() -> {
      ArrayAdapter<?> adapter = (ArrayAdapter<?>) schoolSpinner.getAdapter();
      if (adapter != null) loadSchools((ArrayAdapter<String>) adapter);
    });
    swipeRefresh.addView(scrollView);

    // Load schools list, once swipeRefresh exists: every callback stops its indicator.
    loadSchools(schoolAdapter);

    // The swipe layout is the fragment's root view, with the ScrollView as its child.
    return swipeRefresh;
  }

  /**
   * Load all schools (tenants) and populate the spinner.
   */
  private void loadSchools(ArrayAdapter<String> adapter) {
    loading.setVisibility(View.VISIBLE);
    // Content stays hidden while the request runs and is shown again by each callback branch.
    content.setVisibility(View.GONE);

    // The response object carries the HTTP status under "_statusCode"; a missing value reads as 0
    // and falls into the failure branch.
    ApiClient.get("/api/v1/admin/schools", session.getToken(), null,
        new ApiClient.ApiCallback() {
          @Override
          public void onSuccess(JSONObject data) {
            // Callbacks can arrive after the fragment is detached, when requireContext and
            // requireActivity would throw, so they return first.
            if (!isAdded()) return;
            loading.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            content.setVisibility(View.VISIBLE);
            int status = data.optInt("_statusCode", 0);
            if (status >= 200 && status < 300) {
              try {
                JSONArray schools = data.optJSONArray("schools");
                // A reply without a "schools" array is treated as empty, leaving only the
                // placeholder in the spinner.
                if (schools == null) schools = new JSONArray();
                // Cleared and refilled in the same loop that builds the options, so list index i
                // lines up with option i + 1.
                schoolsList.clear();
                ArrayList<String> options = new ArrayList<>();
                // This placeholder is why the selection listener subtracts one from the position.
                options.add("-- Select School --");
                for (int i = 0; i < schools.length(); i++) {
                  JSONObject s = schools.getJSONObject(i);
                  schoolsList.add(s);
                  // Schools without a name are listed as "Unknown".
                  options.add(s.optString("name", "Unknown"));
                }
                // The adapter is replaced in one step on the main thread and the spinner is told
                // to redraw.
                requireActivity().runOnUiThread(() -> {
                  adapter.clear();
                  adapter.addAll(options);
                  adapter.notifyDataSetChanged();
                });
              } catch (Exception e) {
                if (!isAdded()) return;
                content.setVisibility(View.VISIBLE);
                // getJSONObject throws when an array element is not an object, which lands here
                // and shows a message in place of the content.
                showEmpty("Failed to parse schools");
              }
            } else {
              content.setVisibility(View.VISIBLE);
              // A non-2xx status replaces the content area with a message.
              showEmpty("Failed to load schools");
            }
          }
          @Override
          public void onError(String e) {
            if (!isAdded()) return;
            loading.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            content.setVisibility(View.VISIBLE);
            showEmpty("Connection error");
          }
        });
  }

  /**
   * Load payment config for selected tenant.
   */
  private void loadPaymentConfig() {
    // Without a chosen tenant there is nothing to fetch.
    if (selectedTenantId == null || selectedTenantId.isEmpty()) return;

    loading.setVisibility(View.VISIBLE);
    content.setVisibility(View.GONE);

    // Captures the tenant this request is for; replies for a tenant that is no longer selected are
    // dropped, so switching schools quickly shows only the last one's config.
    final String requestTenantId = selectedTenantId;
    // The tenant is passed as a query parameter on the config endpoint.
    ApiClient.get("/api/v1/admin/school-payment-config?tenantId=" + selectedTenantId,
        session.getToken(), null, new ApiClient.ApiCallback() {
          @Override
          public void onSuccess(JSONObject data) {
            if (!isAdded()) return;
            // A dropped stale reply leaves the progress bar up until the reply for the current
            // tenant arrives.
            if (!requestTenantId.equals(selectedTenantId)) return;
            loading.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            int status = data.optInt("_statusCode", 0);
            if (status >= 200 && status < 300) {
              try {
                // optJSONObject gives null when "config" is absent; the field builders then leave
                // inputs empty and getConfiguredPlanIndex picks index 0.
                JSONObject config = data.optJSONObject("config");
                content.setVisibility(View.VISIBLE);
                buildConfigForm(config);
              } catch (Exception e) {
                if (!isAdded()) return;
                content.setVisibility(View.VISIBLE);
                showEmpty("Failed to parse config");
              }
            } else {
              content.setVisibility(View.VISIBLE);
              showEmpty("Failed to load payment config");
            }
          }
          @Override
          public void onError(String e) {
            if (!isAdded()) return;
            if (!requestTenantId.equals(selectedTenantId)) return;
            loading.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            content.setVisibility(View.VISIBLE);
            showEmpty("Connection error");
          }
        });
  }

  /**
   * Build the config form from the loaded config data.
   */
  private void buildConfigForm(JSONObject config) {
    // Drops any earlier form or message; the field references are then reassigned to the new
    // views.
    content.removeAllViews();

    // Plan info cards
    buildPlanInfoCards();

    // Config form card
    LinearLayout formCard = new LinearLayout(requireContext());
    formCard.setOrientation(LinearLayout.VERTICAL);
    formCard.setBackgroundResource(R.drawable.card_bg);
    formCard.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
    LinearLayout.LayoutParams fLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    fLp.topMargin = dpToPx(8);
    formCard.setLayoutParams(fLp);

    TextView formTitle = new TextView(requireContext());
    ViewStyler.styleText(formTitle, "Payment Configuration", 16, 0xFF1E293B);
    formTitle.setTypeface(null, Typeface.BOLD);
    formCard.addView(formTitle);

    // Current plan badge
    currentPlanLabel = new TextView(requireContext());
    currentPlanLabel.setTextSize(12);
    currentPlanLabel.setTextColor(0xFF64748B);
    currentPlanLabel.setPadding(0, dpToPx(4), 0, dpToPx(10));
    formCard.addView(currentPlanLabel);

    // Plan type selector
    TextView planTypeLabel = new TextView(requireContext());
    ViewStyler.styleText(planTypeLabel, "Payment Plan *", 12, 0xFF64748B);
    formCard.addView(planTypeLabel);

    LinearLayout planSpinnerWrapper = new LinearLayout(requireContext());
    planSpinnerWrapper.setOrientation(LinearLayout.HORIZONTAL);
    GradientDrawable psBg = ViewStyler.padWithBackground(planSpinnerWrapper, dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
    psBg.setCornerRadius(dpToPx(10));
    psBg.setColor(0xFFF8FAFC);
    psBg.setStroke(dpToPx(1), 0xFFE2E8F0);
    planSpinnerWrapper.setBackground(psBg);
    LinearLayout.LayoutParams psLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    psLp.topMargin = dpToPx(6);
    psLp.bottomMargin = dpToPx(12);
    planSpinnerWrapper.setLayoutParams(psLp);
    planSpinner = new Spinner(requireContext());
    planSpinner.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    planSpinnerWrapper.addView(planSpinner);
    formCard.addView(planSpinnerWrapper);

    ArrayAdapter<String> planAdapter = new ArrayAdapter<>(requireContext(),
        android.R.layout.simple_spinner_item, PLAN_LABELS);
    planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    planSpinner.setAdapter(planAdapter);

    // Plan A fields
    planAFields = buildPlanAFields(config);
    formCard.addView(planAFields);

    // Plan B fields
    planBFields = buildPlanBFields(config);
    formCard.addView(planBFields);

    // Plan C fields
    planCFields = buildPlanCFields(config);
    formCard.addView(planCFields);

    // The stored plan is applied with direct calls because the selection listener is attached only
    // afterwards.
    int configPlanIdx = getConfiguredPlanIndex(config);
    planSpinner.setSelection(configPlanIdx);
    togglePlanFields(configPlanIdx);
    updateCurrentPlanLabel(configPlanIdx);

    planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p, View v, int position, long id) {
        // Changing the plan only switches visible fields and the label; nothing is sent until the
        // save button is pressed.
        togglePlanFields(position);
        updateCurrentPlanLabel(position);
      }
      @Override
      public void onNothingSelected(AdapterView<?> p) {}
    });

    // Save button
    saveBtn = new TextView(requireContext());
    saveBtn.setText("Save Configuration");
    saveBtn.setTextSize(15);
    saveBtn.setTextColor(0xFFFFFFFF);
    saveBtn.setTypeface(null, Typeface.BOLD);
    saveBtn.setGravity(Gravity.CENTER);
    saveBtn.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
    saveBtn.setClickable(true);
    saveBtn.setFocusable(true);
    GradientDrawable saveBg = new GradientDrawable();
    saveBg.setCornerRadius(dpToPx(10));
    saveBg.setColor(0xFFF59E0B);
    saveBtn.setBackground(saveBg);
    LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    slp.topMargin = dpToPx(16);
    saveBtn.setLayoutParams(slp);
    // Saving uses whatever the form holds at click time, including inputs of hidden plans.
    saveBtn.setOnClickListener(v -> saveConfig());
    formCard.addView(saveBtn);

    content.addView(formCard);
  }

  /**
   * Adds three fixed description cards to the content area ahead of the form, one per plan in the
   * same order as PLAN_LABELS.
   */
  private void buildPlanInfoCards() {
    TextView infoTitle = new TextView(requireContext());
    ViewStyler.styleText(infoTitle, "Payment Plans", 16, 0xFF1E293B);
    infoTitle.setTypeface(null, Typeface.BOLD);
    infoTitle.setPadding(0, dpToPx(8), 0, dpToPx(8));
    content.addView(infoTitle);

    content.addView(makePlanCard(
        "Plan A — Static UPI QR",
        "Budget-friendly. School generates UPI QR, parent scans and pays. 0% gateway fee.",
        "Static UPI QR",
        "0% fee",
        0xFF16A34A
    ));
    content.addView(makePlanCard(
        "Plan B — Split Payment",
        "Auto-splits payment at checkout via Razorpay Route or Stripe Connect. Platform keeps commission.",
        "Auto-split",
        "Platform fee",
        0xFF2563EB
    ));
    content.addView(makePlanCard(
        "Plan C — Custom Gateway",
        "Premium. School uses their own Razorpay/Stripe keys. Fully isolated gateway.",
        "Own gateway",
        "School's fees",
        0xFF7C3AED
    ));
  }

  private LinearLayout buildPlanAFields(JSONObject config) {
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);

    layout.addView(makeLabel("UPI ID (for Plan A)"));
    upiIdInput = makeInput("e.g. school@upi",
        android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    // With a null config each input starts empty; otherwise a missing key also gives an empty
    // string.
    upiIdInput.setText(config != null ? config.optString("upiId", "") : "");
    layout.addView(upiIdInput);

    layout.addView(makeLabel("UPI Name"));
    upiNameInput = makeInput("e.g. Greenfield School",
        android.text.InputType.TYPE_CLASS_TEXT);
    upiNameInput.setText(config != null ? config.optString("upiName", "") : "");
    layout.addView(upiNameInput);

    return layout;
  }

  private LinearLayout buildPlanBFields(JSONObject config) {
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);

    layout.addView(makeLabel("Merchant ID (for Plan B)"));
    merchantIdInput = makeInput("Razorpay/Stripe merchant ID",
        android.text.InputType.TYPE_CLASS_TEXT);
    merchantIdInput.setText(config != null ? config.optString("merchantId", "") : "");
    layout.addView(merchantIdInput);

    return layout;
  }

  private LinearLayout buildPlanCFields(JSONObject config) {
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);

    layout.addView(makeLabel("Gateway Provider (for Plan C)"));
    gatewayProviderInput = makeInput("e.g. razorpay, stripe",
        android.text.InputType.TYPE_CLASS_TEXT);
    gatewayProviderInput.setText(config != null ? config.optString("gatewayProvider", "") : "");
    layout.addView(gatewayProviderInput);

    layout.addView(makeLabel("Gateway Public Key"));
    gatewayPublicKeyInput = makeInput("pk_live_...",
        android.text.InputType.TYPE_CLASS_TEXT);
    gatewayPublicKeyInput.setText(config != null ? config.optString("gatewayPublicKey", "") : "");
    layout.addView(gatewayPublicKeyInput);

    layout.addView(makeLabel("Gateway Private Key"));
    gatewayPrivateKeyInput = makeInput("sk_live_...",
        android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    gatewayPrivateKeyInput.setText(config != null ? config.optString("gatewayPrivateKey", "") : "");
    layout.addView(gatewayPrivateKeyInput);

    return layout;
  }

  /**
   * Position follows PLAN_TYPES order (0, 1, 2 for plans A, B and C). Hidden groups keep their
   * text, so their values still go out on save.
   */
  private void togglePlanFields(int position) {
    // Called from the spinner listener, which may fire after the fragment is detached.
    if (!isAdded()) return;
    planAFields.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    planBFields.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    planCFields.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
  }

  private void updateCurrentPlanLabel(int position) {
    if (isAdded() && currentPlanLabel != null) {
      // Indexes PLAN_LABELS directly, so position must be 0 to 2; the plan adapter holds exactly
      // those three labels.
      currentPlanLabel.setText("Active: " + PLAN_LABELS[position]);
    }
  }

  /**
   * Save the configuration via POST.
   */
  private void saveConfig() {
    // Shows a toast instead of posting when no school has been picked.
    if (selectedTenantId == null || selectedTenantId.isEmpty()) {
      Toast.makeText(requireContext(), "Please select a school", Toast.LENGTH_SHORT).show();
      return;
    }

    // The plan spinner position is used as the PLAN_TYPES index, relying on both arrays sharing
    // one order.
    int planIdx = planSpinner.getSelectedItemPosition();
    String planType = PLAN_TYPES[planIdx];

    // All six inputs are sent trimmed, whatever plan is chosen, so the body also holds fields of
    // plans that are not selected.
    JSONObject body = new JSONObject();
    try {
      body.put("tenantId", selectedTenantId);
      body.put("planType", planType);
      body.put("upiId", upiIdInput.getText().toString().trim());
      body.put("upiName", upiNameInput.getText().toString().trim());
      body.put("merchantId", merchantIdInput.getText().toString().trim());
      body.put("gatewayProvider", gatewayProviderInput.getText().toString().trim());
      body.put("gatewayPublicKey", gatewayPublicKeyInput.getText().toString().trim());
      body.put("gatewayPrivateKey", gatewayPrivateKeyInput.getText().toString().trim());
    } catch (Exception e) {
      Toast.makeText(requireContext(), "Error building request", Toast.LENGTH_SHORT).show();
      return;
    }

    // The button is disabled and dimmed while the request runs so repeated taps do not post again;
    // finishSave and finishSaveError restore it.
    saveBtn.setEnabled(false);
    saveBtn.setText("Saving...");
    saveBtn.setAlpha(0.6f);

    ApiClient.post("/api/v1/admin/school-payment-config", body, session.getToken(), null,
        new ApiClient.ApiCallback() {
          @Override
          public void onSuccess(JSONObject data) {
            if (!isAdded()) return;
            // Results go to the main thread through runOnUiThread; the static helpers take the
            // fragment as an explicit argument.
            requireActivity().runOnUiThread(() -> finishSave(SuperAdminSchoolPaymentsFragment.this, data));
          }
          @Override
          public void onError(String e) {
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> finishSaveError(SuperAdminSchoolPaymentsFragment.this));
          }
        });
  }

  /**
   * Maps a stored plan type to its spinner position. A null config, a missing key or an unknown
   * type gives 0; "custom_gateway" gives 2.
   */
  private int getConfiguredPlanIndex(JSONObject config) {
    if (config == null) return 0;
    String planType = config.optString("planType", "static_upi");
    for (int i = 0; i < PLAN_TYPES.length; i++) {
      if (PLAN_TYPES[i].equals(planType)) return i;
    }
    return 0;
  }

  // ─── UI Helpers ────────────────────────────────────────────

  private void showEmpty(String msg) {
    // Replaces everything in the content area, including any form, with one centred message.
    content.removeAllViews();
    TextView tv = new TextView(requireContext());
    ViewStyler.styleTextWithGravity(tv, msg, 14, 0xFF94A3B8, Gravity.CENTER);
    tv.setPadding(0, dpToPx(60), 0, 0);
    content.addView(tv);
  }

  /**
   * The feeLabel text goes in the coloured pill beside the title and the badge text in the grey
   * pill under the description; for Plan A "0% fee" sits by the title and "Static UPI QR" below.
   */
  private LinearLayout makePlanCard(String title, String desc, String badge,
                                     String feeLabel, int badgeColor) {
    LinearLayout card = new LinearLayout(requireContext());
    card.setOrientation(LinearLayout.VERTICAL);
    card.setBackgroundResource(R.drawable.card_bg);
    card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.bottomMargin = dpToPx(8);
    card.setLayoutParams(lp);

    LinearLayout top = new LinearLayout(requireContext());
    top.setOrientation(LinearLayout.HORIZONTAL);
    top.setGravity(Gravity.CENTER_VERTICAL);
    TextView t = new TextView(requireContext());
    ViewStyler.styleText(t, title, 14, 0xFF1E293B);
    t.setTypeface(null, Typeface.BOLD);
    // Zero width with weight 1 lets the title take the remaining row width, pushing the fee pill
    // to the right edge.
    ViewStyler.applyWeightedParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, t);
    top.addView(t);
    TextView badgeTv = new TextView(requireContext());
    ViewStyler.styleText(badgeTv, feeLabel, 11, badgeColor);
    badgeTv.setTypeface(null, Typeface.BOLD);
    GradientDrawable badgeBg = ViewStyler.padTextWithBackground(badgeTv, dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
    badgeBg.setCornerRadius(dpToPx(12));
    // The mask keeps the colour's RGB and sets alpha to 0x10, so 0xFF16A34A becomes 0x1016A34A, a
    // faint fill under a full-colour stroke.
    badgeBg.setColor(0x10FFFFFF & badgeColor);
    badgeBg.setStroke(dpToPx(1), badgeColor);
    badgeTv.setBackground(badgeBg);
    top.addView(badgeTv);
    card.addView(top);

    TextView d = new TextView(requireContext());
    ViewStyler.styleText(d, desc, 12, 0xFF64748B);
    d.setPadding(0, dpToPx(4), 0, 0);
    card.addView(d);

    LinearLayout feeRow = new LinearLayout(requireContext());
    feeRow.setOrientation(LinearLayout.HORIZONTAL);
    feeRow.setPadding(0, dpToPx(6), 0, 0);
    TextView feeLbl = new TextView(requireContext());
    ViewStyler.styleText(feeLbl, badge, 11, 0xFF475569);
    GradientDrawable fBg = ViewStyler.padTextWithBackground(feeLbl, dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
    fBg.setCornerRadius(dpToPx(12));
    fBg.setColor(0xFFF1F5F9);
    fBg.setStroke(dpToPx(1), 0xFFE2E8F0);
    feeLbl.setBackground(fBg);
    feeRow.addView(feeLbl);
    card.addView(feeRow);

    return card;
  }

  private TextView makeLabel(String text) {
    TextView tv = new TextView(requireContext());
    ViewStyler.styleText(tv, text, 12, 0xFF64748B);
    // Top padding separates each label from the input above it.
    tv.setPadding(0, dpToPx(10), 0, dpToPx(4));
    return tv;
  }

  /**
   * Builds a single-line, rounded input with the given hint and input type; callers set its text
   * and add it to a layout.
   */
  private EditText makeInput(String hint, int inputType) {
    EditText et = new EditText(requireContext());
    et.setHint(hint);
    et.setTextSize(14);
    et.setTextColor(0xFF1E293B);
    et.setHintTextColor(0xFF94A3B8);
    et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
    et.setInputType(inputType);
    et.setSingleLine(true);
    GradientDrawable bg = new GradientDrawable();
    bg.setCornerRadius(dpToPx(10));
    bg.setColor(0xFFF8FAFC);
    bg.setStroke(dpToPx(1), 0xFFE2E8F0);
    et.setBackground(bg);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.bottomMargin = dpToPx(2);
    et.setLayoutParams(lp);
    return et;
  }

  private int dpToPx(int dp) {
    // Multiplies by screen density and truncates: at density 2.75, 16dp gives 44px and 3dp gives
    // 8.25, cut to 8px.
    return (int) (dp * getResources().getDisplayMetrics().density);
  }

  // Static forms for the save glue and bridges for the numbered callbacks.
  static void handleSaveClick(SuperAdminSchoolPaymentsFragment f, View v) { f.saveConfig(); }

  /**
   * Runs on the main thread after the save request answers; the button is restored first on every
   * outcome.
   */
  static void finishSave(SuperAdminSchoolPaymentsFragment f, JSONObject data) {
    f.saveBtn.setEnabled(true);
    f.saveBtn.setText("Save Configuration");
    f.saveBtn.setAlpha(1f);
    // Success is a 2xx "_statusCode"; the reload that follows uses selectedTenantId as it stands
    // when this runs.
    int status = data.optInt("_statusCode", 0);
    if (status >= 200 && status < 300) {
      Toast.makeText(f.requireContext(), "Payment config saved!", Toast.LENGTH_SHORT).show();
      // Reload config to reflect saved state
      f.loadPaymentConfig();
    } else {
      // Prefers the server's "error" text, then "message", then a fixed fallback.
      String err = data.optString("error", data.optString("message", "Failed to save"));
      Toast.makeText(f.requireContext(), err, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Handles a failed request: restores the save button and reports a connection error, leaving the
   * form as it was.
   */
  static void finishSaveError(SuperAdminSchoolPaymentsFragment f) {
    f.saveBtn.setEnabled(true);
    f.saveBtn.setText("Save Configuration");
    f.saveBtn.setAlpha(1f);
    Toast.makeText(f.requireContext(), "Connection error", Toast.LENGTH_SHORT).show();
  }
}
