/*
 * Runs the device discovery scanners through two setup stages and a scan mode driven by Wi-Fi,
 * config-fetch and app-visibility signals. initScanPreConfig queues a cache INIT and adds the
 * scanners that need no fetched config. initScanPostConfig adds the scanners that the fetched
 * config allows, and uninitScan stops and removes every scanner. setScanMode is the one place that
 * changes the shared DiscoveryScanner state and starts, pauses or stops all scanners. It also arms
 * or cancels a 30-second timer that moves ACTIVE to PASSIVE.
 */
package tv.belsario.model.discovery.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.discovery.scanners.googlecast.GoogleCastScanner;
import tv.belsario.model.discovery.scanners.mdns.MdnsScanner;
import tv.belsario.model.discovery.scanners.samsungmsf.MsfScanner;
import tv.belsario.model.discovery.scanners.ssdp.SsdpScanner;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class DiscoveryManager2 implements AppStateListener {

    public static final String TAG = "VZBDiscoveryManager";

    private static DiscoveryManager2 instance;

    public static DiscoveryManager2 getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager2();
        }
        return instance;
    }

    private Context context;

    /**
     * Keyed by scanner type, so each type is held at most once. The post-config init methods check
     * containsKey before adding.
     */
    public Map<ScannerType, DiscoveryScanner> scanners;


    /**
     * Created in the field initializer, so it uses the looper of the thread that builds the
     * singleton. The passive timeout runs on that looper.
     */
    protected Handler handler = new Handler();
    /**
     * True while passiveTimeoutRunnable is posted. setScanMode compares it with withTimeout to
     * decide whether to post or cancel the timer.
     */
    protected boolean passiveTimeoutScheduled = false;
    /**
     * Epoch milliseconds of the last startScan. Zero means no scan has started yet.
     */
    private long scanStartTime;
    private static final String MIN_VERSION_CONFIG_KEY = "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

    @VisibleForTesting
    boolean preConfigStarted = false;

    @VisibleForTesting
    boolean postConfigStarted = false;

    private DiscoveryManager2() {
        scanners = new ConcurrentHashMap<>();
    }

    private void startScan() {
        scanStartTime = new Date().getTime();
        Logger.d(TAG, "Starting scan");
        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.start();
        }
    }

    /**
     * Passive mode pauses the scanners rather than stopping them.
     */
    private void startPassiveScan() {
        Logger.d(TAG, "Starting passive scan");
        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.pause();
        }
    }

    private void stopScan() {
        Logger.d(TAG, "Stopping scan");
        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.stop();
        }
    }

    private void addScanners() {
        // When isHelpCardSuppressed is true, only the test scanner is registered, and SSDP and MSF
        // are skipped.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            Logger.i(TAG, "Adding TEST scanner");
            scanners.put(ScannerType.TEST, TestScanner.getInstance());
            return;
        }

        Logger.d(TAG, "Adding SSDP scanner");
        scanners.put(
                ScannerType.SSDP,
                SsdpScanner.getInstance(context)
        );

        Logger.d(TAG, "Adding MSF scanner");
        scanners.put(
                ScannerType.MSF,
                MsfScanner.getInstance(context)
        );
    }

    /**
     * These scanners depend on the fetched screen-device config, so they are only added in the
     * post-config stage.
     */
    private void initPostConfigScanners() {
        initGoogleCastScanner();
        initMdnsScanner();

    }

    private void initGoogleCastScanner() {

        final ScannerType scannerType = ScannerType.GCAST;

        if (scanners.containsKey(scannerType)) {
            String msg = "initGooglecastScanner_postConfig - IGNORING as googlecast has already been added.";
            Logger.w(TAG, msg);
            return;
        }

        // if google cast or sony android tv is supported the scanner is added
        try {
            // The scanner is added if either the Chromecast or the Sony Android TV config exists.
            // A config DB error skips the scanner.
            if ((ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.CHROMECAST.configKey) == null)
                    && (ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.SONY_ANDROID_TV.configKey) == null)) {
                String msg = "initGooglecastScanner_postConfig - " +
                        "NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed";
                Logger.d(TAG, msg);
                return;
            }
        } catch (ConfigDBException e) {
            String msg = "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e;
            Logger.e(TAG, msg);
            return;
        }

        DeviceType deviceType = DeviceType.CHROMECAST;
        // The app id always comes from the Chromecast config, even when only Sony Android TV is
        // allowed. An empty id adds no scanner, but logState still runs.
        String appId = deviceType.getDeviceConfig().mAppStoreId;
        if (!TextUtils.isEmpty(appId)) {
            Logger.d(TAG, "Adding GCAST scanner");
            DiscoveryScanner scanner = GoogleCastScanner.getInstance(context, appId);
            scanners.put(scannerType, scanner);
        }

        logState();
    }

    private void initMdnsScanner() {

        final ScannerType scannerType = ScannerType.MDNS;

        if (scanners.containsKey(scannerType)) {
            String msg = "initMdnsScanner_postConfig - IGNORING as mdns has already been added.";
            Logger.w(TAG, msg);
            return;
        }

        try {
            if (ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.VIZIO_SMARTCAST.configKey) == null) {
                String msg = "initMdnscanner_postConfig - " +
                        "NOT ADDING mdns as VIZIO_SMARTCAST is not an allowed device";
                Logger.d(TAG, msg);
                return;
            }
        } catch (ConfigDBException e) {
            String msg = "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e;
            Logger.e(TAG, msg);
            return;
        }

        // check sdk version for mdns
        int minVersion = JSONReader.getInteger(ConfigManager.getInstance().getJson(), MIN_VERSION_CONFIG_KEY, 21);
        int version = Build.VERSION.SDK_INT;

        if (version >= minVersion) {
            Logger.d(TAG, "Adding MDNS scanner");
            DiscoveryScanner scanner = MdnsScanner.getInstance(context);
            scanners.put(scannerType, scanner);
        } else {
            Logger.d(TAG, "NOT initializing MDNS scanner as " +
                    "version " + version + " is less than " + minVersion);
        }

        logState();
    }

    private void removeAllScanners() {
        Logger.d(TAG, "Removing all scanners");
        scanners.clear();
        logState();
    }

    private void setScanMode(DiscoveryScanner.ScanState mode) {
        setScanMode(mode, false);
    }

    private String describeScanners() {

        StringBuilder s = new StringBuilder();

        for (ScannerType type : scanners.keySet()) {
            // The first type starts the text and later types are appended after a space, giving
            // e.g. "[SSDP MSF]". The order follows the map's key iteration.
            if (s.toString().equals("")) {
                s = new StringBuilder(type.toString());
            } else {
                s.append(" ").append(type.toString());
            }
        }

        return "[" + s + "]";
    }

    private void logState() {

        Logger.v(TAG,
                "Scanners=" + describeScanners()
                        + " mode=" + DiscoveryScanner.currentState.toString()
                        + " passiveRunnable=" + passiveTimeoutScheduled);
    }


    /**
     * Must run before either init stage so that scanners are built with a context. It also
     * registers this manager for foreground and background callbacks.
     */
    public void attach(Application app) {
        this.context = app.getApplicationContext();
        AppStateMonitor.getInstance().addListener(this);
    }

    public Long getElapsedScanSeconds() {
        if (scanStartTime == 0) return (long) 0;
        // Example: 95000 ms since startScan gives 95 seconds.
        return (long) Math.abs((int) ((new Date().getTime() - scanStartTime) / 1000));
    }

    public boolean isScanInitialized() {
        return preConfigStarted || postConfigStarted;
    }

    public void initScanPreConfig() {
        // A second call does nothing until uninitScan clears the flag.
        if (preConfigStarted) return;

        Logger.d(TAG, "Initializing scan pre config");
        preConfigStarted = true;

        // INIT is queued before the scanners start, so it is ahead of any updates they queue
        // afterwards.
        DiscoveryEventQueue.enqueueInit();

        addScanners();
        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.onStart();
        }

        // The flag is set earlier because setScanMode refuses to act until scanning is
        // initialized. This starts all scanners and arms the 30-second passive timeout.
        setScanMode(DiscoveryScanner.ScanState.ACTIVE, true);
    }

    public void initScanPostConfig() {
        // Runs the pre-config stage first if it has not run, so a config success without an
        // earlier Wi-Fi signal still sets scanning up.
        initScanPreConfig();

        if (postConfigStarted) return;

        Logger.d(TAG, "Initializing scan post config");
        postConfigStarted = true;
        initPostConfigScanners();

        // This loop covers every registered scanner, including those added in the pre-config
        // stage.
        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.onStop();
        }

        // Make sure to start the scanners, if scanning was previously started
        DiscoveryScanner gCastScanner;
        // The scanners added in this stage missed the start issued by setScanMode, so they are
        // started here unless the mode is STOPPED. In PASSIVE mode they get start, not pause.
        if (DiscoveryScanner.currentState != DiscoveryScanner.ScanState.STOPPED &&
                (gCastScanner = scanners.get(ScannerType.GCAST)) != null) {
            String msg = "Starting scan (post config scanners)";
            Logger.d(TAG, msg);
            gCastScanner.start();
        }

        DiscoveryScanner mdnsScanner;
        if (DiscoveryScanner.currentState != DiscoveryScanner.ScanState.STOPPED &&
                (mdnsScanner = scanners.get(ScannerType.MDNS)) != null) {
            String msg = "Starting scan (post config scanners)";
            Logger.d(TAG, msg);
            mdnsScanner.start();
        }
    }

    public void uninitScan() {
        if (!isScanInitialized()) return;

        // The mode is switched to STOPPED while the init flags are still set, because setScanMode
        // ignores calls otherwise; this stops the scanners and cancels the timer. The flags are
        // cleared only at the end.
        setScanMode(DiscoveryScanner.ScanState.STOPPED);

        for (DiscoveryScanner scanner : scanners.values()) {
            scanner.onRestart();
        }

        removeAllScanners();

        // UNINIT is queued after the scanners are removed, so the cache reset follows any updates
        // they queued earlier.
        DiscoveryEventQueue.enqueueUninit();
        Logger.d(TAG, "Uninitializing scan");

        preConfigStarted = false;
        postConfigStarted = false;
    }

    public void onWifiConnected() {
        Logger.i(TAG, "External signal - onWifiConnected");
        initScanPreConfig();
    }

    public void onWifiDisconnected() {
        Logger.i(TAG, "External signal - onWifiDisconnected");
        uninitScan();
    }

    public void onConfigFetchSuccess() {
        Logger.i(TAG, "External signal - onConfigFetchSuccess");
        initScanPostConfig();
        MetricsLogger.logDeviceDiscoveryStarted();
        // Queued after initScanPostConfig, which guarantees that an INIT was queued earlier.
        DiscoveryEventQueue.enqueuePushEarlyDetectedDevices();
    }

    public void onConfigFetchFailure() {
        Logger.i(TAG, "External signal - onConfigFetchFailure");
        uninitScan();
    }

    public void onForeground() {
        Logger.i(TAG, "External signal - onAppForeground");
        // Returning to the foreground re-arms the passive timeout, unlike onBelsarioUIShown which
        // stays ACTIVE with no timer.
        setScanMode(DiscoveryScanner.ScanState.ACTIVE, true);
    }

    public void onBackground() {
        Logger.i(TAG, "External signal - onAppBackground");
        // The scanners stay registered and the init flags stay set, so onForeground can resume
        // with ACTIVE.
        setScanMode(DiscoveryScanner.ScanState.STOPPED);
    }

    public void onBelsarioUIShown() {
        Logger.i(TAG, "External signal - onBelsarioUIShown");
        setScanMode(DiscoveryScanner.ScanState.ACTIVE);
    }

    public void onBelsarioUIHidden() {
        Logger.i(TAG, "External signal - onBelsarioUIHidden");
        // From STOPPED the mode does not change, but any pending timeout is still cancelled.
        setScanMode(DiscoveryScanner.ScanState.PASSIVE);
    }

    @VisibleForTesting
    synchronized void setScanMode(DiscoveryScanner.ScanState scanState, boolean withTimeout) {
        if (!isScanInitialized()) {
            Logger.e(TAG, "Called change scan mode when didInitScan is false");
            return;
        }

        switch (scanState) {
            case ACTIVE: {
                // Only a real transition into ACTIVE calls startScan. Re-entering ACTIVE only
                // adjusts the timer. Example: when already ACTIVE with the timer armed,
                // onBelsarioUIShown passes withTimeout false, which cancels the timer and keeps
                // ACTIVE.
                if (DiscoveryScanner.currentState != DiscoveryScanner.ScanState.ACTIVE) {
                    Logger.i(TAG, "Changing mode - ACTIVE");
                    DiscoveryScanner.setState(DiscoveryScanner.ScanState.ACTIVE);
                    startScan();
                }

                // Add or remove active-to-passive timer
                if (withTimeout != passiveTimeoutScheduled) {
                    if (withTimeout) {
                        // Run after 30 secs
                        handler.removeCallbacks(passiveTimeoutRunnable);
                        handler.postDelayed(passiveTimeoutRunnable, 30000L);
                        passiveTimeoutScheduled = true;
                        Logger.v(TAG, "Set 30 secs timeout to go to passive state");
                    } else {
                        handler.removeCallbacks(passiveTimeoutRunnable);
                        passiveTimeoutScheduled = false;
                    }
                }

                break;
            }

            case PASSIVE: {
                if (DiscoveryScanner.currentState == DiscoveryScanner.ScanState.ACTIVE) { // cant go passive from stopped
                    Logger.i(TAG, "Changing mode - PASSIVE");
                    DiscoveryScanner.setState(DiscoveryScanner.ScanState.PASSIVE);
                    startPassiveScan();
                }

                // Entering PASSIVE or STOPPED always cancels the timer, even when the mode itself
                // does not change.
                handler.removeCallbacks(passiveTimeoutRunnable);
                passiveTimeoutScheduled = false;
                break;
            }

            case STOPPED: {
                if (DiscoveryScanner.currentState != DiscoveryScanner.ScanState.STOPPED) {
                    Logger.i(TAG, "Changing mode - STOPPED");
                    DiscoveryScanner.setState(DiscoveryScanner.ScanState.STOPPED);
                    stopScan();
                }

                handler.removeCallbacks(passiveTimeoutRunnable);
                passiveTimeoutScheduled = false;
                break;
            }

            default: {
                Logger.e(TAG, "Unexpected scan mode!");
                break;
            }
        }

        logState();
    }

    /**
     * Fires 30 seconds after being armed and moves the mode from ACTIVE to PASSIVE through
     * setScanMode. It runs on the handler's looper.
     */
    private final Runnable passiveTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            setScanMode(DiscoveryScanner.ScanState.PASSIVE);
            passiveTimeoutScheduled = false;
        }
    };
}
