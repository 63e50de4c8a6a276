/*
 * Feeds fixed, made-up device records into discovery by posting them straight to
 * DiscoveryEventQueue instead of scanning a network. A shared instance is available through
 * getInstance. Names passed to allowDevices narrow which records start() posts, and while no names
 * have been added every record goes through. addDevice posts a single record at once with an
 * explicit on or off state and skips the allow-list. stop and pause do nothing, so records already
 * posted are left as they are.
 */
package tv.belsario.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.appcontrol.controller.DeviceOptions;
import tv.belsario.model.discovery.scanners.DiscoveryScanner;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.device.cache.DiscoveryEventQueue;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.d.d.devices.DeviceRecord;

/**
 *  Test APIs to duplicate & create new device records
 *
 */
public class TestDeviceScanner extends DiscoveryScanner {

    /**
     * These public names are what addDeviceIfAllowed matches against the allow-list, so callers
     * pass them to allowDevices. Some records in start() use literal names that have no constant
     * here, such as "test_device_4_test" and "test_samsung_tizen_no_app".
     */
    public static final String TEST_DEVICE_1 = "test_device_1_test";
    public static final String TEST_DEVICE_1_APP_STATUS_DELAY = "test_device_1_test_with_appstatusdelay";
    public static final String TEST_PAIRING_DEVICE = "test_device1_test_appinstall_pairing_confirmappinstalldelay";
    public static final String TEST_DEVICE_2 = "test_device_2_test";
    public static final String TEST_DEVICE_3 = "test_device_3_test";
    public static final String XBOX_ONE_NO_APP = "test_xbox_one_no_app";
    public static final String FIRE_TV_NO_APP = "test_fire_tv_no_app";
    public static final String ROKU_NO_APP = "test_roku_no_app";
    public static final String LG_WEBOS = "test_lg_webos";
    private static final String TAG = TestDeviceScanner.class.getSimpleName();

    /**
     * Created on the first getInstance call. The constructor is public as well, so other
     * instances, each with its own allow-list, can also exist.
     */
    private static TestDeviceScanner instance;
    /**
     * Names only accumulate, since nothing shown removes them. A duplicate entry is harmless
     * because the filter only uses contains().
     */
    private final List<String> allowedNames = new ArrayList<>();

    public TestDeviceScanner(ScannerType scannerType) {
        super(scannerType);
    }

    /**
     * The first call builds the scanner with ScannerType.TEST, and every later call returns that
     * same object.
     */
    public static TestDeviceScanner getInstance() {
        if (instance == null) {
            instance = new TestDeviceScanner(ScannerType.TEST);
        }

        return instance;
    }

    /**
     * Appends to the allow-list. For example, allowDevices(TEST_DEVICE_2) followed by start()
     * posts only the record named "test_device_2_test". A call with no arguments adds nothing, so
     * the list stays empty and everything stays allowed.
     */
    public void allowDevices(String... deviceIds) {
        allowedNames.addAll(Arrays.asList(deviceIds));
    }

    /**
     * Posts every record in a fixed order, each through the allow-list, and resets nothing, so
     * calling it twice posts everything twice. Several records share a name, so one allowed name
     * can post more than one record. TEST_DEVICE_1 posts two identical records, XBOX_ONE_NO_APP
     * posts a MEDIA_RENDERER and a DIAL record, and ROKU_NO_APP posts an ECP and a DIAL record.
     */
    @Override
    public void start() {

        ////
        // Device 1
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE,
                ServiceType.TEST,
                "Device 1",
                "test_device_1",
                "test_ip_1",
                TEST_DEVICE_1,
                new DeviceOptions.DeviceOptionsBuilder()
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE.canLaunchAppStore)
                .build());

        ////
        // Duplicate based on Device 1
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE,
                ServiceType.TEST,
                "Device 1",
                "test_device_1",
                "test_ip_1",
                TEST_DEVICE_1,
                new DeviceOptions.DeviceOptionsBuilder()
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE.canLaunchAppStore)
                .build());

        ////
        // Device 1 with longer App Status Delay
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE,
                ServiceType.TEST,
                "Device 1",
                "test_device_1_with_appStatusDelay",
                "test_ip_1",
                TEST_DEVICE_1_APP_STATUS_DELAY,
                new DeviceOptions.DeviceOptionsBuilder()
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE.canLaunchAppStore)
                .setAppStatusDelay(1000L)
                .build());

        ////
        // Device With Chromecast
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE_WITH_CHROMECAST,
                ServiceType.TEST,
                "Test Chromecast Device",
                "test_device_with_chromecast_with_googlecast_client",
                "test_ip_for_chromecast",
                "test_device_with_chromecast_with_googlecast_client",
                new DeviceOptions.DeviceOptionsBuilder()
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.CHROMECAST.canLaunchAppStore)
                .build());

        ////
        // App Install Test Device
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE_PAIRING,
                ServiceType.TEST,
                "TEST DEVICE PAIRING",
                "test_device1_appinstall_pairing_confirmappinstalldelay",
                "test_device1_pairing_ip",
                TEST_PAIRING_DEVICE,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setPaired(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE_PAIRING.canLaunchAppStore)
                .setConfirmAppInstallDelay(1500L)
                .build());

        ////
        //Duplicate based on Device 1
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE,
                ServiceType.TEST,
                "Device 2",
                "test_device_2",
                "test_ip_2",
                TEST_DEVICE_2,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(true)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE.canLaunchAppStore)
                .build());

        ////
        //Duplicate based on Device 1
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE,
                ServiceType.TEST,
                "Device 3",
                "test_device_3",
                "test_ip_3",
                TEST_DEVICE_3,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE.canLaunchAppStore)
                .build());

        ////
        //Devices with no app install support
        ////
        addDeviceIfAllowed(DeviceType.TEST_DEVICE_WITH_NO_APP_INSTALL,
                ServiceType.TEST,
                "Device 4",
                "test_device_4",
                "test_ip_4",
                "test_device_4_test",
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE_WITH_NO_APP_INSTALL.canLaunchAppStore)
                .build());

        // Device 5 combines the not-paired state with the no-app-install device type, while Device
        // 4 above only sets the app as not installed.
        addDeviceIfAllowed(DeviceType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL,
                ServiceType.TEST,
                "Device 5",
                "test_device_5",
                "test_ip_5",
                "test_device_5_test",
                new DeviceOptions.DeviceOptionsBuilder()
                .setPaired(false)
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL.canLaunchAppStore)
                .build());

        ////
        //Partially Installed
        ////

        // available on XBOX ONE
        addDeviceIfAllowed(DeviceType.XBOX_ONE,
                ServiceType.MEDIA_RENDERER,
                "XBOX ONE w/o app",
                "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip",
                XBOX_ONE_NO_APP,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.XBOX_ONE.canLaunchAppStore)
                .build());

        // available via DIAL
        addDeviceIfAllowed(DeviceType.XBOX_ONE,
                ServiceType.DIAL,
                "XBOX ONE w/o app",
                "test_xbox_one_no_app_dial",
                "test_xbox_one_no_app_ip",
                XBOX_ONE_NO_APP,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.XBOX_ONE.canLaunchAppStore)
                .build());

        // available for FIRE TV
        addDeviceIfAllowed(DeviceType.FIRETV,
                ServiceType.DIAL,
                "Fire TV w/o app",
                "test_fire_tv_no_app_dial",
                "test_fire_tv_no_app_ip",
                FIRE_TV_NO_APP,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.FIRETV.canLaunchAppStore)
                .build());

        // available for ROKU
        addDeviceIfAllowed(DeviceType.ROKU,
                ServiceType.ECP,
                "Roku w/o app",
                "test_roku_no_app_ecp",
                "test_roku_no_app_ip",
                ROKU_NO_APP,
                null);
        // The ECP record just above passes null options, but this DIAL record for the same name
        // and ip carries built options. When ROKU_NO_APP is allowed, both are posted one after the
        // other.
        addDeviceIfAllowed(DeviceType.ROKU,
                ServiceType.DIAL,
                "Roku w/o app",
                "test_roku_no_app_dial",
                "test_roku_no_app_ip",
                ROKU_NO_APP,
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.ROKU.canLaunchAppStore)
                .build());

        // available for Samsung Tizen
        addDeviceIfAllowed(DeviceType.SAMSUNGTV_TIZEN,
                ServiceType.SAMSUNG_MSF,
                "Samsung Tizen w/o app",
                "test_samsung_tizen_no_app_msf",
                "test_samsung_tizen_no_app_ip",
                "test_samsung_tizen_no_app",
                new DeviceOptions.DeviceOptionsBuilder()
                .setAppInstalled(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.SAMSUNGTV_TIZEN.canLaunchAppStore)
                .build());

        //LG WebOS
        addDeviceIfAllowed(DeviceType.LG_WEBOS,
                ServiceType.LG_WEBOS,
                "LG WebOS",
                "test_lg_webos",
                "test_lg_webos_ip",
                LG_WEBOS,
                new DeviceOptions.DeviceOptionsBuilder()
                .setPaired(false)
                .setCanLaunchAppStore(tv.belsario.model.controllers.devices.base.DeviceControllerType.LG_WEBOS.canLaunchAppStore)
                .build());

    }

    /**
     * Nothing runs in the background, so there is nothing to stop.
     */
    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    /**
     * An empty allow-list lets every record through. Otherwise the match is an exact,
     * case-sensitive comparison on name, not on deviceId. For example, allowing "test_roku_no_app"
     * passes the records whose deviceIds are "test_roku_no_app_ecp" and "test_roku_no_app_dial".
     */
    private void addDeviceIfAllowed(DeviceType deviceType, ServiceType serviceType, String friendlyName, String deviceId, String ip, String name, DeviceOptions deviceOptions) {
        if(allowedNames.isEmpty() || allowedNames.contains(name)) {
            DiscoveryEventQueue.postUpdateService(new DeviceRecord( deviceType, serviceType, friendlyName, deviceId, ip, name, deviceOptions));
        }
    }

    /**
     * Unlike start(), this posts unconditionally and does not consult the allow-list. The on or
     * off state is set before posting, so the queue receives the record in that state.
     */
    public void addDevice(DeviceType deviceType, ServiceType serviceType, String friendlyName, String deviceId, String ip, String name, DeviceOptions deviceOptions, boolean connected) {
        DeviceRecord deviceRecord = new DeviceRecord( deviceType, serviceType, friendlyName, deviceId, ip, name, deviceOptions);
        if (connected)
            deviceRecord.setOn();
        else
            deviceRecord.setOff();

        DiscoveryEventQueue.postUpdateService(deviceRecord);
    }

    /**
     * With SOURCE retention the marker exists only in source code and cannot be read through
     * reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestOnly {
    }
}
