/*
 * Turns config text containing angle-bracket placeholders into display text: the device kind
 * (phone or tablet by screen size), the app label, the connected device's type and friendly name,
 * and a cast icon drawn as an image span. enrichText runs expandPlaceholders first. That method
 * does the plain string replacements and then hands the result to applyIconSpans, where each icon
 * found gets its own ImageSpan from createIconSpan, tinted when an activity is available. The
 * state shared by these methods is the application context and the static ICONS table.
 */
package tv.belsario.ui.config2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.LayoutManager;
import tv.belsario.utils.Logger;

/**
 * Replaces placeholder values in UI config text with the appropriate text.
 */
public final class UiConfigTextEnricher {

    private static final String LOG_TAG = "UiConfigTextEnricher";

    /**
     * Each placeholder key maps to the drawable and theme attribute for its icon; applyIconSpans
     * processes every entry.
     */
    private static final Map<String, IconSpec> ICONS = new HashMap<String, IconSpec>() {{
        put("<icon_cast>", new IconSpec(
                R.drawable.vzb_ic_media_route_off_mono_dark,
                R.attr.vzb_tertiaryColor));
    }};

    @NonNull
    private final Context context;

    public UiConfigTextEnricher(@NonNull Context context) {
        // Keeping the application context means no Activity passed in is retained. Null stays
        // null; then getDeviceKind returns "local device", and getAppName's call throws, leaving
        // the name empty.
        this.context = null != context ? context.getApplicationContext() : context;
    }

    // -------------------------------------------------------------------------
    // Almost-Public methods
    // -------------------------------------------------------------------------

    /**
     * Replaces the following patterns in general text:
     * <p>
     * <remote_device_screen_type> 	- remote device's screen type
     * <app_name> 					- app name
     * <p>
     * Icon placeholders are replaced with image spans.
     * <p>
     * This method is lenient on the input parameter and never returns null.
     *
     * @return the enriched text, empty but NEVER null
     */
    @NonNull
    CharSequence expandPlaceholders(@Nullable CharSequence text) {
        // Null is treated as empty, and empty text is returned without any lookups.
        CharSequence enrichedText = null != text ? text : "";

        if (!TextUtils.isEmpty(enrichedText)) {
            enrichedText = enrichedText.toString()
                    .replace("<remote_device_screen_type>", getDeviceKind())
                    .toString()
                    .replace("<app_name>", getAppName());

            // From here the value is a SpannableStringBuilder, so the icons survive only while
            // callers keep it as a CharSequence.
            enrichedText = applyIconSpans(enrichedText);
        }
        return enrichedText;
    }

    /**
     * Does all the same logic as method above, but also handles some
     * with-connected-device only items.
     *
     * @return the enriched text, empty but NEVER null.
     */
    @NonNull
    public String enrichText(@Nullable String text, @Nullable DeviceInstance deviceInstance) {
        String replacedText = null != text ? text : "";

        if (TextUtils.isEmpty(replacedText)) return replacedText;

        // toString drops the image spans, so an icon placeholder reaches the returned String as a
        // single space.
        replacedText = expandPlaceholders(replacedText).toString();

        if (null != deviceInstance) {
            // These placeholders are replaced only when a device is given and otherwise stay
            // literal. A null label becomes "TV" and a null friendly name removes the placeholder.
            replacedText = null != deviceInstance.getDeviceType().label ?
                    replacedText.replace("<screen_device_type>", deviceInstance.getDeviceType().label) :
                    replacedText.replace("<screen_device_type>", "TV");

            replacedText = null != deviceInstance.friendlyName ?
                    replacedText.replace("<screen_friendly_name>", deviceInstance.friendlyName) :
                    replacedText.replace("<screen_friendly_name>", "");
        }
        return replacedText;
    }

    @NonNull
    public String replacePattern(@Nullable String text, @Nullable String pattern,
                                 @Nullable String replacement) {
        // replaceAll treats the pattern as a regular expression and "$" in the replacement as a
        // group reference. Null or empty text gives "", and an empty pattern or replacement
        // returns the text unchanged.
        String replacedText = !TextUtils.isEmpty(text) ? text : "";

        if (!TextUtils.isEmpty(pattern) && replacedText.length() > 0) {
            if (!TextUtils.isEmpty(replacement))
                replacedText = replacedText.replaceAll(pattern, replacement);
        }
        return replacedText;
    }

    public String replaceTokens(@Nullable String text, HashMap<String, String> tokenMap) {
        String replacedText = null != text ? text : "";
        if (!TextUtils.isEmpty(replacedText)) {
            // HashMap order is unspecified, so if one token's value contains another key, whether
            // that key is replaced too depends on iteration order; tokenMap must not be null.
            for (Map.Entry<String, String> mapEntry : tokenMap.entrySet()) {
                replacedText = replacedText.toString().replace(mapEntry.getKey(),
                        mapEntry.getValue());
            }
        }
        return replacedText;
    }

    // -------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------

    /**
     * Returns "tablet" or "phone" based on screen size, or "local device"
     * when no context is available.
     *
     * @return the device kind, NEVER null
     */
    @NonNull
    private String getDeviceKind() {
        String deviceKind = "local device";
        if (null != context) {
            if (ViewUtils.isSmallScreen(context))
                deviceKind = "phone";
            else
                deviceKind = "tablet";
        }
        return deviceKind;
    }

    @NonNull
    private String getAppName() {
        String appName = "";

        try {
            // Any failure is logged and leaves the empty default.
            appName = String.valueOf(context.getApplicationInfo().loadLabel(
                    context.getPackageManager()));
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex.getLocalizedMessage());
        }
        return appName;
    }

    @NonNull
    private CharSequence applyIconSpans(@NonNull CharSequence text) {
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(text);

        for (Map.Entry<String, IconSpec> iconEntry : ICONS.entrySet()) {
            String pattern = iconEntry.getKey();

            try {
                // The text is re-read after each replacement because the builder shrinks and later
                // indices shift. Example: "Tap <icon_cast> now" finds index 4, indices 4 to 15
                // become one space giving "Tap   now", and the span covers 4 to 5.
                String spanText = spannableStringBuilder.toString();
                while (spanText.contains(pattern)) {
                    int startIndex = spanText.indexOf(pattern);
                    spannableStringBuilder.replace(startIndex, startIndex + pattern.length(), " ");
                    spannableStringBuilder.setSpan(
                            createIconSpan(iconEntry.getValue()),
                            startIndex,
                            Math.min(startIndex + 1, spannableStringBuilder.length()),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spanText = spannableStringBuilder.toString();
                }
            } catch (Exception ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }
        }

        return spannableStringBuilder;
    }

    @NonNull
    private ImageSpan createIconSpan(@NonNull IconSpec iconSpec) {
        // This ImageSpan only serves to load the drawable through the context.
        Drawable iconDrawable = new ImageSpan(context, iconSpec.drawableRes).getDrawable();

        // NOTE: ignore drawable tint when no Activity is available
        FragmentActivity activity = LayoutManager.getStore().getFragmentActivity();
        if (null != activity && iconSpec.hasTint()) {
            // The colour comes from the current activity's theme; mutate keeps the colour filter
            // from changing other drawables loaded from the same resource.
            int color = ViewUtils.resolveThemeColor(activity, iconSpec.colorAttr);
            iconDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return new ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * A colorAttr of -1 means the icon is left untinted.
     */
    private static class IconSpec {
        final int drawableRes;
        final int colorAttr;

        IconSpec(int drawableRes) {
            this(drawableRes, -1);
        }

        IconSpec(int drawableRes, int colorAttr) {
            this.drawableRes = drawableRes;
            this.colorAttr = colorAttr;
        }

        private boolean hasTint() {
            return colorAttr != -1;
        }
    }
}
