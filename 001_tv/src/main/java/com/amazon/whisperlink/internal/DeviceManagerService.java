/*
 * Serves the device manager Thrift interface for this device by reporting the local device and its
 * registered services, and by turning remote service announcements into discovery events. Local
 * data comes from the platform registrar and WhisperLinkUtil. Remote announcements are validated
 * and then forwarded to the DiscoveryManager under the explorer id the caller names.
 * exchangeDeviceServices handles both directions: it queues the caller's services on a worker
 * thread and answers at once with this device's services. User listener calls do nothing, and
 * getCurrentUserInfo always returns null.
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
     * Receives the found and lost events for devices and services, and resolves explorer ids to
     * Explorer objects. It is set once by the constructor.
     */
    private final DiscoveryManager discoveryManager;

    public DeviceManagerService(DiscoveryManager discoveryManager) {
        Log.info(TAG, "DeviceManagerService instantiating");
        this.discoveryManager = discoveryManager;
    }

    @Override
    public void onServerStart() {
    }

    @Override
    public void onServerStop() {
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming Thrift calls to the methods of this instance.
        return new DeviceManager.Processor<DeviceManagerService>(this);
    }

    @Override
    public Device getFullDeviceInfo() throws TException {
        return WhisperLinkUtil.getLocalDevice(true);
    }

    @Override
    public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) throws TException {
    }

    @Override
    public void deregisterUserListener(DeviceCallback listener) throws TException {
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean returnUserInfo) throws TException {
        return null;
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getLocalService(String serviceSid) throws TException {
        // A null or empty sid returns null without asking the registrar.
        if (StringUtil.isEmpty(serviceSid)) {
            return null;
        }
        List<Description> services = getLocalServices();
        // Scans the registrar's list in order and returns the first match, so a later entry with
        // the same sid is never returned.
        for (final Description s : services) {
            if (serviceSid.equals(s.getSid())) {
                return s;
            }
        }
        return null;
    }

    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices other, final String explorerId) throws TException {
        // Device and Its services should be non null
        if (other == null || other.getDevice() == null || other.getServices() == null) {
            // This check runs before the work is queued, so a malformed request fails the caller
            // right away instead of only being logged by the worker.
            throw new TException("Illegal Arguments. Device/Services cannot be null :" + other);
        }
        // The discovery updates run off the calling thread, so the reply does not wait for them. A
        // TException from remoteServicesFound, such as one caused by an internal-only sid, is only
        // logged here, and the caller still receives this device's services.
        ThreadUtils.runInWorker("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    remoteServicesFound(other.getDevice(), other.getServices(), explorerId);
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding services from device :" + WhisperLinkUtil.printDeviceUuid(other.getDevice()), e);
                }
            }
        });
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false),
                getLocalServices());
    }

    /**
     * Returns a list of the local services running on this device.
     *
     * @return List of local services.
     * @throws TException in case of thrift errors.
     */
    private List<Description> getLocalServices() throws TException {
        return PlatformCoreManager.getPlatformManager().getRegistrar()
                .getLocalRegisteredServices();
    }

    @Override
    public DeviceServices getDeviceServices() throws TException {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false),
                getLocalServices());
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) throws TException {
        List<Description> services = new ArrayList<Description>();
        Description service = getLocalService(sid);
        if (service != null) {
            services.add(service);
        }
        // An unknown or empty sid gives an empty service list, not an error. The device here comes
        // from getFullDeviceInfo, while getDeviceServices uses getLocalDevice(false).
        return new DeviceServices(getFullDeviceInfo(), services);
    }

    @Override
    public void remoteServicesFound(final Device d,
                                    final List<Description> sds, final String explorerId) throws TException {
        // Device, its services and explorer cannot be null
        if (sds == null || explorerId == null || d == null) {
            throw new TException("None of the arguments can be null");
        }
        // An empty list is only logged. Processing continues, so deviceFound still reports the
        // device with no services.
        if (sds.isEmpty()) {
            Log.debug(TAG,"Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(d) + " is empty");
        }
        //illegal Internal services advertised
        for (Description sd : sds) {
            // Every sid is checked before any event is sent. A single internal-only sid rejects
            // the whole batch and leaves the registry untouched.
            String serviceId = sd.getSid();
            for (String sid : WhisperLinkUtil.WP_INTERNAL_ONLY_SERVICES) {
                if (StringUtil.sameString(serviceId, sid)) {
                    Log.error(TAG,
                            "Internal service :" + serviceId + " tries to be registered as a remote service, which is illegal.");
                    // if there is an internal service being registered as remote service, throw exception and do not populate in registry
                    throw new TException(
                            "Internal service cannot be registered as remote service");
                }
            }
        }

        Explorer e = discoveryManager.getExplorerById(explorerId);
        // An unknown explorer id is logged and dropped rather than thrown, so the remote caller
        // sees success.
        if (e == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        // The device is reported first, and then each service is reported under the same explorer.
        discoveryManager.deviceFound(e, d);
        for (Description sd : sds) {
            discoveryManager.serviceFound(e, sd, d);
        }
    }

    @Override
    public void remoteServicesLost(Device d, List<Description> sds,
                                   String explorerId) throws TException {
        // Device, its services and explorer cannot be null
        if (sds == null || explorerId == null || d == null) {
            throw new TException("None of the arguments can be null");
        }
        if (sds.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(d) + " is 0");
        }
        // Unlike remoteServicesFound, this method does not check for internal-only sids and sends
        // no device-lost event. Only the listed services are reported lost.
        Explorer e = discoveryManager.getExplorerById(explorerId);
        if (e == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        for (Description sd : sds) {
            discoveryManager.serviceLost(e, sd, d);
        }
    }

    @Override
    public DeviceCallback getDataExporterFor(String dataProvider) {
        // Pairs the local device, from getLocalDevice(false), with the exporter the registrar
        // store returns for the given provider name.
        DeviceCallback deviceCallback = new DeviceCallback(
                WhisperLinkUtil.getLocalDevice(false),
                RegistrarStore.getRegistrarStore().getDataExporterFor(dataProvider));
        return deviceCallback;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getDeviceManagerServiceDescription();
    }
}
