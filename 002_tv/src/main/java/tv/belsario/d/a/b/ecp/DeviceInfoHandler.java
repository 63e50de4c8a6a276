/*
 * SAX handler that copies the text of five device-info elements into the DeviceInfo it was given
 * and ignores all other elements.
 */
package tv.belsario.d.a.b.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.d.d.devices.DeviceInfo;

public class DeviceInfoHandler extends DefaultHandler
{
	private String currentElement;
	private StringBuffer buffer = new StringBuffer();
	private DeviceInfo device;

	public DeviceInfoHandler(DeviceInfo device)
	{
		super();
		this.device = device;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		// A fresh buffer at every start tag keeps the previous element's text out of the next
		// value.
		buffer = new StringBuffer();
		if (!TextUtils.isEmpty(qName))
		{
			// The qualified name is used first, and the local name is the fallback when the parser
			// reports no qualified name.
			currentElement = qName;
		}
		else if (!TextUtils.isEmpty(localName))
		{
			currentElement = localName;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// The buffer is rebuilt at each start tag, so text split across several characters() calls
		// is joined before it is stored.
		if (length > 0)
		{
			buffer.append(ch, start, length);
		}

		// Each call trims the whole buffer so far and rewrites the field, so the last call for an
		// element leaves its full text, and whitespace-only text changes nothing.
		String currentValue = buffer.toString().trim();
		if (currentValue.length() > 0)
		{
			switch (currentElement)
			{
				case "advertising-id" :
				    device.idfa = currentValue;
					break;
				case "serial-number" :
				    device.serialNumber = currentValue;
					break;
				case "network-name" :
				    device.wifiSsid = currentValue;
					break;
				case "wifi-mac":
					device.wifiMac = currentValue;
					break;
                case "ethernet-mac":
                    device.ethMac = currentValue;
                    break;
				default :
					break;
			}
		}
	}
}
