package tv.belsario.model.controllers.services.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.model.types.services.SsdpService;

/**
 * EcpDeviceInfoHandler - parses the ECP device info XML and stores
 * selected element values on the service.
 */
public class EcpDeviceInfoHandler extends DefaultHandler{

    private SsdpService ecpService;
    private StringBuffer textBuffer = new StringBuffer();
    private String currentElementName;

    public EcpDeviceInfoHandler(SsdpService service) {
        super();
        ecpService = service;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        textBuffer = new StringBuffer();

        // Prefers the qualified name and falls back to localName, so it works whether or not the
        // parser is namespace aware.
        if(!TextUtils.isEmpty(name)) {
            currentElementName = name;
        } else if (!TextUtils.isEmpty(localName)){
            currentElementName = localName;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        // The buffer is reset at each start tag. If a parser splits one text node across several
        // calls, the chunks are joined here.

        // Append the chars to textBuffer
        if (length > 0) {
            textBuffer.append(ch, start, length);
        }
        String text = textBuffer.toString().trim();
        // Whitespace-only text, such as newlines between tags, is ignored. This keeps an earlier
        // value from being overwritten with blanks.
        if (text.length() > 0) {
            // currentElementName is never reset at end tags. Text arriving after a closing tag is
            // still matched against the last element that was opened.
            switch (currentElementName) {
                case "serial-number":
                    ecpService.serialNumber = text;
                    break;

                case "advertising-id":
                    ecpService.idfa = text;
                    break;

                case "wifi-mac":
                    ecpService.wifiMac = text;
                    break;

                case "ethernet-mac":
                    ecpService.ethMac = text;
                    break;

                case "network-name":
                    ecpService.wifiSsid = text;
                    break;

                default:
                    break;
            }
        }
    }
}
