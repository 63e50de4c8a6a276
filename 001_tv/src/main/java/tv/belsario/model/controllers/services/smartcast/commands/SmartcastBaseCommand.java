/*
 * Holds the device config, Service2 and port shared by the Smartcast commands and derives from
 * them an https base URL, to which the commands append their endpoint path.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class SmartcastBaseCommand<T> extends Command<T> {
    protected ScreenDeviceConfig mDeviceConfig = null;
    protected Service2 service = null;
    protected String port = null;
    @VisibleForTesting public String baseUrl = null;

    public SmartcastBaseCommand(ScreenDeviceConfig deviceConfig, Service2 service, String port) {
        mDeviceConfig = deviceConfig;
        this.service = service;
        this.port = port;
        buildBaseUrl();
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    protected void buildBaseUrl() {
        if (hasInvalidArgs()) {
            baseUrl = "";
            return;
        }
        baseUrl = "https://" + service.getHostAddress() + ":" + port;
    }

    /**
     * True when the config is null, its app store id or package name is empty, or the service or
     * port is null. Each action override below checks this first and fails with BAD_ARGS.
     */
    protected boolean hasInvalidArgs() {
        if ((mDeviceConfig == null) || TextUtils.isEmpty(mDeviceConfig.mAppStoreId) || TextUtils.isEmpty(mDeviceConfig.mPackageName)) {
            return true;
        }
        if (service == null) {
            return true;
        }
        if (port == null) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing here; each subclass supplies its own request.
     */
    @Override
    protected void action(ICommandCallback<T> commandCallback) {

    }
}
