// Stand-in for com.amazon.android.service.hdmi.AmazonHdmiServiceManager (the HDMI-CEC system
// service of Fire TV devices, not available here). A receiver looks it up with
// Context.getSystemService("AmazonHdmiService"); this stand-in only keeps whether the TV was
// asked to turn on.
package com.amazon.android.service.hdmi;

public class AmazonHdmiServiceManager {
    private boolean tvOnRequested;

    /** Asks the TV on the HDMI link to turn on (CEC "image view on"). */
    public synchronized void turnTvOn() {
        tvOnRequested = true;
    }

    public synchronized boolean isTvOnRequested() {
        return tvOnRequested;
    }
}
