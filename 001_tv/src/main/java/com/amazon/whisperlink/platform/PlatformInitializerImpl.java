package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.internal.ActivityRegistrarService;
import com.amazon.whisperlink.internal.PropertyBrokerService;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The initializer that PlatformManager.initialize loads by name: the generic Android (AOSP)
 * platform, which runs the WhisperLink core in the application. Beside the core's system services
 * it hosts the activity registrar, the property broker and the property subscription manager; it
 * has no activity privacy manager.
 */
public class PlatformInitializerImpl extends PlatformInitializerAospBase {

    public PlatformInitializerImpl(PlatformContext context) {
        init((AndroidPlatformContext) context);
    }

    @Override
    public Map<String, DefaultSystemService> createServices() {
        Map<String, DefaultSystemService> services = new HashMap<String, DefaultSystemService>();
        ActivityRegistrarService activityRegistrar = new ActivityRegistrarService();
        PropertyBrokerService broker = new PropertyBrokerService(activityRegistrar);
        for (DefaultSystemService service : new DefaultSystemService[] {activityRegistrar, broker, broker.getSubscriptionManager()}) {
            services.put(service.getDescription().getSid(), service);
        }
        return services;
    }

    @Override
    public ActivityPrivacyManager getActivityPrivacyManager() {
        return null;
    }
}
