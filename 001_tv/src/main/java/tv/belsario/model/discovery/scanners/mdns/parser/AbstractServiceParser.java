/*
 * Turns a resolved NsdServiceInfo into a Service2 subclass in fixed steps: the subclass supplies a
 * blank instance, shared fields come from the host and service name, and the subclass then copies
 * TXT-record attributes onto it. A later step can overwrite fields set by an earlier one.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.belsario.model.types.services.Service2;

/**
 * NOTE:
 * - The attributes of NsdServiceInfo are available from API 21 (Lollipop). Before
 * that, this information is not discoverable.
 */
abstract class AbstractServiceParser<T extends Service2> implements ServiceParser<T> {
    @NonNull
    @Override
    public T parse(@NonNull final NsdServiceInfo serviceInfo) {
        T serviceInstance = createInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            populateCommonFields(serviceInstance, serviceInfo);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Attributes are read only on API 21 and up; a null map skips the subclass step, so
            // the name-based values stay.
            Map<String, byte[]> attributes = serviceInfo.getAttributes();
            if (attributes != null) {
                populateAttributes(attributes, serviceInstance);
            }
        }
        return serviceInstance;
    }

    @NonNull
    abstract T createInstance();

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void populateCommonFields(@NonNull Service2 serviceInstance, @NonNull final NsdServiceInfo serviceInfo) {
        serviceInstance.ipAddress = serviceInfo.getHost().getHostAddress();
        serviceInstance.resetInternalMapId();
        // The service name serves as uuid, friendly name and device id alike; subclasses may
        // replace uuid and device id from attributes.
        serviceInstance.uuid = serviceInfo.getServiceName();
        serviceInstance.friendlyName = serviceInfo.getServiceName();
        serviceInstance.deviceId = serviceInfo.getServiceName();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    abstract void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull T serviceInstance);

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    protected String getAttribute(@NonNull String key, @NonNull final Map<String, byte[]> attributes) {
        // A missing key makes attributes.get return null, the String constructor then throws, and
        // the caught exception yields "UNKNOWN" as the value.
        try {
            return new String(attributes.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
