/*
 * Wraps another UI config source and, for its text getters, takes the value returned by the
 * fallback chain and runs it through a UiConfigTextEnricher built from the Android Context. Each
 * override follows the same path: super's value, then formatText, then toString for String
 * getters, or the raw CharSequence for two of the CharSequence getters. Install steps are handled
 * differently: each entry of the fallback's JSON object is rewritten in place. The enricher is
 * created once in the constructor and reused for every call, so the Context given at construction
 * is the one all formatting relies on.
 */
package tv.belsario.ui.config.source;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Implementation of {@link UiConfigSource} that enriches text fields of its fallback by processing
 * placeholder tags using the UiConfigTextEnricher.
 *
 * The placeholder tags like <app_name>, <screen_friendly_name> are substituted
 * for the overridden text fields. All other fields are passed through unchanged.
 */
public final class EnrichedTextUiConfigSource extends FallbackConfigSource {

    private final String tag = "EnrichedTextUiConfigSource";
    /**
     * The field is final, so this source keeps the same Context-bound enricher for its whole
     * lifetime.
     */
    @NonNull private final UiConfigTextEnricher enricher;

    /**
     * Creates a text-enriched UI configuration source over the given fallback.
     */
    public EnrichedTextUiConfigSource(@Nullable final UiConfigSource next, @NonNull final Context context) {
        super(next);
        // Built once here instead of per call, so every getter shares one enricher.
        this.enricher = new UiConfigTextEnricher(context);
    }

    // ---------------------------------------------
    // Card 0: Cast On / Onboarding with templates
    // ---------------------------------------------

    @NonNull
    @Override
    public String getCardTitle() {
        // formatText yields a CharSequence, and toString turns it into the String that this
        // getter's return type requires.
        return enricher.formatText(super.getCardTitle()).toString();
    }

    /**
     * Unlike the String getters, this returns the formatted CharSequence as-is, with no toString
     * call.
     */
    @NonNull
    @Override
    public CharSequence getCardMessage() {
        return enricher.formatText(super.getCardMessage());
    }

    @NonNull
    @Override
    public String getCardButtonText() {
        return enricher.formatText(super.getCardButtonText()).toString();
    }

    // ---------------------------------------------
    // Card 1: Auto-install (Yes/No)
    // ---------------------------------------------

    @NonNull
    @Override
    public String getInstallCardTitle() {
        return enricher.formatText(super.getInstallCardTitle()).toString();
    }

    /**
     * Although the return type is CharSequence, toString is still called, so callers receive a
     * plain String.
     */
    @NonNull
    @Override
    public CharSequence getInstallCardMessage() {
        return enricher.formatText(super.getInstallCardMessage()).toString();
    }

    /**
     * Not formatted, so any tag in this label, from whichever source supplies it, reaches callers
     * as literal text.
     */
    @NonNull
    @Override
    public String getInstallButtonText() {
        return super.getInstallButtonText();  // Returned without formatting
    }

    // ---------------------------------------------
    // Card 2: Legacy install-instructions (manual)
    // ---------------------------------------------

    @NonNull
    @Override
    public String getInstallPromptTitle() {
        return enricher.formatText(super.getInstallPromptTitle()).toString();
    }

    @NonNull
    @Override
    public String getInstallInstructions() {
        return enricher.formatText(super.getInstallInstructions()).toString();
    }

    @NonNull
    @Override
    public String getContinueButtonText() {
        return super.getContinueButtonText();  // Returned without formatting
    }

    // ---------------------------------------------
    // Card 3: Device list
    // ---------------------------------------------

    @NonNull
    @Override
    public CharSequence getDeviceListTitle() {
        // Formatted but returned as a CharSequence, like the card message.
        return enricher.formatText(super.getDeviceListTitle());
    }

    @NonNull
    @Override
    public CharSequence getDeviceListMessage() {
        return enricher.formatText(super.getDeviceListMessage());
    }

    // ---------------------------------------------
    // Card 4 a: Connect To (Yes/No)
    // ---------------------------------------------

    @NonNull
    @Override
    public String getConnectTitle() {
        return enricher.formatText(super.getConnectTitle()).toString();
    }

    @NonNull
    @Override
    public String getConnectButtonText() {
        return enricher.formatText(super.getConnectButtonText()).toString();
    }

    // ---------------------------------------------
    // Card 4 b: Select a device
    // ---------------------------------------------

    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        return enricher.formatText(super.getSelectDeviceTitle()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceMessage() {
        return enricher.formatText(super.getSelectDeviceMessage()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        return enricher.formatText(super.getSelectDeviceSubtitle()).toString();
    }

    @NonNull
    @Override
    public String getSelectDeviceDetail() {
        return enricher.formatText(super.getSelectDeviceDetail()).toString();
    }

    // 1. Onboarding
    @NonNull
    @Override
    public String getOnboardingMessage() {
        return enricher.formatText(super.getOnboardingMessage()).toString();
    }

    // 2. Guided Install Flow
    @NonNull
    @Override
    public String getInstallDetails() {
        return enricher.formatText(super.getInstallDetails()).toString();
    }

    @NonNull
    @Override
    public String getInstallLaunchingMessage() {
        return enricher.formatText(super.getInstallLaunchingMessage()).toString();
    }

    @NonNull
    @Override
    public String getSecurityPrompt() {
        return enricher.formatText(super.getSecurityPrompt()).toString();
    }

    @NonNull
    @Override
    public String getKeypadConfirmMessage() {
        return enricher.formatText(super.getKeypadConfirmMessage()).toString();
    }

    @Override
    public String getInstallWaitingMessage() {
        return enricher.formatText(super.getInstallWaitingMessage()).toString();
    }

    @Override
    public String getInstallSuccessMessage() {
        return enricher.formatText(super.getInstallSuccessMessage()).toString();
    }

    @NonNull
    @Override
    public String getInstallFailureMessage() {
        return enricher.formatText(super.getInstallFailureMessage()).toString();
    }

    // 3. Default Install Flow
    @NonNull
    @Override
    public String getManualInstallMessage() {
        return enricher.formatText(super.getManualInstallMessage()).toString();
    }

    /**
     * Formatted even though the default label has no tags, so tags in another source's label are
     * still resolved.
     */
    @NonNull
    @Override
    public String getGotItButtonText() {
        return enricher.formatText(super.getGotItButtonText()).toString();
    }

    @Override
    public String getManualInstallSteps() {
        return enricher.formatText(super.getManualInstallSteps()).toString();
    }

    @NonNull
    @Override
    public String getDismissButtonText() {
        return enricher.formatText(super.getDismissButtonText()).toString();
    }

    // DeviceInstall Steps
    @NonNull
    @Override
    public JSONObject getInstallSteps(String deviceType) {

        // The object from the fallback is modified in place and then returned, so any other holder
        // of that same reference sees the formatted values too; the default source builds a new
        // object on every call.
        JSONObject installStepsObject = super.getInstallSteps(deviceType);
        Iterator<?> keys = installStepsObject.keys();

        // Replacing the value of a key that already exists is not a structural change to the map
        // behind JSONObject, which is why put can run while the key iterator is still open.
        while( keys.hasNext() ) {
            String key = (String)keys.next();
            try {

                // Every value must be a String: the cast would throw ClassCastException for a
                // nested object or number, and the catch handles only JSONException. For example,
                // "2" mapped to "Search for the <app_name> app" keeps its key and gets the
                // enricher's formatted text as its value.
                installStepsObject.put(key, enricher.formatText((String) installStepsObject.get(key)).toString());

            } catch (JSONException e) {

                // A JSONException is logged and the loop moves on, leaving that step's text as the
                // fallback gave it.
                Logger.e(tag, "Error occurred while parsing the json", e);
            }
        }

        return installStepsObject;
    }

    // ---------------------------------------------
    // Home Card
    // ---------------------------------------------

    @NonNull
    @Override
    public String getSubtitleText() {
        return enricher.formatText(super.getSubtitleText()).toString();
    }

    @NonNull
    @Override
    public String getFooterText() {
        return enricher.formatText(super.getFooterText()).toString();
    }

    /**
     * With the default source behind it, this name is only the <screen_friendly_name> tag, so the
     * visible text comes entirely from the enricher's output; the same holds for the casting,
     * connected and subtitle device-name getters below.
     */
    @NonNull
    @Override
    public String getDeviceNameTitle() {
        return enricher.formatText(super.getDeviceNameTitle()).toString();
    }

    @NonNull
    @Override
    public String getStartCastingButtonText() {
        return enricher.formatText(super.getStartCastingButtonText()).toString();
    }

    // ---------------------------------------------
    // Connecting Card
    // ---------------------------------------------

    @NonNull
    @Override
    public String getCastingDeviceName() {
        return enricher.formatText(super.getCastingDeviceName()).toString();
    }

    @NonNull
    @Override
    public String getTapToSelectDevice() {
        return enricher.formatText(super.getTapToSelectDevice()).toString();
    }

    // ---------------------------------------------
    // Connected Card
    // ---------------------------------------------

    @NonNull
    @Override
    public String getConnectedDeviceName() {
        return enricher.formatText(super.getConnectedDeviceName()).toString();
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        return enricher.formatText(super.getConnectedTitle()).toString();
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        return enricher.formatText(super.getDeviceNameSubtitle()).toString();
    }

    // ---------------------------------------------
    // Playback State Messages
    // ---------------------------------------------

    @NonNull
    @Override
    public String getCastingStatus() {
        return enricher.formatText(super.getCastingStatus()).toString();
    }

    @NonNull
    @Override
    public String getEmptyStatusText() {
        return enricher.formatText(super.getEmptyStatusText()).toString();
    }

    @NonNull
    @Override
    public String getCastingMessage() {
        return enricher.formatText(super.getCastingMessage()).toString();
    }

}
