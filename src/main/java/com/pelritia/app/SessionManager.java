package com.pelritia.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, their school and its logo, kept in one preference file. Token, tenant and
 * role read null when unset, since callers test null; the other strings read "" instead.
 */
public class SessionManager {

    private static final String PREF_NAME = "ecb_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TENANT = "tenant_slug";
    private static final String KEY_ROLE = "role";
    private static final String KEY_SCHOOL_NAME = "school_name";
    private static final String KEY_CITY = "school_city";
    private static final String KEY_LOGO_COLOR = "logo_color";
    private static final String KEY_REMEMBERED_EMAIL = "remembered_email";
    private static final String KEY_REMEMBER_CHECKED = "remember_checked";
    // The order of saveSchoolInfo's arguments after the name.
    private static final String[] SCHOOL_KEYS = {"school_gstin", "school_address", KEY_CITY,
            "school_state", "school_pincode", "school_founded_year", "school_phone",
            "school_website", "school_motto", "school_logo_url"};

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveLogin(String token, String tenantSlug, String userId, String email,
                          String firstName, String lastName, String role) {
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_TENANT, tenantSlug)
                .putString("user_id", userId)
                .putString("email", email)
                .putString("first_name", firstName)
                .putString("last_name", lastName)
                .putString(KEY_ROLE, role)
                .apply();
    }

    public String getToken() { return prefs.getString(KEY_TOKEN, null); }

    public String getTenantSlug() { return prefs.getString(KEY_TENANT, null); }

    public String getRole() { return prefs.getString(KEY_ROLE, null); }

    public String getUserId() { return prefs.getString("user_id", ""); }

    public String getEmail() { return prefs.getString("email", ""); }

    public String getFullName() {
        return (prefs.getString("first_name", "") + " " + prefs.getString("last_name", "")).trim();
    }

    public boolean isLoggedIn() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public boolean isSuperAdmin() { return "SUPER_ADMIN".equals(getRole()); }

    /**
     * Drops the login, the school and the logo; the remembered super admin email survives.
     */
    public void logout() {
        String email = getRememberedEmail();
        boolean checked = prefs.getBoolean(KEY_REMEMBER_CHECKED, false);
        prefs.edit().clear()
                .putString(KEY_REMEMBERED_EMAIL, email)
                .putBoolean(KEY_REMEMBER_CHECKED, checked)
                .apply();
    }

    // "School" is the placeholder that makes MainActivity fetch the tenant settings.
    public String getSchoolName() { return prefs.getString(KEY_SCHOOL_NAME, "School"); }

    public void setSchoolName(String name) { prefs.edit().putString(KEY_SCHOOL_NAME, name).apply(); }

    /**
     * An empty name keeps the stored one; every other field is stored as given.
     */
    public void saveSchoolInfo(String schoolName, String gstinNumber, String address, String city,
                               String state, String pincode, String foundedYear, String phone,
                               String website, String motto, String logoUrl) {
        String[] values = {gstinNumber, address, city, state, pincode, foundedYear, phone, website,
                motto, logoUrl};
        SharedPreferences.Editor e = prefs.edit();
        if (schoolName != null && !schoolName.isEmpty()) e.putString(KEY_SCHOOL_NAME, schoolName);
        for (int i = 0; i < SCHOOL_KEYS.length; i++) e.putString(SCHOOL_KEYS[i], values[i]);
        e.apply();
    }

    /**
     * The school name, with the city after a comma when one is stored; "" while only the
     * placeholder name is known.
     */
    public String getSchoolHeaderSubtitle() {
        String name = getSchoolName();
        if (name == null || "School".equals(name)) name = "";
        String city = prefs.getString(KEY_CITY, "");
        if (city == null || city.isEmpty()) return name;
        return name.isEmpty() ? city : name + ", " + city;
    }

    public int getLogoColor() { return prefs.getInt(KEY_LOGO_COLOR, 0xFF2563EB); }

    public void setLogoColor(int color) { prefs.edit().putInt(KEY_LOGO_COLOR, color).apply(); }

    public String getLogoText() { return prefs.getString("logo_text", ""); }

    public void setLogoText(String text) { prefs.edit().putString("logo_text", text).apply(); }

    public String getLogoImageUri() { return prefs.getString("logo_image_uri", ""); }

    public void setLogoImageUri(String uri) { prefs.edit().putString("logo_image_uri", uri).apply(); }

    public String getLogoBase64() { return prefs.getString("logo_base64", ""); }

    public void setLogoBase64(String base64) { prefs.edit().putString("logo_base64", base64).apply(); }

    public String getRememberedEmail() { return prefs.getString(KEY_REMEMBERED_EMAIL, ""); }

    public void saveRememberedEmail(String email) {
        prefs.edit().putString(KEY_REMEMBERED_EMAIL, email).apply();
    }

    public void clearRememberedEmail() { prefs.edit().remove(KEY_REMEMBERED_EMAIL).apply(); }

    public void setRememberChecked(boolean checked) {
        prefs.edit().putBoolean(KEY_REMEMBER_CHECKED, checked).apply();
    }
}
