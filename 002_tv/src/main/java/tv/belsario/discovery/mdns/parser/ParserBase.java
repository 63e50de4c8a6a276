package tv.belsario.discovery.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.belsario.d.d.devices.BaseService;

/**
 * ParserBase is an abstract class which provides the `empty bones` for creating mDNS parsers.
 * It provides the pre-requisite-method-call template with subclasses responsible for
 * creating the object of type T and upgrading the attributes from the {@link Map}.
 *
 * @param <T> type of device this parser is responsible for creating.
 */
abstract class ParserBase<T extends BaseService> implements ServiceParser {

    /**
     * Subclasses *must* implement a method for creating a new instance of the device.
     * @return the newly created device with basic info.
     */
    @NonNull
    abstract T createDevice();

    /**
     * Subclasses *must* implement a method for upgrading the instance of the device based on its
     * attributes.
     * @param attributes as read from the mDNS service.
     * @param device to be upgraded (side effect).
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    abstract void populateAttributes(@NonNull Map<String, byte[]> attributes, @NonNull T device);

    /**
     * Template of calling the hooks defined by subclasses.
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public T parse(@NonNull final NsdServiceInfo serviceInfo) {

        // create
        final T device = createDevice();

        // populate attributes
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // populateBaseInfo runs before populateAttributes, so TXT record values such as a
            // device id override the service-name defaults set here.
            populateBaseInfo(device, serviceInfo);
        }
        // TXT attributes are only read on Lollipop and later; on older releases the device keeps
        // only the base info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Map<String, byte[]> attributes = serviceInfo.getAttributes();
            if (null != attributes) {
                populateAttributes(attributes, device);
            }
        }

        // return
        return device;
    }

    /**
     * Method for populating the base info for the device (requires API level 16).
     *
     * @param device to be upgraded (side effect).
     * @param serviceInfo for the device.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void populateBaseInfo(@NonNull BaseService device, @NonNull NsdServiceInfo serviceInfo) {
        // Assumes the service was resolved; getHost is only set after resolution.
        device.internalIp = serviceInfo.getHost().getHostAddress();
        device.syncLabel();
        // The service name becomes the default id, friendly name and service id until attributes
        // override them.
        device.deviceId = serviceInfo.getServiceName();
        device.friendlyName = serviceInfo.getServiceName();
        device.serviceUuid = serviceInfo.getServiceName();
    }

    /**
     * Utility method for reading the attribute from the {@link Map}.
     *
     * @param key for the attribute.
     * @param attributes as read from the mDNS service.
     * @return the attribute if its present in the {@link Map} else {@code UNKNOWN}.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected String getAttribute(@NonNull final String key, @NonNull final Map<String, byte[]> attributes) {
        String value;
        try {
            // A missing key makes attributes.get return null and the String constructor throw,
            // which lands in the catch; TXT keys present without a value can also yield null.
            value = new String(attributes.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Callers get this literal instead of null for absent or unreadable values.
            value = "UNKNOWN";
        }
        return value;
    }
}
