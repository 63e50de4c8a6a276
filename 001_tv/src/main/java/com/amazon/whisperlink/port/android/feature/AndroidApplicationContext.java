package com.amazon.whisperlink.port.android.feature;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformFeature;

/** Platform feature that gives the Android application context. */
public interface AndroidApplicationContext extends PlatformFeature {
    Context getAndroidContext();
}
