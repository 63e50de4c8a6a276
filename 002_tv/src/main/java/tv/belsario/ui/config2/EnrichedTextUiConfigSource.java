/*
 * Wraps a parent UiConfig and passes selected text getters through a UiConfigTextEnricher built
 * from an Android Context. Each override takes the value from super and hands it to
 * expandPlaceholders. Most return toString of the result; a few CharSequence getters return the
 * enricher's result directly. Getters not overridden here, such as flags, counts and layouts, are
 * inherited from NullSafeUiConfig unchanged. Enrichment runs again on every call and nothing is
 * cached.
 */
package tv.belsario.ui.config2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * An implementation of {@link UiConfig} that enriches the values of its
 * parent source using the {@link UiConfigTextEnricher}.
 */
public final class EnrichedTextUiConfigSource extends NullSafeUiConfig {
    /**
     * Label for the error logged when one install step cannot be rewritten.
     */
    private final String tag = "EnrichedTextUiConfigSource";

    /**
     * Created once in the constructor and shared by every enriched getter.
     */
    @NonNull
    private final UiConfigTextEnricher textEnricher;

    public EnrichedTextUiConfigSource(@Nullable final UiConfig parent, @NonNull final Context context) {
        super(parent);
        // The Context is handed only to the enricher; this class keeps no other reference to it.
        textEnricher = new UiConfigTextEnricher(context);
    }

    @Override
    @NonNull
    public String getCastTitle() {
        // The common String pattern is to expand the parent's text, then call toString, because
        // the enricher's result is a CharSequence.
        return textEnricher.expandPlaceholders(super.getCastTitle()).toString();
    }

    @Override
    @NonNull
    public CharSequence getCastDescription() {
        // Returned without toString, so the CharSequence the enricher produces reaches the caller
        // exactly as built.
        return textEnricher.expandPlaceholders(super.getCastDescription());
    }

    @Override
    @NonNull
    public String getCastNowLabel() {
        return textEnricher.expandPlaceholders(super.getCastNowLabel()).toString();
    }

    @Override
    @NonNull
    public String getDeviceDetectedTitle() {
        return textEnricher.expandPlaceholders(super.getDeviceDetectedTitle()).toString();
    }

    @Override
    @NonNull
    public CharSequence getInstallPromptText() {
        // This is declared as CharSequence but converted to a String, so only plain text is
        // returned, unlike getCastDescription.
        return textEnricher.expandPlaceholders(super.getInstallPromptText()).toString();
    }

    @Override
    @NonNull
    public String getInstallAppLabel() {
        // Passed through without expansion. getContinueLabel does the same.
        return super.getInstallAppLabel();
    }

    @Override
    @NonNull
    public String getDeviceDetectedHeading() {
        return textEnricher.expandPlaceholders(super.getDeviceDetectedHeading()).toString();
    }

    @NonNull
    @Override
    public String getInstallStepsHint() {
        return textEnricher.expandPlaceholders(super.getInstallStepsHint()).toString();
    }

    @NonNull
    @Override
    public String getContinueLabel() {
        return super.getContinueLabel();
    }

    @Override
    @NonNull
    public CharSequence getStreamingDevicesTitle() {
        // Like getCastDescription, this returns the enricher's CharSequence without toString.
        return textEnricher.expandPlaceholders(super.getStreamingDevicesTitle());
    }

    @Override
    @NonNull
    public CharSequence getInstallDevicePrompt() {
        return textEnricher.expandPlaceholders(super.getInstallDevicePrompt());
    }

    @Override
    @NonNull
    public String getConnectToTitle() {
        return textEnricher.expandPlaceholders(super.getConnectToTitle()).toString();
    }

    @Override
    @NonNull
    public String getConnectToLabel() {
        return textEnricher.expandPlaceholders(super.getConnectToLabel()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        return textEnricher.expandPlaceholders(super.getSelectDeviceTitle()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        return textEnricher.expandPlaceholders(super.getSelectDeviceSubtitle()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceHeading() {
        return textEnricher.expandPlaceholders(super.getSelectDeviceHeading()).toString();
    }

    @Override
    @NonNull
    public String getSelectDeviceDetail() {
        return textEnricher.expandPlaceholders(super.getSelectDeviceDetail()).toString();
    }

    @Override
    @NonNull
    public String getCastIntroText() {
        return textEnricher.expandPlaceholders(super.getCastIntroText()).toString();
    }

    @Override
    @NonNull
    public String getInstallIntroText() {
        return textEnricher.expandPlaceholders(super.getInstallIntroText()).toString();
    }

    @Override
    @NonNull
    public String getInstallLaunchingText() {
        return textEnricher.expandPlaceholders(super.getInstallLaunchingText()).toString();
    }

    @Override
    @NonNull
    public String getInstallSecurityText() {
        return textEnricher.expandPlaceholders(super.getInstallSecurityText()).toString();
    }

    @Override
    @NonNull
    public String getInstallKeypadText() {
        return textEnricher.expandPlaceholders(super.getInstallKeypadText()).toString();
    }


    @Override
    @NonNull
    public String getInstallFailureText() {
        return textEnricher.expandPlaceholders(super.getInstallFailureText()).toString();
    }

    @Override
    @NonNull
    public String getInstallFromStoreText() {
        return textEnricher.expandPlaceholders(super.getInstallFromStoreText()).toString();
    }

    @Override
    @NonNull
    public String getGotItLabel() {
        return textEnricher.expandPlaceholders(super.getGotItLabel()).toString();
    }

    @Override
    @NonNull
    public String getGotItButtonLabel() {
        return textEnricher.expandPlaceholders(super.getGotItButtonLabel()).toString();
    }

    @Override
    public String getWaitingInstallText() {
        return textEnricher.expandPlaceholders(super.getWaitingInstallText()).toString();
    }

    @Override
    public String getInstallSuccessText() {
        return textEnricher.expandPlaceholders(super.getInstallSuccessText()).toString();
    }

    @Override
    public String getInstallStepsText() {
        return textEnricher.expandPlaceholders(super.getInstallStepsText()).toString();
    }

    @Override
    @NonNull
    public JSONObject getInstallSteps(String deviceName) {
        // Rewrites the parent's step map in place. Each value is cast to String, expanded, and put
        // back under the same key. Replacing a value under an existing key adds or removes no
        // keys, so the keys iterator stays valid during the loop. Every value must be a String,
        // because a failed cast throws ClassCastException, which the catch does not handle. The
        // object from super is itself modified and returned.
        String key = null;
        final JSONObject installSteps = super.getInstallSteps(deviceName);
        Iterator<?> keys = installSteps.keys();
        while (keys.hasNext()) {
            key = (String) keys.next();
            try {
                installSteps.put(key,
                        textEnricher.expandPlaceholders((String) installSteps.get(key)).toString());
            } catch (JSONException e) {
                // The error is logged and the loop moves on, leaving that key's value unexpanded.
                Logger.e(tag, "Error occurred while parsing the json", e);
            }
        }
        return installSteps;
    }

    @Override
    @NonNull
    public String getCastSubtitle() {
        // Empty parent values, such as the default subtitle, still go through the enricher.
        return textEnricher.expandPlaceholders(super.getCastSubtitle()).toString();
    }

    @NonNull
    @Override
    public String getCastFooter() {
        return textEnricher.expandPlaceholders(super.getCastFooter()).toString();
    }

    @NonNull
    @Override
    public String getDeviceNameTitle() {
        return textEnricher.expandPlaceholders(super.getDeviceNameTitle()).toString();
    }

    @NonNull
    @Override
    public String getStartCastingLabel() {
        return textEnricher.expandPlaceholders(super.getStartCastingLabel()).toString();
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        return textEnricher.expandPlaceholders(super.getDeviceNameSubtitle()).toString();
    }

    @NonNull
    @Override
    public String getTapToSelectLabel() {
        return textEnricher.expandPlaceholders(super.getTapToSelectLabel()).toString();
    }

    @NonNull
    @Override
    public String getDeviceNameHeading() {
        return textEnricher.expandPlaceholders(super.getDeviceNameHeading()).toString();
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        return textEnricher.expandPlaceholders(super.getConnectedTitle()).toString();
    }

    @NonNull
    @Override
    public String getDeviceNameDetail() {
        return textEnricher.expandPlaceholders(super.getDeviceNameDetail()).toString();
    }

    @NonNull
    @Override
    public String getCastingLabel() {
        return textEnricher.expandPlaceholders(super.getCastingLabel()).toString();
    }

    @NonNull
    @Override
    public String getCastingFooter() {
        return textEnricher.expandPlaceholders(super.getCastingFooter()).toString();
    }

    @NonNull
    @Override
    public String getCastingToText() {
        return textEnricher.expandPlaceholders(super.getCastingToText()).toString();
    }
}
