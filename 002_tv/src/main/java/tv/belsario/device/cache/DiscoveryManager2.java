package tv.belsario.device.cache;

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
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.DiscoveryScanner.ScanState;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.discovery.TestDeviceScanner;
import tv.belsario.discovery.gcast.GCastDeviceScanner;
import tv.belsario.discovery.mdns.MdnsScanner;
import tv.belsario.discovery.msf.MsfScanner;
import tv.belsario.discovery.ssdp.SsdpScanner;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

import static tv.belsario.model.discovery.scanners.DiscoveryScanner.ScanState.STOPPED;

/*
 * DiscoveryManager provides a wrapper interfacing around several Scanners.
 */
public class DiscoveryManager2 implements AppStateListener {

	public static final String TAG = "VZBDiscoveryManager";

	private static DiscoveryManager2 instance;

	/**
	 * Lazily creates the single instance without locking, so two threads calling this at once
	 * before any instance exists can each build one.
	 */
	public static DiscoveryManager2 getInstance() {
		if (null == instance)
			instance = new DiscoveryManager2();
		return instance;
	}

	private Context context;

	/**
	 * Holds at most one scanner per type; a ConcurrentHashMap so the loops below can iterate while
	 * other callers add or clear entries.
	 */
	public Map<ScannerType, DiscoveryScanner> scanners;

	private long scanStartTime;

	/*
	 * preConfigInitialized => the scanners that need no config have been added
	 * postConfigInitialized => the config dependent scanners have been added as well
	 */
	@VisibleForTesting
	boolean preConfigInitialized = false;
	@VisibleForTesting
	boolean postConfigInitialized = false;

    // Used to schedule the delayed switch to passive mode
    protected Handler handler = new Handler();
    protected boolean passiveScheduled = false;

    private static final String MIN_SUPPORTED_VERSION_KEY = "data.items.discoveryModule.scanners.mdns.androidMinSupportedVersion";

	/*
	 * Utility methods
	 */

	public Long getElapsedScanTime(){
		Long elapsedTime;

		// Zero means no full scan has started yet (scanStartTime is only set in startScan), so
		// elapsed time is reported as 0 seconds.
		if (scanStartTime == 0) return 0L;
		Date now = new Date();
		//get the difference in seconds
		elapsedTime = (long) Math.abs((int)((now.getTime() - scanStartTime)/1000));

		return elapsedTime;
	}

	/*
	 * Init and Uninit methods
	 */

	private DiscoveryManager2() {
		scanners = new ConcurrentHashMap<>();
	}

	/**
	 * Must run before initPreConfig or initPostConfig, since the scanners are built with this
	 * context.
	 */
	public void init(Application application) {
		this.context = application.getApplicationContext();
		AppStateMonitor.getInstance().addListener(this);
	}

	public boolean isInitialized() {
		// True once either phase has run; uninitScan clears both flags together.
		return preConfigInitialized || postConfigInitialized;
	}

	/*
	* There are two init paths for DiscoveryManager
	* * initPreConfig, and initPostConfig
	*
	* initPreConfig => adds preconfig scanners and moves them to ACTIVE mode.
	* initPostConfig => runs initPreConfig if needed, adds postconfig scanners and
	* starts them unless scanning is stopped.
	*
	*/

	public void initPreConfig() {
		if (!preConfigInitialized) {
			Logger.d(TAG, "Initializing scan pre config");

			// Set before adding scanners so a re-entrant call during setup does not add them
			// twice.
			preConfigInitialized = true;

            DiscoveryEventQueue.postInit();

			// When BelsarioContext is suspended, only the TEST scanner is added, in place of SSDP
			// and MSF.
			addScanners();

			// Now initPreConfig scanners
			for (DiscoveryScanner scanner : scanners.values()) {
				scanner.onStart();
			}

			// Passing true schedules the 30 second switch to PASSIVE after the initial active
			// burst.
			setScanMode(DiscoveryScanner.ScanState.ACTIVE, true);
		}
	}

	public void initPostConfig() {
		// Guarantees the pre-config scanners exist and are running before the config-dependent
		// ones are added.
		initPreConfig();

		if (!postConfigInitialized) {
			Logger.d(TAG, "Initializing scan post config");

			postConfigInitialized = true;

			// Init scanners (in order)
			initPostConfigScanners();

			// Now initPostConfig scanners
			for (DiscoveryScanner scanner : scanners.values()) {
				scanner.onRestart();
			} // for

			// Only GCAST and MDNS are started here because the pre-config scanners are already
			// running; scan mode may have become STOPPED, for example when the app went to the
			// background, and then they must stay idle.
			if (DiscoveryScanner.currentState != STOPPED) {
				DiscoveryScanner scanner = scanners.get(ScannerType.GCAST);
				if (null != scanner) {
					Logger.d(TAG, "Starting scan (post config scanners)");
					scanner.start();
				} // if
			} // if

			if (DiscoveryScanner.currentState != STOPPED) {
				DiscoveryScanner scanner = scanners.get(ScannerType.MDNS);
				if (null != scanner) {
					Logger.d(TAG, "Starting scan (post config scanners)");
					scanner.start();
				} // if
			} // if
		}
	}

	public void uninitScan() {
		if (!isInitialized())
			return;

		// Scanners are stopped before uninit and removal, so none is left running once it is off
		// the map.
		setScanMode(DiscoveryScanner.ScanState.STOPPED);

		for (DiscoveryScanner scanner : scanners.values()) {
				scanner.onStop();
		} // for

		// Remove all scanners
		removeAllScanners();

        DiscoveryEventQueue.postUninit();

		Logger.d(TAG, "Uninitializing scan");
		// Clearing both flags lets a later wifi or config signal rebuild everything from scratch.
		preConfigInitialized = false;
		postConfigInitialized = false;
	}

    /*
     * Private Scanner methods (used to manipulate multiple scanners at once)
     */

    private void startScan() {

		// Recorded only for full active scans; passive scans leave the start time unchanged.
		scanStartTime = (new Date()).getTime();

        Logger.d(TAG, "Starting scan");

        for (DiscoveryScanner scanner : scanners.values()) {
			scanner.start();
        }
    }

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
	    if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
		    Logger.i(TAG, "Adding TEST scanner");
		    // Returns early so no network scanners run alongside the test scanner.
		    scanners.put(ScannerType.TEST, TestDeviceScanner.getInstance());
		    return;
        }

		Logger.d(TAG, "Adding SSDP scanner");
		scanners.put(ScannerType.SSDP, SsdpScanner.getInstance(context));

    	Logger.d(TAG, "Adding MSF scanner");
		scanners.put(ScannerType.MSF, MsfScanner.getInstance(context));
	}

	private void initPostConfigScanners() {
		initGoogleCastScanner();

		initMdnsScanner();
	}

	/*
	 * Google Cast Scanner
	 */
	private void initGoogleCastScanner() {
		// Check for whether the scanner is already present or not
		if (scanners.containsKey(ScannerType.GCAST)) {
			Logger.w(TAG,
					"initGooglecastScanner_postConfig - IGNORING as googlecast has already been added.");
			return;
		}

		// Only add the GCastScanner if either Chromecast or SonyAndroidTV is allowed
        try {
            // Skips GCAST when neither device type has a screen config, and also when reading the
            // config fails.
            if (null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.CHROMECAST.configKey)
                    && null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.SONY_ANDROID_TV.configKey)) {
                Logger.d(TAG,
                        "initGooglecastScanner_postConfig - NOT ADDING googlecast as neither Chromecast nor Sony Android TV are allowed");
		        return;
            }
        } catch (ConfigDBException e) {
            Logger.e(TAG,
                    "initGoogleCastScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
	        return;
        }

		// Extract the app id from the Chromecast device info
		String app_id = DeviceType.CHROMECAST.getDeviceConfig().mAppStoreId;

		GCastDeviceScanner gcastScanner;

		// With no app store id for Chromecast, GCAST is silently left out.
		if (!TextUtils.isEmpty(app_id)) {
			Logger.d(TAG, "Adding GCAST scanner");
			gcastScanner = GCastDeviceScanner.getInstance(context, app_id);
			scanners.put(ScannerType.GCAST, gcastScanner);
		} // if

		logState();
	}

	/*
	 * Mdns Scanner
	 */
	private void initMdnsScanner() {
		// Check for whether the scanner is already present or not
		if (scanners.containsKey(ScannerType.MDNS)) {
			Logger.w(TAG, "initMdnsScanner_postConfig - IGNORING as mdns has already been added.");
			return;
		}

		// Only add the MdnsScanner if VIZIO_SMARTCAST is allowed
        try {
            if (null == ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.VIZIO_SMARTCAST.configKey)) {
                Logger.d(TAG,
                        "initMdnscanner_postConfig - NOT ADDING mdns as VIZIO_SMARTCAST is not an allowed device");
		        return;
            }
        } catch (ConfigDBException e) {
            // Unlike the GCAST path, a config read failure does not return here, so the SDK check
            // below still decides whether MDNS is added.
            Logger.e(TAG,
                    "initMdnsScanner_postConfig - FAILED to fetch ScreenDeviceConfig " + e);
        }

		// Get the minimum supported version for initializing MDNS
		int sdkMinVersion = JSONReader.getInteger(ConfigManager.getInstance().getJson(), MIN_SUPPORTED_VERSION_KEY, 21);

		// Check for min sdk requirements for MDNS scanner
		if (Build.VERSION.SDK_INT >= sdkMinVersion) {
			Logger.d(TAG, "Adding MDNS scanner");
			MdnsScanner mdnsScanner = MdnsScanner.getInstance(context);
			scanners.put(ScannerType.MDNS, mdnsScanner);
		}
		else {
			Logger.d(TAG, "NOT initializing MDNS scanner as version " + Build.VERSION.SDK_INT + " is less than " + sdkMinVersion);
		}

		logState();
	}

	private void removeAllScanners() {
		Logger.d(TAG, "Removing all scanners");
		scanners.clear();
		logState();
	}

	/*
	 * Public methods to force scan mode changes
	 */

    public void onWifiConnected() {
        Logger.i(TAG, "External signal - onWifiConnected");
        initPreConfig();
    }

	public void onWifiDisconnected() {
        Logger.i(TAG, "External signal - onWifiDisconnected");
		uninitScan();
	}

    public void onConfigFetchSuccess() {
        Logger.i(TAG, "External signal - onConfigFetchSuccess");
        initPostConfig();
	    // report discovery started after config fetch
	    MetricsReporter.logDeviceDiscoveryStarted();

	    // push early detected devices on discovery started
	    DiscoveryEventQueue.postEarlyDetectedDevices();
    }

    public void onConfigFetchFailure() {
        Logger.i(TAG, "External signal - onConfigFetchFailure");
        uninitScan();
    }

	public void onForeground() {
        Logger.i(TAG, "External signal - onAppForeground");
		// True restarts the 30 second timer, so each return to the foreground gives a fresh active
		// period.
		setScanMode(ScanState.ACTIVE, true);
	}

	public void onBackground() {
        Logger.i(TAG, "External signal - onAppBackground");
		setScanMode(STOPPED);
	}

	public void onBelsarioUIShown() {
        Logger.i(TAG, "External signal - onBelsarioUIShown");
        // False cancels any pending switch to passive, so scanning stays active while the UI is
        // visible.
        setScanMode(ScanState.ACTIVE);
	}

	public void onBelsarioUIHidden() {
        Logger.i(TAG, "External signal - onBelsarioUIHidden");
		setScanMode(ScanState.PASSIVE);
	}

	private void setScanMode(DiscoveryScanner.ScanState mode) {
		this.setScanMode(mode, false);
	}

	@VisibleForTesting
	synchronized void setScanMode(DiscoveryScanner.ScanState mode, boolean setPassiveTimer) {
		// Mode changes are ignored until a scanner setup exists, so background or UI signals
		// before wifi or config do nothing.
		if (!this.isInitialized()) {
			Logger.e(TAG, "Called change scan mode when didInitScan is false");
			return;
		}

		switch(mode) {

			case ACTIVE:
				// Scanners are restarted only on a real transition, but the timer handling below
				// runs every time.
				if (DiscoveryScanner.currentState != DiscoveryScanner.ScanState.ACTIVE) {
					Logger.i(TAG, "Changing mode - ACTIVE");
					DiscoveryScanner.setState(ScanState.ACTIVE);
					this.startScan();
				}

                //1. If setting passive timer was passed to us as false, and there was one before
                //then remove it, and set passiveScheduled to false;
                //2. If setting passive timer is true, and we already have a timer set, then don't do anything
                //3. If setting passive timer is true and we have no timer set, then set a new one

				if (setPassiveTimer != passiveScheduled) {
					if (setPassiveTimer) {
						//3.
						this.handler.removeCallbacks(passiveModeRunnable);
						this.handler.postDelayed(passiveModeRunnable, 30000L);
                        passiveScheduled = true;
						Logger.v(TAG, "Set 30 secs timeout to go to passive state");
					} else {
						//1.
						this.handler.removeCallbacks(passiveModeRunnable);
						passiveScheduled = false;
					}
				}
				//2.
				break;

			case PASSIVE:
				// Only a switch from ACTIVE starts passive scanning; from STOPPED the mode stays
				// STOPPED.
				if (DiscoveryScanner.currentState == DiscoveryScanner.ScanState.ACTIVE) {
					Logger.i(TAG, "Changing mode - PASSIVE");
					DiscoveryScanner.setState(ScanState.PASSIVE);
					this.startPassiveScan();
				}
                this.handler.removeCallbacks(passiveModeRunnable);
                passiveScheduled = false;
				break;

			case STOPPED:
				if (DiscoveryScanner.currentState != STOPPED) {
					Logger.i(TAG, "Changing mode - STOPPED");
					DiscoveryScanner.setState(STOPPED);
					this.stopScan();
				}

                this.handler.removeCallbacks(passiveModeRunnable);
                passiveScheduled = false;
				break;

			default:
				Logger.e(TAG, "Unexpected scan mode!");
				break;
		}

		logState();
	}

    /**
     * Runs on the handler thread after 30 s; setScanMode(PASSIVE) already clears passiveScheduled,
     * so the later reset only repeats it.
     */
    private final Runnable passiveModeRunnable = new Runnable() {
        @Override
        public void run() {
	        setScanMode(ScanState.PASSIVE);
            passiveScheduled = false;
        }
    };

	/*
	 * Internal methods for logging Discovery Manager state
	 */

	private String describeScanners() {
		StringBuilder stringBuilder = new StringBuilder();
		for (ScannerType scannerType : this.scanners.keySet()) {
			// Joins type names with single spaces, e.g. "[SSDP MSF]"; an empty map gives "[]".
			if (stringBuilder.toString().equals("")) {
				stringBuilder = new StringBuilder(scannerType.toString());
			} else {
				stringBuilder.append(" ").append(scannerType.toString());
			}
		}
		return "[" + stringBuilder + "]";
	}

	private void logState() {
		Logger.v(TAG, "Scanners=" + describeScanners() + " mode=" + DiscoveryScanner.currentState.toString()
				+ " passiveRunnable=" + this.passiveScheduled);
	}

}
