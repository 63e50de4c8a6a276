/*
 * Broadcast receiver that passes system clock and time zone changes on to the platform manager.
 * Register it with the filter that getIntentFilter returns.
 */
package com.amazon.whisperlink.core.android.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.platform.PlatformManager;

/** Receives the system's time and time zone changes and tells the platform of them. */
public class TimeChangeListener extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        // Both actions go into one filter, so a single registration receives either change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlatformManager manager = PlatformManager.getPlatformManager();
        // When getPlatformManager returns null, the broadcast is dropped; nothing is kept for
        // later.
        if (manager != null) {
            manager.onTimeChange();
        }
    }
}
