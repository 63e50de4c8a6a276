/*
 * Service entry built from caller-supplied values rather than discovery, carrying a fixed
 * DeviceType and a DeviceOptions object; hardware fields get fixed placeholder strings.
 */
package tv.belsario.d.d.devices;

import tv.belsario.appcontrol.controller.DeviceOptions;
import tv.belsario.device.filter.DeviceType;

public class DeviceRecord extends BaseService {

    private final DeviceType deviceType;

    private final DeviceOptions delegate;

    public DeviceRecord(DeviceType deviceType, ServiceType serviceType, String friendlyName, String uniqueIdentifier, String address, String mapId, DeviceOptions delegate) {

        this.deviceType = deviceType;
        this.serviceType = serviceType;
        this.internalIp = address;
        this.internalMapId = mapId;
        this.deviceId = uniqueIdentifier;
        this.serviceUuid = this.deviceId;
        this.storageMapId = "test_service";
        this.friendlyName = friendlyName;
        this.serialNumber = "test_serial_number";
        this.deviceServiceType = "test_device_service_type";
        this.deviceVersion = "test_device_version";
        this.modelName = "test_model_name";
        this.modelNumber = "test_model_number";
        this.modelDescription = "test_model_description";
        this.manufacturer = "test_manufacturer";
        this.macAddress = "test_mac_address";
        this.delegate = delegate;
        setOn();
        syncLabel();
    }

    /**
     * Returns the type given at construction instead of deriving one from the service fields.
     */
    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceOptions getDelegate() {
        return delegate;
    }

}
