package tv.belsario.discovery.msf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * This class is responsible for performing MSF discovery.
 * 
 * The scanner can operate in two modes:
 *
 *  FAST_SCAN: Discovery attempts are made at regular, shorter intervals
 *  SLOW_SCAN: Discovery attempts are made at regular, longer intervals.
 *   
 */

public class MsfScanner extends DiscoveryScanner {
    
    // Log tag
    private static final String logTag = MsfScanner.class.getSimpleName();

    /**
     * The verify step depends on these exact values: a 2000 ms interval means fast mode and
     * doubles the staleness threshold.
     */
    private static final int FAST_SCAN_INTERVAL_MS = 2000;
    private static final int SLOW_SCAN_INTERVAL_MS = 60000;
    
    // Socket for sending MSF discovery requests and receiving responses
    private volatile MsfSocket socket;
    
    // Scan state
    private boolean scanning = false;
    private volatile boolean receiving = false;
    
    /**
     * Set just before each discovery send; -1 means no round has run yet.
     */
    private long lastScanTime = -1;
    
    // Tasks results which send and receive MSF packets
    private Future<?> discoverFuture;
    private Future<?> receiveFuture;
    
    private Context context;

    private WifiManager.MulticastLock multicastLock;

    /**
     * Singleton instance of the MSF scanner
     */
    public static MsfScanner instance;
    
    /**
     * Returns the MSF scanner, creating it with the given context on first use.
     *
     * @return instance of MSF scanner
     */

    public static MsfScanner getInstance(@NonNull Context context) {
        // The instance is created without a lock, so concurrent first calls could build two
        // scanners; only the first context passed is ever kept.
        if (null == instance) {
            instance = new MsfScanner(context);
        }
        return instance;
    }

    private MsfScanner(Context context) {
        super(ScannerType.MSF);
        this.context = context;
    }
    
    @Override
    public void start() {
        Logger.d(logTag, "Starting scan");
        
        // The multicast lock is taken before the socket opens so group packets reach the socket.
        acquireMulticastLock();
        
        if (null == socket) {
            socket = new MsfSocket();
            try {
                socket.open();
            } catch (Exception e) {
                Logger.w(logTag, "Failed MSFSocket init " + e.toString());
                // A failed open leaves the field holding a socket that did not open, so the next
                // start skips creation and the tasks call open() again from send or receive.
                return;
            }
        }
        
        // The flags are set inside the tasks, not here, so two quick start calls can both pass
        // these checks before either task has run.
        if (!receiving) {
            Runnable r = new MsfScanner.ReceiveTask();
            receiveFuture = AsyncManager.runInBackground(r);
        }
        
        if (!scanning) {
            Runnable r = new MsfScanner.DiscoverTask();
            discoverFuture = AsyncManager.runInBackground(r);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        Logger.d(logTag, "Stopping scan");
        // Clearing the flags ends both loops on their next pass; cancel(true) also interrupts a
        // discover task asleep between rounds.
        scanning = false;
        receiving = false;
        
        if (null != discoverFuture) {
            discoverFuture.cancel(true);
        }
        
        if (null != receiveFuture) {
            receiveFuture.cancel(true);
        }
        
        if (null != socket) {
            socket.close();
            // Dropping the reference makes the next start build and open a new socket.
            socket = null;
        }
        
        releaseMulticastLock();
    }
    
    /**
     * This task sends out periodic discover requests and verifies known MSF services.
     *
     * It modifies its behavior based on the discovery mode, which can be FAST or SLOW. When in FAST scan mode,
     * a discovery request is sent out every 2 seconds. In SLOW scan mode, a discovery request is sent out
     * every 60 seconds.
     *
     */
    class DiscoverTask implements Runnable {
        public void run() {

            scanning = true;
            
            int round = 0;
            
            while (scanning) {
                
                try {

                    // The mode is read again every round, so a mode change takes effect on the
                    // next round.
                    int sleepTime = isActive() ? FAST_SCAN_INTERVAL_MS : SLOW_SCAN_INTERVAL_MS;
                    
                    // Verify 'active' services.
                    round++;

                    Logger.v(logTag, "----------------------------------");
                    Logger.v(logTag, "MSF Scan Round = " + round);
                    Logger.v(logTag, "----------------------------------");
                    // Staleness is checked before each send, with the current interval as the
                    // threshold.
                    verifyActiveServices(sleepTime);
                    Logger.v(logTag, "----------------------------------");
                    Logger.v(logTag, "MSF Scan Round = " + round + " : Scan mode = " + currentState);
                    Logger.v(logTag, "----------------------------------");


                    lastScanTime = System.currentTimeMillis();

                    // Send discovery request
                    socket.sendDiscover();

                    // Sleep until we should send out another discovery request.
                    Thread.sleep(sleepTime);

                } catch (InterruptedException e) {
                    Logger.d(logTag, "SendMSFDiscoverTask was interrupted");
                    // An interrupt, usually from stopScan, or a send failure ends the loop; after
                    // that the flag is false so a later start can launch a new task.
                    break;
                } catch (IOException e) {
                    Logger.d(logTag, "SendMSFDiscoverTask IOException");
                    break;
                }
            } // while scanning
            
            scanning = false;
        }
    }

    /**
     * This task grabs received MSF packets from the multicast socket and processes them.
     * 
     * Received packets are parsed for the contained alive message and the resulting
     * service is verified.
     *
     */
    class ReceiveTask implements Runnable {
        // The socket that was current when this task was created.
        private final MsfSocket taskSocket = socket;

        public void run() {

            receiving = true;

            // Run this loop until instructed otherwise. Note that the socket will timeout if no
            // MSF packets are received within a pre-configured interval. This makes for cheap
            // resource usage but also means we'll get periodic exceptions which we have to handle.
            while (receiving) {
                try {

                    // The socket timeout is 500 ms, so this returns or throws at least that often,
                    // and the loop sees a cleared flag within about half a second.
                    SamsungMsfService msfService = taskSocket.receive();

                    if (null != msfService) {
                        Logger.v(logTag, "MSF = " + msfService.toTableRow());
                        verifyService(false, msfService);
                    }

                } catch (SocketTimeoutException e) {
                    // Do nothing if the socket times out while receiving. This is known
                    // behavior and is controlled by the socket's receive timeout.
                } catch (SocketException e) {
                    // A SocketException, for example from a closed socket, ends the loop; other
                    // errors are logged or ignored and receiving goes on.
                    break;
                } catch (IOException e) {
                    Logger.e(logTag, Log.getStackTraceString(e));
                } catch (Exception e) {
                    // Socket can throw some non standard exceptions but we don't
                    // throw them outward. Just keep going.
                }

            } // while receiving

            if (taskSocket == socket) {
                receiving = false;
            }
        }
    }


    private void verifyActiveServices(long timeout) {

        long verificationThresholdMs = timeout;

        // In fast mode a service must be silent for two rounds before it is verified again (2 x
        // 2000 = 4000 ms); in slow mode one round of 60000 ms is enough.
        if (timeout == FAST_SCAN_INTERVAL_MS) {
            verificationThresholdMs = 2 * timeout;
        }

        // Enumerate services and verify those that are not known to be still active
        for (BaseService service : DeviceCache.getInstance().servicesById.values()) {

            // Filter by service type
            if (service.serviceType != ServiceType.SAMSUNG_MSF) {
                continue;
            }

            SamsungMsfService msfService = (SamsungMsfService)service;

            boolean itsBeenALong = (service.getTimeSinceActive() >= verificationThresholdMs);

            // A timeout of -1 forces every MSF service to be verified; off or invalid services are
            // always verified as well.
            if ((itsBeenALong || timeout == -1) || service.isOff() || service.isInvalid()) {

                // A request counts as pending only within 60 s of its scan start; after that a new
                // verification is sent anyway.
                if (msfService.isVerified() && (msfService.getTimeSinceVerificationStart() < SLOW_SCAN_INTERVAL_MS)) {
                    Logger.d(logTag, "NOT VERIFYING [PENDING REQUEST] : " + "device=" + msfService.friendlyName + " serviceType=" + msfService.serviceType.toString());
                    // Skips only this service; services later in the enumeration are still
                    // checked this round.
                    continue;
                }

                Logger.d(logTag, "VERIFYING: [" + msfService.isVerified() + ", " + msfService.getTimeSinceVerificationStart() + "] "
                        + "device="
                        + msfService.friendlyName + " serviceType=" + msfService.serviceType.toString());

                // Update the time stamps associated with the scan start and the last ping.
                msfService.markVerificationStart();
                msfService.markVerified();

                // Verification runs on a copy, so the cached entry changes only through the cache
                // update in the callback.
                verifyService(true, new SamsungMsfService(msfService));
            } else {
                Logger.v(logTag, "NOT VERIFYING [STILL ACTIVE] : " + "device=" + service.friendlyName + " serviceType=" + service.serviceType.toString());
            }
        }
    }

    private void verifyService(boolean isVerifyRequest, SamsungMsfService msfService) {

        if (!isVerifyRequest) {
            // Check if service is already known
            SamsungMsfService knownService = (SamsungMsfService) DeviceCache.getInstance().servicesById.get(msfService.serviceUuid);

            // A multicast alive from a service that is known, on and unchanged only refreshes its
            // last-seen time, so no HTTP fetch is made.
            if (null != knownService && msfService.isSameDevice(knownService) && knownService.isOn()) {
                // Update state of existing service
                knownService.markActive();
                Logger.v(logTag, "VERIFIED ON->ON WITH MULTICAST: " + "device=" + knownService.friendlyName + " serviceType=" + knownService.serviceType);
                return;
            }
        }


        // Services without a known URL cannot be verified.
        if (msfService.serviceUrl.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(logTag, "Service URL is UNKNOWN " + msfService.toTableRow());
            return;
        }

        final long startTime = System.currentTimeMillis();

        // Request detailed service information for this newly found device.
        ServiceInfoFetcher serviceInfoFetcher = new ServiceInfoFetcher();
        serviceInfoFetcher.fetchServiceInfo(msfService, new ICommandCallback<SamsungMsfService>() {
            @Override
            public void onSuccess(SamsungMsfService newService) {

                newService.setOn();
                newService.syncLabel();

                long endTime = System.currentTimeMillis();
                long elapsedTime = endTime - startTime;

                // A false result means the cache did not hold the service, so it is posted as a
                // new discovery.
                if (DeviceCache.getInstance().updateExistingService(newService)) {
                    Logger.v(logTag, "VERIFIED ON->ON WITH JSON in t=" + elapsedTime + " device=" + newService.friendlyName + " serviceType=" + newService.serviceType);
                } else {
                    Logger.v(logTag, "DISCOVERED ON WITH JSON in t=" + elapsedTime  + " device=" + newService.friendlyName + " serviceType=" + newService.serviceType);
                    DiscoveryEventQueue.postUpdateService(newService);
                }

            }

            @Override
            public void onFailure(BelsarioError error) {

                String message = error != null ? error.getMessage() : "";
                Logger.i(logTag, "cmdGetServiceInfo failed! " + message);

                // It wasnt verified. We don't have the extra info
                // but at least we realized this service exists.
                BaseService oldService = DeviceCache.getInstance().servicesById.get(msfService.serviceUuid);

                // If it's already known, mark it as off and update the cache
                if (null != oldService) {
                    // Services never seen before are left out on failure; only known ones are
                    // marked off and updated.
                    msfService.setOff();

                    long endTime = System.currentTimeMillis();
                    long elapsedTime = endTime - startTime;

                    if (DeviceCache.getInstance().updateExistingService(msfService)) {
                        Logger.v(logTag, "VERIFIED OFF->OFF WITH NOJSON in t=" + elapsedTime + " device=" + oldService.friendlyName + " serviceType=" + oldService.serviceType);
                    } else {
                        Logger.v(logTag, "DISCOVERED OFF WITH NO-JSON in t=" + elapsedTime + " device=" + oldService.friendlyName + " serviceType=" + oldService.serviceType);
                        Logger.v(logTag, "old service =" + oldService.toTableRow());
                        Logger.v(logTag, "new service =" + msfService.toTableRow());
                        DiscoveryEventQueue.postUpdateService(msfService);
                    }
                }
            }
        });
    }

    @SuppressLint("WifiManagerPotentialLeak")
    private synchronized void acquireMulticastLock() {
        
        // One lock is created lazily and reused; when no Wi-Fi service or context is available,
        // scanning goes on without it.
        if (null == multicastLock) {
            if (null != context) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (null != wm) {
                    multicastLock = wm.createMulticastLock("MSF");
                    multicastLock.acquire();
                }
            }
        } else {
            if (!multicastLock.isHeld()) {
                multicastLock.acquire();
            }
        }
    }
    
    private synchronized void releaseMulticastLock() {
        if (null != multicastLock) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
        }
    }
    
}
