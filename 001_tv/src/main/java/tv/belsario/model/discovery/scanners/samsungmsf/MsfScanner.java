/*
 * Finds Samsung MSF devices on the local network and keeps their entries in DeviceCache current.
 * start takes a Wi-Fi multicast lock, joins the multicast group through MsfSocketClient, then runs
 * two background loops: ReceiveLoopTask turns incoming alive packets into services, and
 * ScanRoundTask re-checks cached MSF services and sends a discover request each round. Both paths
 * end in handleService, which asks ServiceInfoFetcher for the device's JSON info over HTTP and, on
 * the result, marks the service on or off, updates DeviceCache and queues a discovery event for
 * services the cache did not already hold. stop ends both loops, closes the socket and drops the
 * client so a later start rebuilds it.
 */
package tv.belsario.model.discovery.scanners.samsungmsf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * - MSF scanning logic
 * - adds MSF device to DeviceCache
 */
public class MsfScanner extends DiscoveryScanner {
    private static final String TAG14 = "b";

    /**
     * Round length when discovery is not active; verifyDevices also uses it as the limit for how
     * long a pending request keeps a service from being re-checked.
     */
    private static final int SLOW_SCAN_INTERVAL_MS = 60000; // 60 s
    /**
     * Round length while DiscoveryScanner.isActive() is true; verifyDevices turns it into a 4000
     * ms age threshold.
     */
    private static final int FAST_SCAN_INTERVAL_MS = 2000; // 2 s

    public static MsfScanner instance;
    // ---------------------------------------------------
    // Fields
    // ---------------------------------------------------
    private Context context;
    private WifiManager.MulticastLock multicastLock;
    // ---------------------------------------------------
    // End: Fields
    // ---------------------------------------------------

    // ---------------------------------------------------
    // Background tasks
    // ---------------------------------------------------
    private Future<?> receiveFuture;
    /**
     * Read by the receive thread and cleared by stop on another thread, hence volatile.
     */
    private volatile boolean receiveRunning = false;

    private Future<?> scanFuture;
    private boolean scanRunning = false;

    /**
     * Shared by start, stop and both background tasks; null while the scanner is stopped or after
     * joining failed.
     */
    private volatile MsfSocketClient socketClient;
    private long lastScanTime = -1;
    // ---------------------------------------------------
    // End: Background tasks
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Initialization
    // ---------------------------------------------------

    private MsfScanner(Context context) {
        super(ScannerType.MSF);
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls get the same scanner whatever context
     * they pass.
     */
    public static MsfScanner getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MsfScanner(context);
        }
        return instance;
    }

    /**
     * Picks the MSF services in DeviceCache that are due for re-checking and sends each one down
     * the JSON path of handleService. A service is due when its age reaches the threshold, it is
     * off, or it is verifying; an interval of -1 makes every MSF service due. Example in fast
     * mode: the threshold becomes 4000 ms, so a service aged 3000 ms is left alone while one aged
     * 5000 ms is fetched again; in slow mode the threshold is 60000 ms.
     */
    private void verifyDevices(long interval) {
        // in fast scan mode, a service counts as still active for twice the scan interval
        if (interval == FAST_SCAN_INTERVAL_MS) {
            interval = 2 * FAST_SCAN_INTERVAL_MS;
        }

        DeviceCache deviceCache = DeviceCache.getInstance();
        for (Service2 service : deviceCache.servicesById.values()) {
            if (service.serviceType == ServiceType.SAMSUNG_MSF) {
                SamsungMsfService msfService = (SamsungMsfService) service;
                if (service.getAgeMillis() >= interval ||
                        interval == -1 ||
                        service.isOff() ||
                        service.isVerifying()) {

                    // A request sent less than 60000 ms ago is still awaited, so only this
                    // service is skipped this round.
                    if (msfService.isBusy() && msfService.getPendingMillis() < SLOW_SCAN_INTERVAL_MS) {
                        Logger.d(TAG14, "NOT VERIFYING [PENDING REQUEST] : device=" + msfService.friendlyName + " serviceType=" + msfService.serviceType.toString());
                        continue;
                    }

                    Logger.d(TAG14, "VERIFYING: [" + msfService.isBusy() + ", " + msfService.getPendingMillis() + "] device=" + msfService.friendlyName + " serviceType=" + msfService.serviceType.toString());

                    msfService.markBusy(); // set before the asynchronous request is made
                    // Starts the clock that getPendingMillis reads, so while the service stays
                    // busy, later rounds skip it for up to 60000 ms.
                    msfService.markPendingStart();
                    // Passing true skips the multicast shortcut, so even a service already on is
                    // confirmed over HTTP.
                    handleService(true, new SamsungMsfService(msfService));
                } else {
                    Logger.v(TAG14, "NOT VERIFYING [STILL ACTIVE] : device=" + service.friendlyName + " serviceType=" + service.serviceType.toString());
                }
            }
        }
    }

    /**
     * Resolves one service sighting into a DeviceCache update. forceUseJSON is false for multicast
     * alive packets and true for scan-round re-checks. A serviceUrl of "UNKNOWN" is dropped before
     * any request; otherwise ServiceInfoFetcher fetches the JSON info and the callbacks below
     * apply the on or off result.
     */
    private void handleService(boolean forceUseJSON, final SamsungMsfService newService) {

        // multicast packet is a frequently received packet. In such case just verify if the cached service is ON
        // and if so, just mark as verified
        if (!forceUseJSON) {
            SamsungMsfService currentService = (SamsungMsfService)DeviceCache.getInstance().servicesById.get(newService.uuid);
            // Falls through to the HTTP fetch when the uuid is new, now belongs to a different
            // device, or the cached entry is off, so an off-to-on change is confirmed by JSON.
            if (currentService != null && newService.isSameDevice(currentService)) {
                if (currentService.isOn()) {
                    currentService.recordCreationTime();
                    Logger.v(TAG14, "VERIFIED ON->ON WITH MULTICAST: device=" + currentService.friendlyName + " serviceType=" + currentService.serviceType);
                    return;
                }
            }
        }

        if (newService.serviceUrl.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(TAG14, "Service URL is UNKNOWN " + newService.formatRow());
            return;
        }

        // Taken before the request so the log lines in both callbacks report the round-trip time.
        final long startTime = System.currentTimeMillis();

        ServiceInfoFetcher serviceInfoFetcher = new ServiceInfoFetcher();
        serviceInfoFetcher.fetch(newService, new ICommandCallback<SamsungMsfService>() {

            @Override
            public void onSuccess(SamsungMsfService newService) {

                // This newService is the service returned by the fetcher, shadowing the method
                // parameter; onFailure below has no such argument and works on the handleService
                // parameter instead.
                newService.markOn();
                newService.resetInternalMapId();

                long elapsedTime = System.currentTimeMillis() - startTime;

                DeviceCache deviceCache = DeviceCache.getInstance();
                // True when the cache already held this service; only a service new to the cache
                // is announced through DiscoveryEventQueue.
                boolean existingService = deviceCache.updateExistingService(newService);

                if (existingService) {
                    Logger.v(TAG14, "VERIFIED ON->ON WITH JSON in t=" + elapsedTime + " device=" + newService.friendlyName + " serviceType=" + newService.serviceType);
                } else {
                    Logger.v(TAG14, "DISCOVERED ON WITH JSON in t=" + elapsedTime + " device=" + newService.friendlyName + " serviceType=" + newService.serviceType);
                    DiscoveryEventQueue.enqueueServiceUpdate(newService);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                String errorString = "";
                if (error != null) {
                    errorString = error.getMessage();
                }
                Logger.i(TAG14, "cmdGetServiceInfo failed! " + errorString);

                DeviceCache deviceCache = DeviceCache.getInstance();
                Service2 currentService = deviceCache.servicesById.get(newService.uuid);
                // A failed fetch for a service the cache does not hold is only logged; nothing is
                // added or announced.
                if (currentService != null) {
                    // on fetch failed, mark as off
                    newService.markOff();

                    long elapsedTime = System.currentTimeMillis() - startTime;
                    boolean existingService = deviceCache.updateExistingService(newService);

                    // When updateExistingService returns false, the off entry is still queued as
                    // an update, with the old and new rows logged for comparison.
                    if (existingService) {
                        Logger.v(TAG14, "VERIFIED OFF->OFF WITH NOJSON in t=" + elapsedTime + " device=" + currentService.friendlyName + " serviceType=" + currentService.serviceType);
                    } else {
                        Logger.v(TAG14, "DISCOVERED OFF WITH NO-JSON in t=" + elapsedTime + " device=" + currentService.friendlyName + " serviceType=" + currentService.serviceType);
                        Logger.v(TAG14, "old service =" + currentService.formatRow());
                        Logger.v(TAG14, "new service =" + newService.formatRow());
                        DiscoveryEventQueue.enqueueServiceUpdate(newService);
                    }
                }
            }
        });
    }

    /*
     * Lifecycle management
     */

    @SuppressLint("WifiManagerPotentialLeak")
    private synchronized void acquireMulticastLock()
    {
        // Acquire the lock if not done already
        if (multicastLock == null) {
            // Without a context no lock is created, and start still goes on to open the socket.
            if (context != null) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // Create a multicastLock so that our multi cast message can be received
                if (wifi != null) {
                    multicastLock = wifi.createMulticastLock("MSF");
                    multicastLock.acquire();
                }
            }
        } else if (!multicastLock.isHeld()) {
            // A lock kept from an earlier stop is acquired again rather than created anew.
            multicastLock.acquire();
        }

    }

    /**
     * Releases only a held lock, so stop called twice, or before any start, does not release it a
     * second time.
     */
    private synchronized void releaseMulticastLock() {
        // If we have acquired the lock, then we can release it
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    // ---------------------------------------------------
    // End: Initialization
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Discovery Scanner Interface
    // ---------------------------------------------------

    @Override
    public void start() {
        Logger.d(TAG14, "Starting scan");

        // Held before the socket joins, so multicast packets can reach it once the loops run.
        acquireMulticastLock();

        // If join throws, the partly built client is dropped and the receive and scan
        // loops are not started. A later start creates it again.
        if (socketClient == null) {
            socketClient = new MsfSocketClient();
            try {
                socketClient.join();
            } catch (Exception e) {
                Logger.w(TAG14, "Failed MSFSocket init " + e.toString());
                socketClient = null;
                return;
            }
        }

        // These flags are set inside the tasks, so two quick start calls before a task runs can
        // start a second loop.
        if(!receiveRunning){
            // ReceiveLoopTask captures socketClient when it is constructed, so it must be created
            // after the client is set above.
            receiveFuture = AsyncManager.runInBackground(new ReceiveLoopTask());
        }

        if(!scanRunning){
            scanFuture = AsyncManager.runInBackground(new ScanRoundTask());
        }

    }


    /**
     * Pausing leaves both loops, the socket and the lock untouched; only stop ends them.
     */
    @Override
    public void pause() {
        // no-op
    }

    @Override
    public void stop() {
        Logger.d(TAG14, "Stopping scan");

        // Clearing the flags first ends each loop at its next check, whatever effect the cancels
        // below have.
        scanRunning = false;
        receiveRunning = false;

        if (scanFuture != null) {
            // cancel(true) interrupts the scan thread's sleep, which ends ScanRoundTask through
            // its InterruptedException branch.
            scanFuture.cancel(true);
        }
        if (receiveFuture != null) {
            receiveFuture.cancel(true);
        }

        if (socketClient != null) {
            // Closing the socket makes a receive blocked in ReceiveLoopTask throw SocketException,
            // which breaks that loop.
            socketClient.leave();
            // The socket client is rebuilt on the next start.
            socketClient = null;
        }
        releaseMulticastLock();

    } // end: stop()

    // ---------------------------------------------------
    // End: DiscoveryScanner Implementation
    // ---------------------------------------------------

    class ScanRoundTask implements Runnable {
        /**
         * Runs scan rounds until stopped. Each round chooses fast or slow mode afresh, re-checks
         * cached services, sends one discover request, then sleeps for the chosen interval.
         */
        @Override
        public void run() {
            int scanCount = 0;
            scanRunning = true;
            try {
                while (scanRunning) {
                    long interval = (DiscoveryScanner.isActive()
                            ?FAST_SCAN_INTERVAL_MS // 2 s / 2000ms
                            :SLOW_SCAN_INTERVAL_MS); // 60 s / 60000ms
                    scanCount++;
                    Logger.v(TAG14, "----------------------------------");
                    Logger.v(TAG14, "MSF Scan Round = " + scanCount);
                    Logger.v(TAG14, "----------------------------------");
                    verifyDevices(interval);
                    Logger.v(TAG14, "----------------------------------");
                    Logger.v(TAG14, "MSF Scan Round = " + scanCount + " : Scan mode = " + DiscoveryScanner.currentState);
                    Logger.v(TAG14, "----------------------------------");
                    lastScanTime = System.currentTimeMillis();
                    // An IOException from sending ends the scan loop until start runs again.
                    socketClient.sendDiscover();
                    // The sleep follows the send, so the first discover goes out right after start
                    // and the next one interval ms later.
                    Thread.sleep(interval);
                }
            } catch (InterruptedException e) {
                Logger.d(TAG14, "SendMSFDiscoverTask was interrupted");
            } catch (IOException e) {
                Logger.d(TAG14, "SendMSFDiscoverTask IOException");
            }
            // Cleared after an interruption or a send failure, so a later start launches a new
            // scan loop.
            scanRunning = false;
        }
    }

    // ---------------------------------------------------
    // Background Tasks
    // ---------------------------------------------------
    class ReceiveLoopTask implements Runnable {
        // The socket client that was current when this task was created.
        private final MsfSocketClient taskClient = socketClient;

        /**
         * Listens until stopped or until the socket closes, passing each alive packet to
         * handleService on the multicast path. Catch order matters: SocketTimeoutException and
         * SocketException are both IOExceptions, so they must come before the IOException branch.
         */
        @Override
        public void run() {
            receiveRunning = true;
            while (receiveRunning) {
                try {
                    // Blocks for at most the socket's 500 ms timeout, so receiveRunning is checked
                    // again at least that often.
                    SamsungMsfService service = taskClient.receiveService();
                    if (service != null) {
                        Logger.v(TAG14, "MSF = " + service.formatRow());
                        handleService(false, service);
                    }
                } catch (SocketTimeoutException e){
                    // no packet within the socket timeout, keep listening
                } catch (SocketException e){
                    // A closed or broken socket does not recover, so the loop ends; stop closes
                    // the socket to end it this way.
                    break;
                }
                catch (IOException e){
                    Logger.e(TAG14, Log.getStackTraceString(e));
                }
                catch (Exception e){
                    // ignore and keep listening
                }
            }
            // Only the task of the current client clears the flag; an older task that outlives a
            // stop and restart leaves the newer loop's flag alone.
            if (taskClient == socketClient) {
                receiveRunning = false;
            }
        }
    }

}
