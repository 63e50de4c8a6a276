/*
 * Feeds a fixed set of fake devices into discovery by wrapping each in a
 * ControllerPropertiesProvider and enqueuing it on DiscoveryEventQueue. start() sends the whole
 * catalogue in one pass. An optional allow-list of scanner service IDs narrows which entries get
 * through; it is filled with addDeviceIds() before start(), and when it is empty every entry
 * passes. addDevice() enqueues one caller-built device with a chosen power state and skips the
 * allow-list. pause() and stop() do nothing, so devices already enqueued stay as they are.
 */
package tv.belsario.model.discovery.scanners;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.implementations.ControllerProperties;
import tv.belsario.model.discovery.manager.DiscoveryEventQueue;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.services.ControllerPropertiesProvider;
import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;

/**
 * Test scanner
 * 
 * Used in testing for injecting the test devices into the discovery scanner process
 *
 */
public class TestScanner extends DiscoveryScanner {
	// Debugging
    private static final String TAG = "c";
    
    /**
     * These IDs are passed as scannerServiceId, and callers hand them to addDeviceIds() to pick
     * which entries start() lets through. DEVICE_1_ID belongs to two identical dispatches in
     * start().
     */
    public static final String DEVICE_1_ID = "test_device_1_test";
    public static final String DEVICE_1_APP_DELAY_ID = "test_device_1_test_with_appstatusdelay";
	public static final String DEVICE_2_ID = "test_device_2_test";
	public static final String DEVICE_3_ID = "test_device_3_test";
	public static final String DEVICE_1_PAIRING_ID = "test_device1_test_appinstall_pairing_confirmappinstalldelay";

    /**
     * This annotation is kept only in source, so it has no runtime effect. It marks String
     * parameters that are meant to hold a test scanner service ID, and nothing in this class
     * checks the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestDeviceRef {}

    /**
     * start() derives the dial, ecp and ip strings from these bases by adding a suffix. The bare
     * value is the scannerServiceId shared by every entry for that device.
     */
    public final static String XBOX_ONE_NO_APP_ID = "test_xbox_one_no_app";
    public static final String FIRE_TV_NO_APP_ID = "test_fire_tv_no_app";
    public final static String ROKU_NO_APP_ID = "test_roku_no_app";
    public final static String LG_WEBOS_ID = "test_lg_webos";

    /**
     * List of devices to be listened to, if the list is empty then all devices will be.
     */
    private final List<String> deviceIds = new ArrayList<>();
	
	private static TestScanner instance;
	
	/**
	 * The first call creates the instance with ScannerType.TEST. The public constructor can still
	 * create other instances, each with its own empty allow-list, so a filter set on one doesn't
	 * affect another.
	 */
	public static TestScanner getInstance() {
        if (instance == null) {
            instance = new TestScanner(ScannerType.TEST);
        }
        return instance;
    }

	
	/**
	 * Constructor
	 */
	public TestScanner(ScannerType scannerType) {
		super(scannerType);
	}

	/**
	 * Every entry goes through dispatchDevice(), so it is checked against deviceIds at the moment
	 * start() runs; IDs added later only affect a later call. Calling start() again enqueues the
	 * whole set again.
	 */
	@Override
	public void start() {
		
            // Each fake device copies canConfirmAppInstall from its matching DeviceControllerType,
            // so it reports the same capability as the controller type it stands for.
            DeviceControllerType dct = DeviceControllerType.TEST_DEVICE;

			dispatchDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "Device 1", "test_device_1", "test_ip_1", DEVICE_1_ID,
					new ControllerProperties.ControllerPropertiesBuilder()
							.setCanConfirmAppInstall(dct.canConfirmAppInstall)
                            .build()
			);

            // The arguments are the same as the call above, so when DEVICE_1_ID is allowed the
            // queue receives this update twice in a row.
            dispatchDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "Device 1", "test_device_1", "test_ip_1", DEVICE_1_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setCanConfirmAppInstall(dct.canConfirmAppInstall)
                            .build()
            );

			// This entry shares Device 1's friendly name and IP but has its own device and service
			// IDs, so it can be selected apart from Device 1. It also passes 1000 to
			// setAppStatusDelay.
			dispatchDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "Device 1", "test_device_1_with_appStatusDelay", "test_ip_1", DEVICE_1_APP_DELAY_ID,
					new ControllerProperties.ControllerPropertiesBuilder()
							.setCanConfirmAppInstall(dct.canConfirmAppInstall)
							.setAppStatusDelay(1000)
							.build()
			);

			// Its scannerServiceId is a literal rather than a constant, so an allow-list must hold
			// that exact string. The install capability comes from CHROMECAST, not from a test
			// controller type.
			dispatchDevice(DeviceType.TEST_DEVICE_WITH_CHROMECAST, ServiceType.TEST, "Test Chromecast Device",
					"test_device_with_chromecast_with_googlecast_client", "test_ip_for_chromecast", "test_device_with_chromecast_with_googlecast_client",
					new ControllerProperties.ControllerPropertiesBuilder()
							.setCanConfirmAppInstall(DeviceControllerType.CHROMECAST.canConfirmAppInstall)
							.build()
			);

            DeviceControllerType pairingDct = DeviceControllerType.TEST_DEVICE_PAIRING;

            // One device combines a missing app, a failing pairing check and a confirm-install
            // delay of 1500, so it exercises the pairing and install settings together.
            dispatchDevice(DeviceType.TEST_DEVICE_PAIRING, ServiceType.TEST, "TEST DEVICE PAIRING", "test_device1_appinstall_pairing_confirmappinstalldelay", "test_device1_pairing_ip",
					DEVICE_1_PAIRING_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setAppStatusInstalled(false)
                            .setCheckPairingShouldSucceed(false)
                            .setCanConfirmAppInstall(pairingDct.canConfirmAppInstall)
                            .setConfirmAppInstallDelay(1500)
                            .build()
			);

			dispatchDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "Device 2", "test_device_2", "test_ip_2", DEVICE_2_ID,
					new ControllerProperties.ControllerPropertiesBuilder()
							.setAppStatusInstalled(true)
							.setCanConfirmAppInstall(dct.canConfirmAppInstall)
							.build()
			);

			dispatchDevice(DeviceType.TEST_DEVICE, ServiceType.TEST, "Device 3", "test_device_3", "test_ip_3", DEVICE_3_ID,
					new ControllerProperties.ControllerPropertiesBuilder()
							.setAppStatusInstalled(false)
							.setCanConfirmAppInstall(dct.canConfirmAppInstall)
							.build()
			);

            DeviceControllerType deviceNoAppInstall = DeviceControllerType.TEST_DEVICE_WITH_NO_APP_INSTALL;

			// Devices 4 and 5 also use literal IDs. Device 5 differs from Device 4 by a failing
			// pairing check and its own controller type.
			dispatchDevice(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL, ServiceType.TEST, "Device 4", "test_device_4", "test_ip_4", "test_device_4_test",
					new ControllerProperties.ControllerPropertiesBuilder()
							.setAppStatusInstalled(false)
							.setCanConfirmAppInstall(deviceNoAppInstall.canConfirmAppInstall)
							.build()
			);

            DeviceControllerType devicePairingNoAppInstall = DeviceControllerType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL;

			dispatchDevice(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL, ServiceType.TEST, "Device 5", "test_device_5", "test_ip_5", "test_device_5_test",
					new ControllerProperties.ControllerPropertiesBuilder()
							.setCheckPairingShouldSucceed(false)
							.setAppStatusInstalled(false)
							.setCanConfirmAppInstall(devicePairingNoAppInstall.canConfirmAppInstall)
							.build()
			);

            // The Xbox is sent twice, as MEDIA_RENDERER and as DIAL, with the same device ID, IP
            // and scannerServiceId. One allow-list entry therefore admits both services.
            dispatchDevice(DeviceType.XBOX_ONE, ServiceType.MEDIA_RENDERER, "XBOX ONE w/o app", XBOX_ONE_NO_APP_ID + "_dial",
                    XBOX_ONE_NO_APP_ID + "_ip",
                    XBOX_ONE_NO_APP_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setAppStatusInstalled(false)
                            .setCanConfirmAppInstall(DeviceControllerType.XBOX_ONE.canConfirmAppInstall)
                            .build()
            );

            dispatchDevice(DeviceType.XBOX_ONE, ServiceType.DIAL, "XBOX ONE w/o app", XBOX_ONE_NO_APP_ID + "_dial",
                    XBOX_ONE_NO_APP_ID + "_ip",
                    XBOX_ONE_NO_APP_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setAppStatusInstalled(false)
                            .setCanConfirmAppInstall(DeviceControllerType.XBOX_ONE.canConfirmAppInstall)
                            .build()
            );

            dispatchDevice(DeviceType.FIRETV, ServiceType.DIAL, "Fire TV w/o app", FIRE_TV_NO_APP_ID + "_dial",
                    FIRE_TV_NO_APP_ID + "_ip",
                    FIRE_TV_NO_APP_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setAppStatusInstalled(false)
                            .setCanConfirmAppInstall(DeviceControllerType.FIRETV.canConfirmAppInstall)
                            .build()
            );

            // The ECP service passes null ControllerProperties, unlike the DIAL entry below. Both
            // share ROKU_NO_APP_ID, so the allow-list admits or rejects them together.
            dispatchDevice(DeviceType.ROKU, ServiceType.ECP, "Roku w/o app", ROKU_NO_APP_ID + "_ecp",
                    ROKU_NO_APP_ID + "_ip",
                    ROKU_NO_APP_ID,
                    null
            );

            dispatchDevice(DeviceType.ROKU, ServiceType.DIAL, "Roku w/o app", ROKU_NO_APP_ID + "_dial",
                    ROKU_NO_APP_ID + "_ip",
                    ROKU_NO_APP_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setAppStatusInstalled(false)
                            .setCanConfirmAppInstall(DeviceControllerType.ROKU.canConfirmAppInstall)
                            .build()
            );

			// Its IDs are literals, so it can only be selected by the string
			// test_samsung_tizen_no_app.
			dispatchDevice(DeviceType.SAMSUNGTV_TIZEN, ServiceType.SAMSUNG_MSF, "Samsung Tizen w/o app", "test_samsung_tizen_no_app_msf",
					"test_samsung_tizen_no_app_ip",
					"test_samsung_tizen_no_app",
					new ControllerProperties.ControllerPropertiesBuilder()
							.setAppStatusInstalled(false)
							.setCanConfirmAppInstall(DeviceControllerType.SAMSUNGTV_TIZEN.canConfirmAppInstall)
							.build()
			);

            // LG_WEBOS_ID is both the device ID and the scannerServiceId, with only the IP
            // suffixed, and the pairing check is set to fail.
            dispatchDevice(DeviceType.LG_WEBOS, ServiceType.LG_WEBOS, "LG WebOS", LG_WEBOS_ID,
                    LG_WEBOS_ID + "_ip",
                    LG_WEBOS_ID,
                    new ControllerProperties.ControllerPropertiesBuilder()
                            .setCheckPairingShouldSucceed(false)
                            .setCanConfirmAppInstall(DeviceControllerType.LG_WEBOS.canConfirmAppInstall)
                            .build()
            );

	}
	
	@Override
	public void pause() {
		// Not needed
	}

	/**
	 * Stopping withdraws nothing; devices already enqueued by start() remain.
	 */
	@Override
	public void stop() {
		// Not needed

	}

	/**
	 * Dispatch a device to the discovery event queue
	 */
	private void dispatchDevice(DeviceType deviceType, ServiceType serviceName,
                               String friendlyName, String deviceId, String ip, @TestDeviceRef String scannerServiceId, ControllerProperties controllerProperties) {
		// Check the list
		if (deviceIds.isEmpty() || deviceIds.contains(scannerServiceId)) {

			// The allow-list test above keys on scannerServiceId. For example, if deviceIds holds
			// only ROKU_NO_APP_ID, both Roku entries pass and every other call in start() returns
			// without enqueuing.
			ControllerPropertiesProvider gcsi = new ControllerPropertiesProvider(deviceType, serviceName, friendlyName,deviceId, ip, scannerServiceId, controllerProperties);
			DiscoveryEventQueue.enqueueServiceUpdate(gcsi);
		}
	}

	/**
	 * IDs are appended to the list; duplicates are kept and earlier entries are not cleared. Once
	 * any ID is present, the scanner stops admitting everything.
	 */
	public void addDeviceIds(@TestDeviceRef String ... scannerServiceIds) {
		deviceIds.addAll(Arrays.asList(scannerServiceIds));
	}

    /**
     * For testing only. Allows possibility for controller properties to be set
     */
	public void addDevice(DeviceType deviceType, ServiceType serviceName, String friendlyName,
                          String deviceId, String ip, String scannerServiceId, ControllerProperties controllerProperties, boolean shouldPowerOn) {
	    // Unlike dispatchDevice(), this path ignores the deviceIds allow-list.
	    Service2 gcsi = new ControllerPropertiesProvider(deviceType, serviceName, friendlyName, deviceId, ip, scannerServiceId, controllerProperties);
	    if (shouldPowerOn) {
	        gcsi.markOn();
        } else {
	        gcsi.markOff();
        }
		// The update is enqueued after markOn() or markOff(), so it carries the chosen power
		// state.
		DiscoveryEventQueue.enqueueServiceUpdate(gcsi);
	}

}
