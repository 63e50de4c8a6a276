/*
 * Checks incoming event-subscription inputs. Each check rejects null and requires a non-empty
 * identifying string (uuid, sid or property key). The list checks also reject null or empty lists
 * and fail on the first bad element. The callback check also requires a callback service and, for
 * a device that is not local, routes on either the passed device or the device found by its uuid.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;

import java.util.List;

public class WPENValidationUtil {
    /**
     * Check if the callback input is valid.
     */
    public static boolean isCallbackValid(DeviceCallback callback){

        // A null callback or a null device both give a null uuid, which the empty check rejects,
        // so the lines below can safely dereference callback.device.
        String uuid = callback != null && callback.device != null
                ? callback.device.uuid
                : null;
        if (StringUtil.isEmpty(uuid)){
            return false;
        }
        // The looked-up device is used only as a fallback source of routes when the callback's own
        // device carries none.
        Device device = WhisperLinkUtil.getDevice(uuid);

        if(callback.callbackService == null
                || (!WhisperLinkUtil.isLocalDevice(callback.device)
                && (callback.device.routes == null || callback.device.routes.isEmpty())
                && (device == null || device.routes == null || device.routes.isEmpty()))){
            //Not on the local device and not able to find route information for remote device.
            return false;
        }

        return true;
    }

    public static boolean isDeviceValid(Device device) {
        // check if UUID is empty
        return (device != null && !StringUtil.isEmpty(device.getUuid()));
    }

    public static boolean isPublisherValid(Description description) {
        return (description != null && !StringUtil.isEmpty(description.getSid()));
    }

    public static boolean isPropertyValid(Property property) {
        return (property != null && !StringUtil.isEmpty(property.getKey()));
    }

    public static boolean arePropertiesValid(List<Property> properties) {
        // An empty list counts as invalid rather than as having nothing wrong.
        if (properties == null || properties.size() == 0) {
            return false;
        }
        for (Property property : properties) {
            if (!isPropertyValid(property)) {
                return false;
            }
        }
        return true;
    }

    public static boolean arePropertiesInfoValid(List<PropertySubscriptionInfo> propertiesInfo) {
        if (propertiesInfo == null || propertiesInfo.size() == 0) {
            return false;
        }
        for (PropertySubscriptionInfo info : propertiesInfo) {
            if(!isPropertiesInfoValid(info))
                return false;
        }
        return true;
    }

    public static boolean isPropertiesInfoValid(PropertySubscriptionInfo propertyInfo) {
        return propertyInfo != null && !StringUtil.isEmpty(propertyInfo.key);
    }
}
