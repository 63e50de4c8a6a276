package tv.belsario.model.discovery.scanners.ssdp;

import androidx.annotation.VisibleForTesting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Logger;

/**
 * Parses the upnp schema xml, updates the service object with this information
 */
public class SsdpDeviceParser extends DefaultHandler {

	public static String TAG = "d";

	/**
	 * Fields are read only while directly inside the root device element, so text outside it or
	 * inside an embedded device is not recorded.
	 */
	boolean insideDevice = false;

	private int deviceDepth = 0;

	private final StringBuilder textBuffer = new StringBuilder();

	@VisibleForTesting
	public String currentElement = null;

	@VisibleForTesting
	public String sonyDialExDeviceId;

	@VisibleForTesting
	public String sonyDialExDeviceType;

	@VisibleForTesting
	public String productCap;

	private SsdpService serviceInstance;

	public SsdpDeviceParser(SsdpService serviceInstance) {
		this.serviceInstance = serviceInstance;
		sonyDialExDeviceId = "UNKNOWN";
		sonyDialExDeviceType = "UNKNOWN";
		productCap = "UNKNOWN";
	}

	public SsdpService getServiceInstance() {
		return serviceInstance;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// localName is used, so element names match only when the SAX parser is namespace-aware;
		// otherwise localName may be empty and no field is filled.
		currentElement = localName;
		textBuffer.setLength(0);
		if (localName.equalsIgnoreCase("device")) {
			deviceDepth++;
			insideDevice = deviceDepth == 1;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The vendor fixes run each time a device element closes, nested ones included. They
		// depend on manufacturer already being filled in and being non-null.
		if (localName.equalsIgnoreCase("device")) {

			deviceDepth--;
			insideDevice = deviceDepth == 1;

			/*
			 * Vendor specific fixes
			 */

			// Vizio / Amazon: use the uuid as usn and unique id
			applyVizioOrAmazonFix();

			// Samsung: display name depends on the ProductCap (Tizen or Orsay)
			applySamsungModelName();

			// Sony: Blu-ray players take their unique id from X_DIALEX_DeviceID
			logDeviceInfo();
		}
		// Cleared so that whitespace between tags is not written into the last element's field.
		currentElement = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split an element's text across several characters() calls. The chunks are
		// collected, so the field holds the element's whole text.
		if (insideDevice && currentElement != null) {
			textBuffer.append(ch, start, length);
			String value = textBuffer.toString();
			if (currentElement.equalsIgnoreCase("deviceType")) {
				this.serviceInstance.deviceServiceType = value;
			} else if (currentElement.equalsIgnoreCase("manufacturer")) {
				this.serviceInstance.manufacturer = value;
			} else if (currentElement.equalsIgnoreCase("modelName")) {
				this.serviceInstance.modelName = value;
			} else if (currentElement.equalsIgnoreCase("modelNumber")) {
				this.serviceInstance.modelNumber = value;
			} else if (currentElement.equalsIgnoreCase("modelDescription")) {
				this.serviceInstance.modelDescription = value;
			} else if (currentElement.equalsIgnoreCase("friendlyName")) {
				this.serviceInstance.friendlyName = value;
			} else if (currentElement.equalsIgnoreCase("UDN")) {
				this.serviceInstance.deviceId = value;
			} else if (currentElement.equalsIgnoreCase("serialNumber")) {
				this.serviceInstance.serialNumber = value;
			} else if (currentElement.equalsIgnoreCase("ProductCap")) {
				this.productCap = value;
			} else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceID")) {
				this.sonyDialExDeviceId = value;
			} else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceType")) {
				this.sonyDialExDeviceType = value;
			}
		}
	}

	/**
	 * Vizio / Amazon fix: uses the uuid as usn and Belsario unique id when a
	 * uuid is known.
	 */
	@VisibleForTesting
	void applyVizioOrAmazonFix() {
		if ((this.serviceInstance.manufacturer.toLowerCase().contains("vizio") ||
				this.serviceInstance.manufacturer.toLowerCase().contains("amazon"))) {
			String uuid = this.serviceInstance.getUuid();
			// getUuid() reports "NONE" when no uuid was found; the existing usn and unique id are
			// kept in that case.
			if (!uuid.equalsIgnoreCase("NONE")) {
				this.serviceInstance.usn = uuid;
				this.serviceInstance.uuid = uuid;
			}
		}
	}

	/**
	 * Samsung model name fix: a ProductCap containing "tizen" marks a Tizen TV,
	 * anything else an Orsay TV.
	 */
	@VisibleForTesting
	void applySamsungModelName() {
		if (this.serviceInstance.manufacturer.toLowerCase().contains("samsung")) {
			// ProductCap keeps "UNKNOWN" when the XML has no such element, so a Samsung without it
			// is named Orsay.
			this.serviceInstance.modelDetails = (productCap.toLowerCase()
					.contains("tizen")) ? "Samsung Tizen TV" : "Samsung Orsay TV";
		}
	}

	@VisibleForTesting
	void logDeviceInfo() {
		Logger.i(TAG, String.format(
				"FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s",
				this.serviceInstance.friendlyName,
				this.serviceInstance.manufacturer,
				this.serviceInstance.xmlUrl,
				this.sonyDialExDeviceId,
				this.sonyDialExDeviceType));

		// The unique id is replaced only for a Blu-ray player that reported an actual device id.
		// Without one the previous id and display name stay as they were.
		if (this.serviceInstance.manufacturer.toLowerCase().contains("sony")) {
			// A Sony device reporting BDP_DIAL as device type is a Blu-ray player
			if (this.sonyDialExDeviceType.equalsIgnoreCase("BDP_DIAL")) {
				if (!this.sonyDialExDeviceId.equalsIgnoreCase("UNKNOWN")) {
					Logger.i(TAG, "Updating belsarioUniqueID for Sony BDP device to " + this.sonyDialExDeviceId);

					this.serviceInstance.uuid = this.sonyDialExDeviceId;

					this.serviceInstance.modelDetails = "Sony Blu-ray Player";
				}
			}
		}
	}

	public String getCurrentElement() {
		return currentElement;
	}

	public void setCurrentElement(String lastTagName) {
		this.currentElement = lastTagName;
	}

	public String getSonyDialExDeviceId() {
		return sonyDialExDeviceId;
	}

	public void setSonyDialExDeviceId(String sonyDIALEX_DeviceID) {
		this.sonyDialExDeviceId = sonyDIALEX_DeviceID;
	}

	public String getSonyDialExDeviceType() {
		return sonyDialExDeviceType;
	}

	public void setSonyDialExDeviceType(String sonyDIALEX_DeviceType) {
		this.sonyDialExDeviceType = sonyDIALEX_DeviceType;
	}

	public String getProductCap() {
		return productCap;
	}

	public void setProductCap(String productCap) {
		this.productCap = productCap;
	}

}
