/*
 * Keeps a map from device UUID to the service id that matched it, filled in bulk from the
 * registrar's known devices and then kept current by registrar service-added and service-removed
 * callbacks. Observers are told about full refreshes, single additions and single removals. setUp
 * and tearDown post work to the WP thread that starts or stops the callback server; setUp also
 * refills the list asynchronously when it is marked stale, and refreshDeviceDataList refills at
 * once or marks it stale. Devices are admitted only if one of their routes uses a supported
 * transport whose external channel reports ready.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;

/**
 * Defines a list of devices on which a given application has been installed.
 */
public class DefaultDeviceDataSource implements DeviceDataSource {
    private static final String TAG = "DefaultDeviceDataSource";

    /**
     * Marker value stored when a device matched no particular sid (no filter sids, or the local
     * device forced in), because ConcurrentHashMap rejects null values; getDevicePrimarySid turns
     * it back into null.
     */
    private static final String NULL_SID = "";

    private final Set<String> supportedTransports;

    /**
     * Values are the first filter sid that matched the device, or NULL_SID. The map is concurrent
     * so getDevices and getDevicePrimarySid can read it without the lock while the synchronized
     * callbacks change it.
     */
    private final Map<String, String> deviceToSidMap;

    /**
     * Null or empty means every known device qualifies; otherwise list order decides which sid is
     * recorded for a device that offers several.
     */
    private final List<String> filterSids;
    /**
     * Copy-on-write, so each notify loop walks a snapshot and an observer may add or remove itself
     * during a callback.
     */
    private final List<DeviceDataSourceObserver> observerList;

    private RegistrarCB mRegistrarCB;
    private WPServer mCallbackHandler;

    private boolean showLocalDevice;
    /**
     * Set only by the WP-thread runnables in setUp and tearDown but read by refreshDeviceDataList
     * on other threads, hence volatile.
     */
    private volatile boolean isWhisperPlayReady;
    private volatile boolean isFillDataListRequired;

    @Deprecated
    public DefaultDeviceDataSource() {
        throw new UnsupportedOperationException(
            "Please use DefaultDeviceDataSourceCache.getDataSource to get DefaultDeviceDataSource instance.");
    }

    protected DefaultDeviceDataSource(List<String> sids) {
        filterSids = sids;
        observerList = new CopyOnWriteArrayList<DeviceDataSourceObserver>();
        deviceToSidMap = new ConcurrentHashMap<String, String>();
        supportedTransports = new HashSet<String>();
        setUpDefaultTransports();
        isWhisperPlayReady = false;
        isFillDataListRequired = true;
    }

    @Override
    public List<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>();
        // UUIDs that no longer resolve to a Device are dropped, and the set gives no defined
        // order, so only the local device's position is fixed.
        devices.addAll(getDevices(deviceToSidMap.keySet()));

        int localIndex = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (WhisperLinkUtil.isLocalDevice(devices.get(i))) {
                localIndex = i;
                break;
            }
        }
        // Moves the first local device to the front, e.g. [A, L, B] becomes [L, A, B].
        if (localIndex >= 0) {
            devices.add(0, devices.remove(localIndex));
        }

        return devices;
    }

    /**
     * Only read by fillDeviceList, so it takes effect on the next full refill; serviceAdded
     * ignores it.
     */
    public void showLocalDevice(boolean force) {
        showLocalDevice = force;
    }

    /**
     * Sets up available transports/life cycle handers, if not already set up.
     */
    public void setUp() {
        // Marks the source ready before starting callbacks, then refills only if the list is
        // stale. The flag is cleared once the fill is posted, not when it finishes, because
        // fillDataList queues its own runnable.
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_setup", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "setUp");
                isWhisperPlayReady = true;
                startRegistrarCallbackServer();
                if (isFillDataListRequired) {
                    fillDataList(); // call when list is not already populated
                    isFillDataListRequired = false;
                }
            }
        });
    }

    /**
     * Returns a set, so duplicate UUIDs collapse, and UUIDs for which getDevice returns null are
     * skipped.
     */
    private Set<Device> getDevices(Set<String> uuidSet) {
        Set<Device> devices = new HashSet<Device>();
        for (String uuid : uuidSet) {
            Device d = WhisperLinkUtil.getDevice(uuid);
            if (d != null) {
                devices.add(d);
            }
        }
        return devices;
    }

    @Override
    public void addObserver(DeviceDataSourceObserver observer) {
        // Observers already present by equals are not added twice, so each gets one notification
        // per event.
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void removeObserver(DeviceDataSourceObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void notifyChanged() {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.update(this);
        }
    }

    private void notifyAdded(Device d) {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.deviceAdded(this, d);
        }
    }

    private void notifyRemoved(Device d) {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.deviceRemoved(this, d);
        }
    }

    /**
     * Updates data list asynchronously.
     */
    private void fillDataList() {
        // Runs in three steps: replace the map, then tell observers, then check connectivity of
        // the resulting devices. The last step may block, so it comes after observers already have
        // the new list.
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_fill", new Runnable() {
            @Override
            public void run() {
                fillDeviceList(filterSids);
                notifyChanged();
                /* This runnable is posted to WP worker therefore it is OK to block */
                WhisperLinkUtil.verifyConnectivity(getDevices());
            }
        });
    }

    /**
     * Fill data source list with services in any state.
     */
    private void fillDeviceList(List<String> sids) {
        Log.debug(TAG, "fillDeviceList");
        // get device list..
        Map<String, String> deviceToServiceMap = getDeviceToServiceMapFromRegistrar(sids);
        // The registrar query runs outside the lock; only the swap is guarded, so the synchronized
        // serviceAdded and serviceRemoved cannot slip between clear and putAll.
        synchronized (this) {
            deviceToSidMap.clear();
            deviceToSidMap.putAll(deviceToServiceMap);
            // The local device gets NULL_SID only when the registrar did not already report it, so
            // a sid it matched is kept.
            if (showLocalDevice && !deviceToSidMap.containsKey(WhisperLinkUtil.getLocalDeviceUUID())) {
                deviceToSidMap.put(WhisperLinkUtil.getLocalDeviceUUID(), NULL_SID);
            }
        }
        Log.debug(TAG, "Devices running, count=" + deviceToSidMap.size());
    }

    private Map<String, String> getDeviceToServiceMapFromRegistrar(List<String> sids) {
        Connection registrarConnection = null;
        Map<String, String> deviceToServiceMap = new HashMap<String, String>();
        try {
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            // With no sids there is one unfiltered query. Otherwise there is one query per sid in
            // order, and shallAddDevice skips UUIDs already mapped, so for filter [s1, s2] a
            // device offering both is recorded under s1.
            if (sids == null || sids.isEmpty()) {
                for (Device d : ((Registrar.Iface) registrarConnection.getClient()).getKnownDevices(null)) {
                    if (shallAddDevice(deviceToServiceMap, d)) {
                        deviceToServiceMap.put(d.getUuid(), NULL_SID);
                    }
                }
            } else {
                for (String sid : sids) {
                    for (Device d : ((Registrar.Iface) registrarConnection.getClient()).getKnownDevices(new SimpleFilter.ServiceIdFilter(sid))) {
                        if (shallAddDevice(deviceToServiceMap, d)) {
                            deviceToServiceMap.put(d.getUuid(), sid);
                        }
                    }
                }
            }
        } catch (TException e) {
            // Whatever was collected before the failure is still returned, so fillDeviceList
            // replaces the list with a partial or empty map.
            Log.error(TAG, "Exception when filling device list:", e);
        } finally {
            // Closed on every exit path, including exceptions other than TException.
            if (registrarConnection != null) {
                registrarConnection.close();
            }
        }
        return deviceToServiceMap;
    }

    private boolean shallAddDevice(Map<String, String> deviceToServiceMap, Device d) {
        // Rejects UUIDs already present and devices with no ready route on a supported transport.
        return !deviceToServiceMap.containsKey(d.getUuid()) && isDeviceConnectableOnSupportedTransports(d);
    }

    public void tearDown() {
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_tearDn", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "tearDown");
                // Cleared before the callbacks stop, so a refreshDeviceDataList arriving during
                // teardown defers its fill instead of starting one.
                isWhisperPlayReady = false;
                stopRegistrarCallbackServer();
                // Set so that a later setUp refills, since changes are missed while callbacks are
                // stopped.
                isFillDataListRequired = true;
            }
        });
    }

    private void startRegistrarCallbackServer() {
        // The server and RegistrarCB are built once and reused across setUp and tearDown cycles;
        // later cycles only restart and re-register.
        if (mCallbackHandler == null) {
            // create object to start processing messages.
            mRegistrarCB = new RegistrarCB(this);
            mCallbackHandler = WhisperLinkUtil.createDefaultServer("DefaultDeviceDataSource",
                    new WPProcessor[] { mRegistrarCB });
        }
        // The isServing check makes repeated setUp calls start nothing new. The callback is
        // registered with the registrar only after the server has started.
        if (!mCallbackHandler.isServing()) {
            try {
                Log.debug(TAG, "setUp - starting callback:" + mCallbackHandler);
                mCallbackHandler.start();
                WhisperLinkUtil.addRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "Internal Error. Registrar down after got service up notification.", e);
            }
        }
    }

    private void stopRegistrarCallbackServer() {
        // mRegistrarCB is set together with mCallbackHandler, so it is non-null here. The server
        // is stopped even when unregistering throws.
        if (mCallbackHandler != null) {
            // regular tearDown
            Log.debug(TAG, "tearDown - regular tearDown");
            try {
                WhisperLinkUtil.removeRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "exception in tearDown", e);
            }
            Log.debug(TAG, "tearDown - stopping callback:" + mCallbackHandler);
            mCallbackHandler.stop();
        }
    }

    protected boolean isSameServiceIds(List<String> sids) {
        // Null and empty count as the same filter. Otherwise List.equals applies, which is
        // order-sensitive: [a, b] does not match [b, a].
        if (((filterSids == null) || filterSids.isEmpty()) && ((sids == null) || sids.isEmpty())) {
            return true;
        }
        if ((filterSids != null) && filterSids.equals(sids)) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized with the callbacks; when not ready, the request is remembered so the next setUp
     * refills.
     */
    protected synchronized void refreshDeviceDataList() {
        if (isWhisperPlayReady) {
            fillDataList();
        } else {
            isFillDataListRequired = true;
        }
    }

    List<String> getServiceIds() {
        // A copy is returned, and null stays null, matching the cache's normalization of empty
        // lists; removeDataSource uses this value as its map key.
        return (filterSids == null) ? null : new ArrayList<String>(filterSids);
    }

    /**
     * @Deprecated use {@link DefaultDeviceDataSourceCache#getDataSource(List)} instead.
     * The method doesn't do anything anymore. All it does is to trigger a refresh for underlying device list.
     */
    @Deprecated
    public void setServiceIds(List<String> sids) {
        // The sids argument is ignored; only a refresh happens.
        refreshDeviceDataList();
    }

    String getDevicePrimarySid(String uuid) {
        // Returns null for an empty uuid, an unknown uuid (get yields null, which does not equal
        // NULL_SID), or a NULL_SID entry.
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }
        String sid = deviceToSidMap.get(uuid);
        return NULL_SID.equals(sid) ? null : sid;
    }

    synchronized void serviceAdded(Device d, Description description, String explorerId) {
        Log.debug(TAG, "serviceAdded - " + description.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(d) + ", explorer=" + explorerId);
        // A device already mapped is left unchanged even if this service has another sid. Under a
        // filter, it is added only when the description's sid is one of filterSids, and that sid
        // is recorded.
        if (shallAddDevice(deviceToSidMap, d)) {
            if ((filterSids == null) || filterSids.isEmpty()) {
                // No sids given: Always add the device
                deviceToSidMap.put(d.getUuid(), NULL_SID);
                notifyAdded(d);
            } else {
                for (String s : filterSids) {
                    // Add the device if SID matches
                    if (s.equals(description.getSid())) {
                        deviceToSidMap.put(d.getUuid(), s);
                        notifyAdded(d);
                        break;
                    }
                }
            }
        }
    }

    synchronized void serviceRemoved(Device d, Description description, String explorerId) {
        Log.debug(TAG, "serviceRemoved - " + description.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(d) + ", explorer=" + explorerId);
        // Removes the whole device entry whenever any filtered sid's service goes away, e.g. a
        // device recorded under s1 is dropped when its s2 service is removed.
        if (shallRemoveDevice(d, description.getSid(), explorerId)) {
            Log.debug(TAG, "serviceRemoved - removing matching device:" + WhisperLinkUtil.printDeviceUuid(d) + ", explorer=" + explorerId);
            deviceToSidMap.remove(d.getUuid());
            notifyRemoved(d);
        }
    }

    private synchronized boolean shallRemoveDevice(Device d, String sid, String explorerId) {
        // Also requires that the explorer reporting the removal belongs to a supported transport,
        // so removals seen on other transports are ignored.
        return deviceToSidMap.containsKey(d.getUuid())
            && (((filterSids == null) || filterSids.isEmpty()) || filterSids.contains(sid)) && isExplorerSupported(explorerId);

    }

    /**
     * Checks whether the transport behind the given explorer is one of the supported transports.
     */
    private boolean isExplorerSupported(String explorerId) {
        String transportName = TransportUtil.getTransportIdByExplorerId(explorerId);
        return supportedTransports.contains(transportName);
    }

    /**
     * Only logs; search completion changes no state.
     */
    void searchComplete() {
        Log.debug(TAG, "searchComplete");
    }

    private void setUpDefaultTransports() {
        supportedTransports.add("inet");
        supportedTransports.add("cloud");
    }

    public final synchronized void setTransports(Set<String> transportIds) {
        // Null restores the defaults, while an empty set leaves no transports, so no device can be
        // added or removed afterwards. Entries already in the map are not re-checked.
        supportedTransports.clear();
        if (transportIds == null) {
            setUpDefaultTransports();
        } else {
            supportedTransports.addAll(transportIds);
        }
    }

    /**
     * Checks whether the device can be contacted on any of the supported transports.
     * 
     * @param device the device
     * @return true if the device can be contacted on any of the specified transports, false otherwise.
     */
    boolean isDeviceConnectableOnSupportedTransports(Device device) {
        // A device with no routes can never qualify.
        if (device == null || device.getRoutesSize() == 0)
            return false;

        for (String transportId : device.getRoutes().keySet()) {
            // Needs both membership and a ready channel, e.g. routes {inet, cloud} with only the
            // cloud channel ready still returns true through cloud.
            if (supportedTransports.contains(transportId) && isTransportReadyForConnection(transportId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isTransportReadyForConnection(String transportId) {
        PlatformManager pm = PlatformManager.getPlatformManager();

        // Without a platform manager, no transport counts as ready.
        if (pm == null)
            return false;

        TExternalCommunicationChannelFactory channelfactory = pm.getExternalChannel(transportId);
        return (channelfactory != null && channelfactory.isChannelReady());
    }

}
