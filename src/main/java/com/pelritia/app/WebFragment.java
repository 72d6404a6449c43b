/*
 * Hosts an in-app browser limited to one site. It wires a WebView to an address bar and back,
 * forward, reload, home and go buttons, then loads either the URL from its arguments or the site's
 * admin login page. Typed addresses are normalized in navigateToUrl and checked by isSiteUri,
 * which the WebViewClient also uses to block links to other hosts. Page callbacks keep the address
 * bar, progress bar, overlay and button state in step with the WebView.
 */
package com.pelritia.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


public class WebFragment extends Fragment {

    /**
     * Base for every site URL built here. Its host is the only one isSiteUri accepts, and the
     * login path is appended to it for the start page and the home button.
     */
    private static final String PRODUCTION_URL = "https://www.schoolportal.example";

    private WebView         webView;
    private EditText        urlInput;
    private ProgressBar     webProgress;
    private LinearLayout    loadingOverlay;
    private ImageView       btnBack, btnForward, btnRefresh, btnHome, btnGo;

    private String initialUrl;

    /**
     * Stores the start address under the "url" key that onViewCreated reads back.
     */
    public static WebFragment newInstance(@NonNull String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView        = view.findViewById(R.id.webView);
        urlInput       = view.findViewById(R.id.urlInput);
        webProgress    = view.findViewById(R.id.webProgress);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        btnBack        = view.findViewById(R.id.btnWebBack);
        btnForward     = view.findViewById(R.id.btnWebForward);
        btnRefresh     = view.findViewById(R.id.btnWebRefresh);
        btnHome        = view.findViewById(R.id.btnWebHome);
        btnGo          = view.findViewById(R.id.btnUrlGo);

        // The views above must be assigned first, because both setup methods register listeners on
        // them. The settings must also be in place before the first loadUrl below.
        setupWebView();
        setupButtons();

        if (getArguments() != null && getArguments().containsKey("url")) {
            // Bundle.getString with a default also yields the login URL when the key exists but
            // maps to null.
            initialUrl = getArguments().getString("url", PRODUCTION_URL + "/admin/login");
        } else {
            initialUrl = PRODUCTION_URL + "/admin/login";
        }
        
        urlInput.setText(initialUrl);
        webView.loadUrl(initialUrl);
    }

    @Override
    public void onDestroyView() {
        // onPause and onResume rely on running between onViewCreated and this call, while webView
        // is assigned.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void setupButtons() {
        // Back and forward check history first, so a tap with nothing to move to does nothing even
        // while the button is still clickable.
        btnBack.setOnClickListener(v -> {
            if (webView.canGoBack()) webView.goBack();
        });

        btnForward.setOnClickListener(v -> {
            if (webView.canGoForward()) webView.goForward();
        });

        btnRefresh.setOnClickListener(v -> webView.reload());

        btnHome.setOnClickListener(v ->
                webView.loadUrl(PRODUCTION_URL + "/admin/login"));

        btnGo.setOnClickListener(v -> navigateToUrl());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        // Enable JavaScript
        settings.setJavaScriptEnabled(true);

        // DOM storage (localStorage, sessionStorage)
        settings.setDomStorageEnabled(true);

        // Database storage
        settings.setDatabaseEnabled(true);

        // Disable file access
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Wide viewport with overview mode
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Cache — default mode
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Mixed content — never load HTTP resources from an HTTPS page
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Media playback — no user gesture required
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Pinch zoom without on-screen zoom controls
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // isAdded stops callbacks that arrive after the fragment is detached from touching
                // its views.
                if (isAdded()) {
                    webProgress.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    urlInput.setText(url);
                    urlInput.setSelection(urlInput.getText().length());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAdded()) {
                    webProgress.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    urlInput.setText(url);
                    // This is the only place the back/forward state is refreshed, so it reflects
                    // history as of the last finished page.
                    updateNavButtons();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
                // Only URLs of the site load inside the WebView; others are blocked
                return !isSiteUri(request.getUrl());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 update and show the bar, and 100 hides it. When the fragment is
                // detached, neither branch touches the bar.
                if (isAdded() && newProgress < 100) {
                    webProgress.setProgress(newProgress);
                    webProgress.setVisibility(View.VISIBLE);
                } else {
                    if (isAdded()) webProgress.setVisibility(View.GONE);
                }
            }
        });

        // URL bar "Go" action via keyboard
        urlInput.setOnEditorActionListener(new EditorActionListener(this, 1));

        // Select all text when focused
        urlInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) urlInput.selectAll();
        });
    }

    /**
     * Registered through EditorActionListener with kind 1. It returns true only for the Go action,
     * which consumes it; other actions return false and keep their default handling.
     */
    static boolean onUrlEditorAction(WebFragment f, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            f.navigateToUrl();
            return true;
        }
        return false;
    }

    private void navigateToUrl() {
        String input = ViewHelper.textOf(urlInput);
        if (input.isEmpty()) return;

        // Normalize URL — add a scheme, or treat the input as a path on the site
        if (!input.startsWith("http://") && !input.startsWith("https://")) {
            input = input.contains(".") && !input.contains(" ")
                    ? "https://" + input
                    : PRODUCTION_URL + (input.startsWith("/") ? input : "/" + input);
        }

        // Safety gate — only allow navigation within the site
        if (!isSiteUri(Uri.parse(input.replace('\\', '/')))) {
            input = PRODUCTION_URL;
        }

        webView.loadUrl(input);
        webView.requestFocus();
    }

    /**
     * Accepts only http or https URIs whose host equals the base URL's host, ignoring case. A null
     * URI, another scheme, a missing host, or a host with an extra or missing label all give
     * false.
     */
    private static boolean isSiteUri(Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null
                && host.equalsIgnoreCase(Uri.parse(PRODUCTION_URL).getHost());
    }

    private void updateNavButtons() {
        // Unavailable directions are dimmed to 30% opacity and made unclickable. Until the first
        // page finishes, both buttons keep their default look.
        btnBack.setAlpha(webView.canGoBack() ? 1.0f : 0.3f);
        btnForward.setAlpha(webView.canGoForward() ? 1.0f : 0.3f);
        btnBack.setClickable(webView.canGoBack());
        btnForward.setClickable(webView.canGoForward());
    }

    /** Exposes the WebView of this fragment */
    public WebView getWebView() { return webView; }
}
