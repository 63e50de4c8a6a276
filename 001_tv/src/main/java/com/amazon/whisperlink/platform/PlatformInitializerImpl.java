package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The initializer that PlatformManager.initialize loads by name: the generic Android (AOSP)
 * platform, which runs the WhisperLink core in the application. It adds no system services of
 * its own beside the core's and has no activity privacy manager.
 */
public class PlatformInitializerImpl extends PlatformInitializerAospBase {

    public PlatformInitializerImpl(PlatformContext context) {
        init((AndroidPlatformContext) context);
    }

    @Override
    public Map<String, DefaultSystemService> createServices() {
        return new HashMap<String, DefaultSystemService>();
    }

    @Override
    public ActivityPrivacyManager getActivityPrivacyManager() {
        return null;
    }
}
