package com.pelritia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.razorpay.PaymentResultListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the whole signed-in shell: a role-themed top bar, a role-specific bottom nav and one
 * fragment container. Payment results are forwarded to whichever screen set activePaymentListener.
 */
public class MainActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Static, so it outlives a single screen. Payment callbacks are silently dropped while it is
     * null.
     */
    public static PaymentResultListener activePaymentListener = null;
    private static final String TAG = "MainActivity";

    private LinearLayout bottomNav;
    private View topBar;
    private View topBarAccentLine;
    private TextView topBarTitle;
    private ImageView btnBack;
    private View btnNotifications;
    private View btnMitra;
    private TextView notificationBadge;
    private TextView mitraBadge;
    private View btnMitraWrap;
    private View btnNotifyWrap;
    private View topBarLogo;
    private ImageView topBarLogoImage;
    private TextView topBarLogoText;
    private TextView topBarSubtitle;
    private ImageView topBarVerifiedBadge;

    private TextView[] navEmojis;
    private TextView[] navLabels;
    private LinearLayout[] navContainers;
    private BroadcastReceiver unreadReceiver;

    private SessionManager session;
    private List<BottomNavConfig.NavItem> navItems;
    private int activeIndex = 0;
    private boolean isDetailMode = false;
    private boolean chatHeaderApplied = false;
    private boolean mitraPolling = false;
    private android.os.Handler mitraPollHandler;
    private Runnable mitraPollTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF1E40AF);
        // White ya dark icons? Status bar dark hai — icons light rakho
        window.getDecorView().setSystemUiVisibility(
            window.getDecorView().getSystemUiVisibility()
                & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        // Created before setContentView because applyLogoFromPrefs, called once the views are
        // bound, reads from it.
        session = new SessionManager(this);

        setContentView(R.layout.activity_main);

        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Edge-to-edge is on, so the content root pads itself. The bottom pad is the larger of the
        // nav bar and keyboard insets. With a 48 px nav bar and an 800 px keyboard it is 800, so
        // the keyboard never covers the bottom of the form.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(android.R.id.content), new MainActivityInsetsListener());

        topBar = findViewById(R.id.topBar);
        topBarTitle = findViewById(R.id.topBarTitle);
        bottomNav = findViewById(R.id.bottomNav);
        btnBack = findViewById(R.id.btnBack);
        btnNotifications = findViewById(R.id.btnNotifications);
        notificationBadge = findViewById(R.id.notificationBadge);
        btnMitra = findViewById(R.id.btnMitra);
        mitraBadge = findViewById(R.id.mitraBadge);
        btnMitraWrap = findViewById(R.id.btnMitraWrap);
        btnNotifyWrap = findViewById(R.id.btnNotifyWrap);
        topBarLogo = findViewById(R.id.topBarLogo);
        topBarLogoImage = findViewById(R.id.topBarLogoImage);
        topBarLogoText = findViewById(R.id.topBarLogoText);
        topBarSubtitle = findViewById(R.id.topBarSubtitle);
        topBarVerifiedBadge = findViewById(R.id.topBarVerifiedBadge);
        topBarAccentLine = findViewById(R.id.topBarAccentLine);
        // Must run after every top bar view is bound. It returns early if the image or text view
        // is still null.
        applyLogoFromPrefs();

        
        btnBack.setOnClickListener(new MainActivityClickListener(this, 0));
        btnNotifications.setOnClickListener(new MainActivityClickListener(this, 1));
        btnMitra.setOnClickListener(new MainActivityClickListener(this, 2));
        applyHeaderIcons();

        // Back stack badalne pe header/chat mode update karo
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // openWebBrowser hides the top bar and sets detail mode; once the browser is left the
            // bar comes back and detail mode ends.
            if (isDetailMode && !(shown instanceof WebFragment)) {
                topBar.setVisibility(View.VISIBLE);
                isDetailMode = false;
            }
            // Back from the subscription gate returns to the sign-in, which has no top bar (as in
            // showLogin). The sign-in that switchTab pops past into the shell (bottom nav up) keeps it.
            if (shown instanceof LoginFragment && bottomNav.getVisibility() != View.VISIBLE) topBar.setVisibility(View.GONE);
            updateTopBarState();
            applyChatMode();
        });

        // Receives unread counts as the "count" extra, default 0. It hops to the UI thread because
        // the badge is a view.
        unreadReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context ctx, Intent intent) {
                int cnt = intent.getIntExtra("count", 0);
                runOnUiThread(() -> updateNotificationBadge(cnt));
            }
        };
        android.content.IntentFilter filter = new android.content.IntentFilter("com.pelritia.UNREAD_COUNT");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            NotificationChannels.registerReceiver(this, unreadReceiver, filter);
        } else {
            registerReceiver(unreadReceiver, filter);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1001);
            }
        }

        NotificationHelper.createNotificationChannel(this);

        // The poll schedule and the push token are only set up for an existing session. New logins
        // get them in onLoginSuccess.
        if (session.isLoggedIn()) {
            startNotificationService();
            FirebaseTokenManager.registerCurrentToken(this);
        }

        if (session.isLoggedIn()) {
            showMainUI();
            switchTab(0);
            handlePushIntent(getIntent());
            if (isChatRole()) {
                startMitraPolling();
            }
        } else {
            showLogin();
        }

        // On an expired session the poll schedule is cancelled and the super admin login is pushed
        // on top of the back stack.
        ApiClient.setSessionExpiredListener(new RefreshDispatcher(this, 0));

        // Check for updates
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkForUpdate();
    }

    /**
     * Linear mix of two opaque colours per channel, truncated. t=0 gives a and t=1 gives b, and
     * alpha is always forced to FF. For a=0xFF0000, b=0x0000FF and t=0.55: red is 255-140.25,
     * truncated to 114 (0x72), and blue is 140.25, truncated to 140 (0x8C). The result is
     * 0xFF72008C.
     */
    private static int blend(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    private void applyRoleTheme() {
        if (topBar == null) return;
        String role = session != null ? session.getRole() : null;
        int start = UiKit.roleGradientStart(role);
        int end = UiKit.roleGradientEnd(role);
        int statusColor = UiKit.roleColor(role);
        // Diagonal three-stop gradient
        int mid = blend(start, end, 0.55f);
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[]{start, mid, end});
        bg.setCornerRadius(0f);
        topBar.setBackground(bg);

        if (topBarAccentLine != null) topBarAccentLine.setBackgroundColor(end);

        // The status bar takes the flat role colour, not the gradient. The light-icon flag is
        // cleared so icons stay white on it.
        getWindow().setStatusBarColor(statusColor);
        // Top icons always light (white)
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * True in detail mode even with no session. applyChatMode uses it to decide when to re-show
     * the bottom nav.
     */
    private boolean isLoggedInOrDetail() {
        return isDetailMode || (session != null && session.isLoggedIn());
    }

    /**
     * Logo source priority: stored base64 bitmap first, then the stored content URI, then a
     * coloured circle with text or the bundled logo. Any decode or read failure falls silently to
     * the next source.
     */
    public void applyLogoFromPrefs() {
        if (session == null || topBarLogoImage == null || topBarLogoText == null) return;
        String b64 = session.getLogoBase64();
        String uri = session.getLogoImageUri();
        String text = session.getLogoText();
        int color = session.getLogoColor();

        if (b64 != null && !b64.isEmpty()) {
            try {
                byte[] decoded = Base64.decode(b64, Base64.NO_WRAP);
                Bitmap bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                if (bmp != null) { applyLogoImage(bmp); return; }
            } catch (Exception ignored) {}
        }
        if (uri != null && !uri.isEmpty()) {
            try {
                android.net.Uri imgUri = android.net.Uri.parse(uri);
                java.io.InputStream stream = getContentResolver().openInputStream(imgUri);
                if (stream != null) {
                    Bitmap bmp = BitmapFactory.decodeStream(stream);
                    stream.close();
                    if (bmp != null) {
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        // The URI image is cached as base64 so later calls skip the content
                        // resolver. PNG is lossless, so the quality value 80 has no effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
                        String newB64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                        session.setLogoBase64(newB64);
                        applyLogoImage(bmp); return;
                    }
                }
            } catch (Exception ignored) {}
        }

        // Rounded circle with solid color
        GradientDrawable rounded = new GradientDrawable();
        rounded.setShape(GradientDrawable.OVAL);
        rounded.setColor(color);
        // Reached only when neither bitmap source produced an image.
        topBarLogo.setBackground(rounded);
        topBarLogo.setClipToOutline(true);

        if (text != null && !text.isEmpty()) {
            topBarLogoImage.setVisibility(View.GONE);
            topBarLogoText.setVisibility(View.VISIBLE);
            topBarLogoText.setText(text);
        } else {
            topBarLogoImage.setImageResource(R.drawable.ic_logo);
            topBarLogoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topBarLogoImage.setPadding(0, 0, 0, 0);
            topBarLogoImage.setVisibility(View.VISIBLE);
            topBarLogoText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a decoded bitmap in the circular logo and hides the text logo. Clipping both the frame
     * and the image keeps the bitmap inside the oval.
     */
    private void applyLogoImage(Bitmap bmp) {
        topBarLogoImage.setImageBitmap(bmp);
        topBarLogoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topBarLogoImage.setPadding(0, 0, 0, 0);
        topBarLogoImage.setVisibility(View.VISIBLE);
        topBarLogoText.setVisibility(View.GONE);

        GradientDrawable rounded = new GradientDrawable();
        rounded.setShape(GradientDrawable.OVAL);
        rounded.setColor(0xFF2563EB); // dark blue fallback (bitmap will fill it)
        topBarLogo.setBackground(rounded);
        topBarLogo.setClipToOutline(true);
        topBarLogoImage.setClipToOutline(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a logo changed on another screen shows up here.
        applyLogoFromPrefs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared first so a poll that is already queued returns early in
        // refreshMitraUnread. The pending callback is then removed.
        mitraPolling = false;
        if (mitraPollHandler != null && mitraPollTask != null) {
            mitraPollHandler.removeCallbacks(mitraPollTask);
        }
        if (unreadReceiver != null) {
            // Unregistering throws if the receiver was never registered, so the error is
            // swallowed.
            try {
                unregisterReceiver(unreadReceiver);
            } catch (Exception ignored) {}
        }
    }

    

    // ═══════════════════════════════════════
    // BOTTOM NAVIGATION
    // ═══════════════════════════════════════

    private void setupBottomNav() {
        // Rebuilt from scratch on every call. The three arrays are indexed the same way as
        // navItems.
        bottomNav.removeAllViews();
        String role = session.getRole();

        navItems = BottomNavConfig.getNavItems(role);
        navEmojis = new TextView[navItems.size()];
        navLabels = new TextView[navItems.size()];
        navContainers = new LinearLayout[navItems.size()];
        topBarTitle.setText(getTitleForRole(role));

        for (int i = 0; i < navItems.size(); i++) {
            BottomNavConfig.NavItem item = navItems.get(i);
            // Only the first tab is highlighted at build time. switchTab(0) is expected to follow.
            boolean isActive = (i == 0);

            // Wrapper LinearLayout (dot + icon + label)
            LinearLayout col = new LinearLayout(this);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            col.setLayoutParams(colParams);
            col.setPadding(0, dpToPx(6), 0, dpToPx(4));
            col.setClickable(true);
            col.setFocusable(true);

            // Active dot (colored)
            View dot = new View(this);
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setShape(GradientDrawable.OVAL);
            dotBg.setColor(isActive ? item.iconBgColor : 0x00000000);
            dot.setBackground(dotBg);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dpToPx(4), dpToPx(4));
            dotLp.bottomMargin = dpToPx(2);
            dot.setLayoutParams(dotLp);

            // Icon box
            LinearLayout iconBox = new LinearLayout(this);
            iconBox.setOrientation(LinearLayout.HORIZONTAL);
            iconBox.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dpToPx(42), dpToPx(34));
            iconLp.gravity = Gravity.CENTER_HORIZONTAL;
            iconBox.setLayoutParams(iconLp);

            TextView emoji = new TextView(this);
            emoji.setText(item.emoji);
            emoji.setTextSize(17);
            emoji.setGravity(Gravity.CENTER);
            iconBox.addView(emoji);

            // Label
            TextView label = new TextView(this);
            label.setText(item.label);
            label.setTextSize(10);
            label.setTextColor(isActive ? item.iconBgColor : 0xFF94a3b8);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLp.topMargin = dpToPx(2);
            label.setLayoutParams(labelLp);
            label.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);

            // Child order matters: updateNavHighlight reads index 0 as the dot and index 1 as the
            // icon box.
            col.addView(dot);
            col.addView(iconBox);
            col.addView(label);

            final int index = i;
            col.setOnClickListener(v -> onNavItemSelected(index, v));

            navEmojis[i] = emoji;
            navLabels[i] = label;
            navContainers[i] = col;

            bottomNav.addView(col);
        }
    }

    private void onNavItemSelected(int index, View view) {
        switchTab(index);
    }

    // ═══════════════════════════════════════
    // STATIC ENTRY POINTS (glue listeners and runnables)
    // ═══════════════════════════════════════

    static WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        int imeBottom = Math.max(bars.bottom, ime.bottom);
        v.setPadding(bars.left, bars.top, bars.right, imeBottom);
        return insets;
    }

    static void onBackButtonClick(MainActivity a, View v) {
        a.onBackPressed();
    }

    static void openNotifications(MainActivity a, View v) {
        a.loadDetailFragment(new SuperAdminNotificationsFragment(), "Notifications");
    }

    static void openMitraChat(MainActivity a, View v) {
        a.loadDetailFragment(new ChatConversationsFragment(), "E-Campus Mitra");
        // The badge is cleared at once on open. The refresh that follows does nothing while a
        // chat screen is showing or polling is off.
        a.updateMitraBadge(0);
        a.refreshMitraUnread();
    }

    static void onNavItemClick(MainActivity a, int index, View v) { a.onNavItemSelected(index, v); }

    static void navigatePushScreen(MainActivity a, String path) { a.navigateSafely(path); }

    static void applyTopBarTitle(MainActivity a, String title) {
        if (a.topBarTitle != null && title != null) {
            a.topBarTitle.setText(title);
        }
    }

    static void runShowGateUi(MainActivity a) {
        a.topBar.setVisibility(View.VISIBLE);
        if (a.bottomNav != null) a.bottomNav.setVisibility(View.GONE);
        a.btnBack.setVisibility(View.GONE);
        a.topBarLogo.setVisibility(View.VISIBLE);
    }

    static void refreshHeaderOnUi(MainActivity a) {
        a.applyRoleTheme();
        String role = a.session.getRole();
        a.topBarTitle.setText(a.getTitleForRole(role));
        a.setRoleSubtitle();
        a.applyLogoFromPrefs();
    }

    static void logoutToSuperAdminLogin(MainActivity a) {
        a.session.logout();
        a.stopNotificationService();
        a.showSuperAdminLogin();
    }

    /** Holds the activity for a SchoolDetailRunnable that sets the notification badge. */
    static final class UnreadCountCallback {
        final MainActivity activity;
        UnreadCountCallback(MainActivity activity) { this.activity = activity; }
        static void updateUnreadBadge(UnreadCountCallback cb, int count) { cb.activity.updateNotificationBadge(count); }
    }

    /** Holds the activity for a SchoolDetailRunnable that sets the Mitra badge. */
    static final class BadgeCountCallback {
        final MainActivity activity;
        BadgeCountCallback(MainActivity activity) { this.activity = activity; }
        static void updateMitraBadgeCount(BadgeCountCallback cb, int count) { cb.activity.updateMitraBadge(count); }
    }

    // ═══════════════════════════════════════
    // HEADER ICONS
    // ═══════════════════════════════════════

    private void applyHeaderIcons() {
        if (btnMitraWrap != null) {
            boolean showChat = isChatRole();
            // Agar current screen bhi chat hai to phir bhi mat dikhao
            Fragment cur = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            boolean onChatScreen = cur instanceof ChatConversationsFragment || cur instanceof ChatThreadFragment;
            btnMitraWrap.setVisibility(showChat && !onChatScreen ? View.VISIBLE : View.GONE);
            if (btnNotifyWrap != null) btnNotifyWrap.setVisibility(onChatScreen ? View.GONE : View.VISIBLE);
        }
    }

    // ═══════════════════════════════════════
    // TAB SWITCHING
    // ═══════════════════════════════════════

    private void switchTab(int index) {
        // Out-of-range indexes are ignored. This covers roles with fewer tabs, where a push link
        // can ask for tab 4.
        if (navItems == null || index >= navItems.size()) return;
        activeIndex = index;
        isDetailMode = false;

        // Clear backstack
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }

        String role = session.getRole();
        Fragment fragment;

        switch (role) {
            case "SUPER_ADMIN": fragment = getSuperAdminFragment(index); break;
            case "SCHOOL_ADMIN": fragment = getSchoolAdminFragment(index); break;
            case "DIRECTOR": fragment = getDirectorFragment(index); break;
            case "TEACHER": fragment = getTeacherFragment(index); break;
            case "STUDENT": fragment = getStudentFragment(index); break;
            case "PARENT": fragment = getParentFragment(index); break;
            case "LIBRARIAN": fragment = getLibrarianFragment(index); break;
            case "TRANSPORT": fragment = getTransportFragment(index); break;
            case "ACCOUNTANT": fragment = getAccountantFragment(index); break;
            default: fragment = new ProfileFragment(); break;
        }

        String tabTitle = navItems.get(index).label;
        // The first tab shows the school name (or the app name) rather than the nav label.
        if (index == 0) tabTitle = getTitleForRole(role);
        topBarTitle.setText(tabTitle);
        updateNavHighlight(index);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
        updateTopBarState();
    }


    // ═══════════════════════════════════════
    // FRAGMENT FACTORIES
    // ═══════════════════════════════════════

    private Fragment getSuperAdminFragment(int tab) {
        switch (tab) {
            case 0: return new SuperAdminDashboardFragment();
            case 1: return new SuperAdminSchoolsFragment();
            case 2: return new SuperAdminUsersFragment();
            case 3: return new SuperAdminInvoicesFragment();
            case 4: return MoreFragment.newInstance("SUPER_ADMIN");
            default: return new SuperAdminDashboardFragment();
        }
    }

    private Fragment getSchoolAdminFragment(int tab) {
        switch (tab) {
            case 0: return new SchoolAdminDashboardFragment();
            case 1: return new StudentsFragment();
            case 2: return new StaffFragment();
            case 3: return new NoticesFragment();
            case 4: return MoreFragment.newInstance("SCHOOL_ADMIN");
            default: return new SchoolAdminDashboardFragment();
        }
    }

    private Fragment getDirectorFragment(int tab) {
        switch (tab) {
            case 0: return new DirectorDashboardFragment();
            case 1: return new DirectorAnalyticsFragment();
            case 2: return new StaffFragment();
            case 3: return MoreFragment.newInstance("DIRECTOR");
            default: return new DirectorDashboardFragment();
        }
    }

    private Fragment getTeacherFragment(int tab) {
        switch (tab) {
            case 0: return new TeacherDashboardFragment();
            case 1: return new TeacherAttendanceFragment();
            case 2: return new TeacherHomeworkFragment();
            case 3: return new TeacherMarksFragment();
            case 4: return MoreFragment.newInstance("TEACHER");
            default: return new TeacherDashboardFragment();
        }
    }

    private Fragment getStudentFragment(int tab) {
        switch (tab) {
            case 0: return new StudentDashboardFragment();
            case 1: return new StudentAttendanceFragment();
            case 2: return new StudentHomeworkFragment();
            case 3: return new StudentResultsFragment();
            case 4: return MoreFragment.newInstance("STUDENT");
            default: return new StudentDashboardFragment();
        }
    }

    private Fragment getParentFragment(int tab) {
        switch (tab) {
            case 0: return new ParentDashboardFragment();
            case 1: return new ParentChildrenFragment();
            case 2: return new ParentAttendanceFragment();
            case 3: return new ParentFeesFragment();
            case 4: return MoreFragment.newInstance("PARENT");
            default: return new ParentDashboardFragment();
        }
    }

    private Fragment getLibrarianFragment(int tab) {
        switch (tab) {
            case 0: return new LibrarianDashboardFragment();
            case 1: return new LibrarianBooksFragment();
            case 2: return new LibrarianIssuesFragment();
            case 3: return new LibrarianFinesFragment();
            case 4: return MoreFragment.newInstance("LIBRARIAN");
            default: return new LibrarianDashboardFragment();
        }
    }

    private Fragment getTransportFragment(int tab) {
        switch (tab) {
            case 0: return new TransportDashboardFragment();
            case 1: return new TransportRoutesFragment();
            case 2: return new TransportBoardingFragment();
            case 3: return new TransportStudentsFragment();
            case 4: return MoreFragment.newInstance("TRANSPORT");
            default: return new TransportDashboardFragment();
        }
    }

    private Fragment getAccountantFragment(int tab) {
        switch (tab) {
            case 0: return new AccountantDashboardFragment();
            case 1: return new AccountantFeesFragment();
            case 2: return new AccountantIncomeFragment();
            case 3: return new AccountantExpensesFragment();
            case 4: return MoreFragment.newInstance("ACCOUNTANT");
            default: return new AccountantDashboardFragment();
        }
    }

    // ═══════════════════════════════════════
    // HEADER
    // ═══════════════════════════════════════

    private void updateTopBarState() {
        if (topBar == null) return;

        // True when anything is on the back stack or detail mode is set. In that case Back is
        // shown and the logo is hidden.
        boolean showBack = getSupportFragmentManager().getBackStackEntryCount() > 0 || isDetailMode;
        btnBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        topBarLogo.setVisibility(showBack ? View.GONE : View.VISIBLE);

        // The tab title is restored only on a root tab, so a detail title set by
        // loadDetailFragment is kept.
        if (!showBack && navItems != null && activeIndex < navItems.size()) {
            String role = session.getRole();
            String tabTitle = navItems.get(activeIndex).label;
            if (activeIndex == 0) tabTitle = getTitleForRole(role);
            topBarTitle.setText(tabTitle);
        }
    }

    /**
     * Roles that get the chat button and unread polling. SUPER_ADMIN, STUDENT and LIBRARIAN are
     * excluded.
     */
    private boolean isChatRole() {
        if (session == null) return false;
        String r = session.getRole();
        return "SCHOOL_ADMIN".equals(r)
                || "DIRECTOR".equals(r)
                || "TEACHER".equals(r)
                || "ACCOUNTANT".equals(r)
                || "PARENT".equals(r)
                || "TRANSPORT".equals(r);
    }

    private void applyChatMode() {
        applyHeaderIcons();
        applyChatHeader();
        if (bottomNav != null) {
            Fragment cur = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            boolean isThread = cur instanceof ChatThreadFragment;
            // A chat thread hides the bottom nav. Any other screen shows it again only when
            // isLoggedInOrDetail is true.
            if (isThread) bottomNav.setVisibility(View.GONE);
            else if (isLoggedInOrDetail()) bottomNav.setVisibility(View.VISIBLE);
        }
    }

    /**
     * chatHeaderApplied makes sure the role subtitle is restored once, on leaving chat. Subtitles
     * on other screens are left alone.
     */
    private void applyChatHeader() {
        if (topBarVerifiedBadge == null) return;
        Fragment cur = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        boolean onChatScreen = cur instanceof ChatConversationsFragment || cur instanceof ChatThreadFragment;
        topBarVerifiedBadge.setVisibility(onChatScreen ? View.VISIBLE : View.GONE);
        if (topBarSubtitle != null) {
            if (onChatScreen) {
                chatHeaderApplied = true;
                String school = session.getSchoolName();
                // Falls back to the app name when the school name is null or blank.
                topBarSubtitle.setText(school != null && !school.trim().isEmpty() ? school : "E-CampusBridge");
            } else if (chatHeaderApplied) {
                chatHeaderApplied = false;
                setRoleSubtitle();
            }
        }
    }

    /**
     * Subtitle format is "School • Role". Roles without a label here get an empty role part, e.g.
     * "School • ".
     */
    private void setRoleSubtitle() {
        if (topBarSubtitle == null) return;
        String role = session.getRole();
        if ("SUPER_ADMIN".equals(role)) {
            topBarSubtitle.setText("Super Admin");
            return;
        }
        String schoolName = session.getSchoolHeaderSubtitle();
        String roleLabel = "";
        if ("SCHOOL_ADMIN".equals(role)) roleLabel = "School Admin";
        else if ("TEACHER".equals(role)) roleLabel = "Teacher";
        else if ("STUDENT".equals(role)) roleLabel = "Student";
        else if ("PARENT".equals(role)) roleLabel = "Parent";
        else if ("DIRECTOR".equals(role)) roleLabel = "Director";
        if (!schoolName.isEmpty()) {
            topBarSubtitle.setText(schoolName + " \u2022 " + roleLabel);
        } else {
            topBarSubtitle.setText(roleLabel);
        }
    }

    /**
     * Restyles every tab: the active one gets a gradient box, the dot and a bold coloured label,
     * the rest stay flat grey.
     */
    private void updateNavHighlight(int index) {
        if (navEmojis == null) return;
        for (int i = 0; i < navEmojis.length; i++) {
            boolean active = (i == index);
            BottomNavConfig.NavItem item = navItems.get(i);
            navEmojis[i].setTextColor(active ? 0xFFffffff : 0xFF64748b);
            navLabels[i].setTextColor(active ? item.iconBgColor : 0xFF94a3b8);
            navLabels[i].setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);

            LinearLayout col = navContainers[i];
            // child[1] = iconBox
            View iconBox = col.getChildAt(1);
            if (iconBox != null) {
                GradientDrawable bg;
                if (active) {
                    bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{item.iconBgColor, UiKit.darken(item.iconBgColor, 0.82f)});
                    iconBox.setElevation(dpToPx(2));
                } else {
                    bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.RECTANGLE);
                    bg.setColor(0xFFF1F5F9);
                    iconBox.setElevation(0);
                }
                bg.setCornerRadius(dpToPx(11));
                iconBox.setBackground(bg);
            }
            // child[0] = dot
            View dot = col.getChildAt(0);
            if (dot != null) {
                GradientDrawable dotBg = new GradientDrawable();
                dotBg.setShape(GradientDrawable.OVAL);
                dotBg.setColor(active ? item.iconBgColor : 0x00000000);
                dot.setBackground(dotBg);
            }
        }
    }

    /**
     * School roles see the stored school name. A null role and SUPER_ADMIN see the app name.
     */
    private String getTitleForRole(String role) {
        if (role == null) return "E-CampusBridge";
        switch (role) {
            case "STUDENT": case "PARENT": case "TEACHER":
            case "DIRECTOR": case "LIBRARIAN": case "TRANSPORT": case "ACCOUNTANT":
            case "SCHOOL_ADMIN":
                return session.getSchoolName();
            default:
                return "E-CampusBridge";
        }
    }

    // ═══════════════════════════════════════
    // NAVIGATION
    // ═══════════════════════════════════════

    public void openTab(int index) {
        switchTab(index);
    }

    public void setTopBarTitle(String title) {
        runOnUiThread(new MainActivityMessageRunnable(this, title, 1));
    }

    /**
     * Stacked so Back returns to the tab. applyChatMode runs right away because the back stack
     * listener only fires once the commit executes.
     */
    public void loadDetailFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
        updateTopBarState();
        applyChatMode(); // thread screen pe bottom nav turant hide ho
    }

    public void loadDetailFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
        updateTopBarState();
        topBarTitle.setText(title);
        applyChatMode(); // chat screen pe badge/bottom-nav turant sync ho
    }

    /**
     * Generic list screen load karo bina naya Java class banaye.
     */
    public void loadGenericFragment(String title, String apiUrl) {
        GenericListFragment fragment = new GenericListFragment(title, apiUrl);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
        updateTopBarState();
        topBarTitle.setText(title); // Top bar mein list ka title dikhao
    }

    /**
     * Full screen WebFragment dikhata hai (bina top bar aur nav bar).
     * 
     * Usage: ((MainActivity) requireActivity()).openWebBrowser();
     */
    public void openWebBrowser() {
        topBar.setVisibility(View.GONE);
        bottomNav.setVisibility(View.GONE);
        getWindow().setStatusBarColor(0xFF1E40AF);
        isDetailMode = true;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, WebFragment.newInstance())
                .addToBackStack(null)
                .commit();
        updateTopBarState();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // back stack listener updates the top bar
        } else if (isDetailMode) {
            isDetailMode = false;
            switchTab(activeIndex);
        } else if (activeIndex != 0) {
            switchTab(0);
        } else {
            stopNotificationService();
            super.onBackPressed();
        }
    }

    // ═══════════════════════════════════════
    // LOGIN SUCCESS handler
    // ═══════════════════════════════════════

    public void onLoginSuccess() {
        showMainUI();
        switchTab(0);
        startNotificationService();
        FirebaseTokenManager.registerCurrentToken(this); // FCM token backend ko
        applyHeaderIcons();
        if (isChatRole()) startMitraPolling();
    }

    private void showMainUI() {
        topBar.setVisibility(View.VISIBLE);
        bottomNav.setVisibility(View.VISIBLE);
        applyRoleTheme();
        isDetailMode = false;
        setupBottomNav();
        if (topBarSubtitle != null) {
            String role = session.getRole();
            String roleDisplay = "";
            if ("SUPER_ADMIN".equals(role)) {
                roleDisplay = "Super Admin";
            } else {
                String schoolName = session.getSchoolHeaderSubtitle();
                if ("SCHOOL_ADMIN".equals(role)) roleDisplay = "School Admin";
                else if ("TEACHER".equals(role)) roleDisplay = "Teacher";
                else if ("STUDENT".equals(role)) roleDisplay = "Student";
                else if ("PARENT".equals(role)) roleDisplay = "Parent";
                else if ("DIRECTOR".equals(role)) roleDisplay = "Director";
                if (!schoolName.isEmpty()) {
                    roleDisplay = schoolName + " \u2022 " + roleDisplay;
                }
            }
            topBarSubtitle.setText(roleDisplay);
        }
        updateTopBarState();
        // "School" is treated as the placeholder school name. Only then is the tenant settings
        // call made to fill in the real data.
        if (!session.isSuperAdmin() && "School".equals(session.getSchoolName())) {
            fetchSchoolInfoOnStartup();
        }
    }

    public void showLogin() {
        isDetailMode = false; activeIndex = 0; // else Back on the sign-in would switch to a tab of no role
        topBar.setVisibility(View.GONE);
        bottomNav.setVisibility(View.GONE);
        getWindow().setStatusBarColor(0xFF1E40AF);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new LoginFragment())
                .commit();
    }

    /**
     * Added to the back stack, unlike showLogin, so Back can leave this screen.
     */
    public void showSuperAdminLogin() {
        topBar.setVisibility(View.GONE);
        bottomNav.setVisibility(View.GONE);
        getWindow().setStatusBarColor(0xFF0F172A);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new SuperAdminLoginFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Push notification se aaye intent ko handle karta hai.
     * Extra "push_screen" contains a web-app relative path like "/messages".
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) return;
        String screen = intent.getStringExtra("push_screen");
        if (screen == null || screen.isEmpty()) return;
        if (!session.isLoggedIn()) return; // till the user is on login, do not navigate
        runOnUiThread(() -> navigateSafely(screen));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    /**
     * Navigation errors from a bad path are swallowed, so a push can never crash the app.
     */
    private void navigateSafely(String path) {
        try { navigateToScreen(path); }
        catch (Exception ignored) {}
    }

    /**
     * The first match wins, so check order matters. "/fees/123" goes to tab 4. A path containing
     * both "messages" and "fees" opens chat.
     */
    private void navigateToScreen(String path) {
        // Parse web paths like "/fees", "/fees/123", "/messages", "/attendance"
        if ("/".equals(path)) { switchTab(0); return; }
        if (path.contains("messages")) {
            loadDetailFragment(new ChatConversationsFragment(), "E-Campus Mitra");
            return;
        }
        if (path.contains("homework")) { switchTab(2); return; }
        if (path.contains("attendance")) { switchTab(1); return; }
        if (path.contains("notices") || path.contains("live-classes")) { switchTab(3); return; }
        if (path.contains("fees")) { switchTab(4); return; }
        if (path.contains("devices")) { loadDetailFragment(new DevicesFragment(), "Devices"); return; }
        // other paths fall back to the dashboard
        switchTab(0);
    }

    private void startNotificationService() {
        NotificationPollScheduler.schedule(this);
    }

    private void stopNotificationService() {
        NotificationPollScheduler.cancel(this);
    }

    public void refreshHeader() {
        runOnUiThread(new MainActivityRunnable(this, 1));
    }

    /**
     * School info server se laata hai, session mein save karta hai aur header refresh karta hai.
     */
    private void fetchSchoolInfoOnStartup() {
        String token = session.getToken();
        String tenant = session.getTenantSlug();
        if (token == null || tenant == null) return;
        // Any failure or missing "tenant" object leaves the stored info unchanged.
        ApiClient.get("/api/v1/tenants/settings", token, tenant, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject res) {
                try {
                    JSONObject tenantData = res.optJSONObject("tenant");
                    if (tenantData != null) {
                        session.saveSchoolInfo(
                            tenantData.optString("schoolName", ""),
                            tenantData.optString("gstinNumber", ""),
                            tenantData.optString("address", ""),
                            tenantData.optString("city", ""),
                            tenantData.optString("state", ""),
                            tenantData.optString("pincode", ""),
                            tenantData.optString("foundedYear", ""),
                            tenantData.optString("phone", ""),
                            tenantData.optString("website", ""),
                            tenantData.optString("motto", ""),
                            tenantData.optString("logoUrl", "")
                        );
                        String ps = tenantData.optString("primaryColor", "");
                        if (!ps.isEmpty()) {
                            // A colour that fails to parse is ignored and the old logo colour is
                            // kept.
                            try { session.setLogoColor(readHex(ps)); } catch (Exception ignored) {}
                        }
                        // Update live UI topbar
                        refreshHeader();
                    }
                } catch (Exception ignored) {}
            }
            @Override public void onError(String err) {}
        });
    }

    /**
     * Calling this again while already polling does nothing. The first fetch runs immediately,
     * then every 10 000 ms on the main looper.
     */
    private void startMitraPolling() {
        if (mitraPolling) return;
        mitraPollHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        mitraPollTask = new Runnable() {
            @Override public void run() {
                refreshMitraUnread();
                if (mitraPollHandler != null) mitraPollHandler.postDelayed(this, 10000L);
            }
        };
        mitraPolling = true;
        refreshMitraUnread();
        mitraPollHandler.postDelayed(mitraPollTask, 10000L);
    }

    private void refreshMitraUnread() {
        // Also skips fetches while a chat screen is open, since that screen shows the counts
        // itself.
        if (!mitraPolling || session == null || !session.isLoggedIn()) return;
        if (!isChatRole()) { updateMitraBadge(0); return; }
        // Chat screen foreground pe hai to fetch skip
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChatConversationsFragment
                || getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChatThreadFragment) return;
        ApiClient.get("/api/v1/messages/conversations",
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject res) {
                        // The session is checked again because a logout can happen while the
                        // request is in flight.
                        if (session == null || !session.isLoggedIn()) return;
                        int unread = res.optInt("unread", 0);
                        runOnUiThread(() -> updateMitraBadge(unread));
                    }
                    @Override public void onError(String error) {}
                });
    }

    /**
     * Counts above 99 show as "99+", e.g. 150 → "99+". Zero or negative hides the badge.
     */
    private void updateMitraBadge(int count) {
        if (mitraBadge == null) return;
        if (count > 0) {
            mitraBadge.setVisibility(View.VISIBLE);
            mitraBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            mitraBadge.setVisibility(View.GONE);
        }
    }

    private void updateNotificationBadge(int count) {
        if (notificationBadge == null) return;
        if (count > 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            notificationBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            notificationBadge.setVisibility(View.GONE);
        }
    }


    public void showGateUI() {
        runOnUiThread(new MainActivityRunnable(this, 0));
    }

    /**
     * Accepts an optional "#". "#1E40AF" → 0xFF1E40AF. Alpha is always forced to FF, even for
     * eight-digit input. Non-hex input throws NumberFormatException.
     */
    private int readHex(String hex) {
        String c = hex.replace("#", "");
        long v = Long.parseLong(c, 16);
        return 0xFF000000 | (int) v;
    }

    /**
     * Truncates rather than rounds. At density 2.75, 6 dp → 16.5 → 16 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // ═══════════════════════════════════════
    // RAZORPAY PAYMENT HANDLING
    // ═══════════════════════════════════════

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        if (activePaymentListener != null) {
            activePaymentListener.onPaymentSuccess(razorpayPaymentId);
        }
    }

    @Override
    public void onPaymentError(int code, String description) {
        if (activePaymentListener != null) {
            activePaymentListener.onPaymentError(code, description);
        }
    }
}
