package com.amazon.whisperlink.platform;

import android.content.Context;

/** The PlatformContext of Android: the application context, and who to tell of abnormal starts and stops. */
public class AndroidPlatformContext implements PlatformContext {
    public final Context androidContext;
    public LifecycleListener lifecycleCallback;

    public AndroidPlatformContext(Context androidContext) {
        this.androidContext = androidContext;
    }

    /** Told when the core starts or stops on its own (not through bind and unbind). */
    public interface LifecycleListener {
        void abnormalStart();

        void abnormalStop();
    }
}
