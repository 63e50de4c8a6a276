package tv.belsario.discovery.ssdp;

import androidx.annotation.VisibleForTesting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Logger;

/**
 * SAX handler that fills the given DeviceInfo from a UPnP device description. Text is copied only
 * while directly inside the root device element. Vendor-specific fixes are applied when the root
 * device element closes.
 */
public class DeviceDescriptionHandler extends DefaultHandler {

    public static String logTag = DeviceDescriptionHandler.class.getSimpleName();

    boolean inDeviceElement = false;
    private int deviceDepth = 0;
    private final StringBuilder textBuffer = new StringBuilder();

    private DeviceInfo deviceInfo;
    @VisibleForTesting public String currentElement = null;
    @VisibleForTesting public String sonyDeviceId;
    @VisibleForTesting public String sonyDeviceType;
    @VisibleForTesting public String productCap;

    public DeviceDescriptionHandler(DeviceInfo deviceInfo) {
        super();
        this.deviceInfo = deviceInfo;
        this.sonyDeviceId = "UNKNOWN";
        this.sonyDeviceType = "UNKNOWN";
        this.productCap = "UNKNOWN";
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }


    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {

        // localName is used, so matching depends on the parser being namespace-aware; otherwise
        // localName may be empty.
        currentElement = localName;

        if (currentElement.equalsIgnoreCase("device")) {
            deviceDepth++;
            inDeviceElement = deviceDepth == 1;
        }
        textBuffer.setLength(0);

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.equalsIgnoreCase("device")) {
            deviceDepth--;
            inDeviceElement = deviceDepth == 1;

            // Runs only when the root device element closes, so the fixes see the root's fields.
            if (deviceDepth == 0) {
                applyAmazonVizioUniqueId();

                applySamsungPlatform();

                logAndApplySonyUniqueId();
            }
        }
        // Clearing this stops the whitespace between tags from being written into the element that
        // just closed.
        currentElement = null;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        if (inDeviceElement && null != currentElement) {

            // SAX may deliver one element's text in several chunks. The chunks are collected so
            // the field always holds the element's whole text so far.
            textBuffer.append(ch, start, length);
            String elementValue = textBuffer.toString();

            if (currentElement.equalsIgnoreCase("deviceType")) {
                deviceInfo.deviceServiceType = elementValue;
            } else if (currentElement.equalsIgnoreCase("manufacturer")) {
                deviceInfo.manufacturer = elementValue;
            } else if (currentElement.equalsIgnoreCase("modelName")) {
                deviceInfo.modelName = elementValue;
            } else if (currentElement.equalsIgnoreCase("modelNumber")) {
                deviceInfo.modelNumber = elementValue;
            } else if (currentElement.equalsIgnoreCase("modelDescription")) {
                deviceInfo.modelDescription = elementValue;
            } else if (currentElement.equalsIgnoreCase("friendlyName")) {
                deviceInfo.friendlyName = elementValue;
            } else if (currentElement.equalsIgnoreCase("UDN")) {
                deviceInfo.deviceId = elementValue;
            } else if (currentElement.equalsIgnoreCase("serialNumber")) {
                deviceInfo.serialNumber = elementValue;
            } else if (currentElement.equalsIgnoreCase("ProductCap")) {
                productCap = elementValue;
            }

            else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceID")) {
                sonyDeviceId = elementValue;
            } else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceType")) {
                sonyDeviceType = elementValue;
            }

        }
    }

    /**
     * If the device manufacturer is Vizio or Amazon, the value from getSerialForUniqueId()
     * becomes the device id and the unique id, unless it is NONE
     */
    @VisibleForTesting
    void applyAmazonVizioUniqueId() {
        // Throws NullPointerException if manufacturer was never set, both here and in the two
        // methods below, since the description lacked the element.
        if (deviceInfo.manufacturer.toLowerCase().contains("vizio") ||
                deviceInfo.manufacturer.toLowerCase().contains("amazon")) {
            String serialForAID = deviceInfo.getUsnUuid();
            if (! serialForAID.equalsIgnoreCase("NONE")) {
                deviceInfo.deviceId = serialForAID;
                deviceInfo.serviceUuid = serialForAID;
            }
        }
    }

    /**
     * Samsung sends us its platform type in its ProductCap attribute in its device description
     */
    @VisibleForTesting
    void applySamsungPlatform() {
        if (deviceInfo.manufacturer.toLowerCase().contains("samsung")) {
            // Any Samsung device without "tizen" in ProductCap, including when ProductCap was
            // absent and stayed "UNKNOWN", is named Orsay.
            deviceInfo.modelDetails = (productCap.toLowerCase().contains("tizen")) ? "Samsung Tizen TV" : "Samsung Orsay TV";
        }
    }

    /**
     * Sony devices whose X_DIALEX_DeviceType is BDP_DIAL use their X_DIALEX_DeviceID
     * as the unique id, when one was reported
     */
    @VisibleForTesting
    void logAndApplySonyUniqueId() {
        Logger.i(logTag, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s " +
                "SonyDialEX_DeviceType=%s", deviceInfo.friendlyName, deviceInfo.manufacturer, deviceInfo.xmlUrl,
                sonyDeviceId, sonyDeviceType));
        if (deviceInfo.manufacturer.toLowerCase().contains("sony") &&
                (sonyDeviceType.equalsIgnoreCase("BDP_DIAL"))) {
            // "UNKNOWN" is the constructor default and means no X_DIALEX_DeviceID element was
            // seen.
            if (!sonyDeviceId.equalsIgnoreCase("UNKNOWN")) {
                Logger.i(logTag, "Updating belsarioUniqueID for Sony BDP device to " + sonyDeviceId);
                deviceInfo.serviceUuid = sonyDeviceId;
                deviceInfo.modelDetails = "Sony Blu-ray Player";
            }
        }
    }

    public String getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(String currentElement) {
        this.currentElement = currentElement;
    }

    public String getSonyDeviceId() {
        return sonyDeviceId;
    }

    public void setSonyDeviceId(String sonyDeviceId) {
        this.sonyDeviceId = sonyDeviceId;
    }

    public String getSonyDeviceType() {
        return sonyDeviceType;
    }

    public void setSonyDeviceType(String sonyDeviceType) {
        this.sonyDeviceType = sonyDeviceType;
    }

    public String getProductCap() {
        return productCap;
    }

    public void setProductCap(String productCap) {
        this.productCap = productCap;
    }
}
