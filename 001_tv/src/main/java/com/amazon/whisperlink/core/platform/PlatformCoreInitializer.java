package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.WPPlatform;

import java.util.Map;

/**
 * Initializer of a platform that runs the WhisperLink core itself (registrar, discovery): it
 * also supplies the explorers and the platform's own system services.
 */
public interface PlatformCoreInitializer<P extends WPPlatform<?>> extends PlatformInitializer<P> {

    /** The explorers by explorer id. */
    Map<String, Explorer> createExplorers();

    /** System services of the platform by service id, hosted beside the core's. */
    Map<String, DefaultSystemService> createServices();

    /** Name of the build's device (Build.DEVICE on Android). */
    String getBuildDevice();

    /** The activity privacy manager, or null when the platform has none. */
    ActivityPrivacyManager getActivityPrivacyManager();
}
