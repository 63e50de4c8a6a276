/*
 * Runs SSDP discovery through one shared scanner instance. start opens a single SsdpSocket and
 * launches three background tasks: a sender that re-checks cached SSDP services and then sends a
 * search for each active target in rounds, plus multicast and unicast receivers that pass each
 * parsed response to fetchServiceInfo. fetchServiceInfo either refreshes a known live service
 * without a request or fetches its description through ServiceInfoFetcher, then updates
 * DeviceCache or posts to DiscoveryEventQueue. stop clears the run flags, bumps scanGeneration,
 * cancels the tasks and closes the socket. onStart fills the base target list that onRestart
 * appends, so it has to run first.
 */
package tv.belsario.discovery.ssdp;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SsdpScanner extends DiscoveryScanner {

    private final static String LOG_TAG = SsdpScanner.class.getSimpleName();
    private final static String PERFORMANCE_TAG = "SSDPPerformance";
    /**
     * Round length for the sender while DiscoveryScanner.isActive(); verifyActiveServices doubles
     * this value when judging whether a service is still active.
     */
    private static final long FAST_INTERVAL_MS = 2000;
    /**
     * Round length when not active, and also the wait before a service that was already verified
     * can be verified again.
     */
    private static final long SLOW_INTERVAL_MS = 60000;

    public static SsdpScanner instance;

    /**
     * Lazily creates the instance on first call and returns that same instance on every later
     * call.
     */
    public static SsdpScanner getInstance(Context context) {

        if (null == instance) {
            instance = new SsdpScanner();
        }

        return instance;
    }

    SsdpSocket socket;
    /**
     * Set just before each round of searches; the receivers subtract it from the arrival time to
     * log response times, and it stays -1 until the first round.
     */
    private long lastSendTimeMs = -1;
    /**
     * The three flags are set by startScan when it launches each task and cleared when the task
     * exits or by stopScan. startScan reads them to avoid launching a second copy of a running task.
     */
    private boolean sending = false;
    private boolean multicastReceiving = false;
    private boolean unicastReceiving = false;
    /**
     * Only checked by start when deciding whether to launch the multicast receiver; changing it
     * does not stop a receiver that is already running.
     */
    private boolean multicastEnabled = true;
    /**
     * Incremented by stop; each task copies it when constructed and stops looping once the copy
     * differs. Example: stop moves it from 0 to 1 and start launches tasks with generation 1; an
     * old task that wakes later sees 0 != 1 and exits without clearing the flag the new task
     * depends on.
     */
    private int scanGeneration = 0;

    private java.util.concurrent.Future<?> sendFuture;
    private java.util.concurrent.Future<?> multicastFuture;
    private java.util.concurrent.Future<?> unicastFuture;
    /**
     * searchTargets is the base list filled by onStart; activeSearchTargets is the list the sender
     * walks each round.
     */
    private ArrayList<String> searchTargets = new ArrayList<String>();
    private ArrayList<String> activeSearchTargets = new ArrayList<String>();
    /**
     * Set by onRestart from config and by its setter; in the code here it is read only through
     * isAcceptAllSearchTargets.
     */
    private boolean acceptAllSearchTargets;

    /**
     * Reset by start; each fetchServiceInfo call takes the next value as the id that tags its log
     * lines.
     */
    private long requestCount = 0;

    private SsdpScanner() {
        super(ScannerType.SSDP);
    }

    @Override
    public void onStart() {

        // Four base targets; activeSearchTargets then points at this same list, so until onRestart
        // runs the sender searches for exactly these four.
        searchTargets = new ArrayList<>();
        searchTargets.add("urn:dial-multiscreen-org:service:dial:1");
        searchTargets.add("urn:lge-com:service:webos-second-screen:1");
        searchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        searchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        activeSearchTargets = searchTargets;
        acceptAllSearchTargets = false;

    }

    @Override
    public void onRestart() {
        acceptAllSearchTargets = false;
        // A fresh list, so the config-driven targets never get added to searchTargets; those
        // targets are only considered in ACTIVE SDK mode.
        activeSearchTargets = new ArrayList<String>();
        if (ConfigManager.getInstance().getSdkMode() == SDKMode.ACTIVE) {

            acceptAllSearchTargets = ConfigManager.getInstance()
                    .getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets");

            if (acceptAllSearchTargets) {
                Logger.i(LOG_TAG, "Setting YES to accepting all search targets");
            } else {
                Logger.i(LOG_TAG, "Setting NO to accepting all search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
                Logger.i(LOG_TAG, "Adding WAN device search targets");
                activeSearchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WAN device search targets");
            }

            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
                Logger.i(LOG_TAG, "Adding WIFI device search targets");
                activeSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WIFI device search targets");
            }

            // Unlike the WAN and WIFI switches, this lookup passes true as its default, so ECP is
            // searched for unless config turns it off.
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.ssdp.shouldSearchForECP", true)) {
                Logger.i(LOG_TAG, "Adding ECP device search targets");
                activeSearchTargets.add("roku:ecp");
            } else {
                Logger.i(LOG_TAG, "Skipping ECP device search targets");
            }
        }

        // Base targets go after the optional ones. Example: ACTIVE mode with WAN and WIFI off and
        // ECP left at its default gives roku:ecp followed by the four base targets, five in all;
        // outside ACTIVE mode only the four base targets remain.
        activeSearchTargets.addAll(searchTargets);
    }

    @Override
    public void start() {

        Logger.d(LOG_TAG, "Starting scan");

        // Request ids restart from 0 for each scan.
        requestCount = 0;

        // The socket is created once and reused until stopScan nulls it. If opening fails, it is
        // dropped and no task is started.
        if (null == socket) {
            socket = new SsdpSocket();
            try {
                socket.initialize();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Failed SSDPSocket init " + e.toString());
                socket = null;
                return;
            }
        }

        // Each task is launched only when its flag is false, so a repeated start adds no
        // duplicates; the flag is set before submitting, so the new task's loop condition sees
        // true at once.
        if (!multicastReceiving && multicastEnabled) {
            multicastReceiving = true;
            multicastFuture = AsyncManager.runInBackground(new MulticastReceiver());
        }
        if (!unicastReceiving) {
            unicastReceiving = true;
            unicastFuture = AsyncManager.runInBackground(new UnicastReceiver());
        }
        if (!sending) {
            sending = true;
            sendFuture = AsyncManager.runInBackground(new SearchSender());
        }
    }

    @Override
    public void pause() {
        // Nothing for now.
    }

    @Override
    public void stop() {
        Logger.d(LOG_TAG, "Stopping scan");

        // Clearing the flags ends each loop at its next check, and the generation bump keeps any
        // late-finishing task from clearing flags set by a later start.
        sending = false;
        multicastReceiving = false;
        unicastReceiving = false;
        scanGeneration++;
        if (null != sendFuture) {
            // cancel(true) interrupts the task threads; in the sender this ends Thread.sleep with
            // InterruptedException, which breaks its loop.
            sendFuture.cancel(true);
        }
        if (null != multicastFuture) {
            multicastFuture.cancel(true);
        }
        if (null != unicastFuture) {
            unicastFuture.cancel(true);
        }

        // Nulling the socket makes the next start open and initialize a new one.
        if (null != socket) {
            socket.close();
            socket = null;
        }
    }

    @VisibleForTesting
    void verifyActiveServices(long verifyElapsedTime) {

        long interval = verifyElapsedTime;
        if (verifyElapsedTime == FAST_INTERVAL_MS) {
            interval *= 2;
        }

        for (BaseService service : DeviceCache.getInstance().servicesById.values()) {

            if (service.serviceType.isSsdp()) {
                DeviceInfo serviceInstance = (DeviceInfo) service;

                if (serviceInstance.getTimeSinceActive() < interval && verifyElapsedTime != -1 && !serviceInstance.isOff() && !serviceInstance.isVerifying()) {
                    Logger.d(LOG_TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + service.friendlyName + " serviceType=" + service.serviceType.toString());
                    continue;
                }

                // A service already marked verified whose verification started less than 60 s ago
                // is skipped, which limits each service to about one verification request per
                // minute.
                if (serviceInstance.isVerified() && serviceInstance.getTimeSinceVerificationStart() < SLOW_INTERVAL_MS) {
                    Logger.d(LOG_TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + serviceInstance.friendlyName + " serviceType=" + serviceInstance.serviceType.toString());
                    continue;
                }

                Logger.d(LOG_TAG, "VERIFYING: [" + serviceInstance.isVerified() + ", " + serviceInstance.getTimeSinceVerificationStart() + "]" + " device=" + serviceInstance.friendlyName + " serviceType=" + serviceInstance.serviceType.toString() + " XML=" + serviceInstance.xmlUrl);

                serviceInstance.markVerified();
                serviceInstance.markVerificationStart();

                // The fetch writes to the DeviceInfo it is given, so it works on a new record
                // built from the cached one; changes reach the cache only through
                // updateExistingService.
                DeviceInfo cloneService = new DeviceInfo(serviceInstance);

                // true skips the cache shortcut in fetchServiceInfo, so a verification always
                // issues the HTTP request.
                fetchServiceInfo(true, cloneService);
            }
        }
    }


    /**
     * For fresh responses, looks the service up first by serviceUuid and then by its USN uuid. A
     * matching cached service that is on is only marked active and no request is made. Any other
     * case goes to the HTTP fetch unless xmlUrl is NONE. On success the record is set on, and the
     * cache is updated or a new-service event is posted. On failure only a service cached under
     * serviceUuid is set off; an unknown service that fails is logged and dropped.
     */
    public void fetchServiceInfo(boolean isVerification, DeviceInfo serviceInstance) {

        final long requestId = requestCount++;
        Logger.d(LOG_TAG, "[" + requestId + "] In GET SERVICE INFO: service= " + serviceInstance);

        if (!isVerification) {

            DeviceInfo existingService = (DeviceInfo) DeviceCache.getInstance().servicesById.get(serviceInstance.serviceUuid);

            String usnUuid = serviceInstance.getUsnUuid();
            // The USN fallback is skipped when the USN yields NONE.
            if (null == existingService && !usnUuid.equalsIgnoreCase("NONE")) {
                existingService = (DeviceInfo) DeviceCache.getInstance().servicesById.get(usnUuid);
            }

            if (null != existingService) {

                if (serviceInstance.matchesSsdpService(existingService)) {

                    // Multicast active service is also alive. Just mark it seen.

                    if (existingService.isOn()) {

                        existingService.markActive();

                        Logger.d(LOG_TAG, "[" + requestId + "] VERIFIED ON->ON WITH MULTICAST: device=" + existingService.friendlyName + " serviceType=" + existingService.serviceType);

                        return;

                    }
                } else {
                    Logger.v(LOG_TAG, "[" + requestId + "] Multicast mismatch! " + serviceInstance.toStatusLine() + " , " + existingService.toStatusLine());
                }

            } else {
                Logger.v(LOG_TAG, "[" + requestId + "] Existing service is null: " + serviceInstance.toStatusLine());
            }
        }

        if (serviceInstance.xmlUrl.equalsIgnoreCase("NONE")) {
            Logger.v(PERFORMANCE_TAG, "[" + requestId + "] Service URL is NONE " + serviceInstance.toTableRow());
            return;
        }

        final long startTime = System.currentTimeMillis();

        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");
        Logger.v(PERFORMANCE_TAG, "Timestamp = " + Long.toString(startTime));
        Logger.v(PERFORMANCE_TAG, serviceInstance.toTableRow());
        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");

        ServiceInfoFetcher fetcher = new ServiceInfoFetcher();

        fetcher.getServiceInfo(serviceInstance.xmlUrl, serviceInstance, new ICommandCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo serviceInstance) {

                serviceInstance.setOn();
                long endTime = System.currentTimeMillis();
                Logger.v(PERFORMANCE_TAG, "---------- SUCCESS Instance dump----------");
                Logger.v(PERFORMANCE_TAG, "Timestamp = " + Long.toString(endTime));
                Logger.v(PERFORMANCE_TAG, serviceInstance.toTableRow());
                Logger.v(PERFORMANCE_TAG, "----------SUCCESS Instance dump----------");

                long timeTakenToDiscover = endTime - startTime;

                // true means the cache already held this service and was updated; false means it
                // is new to the cache, and an event is posted instead.
                if (DeviceCache.getInstance().updateExistingService(serviceInstance)) {

                    Logger.d(LOG_TAG, "[" + requestId + "]" + "VERIFIED ON->ON WITH XML in t=" + timeTakenToDiscover + " device=" + serviceInstance.friendlyName + " serviceType=" + serviceInstance.serviceType);

                } else {
                    Logger.d(LOG_TAG, "[" + requestId + "]" + "DISCOVERED ON WITH XML in t=" + timeTakenToDiscover + " device=" + serviceInstance.friendlyName + " serviceType=" + serviceInstance.serviceType);

                    DiscoveryEventQueue.postUpdateService(serviceInstance);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                String errorMessage = "";

                if (null != error) {
                    errorMessage = error.getMessage();
                }

                Logger.d(LOG_TAG, String.format("[%d] cmdGetServiceInfo failed for URL=%s error=%s", requestId, serviceInstance.xmlUrl, errorMessage));

                // Existing service
                BaseService existingService = DeviceCache.getInstance().servicesById.get(serviceInstance.serviceUuid);

                if (null != existingService) {

                    serviceInstance.setOff();

                    long endTime = System.currentTimeMillis();
                    Logger.v(PERFORMANCE_TAG, "---------- FAILURE Instance dump----------");
                    Logger.v(PERFORMANCE_TAG, "Timestamp = " + Long.toString(endTime));
                    Logger.v(PERFORMANCE_TAG, serviceInstance.toTableRow());
                    Logger.v(PERFORMANCE_TAG, "----------FAILURE Instance dump----------");

                    long timeTakenToFailed = endTime - startTime;

                    // Same split as on success: update the cached entry, or post an event carrying
                    // the off state.
                    if (DeviceCache.getInstance().updateExistingService(serviceInstance)) {
                        Logger.d(LOG_TAG, "[" + requestId + "]" + "VERIFIED OFF->OFF WITH NOXML in t=" + timeTakenToFailed + " device=" + existingService.friendlyName + " serviceType=" + existingService.serviceType);
                    } else {
                        Logger.d(LOG_TAG, "[" + requestId + "]" + "DISCOVERED OFF WITH NOXML in t=" + timeTakenToFailed + " device=" + existingService.friendlyName + " serviceType=" + existingService.serviceType);
                        Logger.v(LOG_TAG, "old service =" + existingService.toTableRow());
                        Logger.v(LOG_TAG, "new service =" + serviceInstance.toTableRow());

                        DiscoveryEventQueue.postUpdateService(serviceInstance);
                    }
                } else {
                    Logger.w(LOG_TAG, "[" + requestId + "]" + "FAILED to get XML for new service");
                }
            }
        });
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * These flags are what start checks before launching a task; leaving one true with no task
     * running keeps start from launching that task.
     */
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

    public boolean isMulticastEnabled() {
        return multicastEnabled;
    }

    public void setMulticastEnabled(boolean multicastEnabled) {
        this.multicastEnabled = multicastEnabled;
    }

    public java.util.concurrent.Future<?> getSendFuture() {
        return sendFuture;
    }

    public void setSendFuture(java.util.concurrent.Future<?> sendFuture) {
        this.sendFuture = sendFuture;
    }

    public java.util.concurrent.Future<?> getMulticastFuture() {
        return multicastFuture;
    }

    public void setMulticastFuture(java.util.concurrent.Future<?> multicastFuture) {
        this.multicastFuture = multicastFuture;
    }

    public java.util.concurrent.Future<?> getUnicastFuture() {
        return unicastFuture;
    }

    public void setUnicastFuture(java.util.concurrent.Future<?> unicastFuture) {
        this.unicastFuture = unicastFuture;
    }

    public ArrayList<String> getSearchTargets() {
        return searchTargets;
    }

    public void setSearchTargets(ArrayList<String> searchTargets) {
        this.searchTargets = searchTargets;
    }

    public ArrayList<String> getActiveSearchTargets() {
        return activeSearchTargets;
    }

    public void setActiveSearchTargets(ArrayList<String> activeSearchTargets) {
        this.activeSearchTargets = activeSearchTargets;
    }

    public boolean isAcceptAllSearchTargets() {
        return acceptAllSearchTargets;
    }

    public void setAcceptAllSearchTargets(boolean acceptAllSearchTargets) {
        this.acceptAllSearchTargets = acceptAllSearchTargets;
    }

    class UnicastReceiver implements Runnable {
        /**
         * Captured when start constructs the task, on the caller's thread, before the task runs.
         */
        private final int generation = scanGeneration;

        @Override
        public void run() {

            // Keeps receiving until stop clears the flag, a newer generation exists, or the socket
            // throws IOException; a null result is ignored and receiving continues.
            while (unicastReceiving && generation == scanGeneration) {

                try {

                    DeviceInfo serviceInstance = socket.receiveUnicast();

                    if (null != serviceInstance) {
                        long responseTime = System.currentTimeMillis() - lastSendTimeMs;
                        Logger.v(LOG_TAG, "SSDP unicast response time=" + Long.toString(responseTime) + " for videoURL=" + serviceInstance.xmlUrl);
                        // A new DeviceInfo built from the response is what fetchServiceInfo
                        // receives.
                        fetchServiceInfo(false, new DeviceInfo(serviceInstance));
                    }

                } catch (IOException e) {
                    Logger.d(LOG_TAG, "UnicastRecvSSDPTask IOException");
                    break;
                }
            }

            // Clears the flag only if no stop has run since launch, so start can relaunch the
            // receiver after it ends on its own.
            if (generation == scanGeneration) {
                unicastReceiving = false;
            }
        }
    }

    class MulticastReceiver implements Runnable {
        private final int generation = scanGeneration;

        @Override
        public void run() {

            while (multicastReceiving && generation == scanGeneration) {

                try {

                    DeviceInfo serviceInstance = socket.receiveMulticast();

                    if (null != serviceInstance) {
                        long responseTime = System.currentTimeMillis() - lastSendTimeMs;
                        Logger.v(LOG_TAG, "SSDP multicast response time=" + Long.toString(responseTime) + " for videoURL=" + serviceInstance.xmlUrl);
                        // The multicast record is handed to fetchServiceInfo directly, without the
                        // copy the unicast receiver makes.
                        fetchServiceInfo(false, serviceInstance);
                    }

                } catch (IOException e) {
                    Logger.d(LOG_TAG, "MulticastRecvSSDPTask IOException");
                    break;
                }
            }

            // Same generation rule as the unicast receiver.
            if (generation == scanGeneration) {
                multicastReceiving = false;
            }
        }

    }

    class SearchSender implements Runnable {
        private final int generation = scanGeneration;

        @Override
        public void run() {
            // Counts rounds only for the log lines.
            int scanCount = 0;

            while (sending && generation == scanGeneration) {

                try {

                    // Chosen again each round, so switching between active and inactive takes
                    // effect at the next round.
                    long interval = DiscoveryScanner.isActive() ?
                            FAST_INTERVAL_MS :
                            SLOW_INTERVAL_MS;

                    scanCount += 1;
                    Logger.d(LOG_TAG, "----------------------------------");
                    Logger.d(LOG_TAG, "SSDP Scan Round = "
                            + scanCount + " : Verification");
                    Logger.d(LOG_TAG, "----------------------------------");
                    // Verification runs before the searches, so replies to this round's searches
                    // are not affected by this round's verification.
                    verifyActiveServices(interval);

                    Logger.d(LOG_TAG, "----------------------------------");
                    Logger.d(LOG_TAG, "SSDP Scan Round = " + scanCount
                            + " : Scan mode = " + DiscoveryScanner.currentState);
                    Logger.d(LOG_TAG, "----------------------------------");

                    lastSendTimeMs = System.currentTimeMillis();
                    // One search per active target in list order; an IOException on any of them
                    // ends the sender, and the later targets in that round are not sent.
                    for (String searchTarget : activeSearchTargets) {
                        socket.sendSearch(searchTarget);
                    }

                    // The wait between rounds; an interrupt from stop ends it with
                    // InterruptedException.
                    Thread.sleep(interval);

                } catch (InterruptedException e) {
                    Logger.d(LOG_TAG, "SendSSDPTask sleep failed");
                    break;
                } catch (IOException e) {
                    Logger.d(LOG_TAG, "SendSSDPTask IOException");
                    break;
                }
            }

            // Same generation rule as the receivers, so start can relaunch the sender after it
            // stops on an error.
            if (generation == scanGeneration) {
                sending = false;
            }
        }
    }

}
