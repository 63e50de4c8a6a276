/*
 * Serves the device-manager Thrift interface for the local device. Queries about the local device
 * and its registered services read the platform registrar on every call, with nothing cached.
 * Remote announcements of services found or lost are checked, matched to an explorer by id through
 * the DiscoveryManager, and then reported to it. exchangeDeviceServices hands the remote add to a
 * worker thread and returns the local device and services without waiting for it.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.UserInfo;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

public class DeviceManagerService extends DefaultSystemService implements DeviceManager.Iface {
    private static final String TAG = "DeviceManagerService";
    /**
     * Resolves explorers by id and receives the device and service found/lost reports; it is set
     * once in the constructor.
     */
    private final DiscoveryManager discoveryManager;

    public DeviceManagerService(DiscoveryManager discoveryManager) {
        Log.info(TAG, "DeviceManagerService instantiating");
        this.discoveryManager = discoveryManager;
    }

    public void onServerStart() {
    }

    public void onServerStop() {
    }

    public TProcessor createProcessor() {
        return new DeviceManager.Processor<>(this);
    }

    public Device getFullDeviceInfo() throws TException {
        // Passes true to getLocalDevice, whereas the service-list replies below pass false.
        return WhisperLinkUtil.getLocalDevice(true);
    }

    public void registerUserListener(DeviceCallback user, boolean returnUserinfo) throws TException {
    }

    public void deregisterUserListener(DeviceCallback user) throws TException {
    }

    public UserInfo getCurrentUserInfo(boolean returnUserinfo) throws TException {
        return null;
    }

    public Object getProcessorImpl() {
        return this;
    }

    private List<Description> getLocalServices() throws TException {
        // Asks the registrar afresh on each call, so results track services registered since the
        // last query.
        return PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices();
    }

    public Description getLocalService(String serviceId) throws TException {
        // A null or empty id returns null without touching the registrar.
        if (StringUtil.isEmpty(serviceId)) {
            return null;
        }
        // Linear scan; if two descriptions share a sid, the first one listed is returned.
        for (Description sd : getLocalServices()) {
            if (serviceId.equals(sd.getSid())) {
                return sd;
            }
        }
        return null;
    }

    public DeviceServices exchangeDeviceServices(final DeviceServices deviceServices, final String explorerId) throws TException {
        if (deviceServices == null || deviceServices.getDevice() == null || deviceServices.getServices() == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null :" + deviceServices);
        }
        // The add runs off the calling thread, so a TException from remoteServicesFound is only
        // logged and never reaches the remote caller.
        ThreadUtils.runInWorker("DeviceManagerService_SvcExchng", new Runnable() {
            public void run() {
                try {
                    DeviceManagerService.this.remoteServicesFound(deviceServices.getDevice(), deviceServices.getServices(), explorerId);
                } catch (TException e) {
                    Log.error(DeviceManagerService.TAG, "Exception when adding services from device :" + WhisperLinkUtil.printDeviceUuid(deviceServices.getDevice()), e);
                }
            }
        });
        // The local snapshot is returned whether or not the remote add later succeeds.
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices());
    }

    public DeviceServices getDeviceServices() throws TException {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    public DeviceServices getDeviceServicesBySid(String sid) throws TException {
        // Holds zero or one description; an unknown or empty sid still yields a reply with device
        // info and an empty list.
        List<Description> sds = new ArrayList();
        Description sd = getLocalService(sid);
        if (sd != null) {
            sds.add(sd);
        }
        // Uses getFullDeviceInfo, unlike getDeviceServices, which passes false for the local
        // device.
        return new DeviceServices(getFullDeviceInfo(), sds);
    }

    public void remoteServicesFound(Device fromDevice, List<Description> sds, String explorerId) throws TException {
        if (sds == null || explorerId == null || fromDevice == null) {
            throw new TException("None of the arguments can be null");
        }
        // An empty list is only logged; the device is still reported found below, just with no
        // services.
        if (sds.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(fromDevice) + " is empty");
        }
        // Internal-only services must never be accepted from a remote device
        for (Description sd : sds) {
            String serviceId = sd.getSid();
            // The whole batch is rejected before anything is reported, so one internal-only sid
            // blocks every other service in the list and the device itself.
            for (String internalServiceId : WhisperLinkUtil.WP_INTERNAL_ONLY_SERVICES) {
                if (StringUtil.sameString(serviceId, internalServiceId)) {
                    Log.error(TAG, "Internal service :" + serviceId + " tries to be registered as a remote service, which is illegal.");
                    throw new TException("Internal service cannot be registered as remote service");
                }
            }
        }
        // An unknown explorer id is logged and the call returns normally, so the caller sees
        // success although nothing was recorded.
        Explorer explorer = this.discoveryManager.getExplorerById(explorerId);
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        // The device is reported before its services so that serviceFound calls follow the
        // deviceFound for it.
        this.discoveryManager.deviceFound(explorer, fromDevice);
        for (Description sd2 : sds) {
            this.discoveryManager.serviceFound(explorer, sd2, fromDevice);
        }
    }

    public void remoteServicesLost(Device fromDevice, List<Description> sds, String explorerId) throws TException {
        if (sds == null || explorerId == null || fromDevice == null) {
            throw new TException("None of the arguments can be null");
        }
        if (sds.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(fromDevice) + " is 0");
        }
        // Unlike the found path, there is no internal-only check here, and the device itself is
        // not reported lost, only each listed service.
        Explorer explorer = this.discoveryManager.getExplorerById(explorerId);
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        for (Description sd : sds) {
            this.discoveryManager.serviceLost(explorer, sd, fromDevice);
        }
    }

    public com.amazon.whisperlink.service.DeviceCallback getDataExporterFor(String serviceId) {
        // Pairs the local device with whatever the registrar store returns as the data exporter
        // for this service id.
        return new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), RegistrarStore.getRegistrarStore().getDataExporterFor(serviceId));
    }

    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getDeviceManagerServiceDescription();
    }
}
