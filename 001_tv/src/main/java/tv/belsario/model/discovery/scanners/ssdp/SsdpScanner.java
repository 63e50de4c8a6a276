/*
 * Runs SSDP discovery with three background loops on one SsdpSocket. One loop re-verifies cached
 * SSDP services and sends a search per target, waiting 2 s between rounds while discovery is
 * active and 60 s otherwise; the other two read multicast and unicast replies. Each reply or
 * verification goes to getServiceInfo, which skips services cached ON for the same device;
 * otherwise it fetches the device description via SsdpServiceInfoFetcher and updates DeviceCache
 * or queues a discovery event. start() opens the socket and starts any loop not running; stop()
 * clears the flags, cancels the futures and closes the socket.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.services.Service2;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SsdpScanner extends DiscoveryScanner {

    private static final String TAG = "b";
    private static final String PERFORMANCE_TAG = "SSDPPerformance";

    /**
     * Created lazily by getInstance and then reused; the constructor is private, so this is the
     * only route to a scanner.
     */
    public static SsdpScanner instance = null;

    public static SsdpScanner getInstance(Context context) {
        if (instance == null) {
            instance = new SsdpScanner();
        }
        return instance;
    }

    /**
     * The default time interval for sending SSDP scans
     */
    private static final long DEFAULT_SLEEP_MS = 2000;

    /**
     * The time interval to sleep between SSDP scans while discovery is not active
     */
    private static final long IDLE_SLEEP_MS = 60000;

    /**
     * Shared by all three loops; null while closed, and replaced by a fresh socket on the first
     * start after a stop or a failed open.
     */
    SsdpSocket socket;

    /**
     * The time when the last search was sent, used to measure response times.
     */
    private long lastSendTimeMs = -1;

    /**
     * Each loop keeps running only while its flag is true; start() sets a flag before launching
     * its loop and stop() clears all three. listeningOnMulticast, true by default, only decides
     * whether start() launches the multicast loop.
     */
    private boolean sending;
    private boolean multicastReceiving;
    private boolean unicastReceiving;
    private boolean listeningOnMulticast;

    /**
     * Futures of the running loops, kept so stop() can cancel them with interruption.
     */
    private Future<?> sendTask;
    private Future<?> multicastRecvTask;
    private Future<?> unicastRecvTask;

    /**
     * After onStart, searchTargets and defaultSearchTargets are the same list object; onStop gives
     * searchTargets its own list.
     */
    private ArrayList<String> defaultSearchTargets = new ArrayList<String>();
    private ArrayList<String> searchTargets = new ArrayList<String>();

    // Whether responses for any search target are accepted.
    private boolean acceptAllSearchTargets;

    /**
     * Debug info - keeps track of number of service info requests
     */
    private long requestCounter = 0;

    private SsdpScanner() {
        super(ScannerType.SSDP);

        sending = false;
        multicastReceiving = false;
        unicastReceiving = false;
        listeningOnMulticast = true;

    }

    @Override
    public void onStart() {

        // init the search targets to default values
        defaultSearchTargets = new ArrayList<String>();
        // The four default targets; onStop appends these after any targets chosen from config.
        defaultSearchTargets.add("urn:dial-multiscreen-org:service:dial:1");
        defaultSearchTargets.add("urn:lge-com:service:webos-second-screen:1");
        defaultSearchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        defaultSearchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        // Aliases the defaults list rather than copying it, so a change through either field shows
        // in both.
        searchTargets = defaultSearchTargets;

        acceptAllSearchTargets = false;
    }

    @Override
    public void onStop() {
        // Accept-all is reset here and turned on again only in ACTIVE mode when its config switch
        // is set.
        acceptAllSearchTargets = false;

        // Rebuilds the targets into a new list, with config-chosen targets first and the four
        // defaults last. In ACTIVE mode with the WAN, WIFI and ECP switches on, this gives seven
        // targets; outside ACTIVE mode only the four defaults remain.
        searchTargets = new ArrayList<String>();

        ConfigManager configManager = ConfigManager.getInstance();
        // Config switches are read only in ACTIVE mode.
        if (configManager.getSdkMode() == SDKMode.ACTIVE) {

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets")) {
                acceptAllSearchTargets = true;
                Logger.i(TAG, "Setting YES to accepting all search targets");
            } else {
                acceptAllSearchTargets = false;
                Logger.i(TAG, "Setting NO to accepting all search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
                Logger.i(TAG, "Adding WAN device search targets");

                searchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(TAG, "Skipping WAN device search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
                Logger.i(TAG, "Adding WIFI device search targets");

                searchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(TAG, "Skipping WIFI device search targets");
            }
            // Unlike the WAN and WIFI switches, the ECP switch is read with true as its fallback,
            // so roku:ecp is searched unless config says otherwise.
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.ssdp.shouldSearchForECP", true)) {
                Logger.i(TAG, "Adding ECP device search targets");

                searchTargets.add("roku:ecp");
            } else {
                Logger.i(TAG, "Skipping ECP device search targets");
            }
        }

        searchTargets.addAll(defaultSearchTargets);
    }

    @Override
    public void start() {
        Logger.d(TAG, "Starting scan");

        // Request ids restart at 0 on every start, so ids in the logs repeat across scans.
        requestCounter = 0;

        // If the socket fails to open it is dropped and no tasks start, so a later start opens a
        // new one.
        if (socket == null) {
            socket = new SsdpSocket();
            try {
                socket.open();
            } catch (Exception e) {
                Logger.w(TAG, "Failed SSDPSocket init " + e.toString());
                socket = null;
                return;
            }
        }

        // Each loop is started only if it is not already running, so repeated starts do not add
        // threads. The flag is set here, before the task runs.
        if (!multicastReceiving && listeningOnMulticast) {
            setMulticastReceiving(true);
            setMulticastRecvTask(AsyncManager.runInBackground(new MulticastReceiveTask()));
        }

        if (!unicastReceiving) {
            setUnicastReceiving(true);
            setUnicastRecvTask(AsyncManager.runInBackground(new UnicastReceiveTask()));
        }

        if (!sending) {
            setSending(true);
            setSendTask(AsyncManager.runInBackground(new SendTask()));
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Stop the discovery scanner
     */
    @Override
    public void stop() {

        Logger.d(TAG, "Stopping scan");

        // Flags are cleared before the futures are cancelled, so a loop that is not interrupted
        // still leaves at its next flag check.
        setSending(false);
        setMulticastReceiving(false);
        setUnicastReceiving(false);

        if (getSendTask() != null) {
            // cancel(true) interrupts the send loop's sleep, which ends it through the
            // InterruptedException branch.
            getSendTask().cancel(true);
        }

        if (getMulticastRecvTask() != null) {
            getMulticastRecvTask().cancel(true);
        }

        if (getUnicastRecvTask() != null) {
            getUnicastRecvTask().cancel(true);
        }

        // Close socket
        if (socket != null) {
            socket.close();
            // Dropping the socket makes the next start open a new one, and makes the old loops'
            // taskSocket differ, so they leave the flags alone on exit.
            socket = null;
        }
    }

    class SendTask implements Runnable {
        // The socket that was current when this task was created.
        private final SsdpSocket taskSocket = socket;

        @Override
        public void run() {

            // Round number, used only in the log lines.
            int counter = 0;

            while (isSending()) {

                try {

                    // Example: while discovery is active each round waits 2000 ms and verification
                    // treats 4000 ms as recent; while idle both are 60000 ms.
                    long sleepTimeMs = DEFAULT_SLEEP_MS;

                    if (!DiscoveryScanner.isActive()) {
                        sleepTimeMs = IDLE_SLEEP_MS;
                    }

                    ++counter;

                    Logger.d(TAG, "----------------------------------");
                    Logger.d(TAG, "SSDP" + " Scan Round = " + counter + " : Verification");
                    Logger.d(TAG, "----------------------------------");
                    // Verification runs before the searches, with the recent window that matches
                    // this round's wait.
                    verifyServices(sleepTimeMs);

                    Logger.d(TAG, "----------------------------------");
                    Logger.d(TAG, "SSDP" + " Scan Round = " + counter + " : Scan mode = " + DiscoveryScanner.currentState);
                    Logger.d(TAG, "----------------------------------");

                    // Stamped just before sending; the receive loops subtract it to log response
                    // times.
                    lastSendTimeMs = System.currentTimeMillis();

                    // The loop walks the list read here; a reassignment of searchTargets takes
                    // effect from the next round.
                    ArrayList<String> mSearchTargets = searchTargets;

                    for (String searchTarget : mSearchTargets) {
                        // Uses the current socket field, not taskSocket; any IOException ends the
                        // loop.
                        socket.sendSearch(searchTarget);
                    }

                    Thread.sleep(sleepTimeMs);

                } catch (InterruptedException e) {
                    // An interrupt, such as from stop()'s cancel(true), ends the loop instead of
                    // being retried.
                    Logger.d(TAG, "SendSSDPTask sleep failed");
                    break;
                } catch (IOException e) {
                    Logger.d(TAG, "SendSSDPTask IOException");
                    break;
                }
            }

            // A task of an earlier start leaves the flag to the task that replaced it.
            if (taskSocket == socket) {
                setSending(false);
            }
        }
    }

    /**
     * Re-checks each cached SSDP service by fetching its description again. A service is skipped
     * if it was seen recently and is neither off nor already verifying, or if it already has a
     * pending request under 60 s old. The recent window is 4000 ms for the 2000 ms wait and equals
     * the wait otherwise. Example: wait 2000, service aged 3000 ms, not off and not verifying:
     * skipped; aged 5000 ms: verified.
     */
    @VisibleForTesting
    void verifyServices(long sleepTimeMs) {
        // Only SSDP based services are verified.

        long activeWindowMs = 2 * DEFAULT_SLEEP_MS;
        // With sleepTimeMs -1 the window becomes -1 and the check below also fails, so no service
        // is skipped as recent.
        if (sleepTimeMs != DEFAULT_SLEEP_MS) {
            activeWindowMs = sleepTimeMs;
        }

        for (Service2 service : DeviceCache.getInstance().servicesById.values()) {
            if (service.serviceType.isSsdp()) {
                SsdpService s = (SsdpService) service;
                if (s.getAgeMillis() < activeWindowMs && sleepTimeMs != -1L) {
                    if (!s.isOff() && !s.isVerifying()) {
                        Logger.d(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + s.device + " "
                                + "serviceType=" + s.serviceType.toString());
                        continue;
                    }
                }
                // A service with a request younger than 60 s is skipped this round; the services
                // after it are still verified.
                if (s.isBusy() && s.getPendingMillis() < IDLE_SLEEP_MS) {
                    Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + s.device + " "
                            + "serviceType=" + s.serviceType.toString());
                    continue;
                }
                Logger.d(TAG, "VERIFYING: [" + s.isBusy() + ", " + s.getPendingMillis() + "]" +
                        " device=" + s.device + " serviceType=" + s.serviceType.toString() +
                        " XML=" + s.xmlUrl);
                // The service is flagged verifying, busy and pending before the request, so later
                // rounds skip it while isBusy() holds and getPendingMillis() stays under 60000.
                s.markVerifying();
                s.markBusy(); s.markPendingStart();
                // A copy is sent with verifying=true, which bypasses the cache shortcut in
                // getServiceInfo, so the description is fetched unless its XML URL is NONE.
                getServiceInfo(true, new SsdpService(s));
            }
        }
    }

    /**
     * Reads multicast replies until its flag is cleared or a receive throws IOException, passing
     * each non-null reply to getServiceInfo.
     */
    class MulticastReceiveTask implements Runnable {
        /**
         * Same role as SendTask.taskSocket: only the task of the current socket clears the flag on
         * exit.
         */
        private final SsdpSocket taskSocket = socket;

        @Override
        public void run() {

            while (isMulticastReceiving()) {
                try {

                    SsdpService _ssdpService = socket.receiveMulticast();

                    if (_ssdpService != null) {
                        // Measured from the latest search send; lastSendTimeMs stays -1 until the
                        // send loop first stamps it.
                        long responseTimeMs = System.currentTimeMillis() - lastSendTimeMs;
                        Logger.v(TAG, "SSDP multicast response time=" + Long.toString(responseTimeMs)
                                + " for videoURL=" + _ssdpService.xmlUrl);
                        // The received object itself is passed on, whereas the unicast loop passes
                        // a copy.
                        getServiceInfo(false, _ssdpService);
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "MulticastRecvSSDPTask IOException");
                    break;
                }
            }

            if (taskSocket == socket) {
                setMulticastReceiving(false);
            }
        }
    }

    /**
     * Same loop as MulticastReceiveTask, for unicast replies.
     */
    class UnicastReceiveTask implements Runnable {
        private final SsdpSocket taskSocket = socket;

        @Override
        public void run() {

            while (isUnicastReceiving()) {

                try {

                    SsdpService _ssdpService = socket.receiveUnicast();
                    if (_ssdpService != null) {
                        long responseTimeMs = System.currentTimeMillis() - lastSendTimeMs;
                        Logger.v(TAG, "SSDP unicast response time=" + Long.toString(responseTimeMs)
                                + " for videoURL=" + _ssdpService.xmlUrl);
                        getServiceInfo(false, new SsdpService(_ssdpService));
                    }

                } catch (IOException e) {
                    Logger.d(TAG, "UnicastRecvSSDPTask IOException");
                    break;
                }
            }

            if (taskSocket == socket) {
                setUnicastReceiving(false);
            }
        }

    }

    /**
     * Decides whether a service needs its description fetched, and applies the result. For a fresh
     * reply (verifying false), the cache is searched by the uuid field, or else by getUuid()
     * unless that is NONE. A cached entry that is the same device and ON only gets its creation
     * time refreshed, and nothing is fetched. Otherwise, unless the XML URL is NONE, the
     * description is fetched. Success marks the service ON and passes it to updateExistingService.
     * Failure marks it OFF only if its uuid is already cached.
     */
    public void getServiceInfo(final boolean verifying, final SsdpService ssdpService) {

        // Log id only; it is taken before the increment, so the first request after start is 0.
        final long requestId = requestCounter;
        requestCounter++;

        Logger.d(TAG, "[" + requestId + "] In GET SERVICE INFO: service= " + ssdpService);

        if (!verifying) {

            // First check whether the state of this device is already cached.
            // If the cached service is ON, it is used directly.

            SsdpService existingService = null;

            existingService = (SsdpService) DeviceCache.getInstance().servicesById.get(ssdpService.uuid);

            if (existingService == null) {
                // SSDP specific : check if any of the existing services' uuid
                // matches with this one's uuid.
                // If so, that is the same device, but a different multicast.
                String _uuid = ssdpService.getUuid();
                // NONE means no usable uuid, so no second lookup is tried.
                if (!_uuid.equalsIgnoreCase("NONE")) {

                    existingService = ((SsdpService) DeviceCache.getInstance().servicesById.get(_uuid));
                }
            }

            if (existingService != null) {
                // A mismatch or an OFF cached service falls through to a full fetch.
                if (ssdpService.isSameDevice(existingService)) {
                    if (existingService.isOn()) {
                        // Mark this service as verified ON
                        existingService.recordCreationTime();
                        Logger.d(TAG, "[" + requestId + "] VERIFIED ON->ON WITH MULTICAST: device=" + existingService.device + " "
                                + "serviceType=" + existingService.serviceType);
                        return;
                    }
                } else {
                    Logger.v(TAG, "[" + requestId + "] Multicast mismatch! " + ssdpService.formatStatusLine() + " , " + existingService.formatStatusLine());
                }

            } else {
                Logger.v(TAG, "[" + requestId + "] Existing service is null: " + ssdpService.formatStatusLine());
            }
        }

        // Without a description URL nothing can be fetched, so the service is dropped here without
        // touching the cache.
        if (ssdpService.xmlUrl.equalsIgnoreCase("NONE")) {
            Logger.v(PERFORMANCE_TAG, "[" + requestId + "] Service URL is NONE " + ssdpService.formatRow());
            return;
        }

        final long startTimeMs = System.currentTimeMillis();

        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");
        Logger.v(PERFORMANCE_TAG, "Timestamp = " + startTimeMs);
        Logger.v(PERFORMANCE_TAG, ssdpService.formatRow());
        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");

        // A new fetcher per request; the callbacks below run when the command completes.
        SsdpServiceInfoFetcher infoFetcher = new SsdpServiceInfoFetcher();
        infoFetcher.fetchServiceInfo(ssdpService.xmlUrl, ssdpService, new ICommandCallback<SsdpService>() {


            @Override
            public void onSuccess(SsdpService newService) {

                // Apply the results got from the XML on the SSDP data
                newService.markOn();

                final long endTimeMs = System.currentTimeMillis();
                Logger.v(PERFORMANCE_TAG, "---------- SUCCESS Instance dump----------");
                Logger.v(PERFORMANCE_TAG, "Timestamp = " + endTimeMs);
                Logger.v(PERFORMANCE_TAG, newService.formatRow());
                Logger.v(PERFORMANCE_TAG, "----------SUCCESS Instance dump----------");

                // Example: a request started at 1000 ms and finished at 1420 ms gives t=420.
                long timeToUpdateMs = endTimeMs - startTimeMs;

                // Update the device with this new information
                boolean updated = DeviceCache.getInstance().updateExistingService(newService);

                // Only a false result queues an event; a true result is just logged.
                if (updated) {
                    Logger.d(TAG, "[" + requestId + "]"
                            + "VERIFIED ON->ON WITH XML in t=" + timeToUpdateMs + " device=" + newService.device +
                            " serviceType=" + newService.serviceType);
                } else {
                    // Device was never there before, so just send the update to
                    // let listeners know that a new device is found.
                    Logger.d(TAG, "[" + requestId + "]"
                            + "DISCOVERED ON WITH XML in t=" + timeToUpdateMs + " device=" + newService.device +
                            " serviceType=" + newService.serviceType);
                    DiscoveryEventQueue.enqueueServiceUpdate(newService);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Empty when no error object is given, so the log line still formats.
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }

                Logger.d(TAG, String.format("[%d] " +
                                "cmdGetServiceInfo failed for URL=%s error=%s",
                        requestId, ssdpService.xmlUrl, errorMessage));

                // Check if this service exists in our cache
                // If we do not have this service in cache, that means
                // we are not connected to it

                Service2 existingService;

                // Looked up by the uuid field alone, without the getUuid() fallback used for fresh
                // replies.
                existingService = DeviceCache.getInstance().servicesById.get(ssdpService.uuid);
                if (existingService != null) {

                    // This service exists in cache; clear its XML details to report it OFF
                    ssdpService.markOff();

                    final long endTimeMs = System.currentTimeMillis();
                    Logger.v(PERFORMANCE_TAG, "---------- FAILURE Instance dump----------");
                    Logger.v(PERFORMANCE_TAG, "Timestamp = " + endTimeMs);
                    Logger.v(PERFORMANCE_TAG, ssdpService.formatRow());
                    Logger.v(PERFORMANCE_TAG, "----------FAILURE Instance dump----------");

                    long timeToUpdateMs = endTimeMs - startTimeMs;
                    // The OFF copy is offered to updateExistingService; when that returns false it
                    // is queued as an update event instead.
                    final boolean updated = DeviceCache.getInstance().updateExistingService(ssdpService);

                    if (updated) {
                        Logger.d(TAG, "[" + requestId + "]" + "VERIFIED OFF->OFF WITH NOXML in t="
                                + timeToUpdateMs + " device=" + existingService.device +
                                " serviceType=" + existingService.serviceType);
                    } else {
                        Logger.d(TAG, "[" + requestId + "]" + "DISCOVERED OFF WITH NOXML in t="
                                + timeToUpdateMs + " device=" + existingService.device +
                                " serviceType=" + existingService.serviceType);
                        Logger.v(TAG, "old service =" + existingService.formatRow());
                        Logger.v(TAG, "new service =" + ssdpService.formatRow());
                        DiscoveryEventQueue.enqueueServiceUpdate(ssdpService);
                    }

                } else {
                    // A never-cached service whose description fails is only logged; no event is
                    // queued.
                    Logger.w(TAG, "[" + requestId + "]" + "FAILED to get XML for new service");
                }
            }
        });
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isMulticastReceiving() {
        return multicastReceiving;
    }

    public void setMulticastReceiving(boolean multicastReceiving) {
        this.multicastReceiving = multicastReceiving;
    }

    public boolean isUnicastReceiving() {
        return unicastReceiving;
    }

    public void setUnicastReceiving(boolean unicastReceiving) {
        this.unicastReceiving = unicastReceiving;
    }

    public boolean isListeningOnMulticast() {
        return listeningOnMulticast;
    }

    public void setListeningOnMulticast(boolean listeningOnMulticast) {
        this.listeningOnMulticast = listeningOnMulticast;
    }

    public Future<?> getSendTask() {
        return sendTask;
    }

    public void setSendTask(Future<?> sendTask) {
        this.sendTask = sendTask;
    }

    public Future<?> getMulticastRecvTask() {
        return multicastRecvTask;
    }

    public void setMulticastRecvTask(Future<?> multicastRecvTask) {
        this.multicastRecvTask = multicastRecvTask;
    }

    public Future<?> getUnicastRecvTask() {
        return unicastRecvTask;
    }

    public void setUnicastRecvTask(Future<?> unicastRecvTask) {
        this.unicastRecvTask = unicastRecvTask;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getDefaultSearchTargets() {
        return defaultSearchTargets;
    }

    public void setDefaultSearchTargets(ArrayList<String> defaultSearchTargets) {
        this.defaultSearchTargets = defaultSearchTargets;
    }

    public ArrayList<String> getSearchTargets() {
        return searchTargets;
    }

    /**
     * Replaces the list the send loop reads, from its next round on.
     */
    public void setSearchTargets(ArrayList<String> searchTargets) {
        this.searchTargets = searchTargets;
    }

    public boolean isAcceptAllSearchTargets() {
        return acceptAllSearchTargets;
    }

    public void setAcceptAllSearchTargets(boolean deeplinkSupported) {
        this.acceptAllSearchTargets = deeplinkSupported;
    }

}
