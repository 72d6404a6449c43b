/*
 * Base for the ID card screens, built in code: a search box over a list filled by one GET when the
 * view is created, plus a card view that replaces the list. Subclasses turn each JSON entry into
 * an item, the item's row text and its click listener. load fills items and calls render; render
 * also runs on every search edit, so the rows always match the latest items filtered by the
 * current query. showCard swaps the list for a card with a QR of the given text, and showList
 * swaps back without rebuilding anything. The view fields are set in onCreateView, so the other
 * methods need the view to exist first.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the student and staff ID card screens share: a searchable list from one GET, and a card
 * whose QR holds the person's qrToken, the text QrAttendanceFragment posts when it scans it.
 */
abstract class IdCardFragment<T> extends Fragment {
    /**
     * Created in onCreateView and read by load for the token and tenant and by showCard for the
     * school name.
     */
    SessionManager session;
    /**
     * listWrap holds the search box and listBox; showCard and showList toggle listWrap against
     * cardBox, so only one of the two is visible at a time.
     */
    private LinearLayout listWrap, listBox, cardBox;
    private EditText search;
    /**
     * Holds the items parsed by the last successful load; render filters it on every call, and a
     * failed load leaves it unchanged, so the previous list stays searchable.
     */
    private final ArrayList<T> items = new ArrayList<>();

    /** The list path; its last segment is also the reply's array key. */
    abstract String path();

    /**
     * Called once for each object entry in the reply array, in array order.
     */
    abstract T parse(JSONObject o);

    /** Name on the first line, details below; the search matches this text. */
    abstract String rowText(T item);

    /**
     * Asked for a new listener for each shown row on every render, so it runs once per row on each
     * keystroke.
     */
    abstract View.OnClickListener rowClick(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF6F8FB);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(12), dp(16), dp(16));
        scroll.addView(root);

        listWrap = new LinearLayout(requireContext());
        listWrap.setOrientation(LinearLayout.VERTICAL);
        search = new EditText(requireContext());
        search.setHint("Search");
        search.setSingleLine(true);
        search.setTextSize(14);
        search.setPadding(dp(14), dp(10), dp(14), dp(10));
        search.setBackgroundResource(R.drawable.input_bg);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            // Each edit rebuilds all rows from items; typing never sends a request.
            public void onTextChanged(CharSequence s, int a, int b, int c) { render(); }
            public void afterTextChanged(Editable s) {}
        });
        listWrap.addView(search);
        listBox = new LinearLayout(requireContext());
        listBox.setOrientation(LinearLayout.VERTICAL);
        listWrap.addView(listBox);
        root.addView(listWrap);

        cardBox = new LinearLayout(requireContext());
        cardBox.setOrientation(LinearLayout.VERTICAL);
        cardBox.setVisibility(View.GONE);
        root.addView(cardBox);
        // Started only after search and listBox exist, because both callbacks call render, which
        // reads them.
        load();
        return scroll;
    }

    private void load() {
        // Takes the text after the last slash, e.g. a path ending in /library/books gives the key
        // books; a path with no slash gives the whole path, since lastIndexOf returns -1.
        String key = path().substring(path().lastIndexOf('/') + 1);
        ApiClient.get(path(), session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject res) {
                // The answer can arrive after the fragment has left its activity, when
                // requireContext would throw, so both callbacks return first.
                if (!isAdded()) return;
                JSONArray arr = res.optJSONArray(key);
                // A reply without the array is reported through onError: its error field if
                // present, else HTTP plus the status code, e.g. HTTP 500, or HTTP 0 when no code
                // is present.
                if (arr == null) { onError(res.optString("error", "HTTP " + res.optInt("_statusCode"))); return; }
                // Cleared only once the array is known to exist, so a bad reply never empties the
                // list.
                items.clear();
                // optJSONObject gives null for entries that are not objects, so those are skipped
                // instead of being passed to parse.
                for (int i = 0; i < arr.length(); i++) if (arr.optJSONObject(i) != null) items.add(parse(arr.optJSONObject(i)));
                render();
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                Toast.makeText(requireContext(), "Failed to load: " + error, Toast.LENGTH_SHORT).show();
                // Rendering after the toast shows the items kept from an earlier load, or the
                // Nothing to show row when there are none.
                render();
            }
        });
    }

    private void render() {
        listBox.removeAllViews();
        // The query is trimmed and lowercased once, so matching ignores case and surrounding
        // spaces; an empty query shows every item.
        String q = search.getText().toString().trim().toLowerCase();
        for (T item : items) {
            String text = rowText(item);
            // Substring match over the whole row text, e.g. the query 7b matches a row whose text
            // contains Class 7B on any of its lines.
            if (!q.isEmpty() && !text.toLowerCase().contains(q)) continue;
            TextView row = new TextView(requireContext());
            ViewStyler.styleText(row, text, 14, 0xFF0F172A);
            row.setPadding(dp(14), dp(12), dp(14), dp(12));
            row.setBackground(rounded(0xFFFFFFFF, 10));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            row.setLayoutParams(lp);
            row.setOnClickListener(rowClick(item));
            listBox.addView(row);
        }
        // Counting children after the loop tells whether any row passed the filter; the
        // placeholder covers both an empty list and a query that matches nothing.
        if (listBox.getChildCount() == 0) {
            TextView empty = new TextView(requireContext());
            ViewStyler.styleText(empty, "Nothing to show", 14, 0xFF94A3B8);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, dp(40), 0, 0);
            listBox.addView(empty);
        }
    }

    /** Hides the list and shows one card; rows whose value is empty are left out. */
    void showCard(String name, String kind, String[][] rows, String qrText, View.OnClickListener onBack) {
        // Rebuilt on every call, so a previous card never stays under the new one.
        cardBox.removeAllViews();
        TextView back = new TextView(requireContext());
        ViewStyler.styleText(back, "← Back", 14, 0xFF2563EB);
        back.setPadding(0, dp(4), 0, dp(12));
        back.setOnClickListener(onBack);
        cardBox.addView(back);

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(18), dp(18), dp(18), dp(18));
        GradientDrawable bg = rounded(0xFFFFFFFF, 16);
        bg.setStroke(dp(2), 0xFF2563EB);
        card.setBackground(bg);
        TextView school = new TextView(requireContext());
        ViewStyler.styleText(school, session.getSchoolName(), 17, 0xFF1E3A8A);
        school.setTypeface(null, Typeface.BOLD);
        card.addView(school);
        TextView label = new TextView(requireContext());
        ViewStyler.styleText(label, kind, 11, 0xFF64748B);
        card.addView(label);
        TextView avatar = new TextView(requireContext());
        // Shows the first two characters uppercased, e.g. a name starting with ab gives AB; a
        // one-character or empty name is shown whole.
        ViewStyler.styleText(avatar, name.length() >= 2 ? name.substring(0, 2).toUpperCase() : name.toUpperCase(), 22, 0xFFFFFFFF);
        avatar.setGravity(Gravity.CENTER);
        GradientDrawable av = new GradientDrawable();
        av.setShape(GradientDrawable.OVAL);
        av.setColor(0xFF2563EB);
        avatar.setBackground(av);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(dp(64), dp(64));
        alp.topMargin = dp(12);
        avatar.setLayoutParams(alp);
        card.addView(avatar);
        TextView nm = new TextView(requireContext());
        ViewStyler.styleText(nm, name, 18, 0xFF0F172A);
        nm.setTypeface(null, Typeface.BOLD);
        nm.setPadding(0, dp(8), 0, dp(6));
        card.addView(nm);
        for (String[] r : rows) {
            // Each row is a label and value pair, and the two are joined with no separator, so the
            // label has to carry its own, such as a colon and a space.
            if (r[1] == null || r[1].isEmpty()) continue;
            TextView tv = new TextView(requireContext());
            ViewStyler.styleText(tv, r[0] + r[1], 13, 0xFF334155);
            tv.setPadding(0, dp(2), 0, dp(2));
            card.addView(tv);
        }
        ImageView qr = new ImageView(requireContext());
        try {
            // Encodes at 512 by 512 pixels and lets the 180 dp ImageView scale it; if encoding
            // throws, a toast reports it and the card is still shown without an image.
            qr.setImageBitmap(new BarcodeEncoder().encodeBitmap(qrText, BarcodeFormat.QR_CODE, 512, 512));
        } catch (Exception e) {
            Toast.makeText(requireContext(), "QR failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams(dp(180), dp(180));
        qlp.topMargin = dp(12);
        qr.setLayoutParams(qlp);
        card.addView(qr);
        TextView token = new TextView(requireContext());
        // The same text is also printed as small grey type under the code.
        ViewStyler.styleText(token, qrText, 11, 0xFF94A3B8);
        card.addView(token);
        cardBox.addView(card);

        // Only visibility changes, so the list rows and the search text are kept and showList
        // returns to the same filtered list.
        listWrap.setVisibility(View.GONE);
        cardBox.setVisibility(View.VISIBLE);
    }

    /**
     * Only flips visibility; the last card stays in cardBox until the next showCard replaces it.
     */
    void showList() {
        cardBox.setVisibility(View.GONE);
        listWrap.setVisibility(View.VISIBLE);
    }

    private GradientDrawable rounded(int color, int radiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(radiusDp));
        return g;
    }

    /**
     * Multiplies by the screen density and truncates, e.g. 16 dp at density 2.75 gives 44 px.
     */
    int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
