package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Contains methods for APIs to add, check and remove callbacks.
 * This class is thread-safe.
 */
@Concurrency.ThreadSafe
public class DeviceCallbackRegistry {

    private static final String TAG = "DeviceCallbackRegistry";
    /**
     * A present key means the interface is supported. Its value is null until the first callback
     * is added, and an empty set after all are removed. An absent key means unsupported.
     */
    private final Map<Class<?>, Set<DeviceCallback>> deviceCallbackMap;

    /**
     * Constructs the DeviceCallbackRegistry with the support of callbacks
     * specified by the input array {@code deviceCallbackInterfaces}.
     *
     * @param deviceCallbackInterfaces List of callback interfaces that this registry supports
     */
    public DeviceCallbackRegistry(@Nullable Class<?>[] deviceCallbackInterfaces) {
        this.deviceCallbackMap = new HashMap<Class<?>, Set<DeviceCallback>>();

        // With no interfaces, every later add, remove or check fails validation.
        if (deviceCallbackInterfaces == null || deviceCallbackInterfaces.length == 0) {
            return;
        }

        /* we use the deviceCallbackMap.containsKey() to check validity of input interface,
         * so populate the map with each specified callback interface mapped to
         * a null value to indicate that the interface is supported.
         */
        for (Class<?> deviceCallbackInterface : deviceCallbackInterfaces) {
            // A duplicate interface in the array collapses to one key.
            this.deviceCallbackMap.put(deviceCallbackInterface, null);
        }
    }

    /**
     * Validates callback interface and the device callback
     * @param callbackInterface the class of the callback interface
     * @param deviceCallback the device callback
     * @return true if all the input params are valid. False otherwise
     */
    private boolean isInputParamsValid(@Nullable Class<?> callbackInterface,
                                       @Nullable DeviceCallback deviceCallback) {
        // Both null and unsupported inputs return false rather than throwing, so callers just see
        // a no-op.
        if (callbackInterface == null || deviceCallback == null) {
            Log.debug(TAG, "Input callback interface or device callback is null, "
                    + "callbackInterface=" + callbackInterface
                    + ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
            return false;
        }

        if (!this.deviceCallbackMap.containsKey(callbackInterface)) {
            Log.debug(TAG, "Input callback interface is not supported, "
                    + "callbackInterface=" + callbackInterface
                    + ", deviceCallback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
            return false;
        }
        return true;
    }

    /**
     * Adds the device callback to the specified interface in map
     *
     * @param callbackInterface the class of the callback interface
     * @param deviceCallback the device callback to be added
     * @return true if successful otherwise false
     */
    public synchronized boolean addDeviceCallback(@Nullable Class<?> callbackInterface,
                                                  @Nullable DeviceCallback deviceCallback) {
        Log.info(TAG, "Adding callback, type=" + (callbackInterface == null ? "null" :
                callbackInterface.getName()) + ", callback=" +
                WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
        if (!isInputParamsValid(callbackInterface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }

        // The set is created lazily on the first add for a supported interface.
        Set<DeviceCallback> cbList = this.deviceCallbackMap.get(callbackInterface);
        if (cbList == null) {
            cbList = new HashSet<DeviceCallback>();
            this.deviceCallbackMap.put(callbackInterface, cbList);
        }

        // The registry stores the deepCopy result, not the caller's instance. Set semantics make
        // an equal callback added twice count once.
        cbList.add(deviceCallback.deepCopy());

        return true;
    }

    /**
     * Removes the device callback from the specified interface in map
     *
     * @param callbackInterface the class of the callback interface
     * @param deviceCallback the device callback to be removed
     * @return true if the device callback was found / removed, false otherwise
     */
    public synchronized boolean removeDeviceCallback(@Nullable Class<?> callbackInterface,
                                                     @Nullable DeviceCallback deviceCallback) {
        Log.info(TAG, "Removing callback, type=" + (callbackInterface == null ? "null" :
                callbackInterface.getName()) + ", callback=" +
                WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
        if (!isInputParamsValid(callbackInterface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }
        Set<DeviceCallback> cbList = this.deviceCallbackMap.get(callbackInterface);
        // Removal goes by equality, since the stored element is a copy of what was added. A
        // missing set or element gives false.
        return cbList != null && cbList.remove(deviceCallback);
    }

    /**
     * Checks whether the device callback exists in the specified interface in map
     *
     * @param callbackInterface the class of the callback interface
     * @param deviceCallback the device callback to be checked
     * @return true if found, false otherwise
     */
    public synchronized boolean hasDeviceCallback(@Nullable Class<?> callbackInterface,
                                                  @Nullable DeviceCallback deviceCallback) {
        if (!isInputParamsValid(callbackInterface, deviceCallback)) {
            Log.debug(TAG, "Invalid input parameters, skip addDeviceCallback");
            return false;
        }
        Set<DeviceCallback> cbList = this.deviceCallbackMap.get(callbackInterface);
        // Equality-based, so a different instance equal to the stored copy still matches.
        return cbList != null && cbList.contains(deviceCallback);
    }

    /**
     * Retrieves all device callbacks registered for the particular callback interface
     *
     * @param callbackInterface the class of the callback interface
     * @return a copied Set of device callbacks, not null
     */
    @NotNull
    public synchronized Set<DeviceCallback> getDeviceCallbacks(@Nullable Class<?> callbackInterface) {
        if (callbackInterface == null) {
            Log.info(TAG, "Input callback interface or device callback is null");
            return Collections.emptySet();
        }

        if (!this.deviceCallbackMap.containsKey(callbackInterface)) {
            return Collections.emptySet();
        }

        // A null value only means "supported, never populated" and is reported as empty.
        final Set<DeviceCallback> cbList = this.deviceCallbackMap.get(callbackInterface);
        if (cbList == null || cbList.isEmpty()) {
            return Collections.emptySet();
        }

        Log.debug(TAG, "Interface=" + callbackInterface.getName() + " has callbacks=" + cbList.size());
        // Returns a new set so callers iterate outside this lock.
        return new HashSet<DeviceCallback>(cbList);
    }

    /**
     * Removes all device callbacks that belong to the specified appId
     *
     * @param appId the app ID
     */
    public synchronized void removeDeviceCallbacksByApp(@Nullable String appId) {
        // Iterator removal is used throughout so entries can be dropped while walking the sets.
        Iterator<Map.Entry<Class<?>, Set<DeviceCallback>>> it =
                this.deviceCallbackMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Class<?>, Set<DeviceCallback>> entry = it.next();
            final Class<?> iface = entry.getKey();
            Set<DeviceCallback> cbList = entry.getValue();

            //there might be empty entries of callbackInterface whose callback list is null
            if (cbList == null) {
                continue;
            }

            Iterator<DeviceCallback> cbIt = cbList.iterator();
            while (cbIt.hasNext()) {
                DeviceCallback cb = cbIt.next();
                Description callbackService = cb.getCallbackService();

                // A callback without a service, or whose sid is empty, is removed whatever appId
                // is, even null.
                if (callbackService == null) {
                    Log.info(TAG, "Removing device callback, callbackInterface=" +
                            (iface != null ? iface.getName() : "null") + ", deviceCallback=" +
                            WhisperLinkUtil.getFormattedDeviceCallback(cb));
                    cbIt.remove();
                } else {
                    String serviceId = callbackService.getSid();

                    if (!StringUtil.isEmpty(serviceId)) {
                        // remove only if appId is given and serviceId contains it
                        if (!StringUtil.isEmpty(appId) && serviceId.contains(appId)) {
                            Log.info(TAG, "Removing device callback, callbackInterface=" +
                                    (iface != null ? iface.getName() : "null") + ", deviceCallback=" +
                                    WhisperLinkUtil.getFormattedDeviceCallback(cb));
                            cbIt.remove();
                        }
                    } else {
                        Log.info(TAG, "Removing device callback, callbackInterface=" +
                                (iface != null ? iface.getName() : "null") + ", deviceCallback=" +
                                WhisperLinkUtil.getFormattedDeviceCallback(cb));
                        cbIt.remove();
                    }
                }
            }
            //keep the empty set for later use
        }
    }

    /**
     * @return A copied map of all the device callbacks
     */
    @VisibleForTesting
    @NotNull
    Map<Class<?>, Set<DeviceCallback>> getDeviceCallbackMap() {
        // Only the map is copied. The value sets are the registry's own instances.
        return new HashMap<Class<?>, Set<DeviceCallback>>(this.deviceCallbackMap);
    }

}
