/*
 * Builds a Service2 that carries a ControllerProperties object and reports a fixed DeviceType. Its
 * constructor fills identity fields from its arguments and the model and serial fields from fixed
 * strings, then marks the service on.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.controllers.devices.implementations.ControllerProperties;
import tv.belsario.device.filter.DeviceType;

public class ControllerPropertiesProvider extends Service2 {

    private final DeviceType deviceType;
    private final ControllerProperties controllerProperties;


    /**
     * The implicit super() call runs Service2.reset() first, so fields not assigned here (idfa,
     * the Wi-Fi and Ethernet fields, modelDetails) keep reset's defaults.
     */
    public ControllerPropertiesProvider(DeviceType deviceType, ServiceType serviceType, String friendlyName,
                              String deviceId, String ipAddress, String mapId, ControllerProperties controllerProperties) {

        this.deviceType = deviceType;
        this.serviceType = serviceType;
        this.ipAddress = ipAddress;
        this.internalMapId = mapId;
        this.deviceId = deviceId;
        // uuid takes the same value as deviceId, so describe() and isSameService compare services
        // by that id.
        this.uuid = deviceId;
        this.storageMapId = "test_service";
        this.friendlyName = friendlyName;
        this.serialNumber = "test_serial_number";
        this.deviceServiceType = "test_device_service_type";
        this.deviceVersion = "test_device_version";
        this.modelName = "test_model_name";
        this.modelNumber = "test_model_number";
        this.modelDescription = "test_model_description";
        this.manufacturer = "test_manufacturer";

        this.mac ="test_mac_address";

        this.controllerProperties = controllerProperties;

        markOn();
        // Sets internalMapId to ipAddress, the value that describe() and the formatters then show.
        resetInternalMapId();
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public ControllerProperties getControllerProperties() {
        return controllerProperties;
    }

}
