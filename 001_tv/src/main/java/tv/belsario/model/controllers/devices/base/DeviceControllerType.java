/*
 * Lists each supported device family with its capability flags, the controller and
 * connection-extension classes to use, and a connection timeout. DeviceController reads the flags
 * through the type passed to registerMetricsListener, so the values set here decide whether
 * pairing, app install or store launch, captions and volume are offered. Constructor arguments are
 * positional in the order given in the header comment, so a constant with swapped values still
 * compiles. Class.class fills the class slots of entries without a dedicated controller, while
 * three test constants use null for the extension.
 */
package tv.belsario.model.controllers.devices.base;

import tv.belsario.model.controllers.devices.extensions.connection.LaunchSyncConnectionExtension;
import tv.belsario.model.controllers.devices.extensions.connection.SyncLaunchConnectionExtension;
import tv.belsario.model.controllers.devices.implementations.ChromecastDevice;
import tv.belsario.model.controllers.devices.implementations.DialDeviceController;
import tv.belsario.model.controllers.devices.implementations.DialRsvpDevice;
import tv.belsario.model.controllers.devices.implementations.DialUdapDevice;
import tv.belsario.model.controllers.devices.implementations.FireTvDevice;
import tv.belsario.model.controllers.devices.implementations.LgWebOsAppDevice;
import tv.belsario.model.controllers.devices.implementations.LgWebOsPairedDevice;
import tv.belsario.model.controllers.devices.implementations.RokuDevice;
import tv.belsario.model.controllers.devices.implementations.SamsungMsfDevice;
import tv.belsario.model.controllers.devices.implementations.SimulatedDeviceController;
import tv.belsario.model.controllers.devices.implementations.SmartCastDeviceController;
import tv.belsario.model.controllers.devices.implementations.SonyScalarWebDeviceController;
import tv.belsario.model.controllers.devices.implementations.XboxOneGuardedController;

/**
 * Each constant's positional arguments must follow the header order and the constructor exactly.
 */
public enum DeviceControllerType {
	/*****************************************************
	 * isScreenDevice,
	 * pairingRequired,
	 * pairingDigits,
	 * appInstallRequired,
	 * canLaunchAppStore
	 * canConfirmAppInstall
	 * supportsClosedCaptions
	 * supportsVolumeControl
	 * clientClass
	 * connectionExtension
	 * connectionTimeout
	 *****************************************************
	 */
	/* Android - not a screen device */
	ANDROID					(false, false,  0, 	false, false, false, false, false, Class.class, Class.class, 90000),

	/* Device with unsupported device categories */
    UNKNOWN 		        (true, 	false,  0, 	false, false, false, false, false, Class.class, Class.class, 90000),

	/* Non-screen device */
	BAD_DEVICE			(true, 	false,  0, 	false, false, false, false, false, Class.class, Class.class, 90000),


	/* TEST devices */
	TEST_DEVICE             (true, 	false,  3, 	true,  true , true , false, false, SimulatedDeviceController.class,             null, 					90000),
	/**
	 * Same as TEST_DEVICE except that the store launch and install confirm flags are off, while
	 * appInstallRequired stays true.
	 */
	TEST_DEVICE_WITH_NO_APP_INSTALL	(true, 	false,  3, 	true,  false, false, false, false, SimulatedDeviceController.class,             null, 					90000),
	/**
	 * Requires a 3-digit pairing code and can launch the store, but cannot confirm the install.
	 */
	TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL (true,  true,   3,  true,  true , false, false, false, SimulatedDeviceController.class,             null, 					90000),
	/**
	 * The only test constant with a connection extension; the other three pass null.
	 */
	TEST_DEVICE_PAIRING     (true, 	true,   3, 	true,  true , true , false, false, SimulatedDeviceController.class,		SyncLaunchConnectionExtension.class,    90000),

	/* WAN device */
	WAN_DEVICE		(true, 	false,  0, 	false, false, false, false, false, Class.class, Class.class,                            90000),

	/* WIFI device */
	WIFI_DEVICE			(true, 	false,  0, 	false, false, false, false, false, Class.class, Class.class,                            90000),

	/* AppleTV */
	APPLETV				(true, 	false,  0,  true,  false, false, true, false,  Class.class,	Class.class, 							90000),

	/* Roku */
	ROKU				(true, 	false,  0, 	true, true, true , true,  false,  RokuDevice.class,					SyncLaunchConnectionExtension.class, 	90000),

	/* FireTV */
	FIRETV				(true, 	false,  0, 	true, true, false, true, false,  FireTvDevice.class,                SyncLaunchConnectionExtension.class,   	90000),

	/* Chromecast */
	CHROMECAST				(true,	false,  0,  false, false, false, true,   true, ChromecastDevice.class,                    LaunchSyncConnectionExtension.class,    90000),


	/* LG_NETCAST */
	LG_NETCAST			(true, 	true,  6,  true, true,  true,  true , false, DialUdapDevice.class,                            SyncLaunchConnectionExtension.class, 	90000),

	/* LG_WEBOS */
	LG_WEBOS			(true, 	true,  3, 	false, false, false, true, false,  LgWebOsAppDevice.class,                          SyncLaunchConnectionExtension.class,   90000),

	/*****************************************************
	 *  FULL APP CONTROLLER
	 *
	 *  pairingDigits = 3
	 *****************************************************/
	LG_WEBOS__FULL_APP	(true, 	true,   3, 	true, true,  false, true , false, LgWebOsPairedDevice.class,                          SyncLaunchConnectionExtension.class,    90000),

	/* VIZIO_SMARTCAST */
	VIZIO_SMARTCAST		(true, 	true,   4, 	false, false, false, true , false, SmartCastDeviceController.class,                   SyncLaunchConnectionExtension.class,    90000),

	/* VIZIO DIAL */
	VIZIO				(true, 	false,  0, 	false, false, false, true,  false, DialDeviceController.class,                       SyncLaunchConnectionExtension.class,	90000),

	/* SONY_SCALAR PROTOCOL */
	SONYTV_2014			(true,	true, 	4, 	false, false, false, true , false, SonyScalarWebDeviceController.class,               SyncLaunchConnectionExtension.class,    120000),

	/* SONY_BLURAY */
	SONY_BDP			(true,	false, 	0, 	false, false, false, true , false, DialRsvpDevice.class,                              SyncLaunchConnectionExtension.class,    120000),

	/* SAMSUNG_SMART */
	SAMSUNGTV_SMART		(true, 	false, 0,  true, true,  false, true, false, SamsungMsfDevice.class,                             SyncLaunchConnectionExtension.class, 	90000),

	/* SAMSUNG_TIZEN */
	SAMSUNGTV_TIZEN		(true, 	false, 0,  true,  true, false, true , false, SamsungMsfDevice.class,                    		   SyncLaunchConnectionExtension.class, 	90000),

	/* XBOX_ONE */
	XBOX_ONE		(true, 	false, 0,  true,  false,  false, true,   false, XboxOneGuardedController.class,	SyncLaunchConnectionExtension.class,  90000);

    /**
     * False only for ANDROID; every other constant is a screen device.
     */
    public final boolean isScreenDevice;
    public final boolean pairingRequired;
    /**
     * Read by getPairingDigits. Values seen here are 0, 3, 4 and 6, and some test constants set 3
     * while pairingRequired is false.
     */
    public final int pairingDigits;
    public final boolean appInstallRequired;
    public final boolean canLaunchAppStore;
    public final boolean canConfirmAppInstall;
    public final boolean supportsClosedCaptions;
	/**
	 * True only for CHROMECAST in this table.
	 */
	public final boolean supportsVolumeControl;

	/**
	 * Not final, so assigning it changes the value for every user of that constant. It is 120000
	 * for SONYTV_2014 and SONY_BDP and 90000 for all others.
	 */
	public int connectionTimeout;
    /**
     * Raw Class; Class.class appears for ANDROID, UNKNOWN, BAD_DEVICE, WAN_DEVICE, WIFI_DEVICE and
     * APPLETV.
     */
    public Class clientClass;
    /**
     * Class.class for the same entries as clientClass, null for three test constants,
     * LaunchSyncConnectionExtension only for CHROMECAST, and SyncLaunchConnectionExtension
     * elsewhere.
     */
    public Class connectionExtension;

	/**
	 * Enum constructors are implicitly private, so the table above is the only place these values
	 * are set.
	 */
	DeviceControllerType(boolean isScreenDevice,
						 boolean pairingRequired,
						 int pairingDigits,
						 boolean appInstallRequired,
						 boolean canLaunchAppStore,
						 boolean canConfirmAppInstall,
						 boolean supportsClosedCaptions,
						 boolean supportsVolumeControl,
						 Class clientClass,
						 Class connectionExtension,
						 int connectionTimeout) {
        this.isScreenDevice = isScreenDevice;
        this.pairingRequired = pairingRequired;
        this.pairingDigits = pairingDigits;
        this.appInstallRequired = appInstallRequired;
        this.canLaunchAppStore = canLaunchAppStore;
        this.canConfirmAppInstall = canConfirmAppInstall;
        this.supportsClosedCaptions = supportsClosedCaptions;
		this.supportsVolumeControl = supportsVolumeControl;
        this.clientClass = clientClass;
        this.connectionExtension = connectionExtension;
		this.connectionTimeout = connectionTimeout;
    }

    public boolean usesDefaultClient() {
        // Throws if clientClass is null. No constant here has a null clientClass, but the field is
        // mutable; DeviceController.usesDefaultImplementation performs the same test with null
        // checks.
        return clientClass.equals(ChromecastDevice.class);
    }
}
