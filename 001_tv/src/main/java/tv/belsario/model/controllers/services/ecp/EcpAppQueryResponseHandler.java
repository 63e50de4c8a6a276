/*
 * SAX calls startElement for every element. The handler looks only at app elements and sets a flag
 * once one of them has the wanted id.
 */
package tv.belsario.model.controllers.services.ecp;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the ECP query/apps XML (an "apps" element holding one "app" element per installed app,
 * each with an "id" attribute) and records whether the wanted app id is among them.
 */
public class EcpAppQueryResponseHandler extends DefaultHandler {

    private final String appId;

    public boolean isInstalled = false;

    public EcpAppQueryResponseHandler(String appId) {
        super();
        this.appId = appId;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // The qualified name can be empty when the parser reports namespaces, so the local name is
        // the fallback.
        String elementName = !TextUtils.isEmpty(name) ? name : localName;
        if ("app".equalsIgnoreCase(elementName) && attributes != null) {
            String id = attributes.getValue("id");
            // The id must match exactly, case included; once set, the flag is never cleared.
            if (id != null && id.equals(appId)) {
                isInstalled = true;
            }
        }
    }
}
