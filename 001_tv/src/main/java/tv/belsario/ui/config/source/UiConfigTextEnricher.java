/*
 * Fills placeholder tokens in UI configuration text: the device kind and app label first, then
 * icon tokens become image spans, and for device text the connected screen's type and name.
 * formatText is the shared path; formatDeviceText runs it and then fills the screen tokens.
 * replaceRegex and replaceMappings are separate string rewrites. Icon tinting reads the current
 * activity from LayoutsConfigHolder's stack, so tint is applied only while an activity is there.
 */
package tv.belsario.ui.config.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

public final class UiConfigTextEnricher {

    private static final String TAG = "UiConfigTextEnricher";

    private static final Map<String, ImageMapValue> imageMappings =
            new HashMap<String, ImageMapValue>() {{
                put ("<icon_cast>", new ImageMapValue(R.drawable.vzb_ic_media_route_off_mono_dark,
                        R.attr.vzb_tertiaryColor));
    }};

    @NonNull
    private final Context context;

    /**
     * The application context is stored instead of the one passed in, so no activity is held; a
     * null argument is stored as is.
     */
    public UiConfigTextEnricher(@NonNull Context context) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        this.context = context;
    }

    /**
     * Returns "phone" or "tablet" by screen size; "local device" comes back only when no context
     * was stored.
     */
    @NonNull
    private String getDeviceType() {
        String deviceType = "local device";
        if (this.context != null) {
            if (ViewUtils.isSmallScreen(this.context)) {
                deviceType = "phone";
            } else {
                deviceType = "tablet";
            }
        }
        return deviceType;
    }

    /**
     * Reads the application label through the package manager; any exception is logged and an
     * empty name is returned.
     */
    @NonNull
    private String getAppName() {
        String appName = "";

        try {
            ApplicationInfo applicationInfo = this.context.getApplicationInfo();
            appName = String.valueOf(applicationInfo.loadLabel(this.context.getPackageManager()));
        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
        return appName;
    }

    /**
     * Replaces each occurrence of every icon token with one space carrying an image span. The text
     * is re-read after each replacement because indices shift: "a<icon_cast>b<icon_cast>" becomes
     * "a b<icon_cast>", and the next search finds the second token at 3. A failure stops only the
     * current token, and replacements already made stay.
     */
    @NonNull
    private CharSequence applyImageSpans(@NonNull CharSequence string) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string);

        for (Map.Entry<String, ImageMapValue> entry :
                imageMappings.entrySet()) {
            String current = spanBuilder.toString();
            String stringToReplace = entry.getKey();
            try {
                while (current.contains(stringToReplace)) {
                    int index = current.indexOf(stringToReplace);
                    String replacement = " ";
                    spanBuilder.replace(index, index + stringToReplace.length(), replacement);
                    // The span covers the inserted space, also when the token ends the text. For
                    // example, "ab<icon_cast>" becomes "ab " (length 3) with a span from 2 to 3.
                    spanBuilder.setSpan(createImageSpan(entry.getValue()), index,
                            index + replacement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    current = spanBuilder.toString();
                }
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
        }

        return spanBuilder;
    }

    /**
     * Loads the drawable through a first ImageSpan. When the mapping has a tint, it is tinted with
     * the theme color resolved from the current activity, then wrapped in a bottom-aligned span.
     * mutate() comes first so the color filter does not change other drawables loaded from the
     * same resource.
     */
    @NonNull
    private ImageSpan createImageSpan(@NonNull ImageMapValue imageMapValue) {

        ImageSpan imageSpan = new ImageSpan(this.context, imageMapValue.drawableResId);
        Drawable spannedDrawable = imageSpan.getDrawable();

        FragmentActivity activity = LayoutsConfigHolder.getStack().getFragmentActivity();
        if (activity != null &&
                imageMapValue.hasTint()) {
            int color = ViewUtils.resolveThemeColor(activity, imageMapValue.tintAttr);
            Drawable modifiedDrawable = spannedDrawable.mutate();
            modifiedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return new ImageSpan(spannedDrawable, ImageSpan.ALIGN_BOTTOM);
    }


    /**
     * Null becomes an empty string. Non-empty text gets its placeholders filled before icon spans
     * are added; "Cast to your <remote_device_screen_type>" on a small screen becomes "Cast to
     * your phone". The result may be a Spannable.
     */
    @NonNull
    CharSequence formatText(@Nullable CharSequence text) {
        if (text == null) {
            text = "";
        }

        if (!TextUtils.isEmpty(text)) {
            text = text.toString().replace("<remote_device_screen_type>", getDeviceType()).toString()
                    .replace("<app_name>", getAppName());
            text = applyImageSpans(text);
        }

        return text;
    }

    @NonNull
    public String formatDeviceText(@Nullable String text, @Nullable Device2 device) {
        if (text == null) {
            text = "";
        }

        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // toString() drops the image spans from formatText, leaving a plain space where each icon
        // token was.
        text = formatText(text).toString();

        // With no device the screen tokens stay in the text. A missing type label becomes "TV",
        // and a missing friendly name is removed.
        if (device != null) {
            if (device.getDeviceType().label != null) {
                text = text.replace("<screen_device_type>", device.getDeviceType().label);
            } else {
                text = text.replace("<screen_device_type>", "TV");
            }
            if (device.friendlyName != null) {
                text = text.replace("<screen_friendly_name>", device.friendlyName);
            } else {
                text = text.replace("<screen_friendly_name>", "");
            }
        }

        return text;
    }

    /**
     * Rewrites every match of regEx with url only when all three inputs are non-empty. url is a
     * replaceAll replacement string, so "$" and "\" in it act as group references and escapes.
     */
    @NonNull
    public String replaceRegex(@Nullable String parentText,
                                 @Nullable String regEx,
                                 @Nullable String url) {
        if (TextUtils.isEmpty(parentText)) {
            parentText = "";
        }

        if (!(TextUtils.isEmpty(regEx) || parentText.length() <= 0 || TextUtils.isEmpty(url))){
            parentText = parentText.replaceAll(regEx, url);
        }
        return parentText;
    }

    /**
     * Applies each mapping in the map's iteration order, so a later entry can rewrite text an
     * earlier one produced; the map must be non-null when text is non-empty.
     */
    public String replaceMappings(@Nullable String text, Map<String,String> replaceTextMap) {
        if (text == null) {
            text = "";
        }

        if (!TextUtils.isEmpty(text)) {
            for (Map.Entry<String, String> entry: replaceTextMap.entrySet()) {
                text = text.toString().replace(entry.getKey(), entry.getValue());
            }
        }

        return text;
    }

    /**
     * Drawable and optional tint attribute for one icon token; a tintAttr of -1 means the drawable
     * is used untinted.
     */
    private static class ImageMapValue {
        final int drawableResId;

        final int tintAttr;

        ImageMapValue(@DrawableRes int drawableId) {
            this(drawableId, -1);
        }

        ImageMapValue(@DrawableRes int drawableId, @AttrRes int tintAttr) {
            this.drawableResId = drawableId;
            this.tintAttr = tintAttr;
        }

        private boolean hasTint() {
            return this.tintAttr != -1;
        }
    }
}
