/*
 * Base for SmartCast commands: it keeps the config, device and port, computes the HTTPS base URL
 * once at construction, and offers the argument check that each subclass runs before sending.
 * Subclasses override action, which does nothing here.
 */
package tv.belsario.smartcast.pairing.command;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class SmartCastCommand<T> extends Command<T> {

    protected ScreenDeviceConfig config;
    protected BaseService device;
    protected String port;
    @VisibleForTesting
    public String baseUrl;

    public SmartCastCommand(ScreenDeviceConfig config, BaseService device, String port) {
        this.config = config;
        this.device = device;
        this.port = port;
        initBaseUrl();
    }

    protected void action(ICommandCallback<T> listener) {

    }

    protected String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Runs in the constructor, so a later change to the device's IP address is not reflected.
     * Invalid args leave the URL empty.
     */
    protected void initBaseUrl() {
        if (hasInvalidArgs()) {
            this.baseUrl = "";
            return;
        }
        this.baseUrl = "https://" + this.device.getIpAddress() + ":" + this.port;
    }

    protected boolean hasInvalidArgs() {
        // Config, a non-empty app store id and package name, a device and a port must all be
        // present.
        if (null == this.config || TextUtils.isEmpty(this.config.mAppStoreId) || TextUtils.isEmpty(this.config.mPackageName)) {
            return true;
        } else if (null == device) {
            return true;
        } else if (null == port) {
            return true;
        }
        return false;
    }
}
