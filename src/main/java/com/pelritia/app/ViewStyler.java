/*
 * Stateless static helpers that set text, size, colour, gravity, typeface, padding, backgrounds
 * and linear layout params on the views handed in, show toasts, and join strings. Each group has
 * one core method with the real steps; the names after it forward their arguments unchanged, so
 * editing a core changes every alias in its group. Several names are overloaded across groups
 * (styleText, applyText, setStyledText, styleLabel, setPrefixedText, showErrorToast, showToast,
 * createLayoutParams), and Java picks among them by argument types. There are no fields; each call
 * works only on its arguments.
 */
package com.pelritia.app;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The small view helpers, one implementation each. The screens call them under many names
 * (also through ViewHelper and UiMessages.ViewStyler / UiMessages.ViewHelper); each other name is a
 * one-line alias of the implementation above it.
 */
public class ViewStyler {
    /**
     * Package-private so that ViewHelper and the classes nested in UiMessages can extend it and
     * expose these statics under their own names. Code in other packages can neither subclass nor
     * create one.
     */
    ViewStyler() {}

    // Text, size (sp) and colour.
    public static void styleText(TextView tv, String text, float sizeSp, int color) {
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
    }
    /**
     * From here to setColoredText, each name calls styleText with the same four arguments.
     */
    public static void applyText(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }
    public static void setTextSizeColor(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }
    public static void setStyledText(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }
    public static void setTextStyle(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }
    public static void styleBody(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }
    public static void setColoredText(TextView tv, String text, float sizeSp, int color) { styleText(tv, text, sizeSp, color); }

    // As styleText, plus gravity.
    public static void styleTextWithGravity(TextView tv, String text, float sizeSp, int color, int gravity) {
        styleText(tv, text, sizeSp, color);
        tv.setGravity(gravity);
    }
    /**
     * Each name from here to setCenteredText calls styleTextWithGravity; the centred names still
     * use whatever gravity is passed.
     */
    public static void styleTextGravity(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void styleCenteredText(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    /**
     * This five-argument styleText ends in two ints, so styleText(tv, s, 14f, 0xFF475569,
     * Gravity.CENTER) lands here rather than on the Typeface overload further down.
     */
    public static void styleText(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void styleCentered(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void applyTextWithGravity(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void setTextStyleWithGravity(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void applyCenteredText(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }
    public static void setCenteredText(TextView tv, String text, float sizeSp, int color, int gravity) { styleTextWithGravity(tv, text, sizeSp, color, gravity); }

    // Text, size and typeface style; the caller sets the colour after.
    public static void styleTextWithTypeface(TextView tv, String text, float sizeSp, Typeface typeface, int style) {
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTypeface(typeface, style);
    }
    /**
     * From here to setTextStyled, each name forwards to styleTextWithTypeface, and none of them
     * sets colour.
     */
    public static void setTextWithStyle(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    /**
     * It takes a TextView, so a Button fits, since Button extends TextView.
     */
    public static void styleButton(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    /**
     * This styleText overload is picked when the fourth argument is a Typeface. A literal null
     * there also resolves here, since null cannot be an int.
     */
    public static void styleText(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void setTextSizeTypeface(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void applyText(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void styleLabel(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void setStyledText(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void setTextSizeStyle(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void styleTextTypeface(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void styleTextWithStyle(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void applyTextStyle(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void applyStyledText(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }
    public static void setTextStyled(TextView tv, String text, float sizeSp, Typeface typeface, int style) { styleTextWithTypeface(tv, text, sizeSp, typeface, style); }

    // prefix + value as styled text.
    public static void applyLabeledText(String prefix, String value, TextView tv, float sizeSp, int color) {
        styleText(tv, prefix + value, sizeSp, color);
    }
    public static void setPrefixedText(String prefix, String value, TextView tv, float sizeSp, int color) { applyLabeledText(prefix, value, tv, sizeSp, color); }
    public static void styleLabeledText(String prefix, String value, TextView tv, float sizeSp, int color) { applyLabeledText(prefix, value, tv, sizeSp, color); }
    /**
     * Shares its name with the typeface styleLabel above; the String first argument keeps the two
     * apart.
     */
    public static void styleLabel(String prefix, String value, TextView tv, float sizeSp, int color) { applyLabeledText(prefix, value, tv, sizeSp, color); }
    public static void stylePrefixedText(String prefix, String value, TextView tv, float sizeSp, int color) { applyLabeledText(prefix, value, tv, sizeSp, color); }
    public static void setLabelText(String prefix, String value, TextView tv, float sizeSp, int color) { applyLabeledText(prefix, value, tv, sizeSp, color); }

    // Appends tail to head and shows the whole.
    public static void setPrefixedLabel(StringBuilder head, String tail, TextView tv) {
        head.append(tail);
        tv.setText(head.toString());
    }
    /**
     * Each name below forwards to setPrefixedLabel, so each also grows the caller's builder.
     */
    public static void appendAndSetText(StringBuilder head, String tail, TextView tv) { setPrefixedLabel(head, tail, tv); }
    public static void appendStatus(StringBuilder head, String tail, TextView tv) { setPrefixedLabel(head, tail, tv); }
    public static void setTextAppended(StringBuilder head, String tail, TextView tv) { setPrefixedLabel(head, tail, tv); }

    // As setPrefixedLabel, with size and colour.
    public static void appendAndStyleText(StringBuilder head, String tail, TextView tv, float sizeSp, int color) {
        styleText(tv, head.append(tail).toString(), sizeSp, color);
    }
    /**
     * A StringBuilder first argument picks this setPrefixedText; a String picks the
     * applyLabeledText alias above.
     */
    public static void setPrefixedText(StringBuilder head, String tail, TextView tv, float sizeSp, int color) { appendAndStyleText(head, tail, tv, sizeSp, color); }
    public static void appendAndApplyText(StringBuilder head, String tail, TextView tv, float sizeSp, int color) { appendAndStyleText(head, tail, tv, sizeSp, color); }

    // Trimmed text of a field.
    public static String textOf(EditText et) {
        return et.getText().toString().trim();
    }
    public static String trimmedText(EditText et) { return textOf(et); }
    public static String readText(EditText et) { return textOf(et); }
    /**
     * Named getText like the EditText method but static. It takes the field as its argument and
     * returns a trimmed String rather than an Editable.
     */
    public static String getText(EditText et) { return textOf(et); }
    public static String getTrimmedText(EditText et) { return textOf(et); }

    // Toast of prefix + message.
    public static void showToast(String prefix, String message, Context ctx, int duration) {
        Toast.makeText(ctx, prefix + message, duration).show();
    }
    /**
     * Every name below through toastMessage forwards to showToast with the same four arguments.
     */
    public static void showMessage(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    public static void showPrefixedToast(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    public static void toastWithPrefix(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    public static void showMessageToast(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    /**
     * This showErrorToast takes two Strings; the one below takes an Exception and a StringBuilder,
     * and the argument types choose between them.
     */
    public static void showErrorToast(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    public static void toastConcat(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }
    public static void toastMessage(String prefix, String message, Context ctx, int duration) { showToast(prefix, message, ctx, duration); }

    // Toast of prefix + the exception's message.
    public static void showErrorToast(Exception e, StringBuilder prefix, Context ctx, int duration) {
        prefix.append(e.getMessage());
        Toast.makeText(ctx, prefix.toString(), duration).show();
    }
    /**
     * A call to showToast with an Exception first resolves here, not to the String showToast
     * above.
     */
    public static void showToast(Exception e, StringBuilder prefix, Context ctx, int duration) { showErrorToast(e, prefix, ctx, duration); }
    public static void showError(Exception e, StringBuilder prefix, Context ctx, int duration) { showErrorToast(e, prefix, ctx, duration); }
    public static void toastError(Exception e, StringBuilder prefix, Context ctx, int duration) { showErrorToast(e, prefix, ctx, duration); }

    // Pads v and hands back a new drawable, which the caller styles and sets as background.
    public static GradientDrawable paddedTextBackground(View v, int left, int top, int right, int bottom) {
        v.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }
    public static GradientDrawable paddedBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable padAndCreateBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable paddedDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable padWithDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable padWithBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable createPaddedBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable applyCardStyle(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable createPaddedDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable padTextWithBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    /**
     * Each alias here returns the same plain rectangle, whatever its name says of pill, card or
     * badge. Any shape or colour comes from the caller.
     */
    public static GradientDrawable createPillBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable applyPaddedGradient(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable cardDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable createBadgeDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable createBadgeBackground(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }
    public static GradientDrawable paddedTextDrawable(View v, int left, int top, int right, int bottom) { return paddedTextBackground(v, left, top, right, bottom); }

    // Rounds and fills shape, then sets background on v.
    public static void applyRoundedBackground(GradientDrawable shape, float radiusPx, int color, View v, Drawable background) {
        shape.setCornerRadius(radiusPx);
        shape.setColor(color);
        v.setBackground(background);
    }
    public static void applyBadgeStyle(GradientDrawable shape, float radiusPx, int color, View v, Drawable background) { applyRoundedBackground(shape, radiusPx, color, v, background); }
    public static void applyButtonBackground(GradientDrawable shape, float radiusPx, int color, View v, Drawable background) { applyRoundedBackground(shape, radiusPx, color, v, background); }
    public static void roundedBackground(GradientDrawable shape, float radiusPx, int color, View v, Drawable background) { applyRoundedBackground(shape, radiusPx, color, v, background); }

    // Weighted LinearLayout params on v.
    public static void setWeight(int width, int height, float weight, View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
    }
    /**
     * All eight names below forward to setWeight.
     */
    public static void applyWeight(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void setLayoutWeight(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void applyWeightedParams(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void setWeightedLayoutParams(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void setWeightedLayout(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void applyLayoutWeight(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void applyWeightParams(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }
    public static void setWeightParams(int width, int height, float weight, View v) { setWeight(width, height, weight, v); }

    // Sets the typeface; the params come back unapplied (callers add margins).
    public static LinearLayout.LayoutParams createLayoutParams(TextView tv, Typeface typeface, int style, int width, int height) {
        tv.setTypeface(typeface, style);
        return new LinearLayout.LayoutParams(width, height);
    }
    /**
     * These aliases keep the argument order typeface, style, width, height.
     */
    public static LinearLayout.LayoutParams setTypefaceWithParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams makeParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams typefaceWithParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams makeLayoutParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams typefaceParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams typefaceLayoutParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams styleWithLayoutParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams labelParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams applyTypefaceParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }
    public static LinearLayout.LayoutParams applyTypefaceWithParams(TextView tv, Typeface typeface, int style, int width, int height) { return createLayoutParams(tv, typeface, style, width, height); }

    // Sets the orientation; the params come back unapplied.
    public static LinearLayout.LayoutParams styledParams(LinearLayout layout, int orientation, int width, int height) {
        layout.setOrientation(orientation);
        return new LinearLayout.LayoutParams(width, height);
    }
    public static LinearLayout.LayoutParams createParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    public static LinearLayout.LayoutParams newLayoutParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    public static LinearLayout.LayoutParams linearParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    public static LinearLayout.LayoutParams makeLinearParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    /**
     * Same name as the TextView createLayoutParams above, but it takes four arguments starting
     * with a LinearLayout, so this one sets orientation instead of a typeface.
     */
    public static LinearLayout.LayoutParams createLayoutParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    public static LinearLayout.LayoutParams orientAndMakeParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }
    public static LinearLayout.LayoutParams orientedLayoutParams(LinearLayout layout, int orientation, int width, int height) { return styledParams(layout, orientation, width, height); }

    // Plain a + b + c.
    public static String joinText(String a, String b, String c) {
        return a + b + c;
    }
    /**
     * This three-argument concat is unrelated to UrlBuilder's two-argument concat.
     */
    public static String concat(String a, String b, String c) { return joinText(a, b, c); }
    public static String join(String a, String b, String c) { return joinText(a, b, c); }

    // prefix + count + suffix.
    public static String formatDays(int count, String prefix, String suffix) {
        return prefix + count + suffix;
    }

    // e.g. "Sent: 3, Failed: 0".
    public static String formatCounts(String firstLabel, String secondLabel, int first, int second) {
        return firstLabel + first + secondLabel + second;
    }
}
