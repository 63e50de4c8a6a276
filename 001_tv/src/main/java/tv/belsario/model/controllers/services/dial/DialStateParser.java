/*
 * SAX handler that reads a DIAL app description. It records whether the name element matches the
 * expected app name, and turns the state element's text into an AppStatus plus, for installable
 * apps, an install URL. Text is gathered into a separate buffer for each element while that
 * element's flag is set, and the caller reads the public fields once parsing stops. Closing the
 * state element always throws the success interruption exception, so nothing after it is read.
 */
package tv.belsario.model.controllers.services.dial;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.status.AppStatus;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

/**
 *
 * Parser for DIAL descriptor XMLs.
 * In the current form, parsing exits after checking the <state> tag. Sub-elements are ignored.
 *
 */
public class DialStateParser extends DefaultHandler {

    public static String TAG = "tv.belsario.model.controllers.services.dial.b";

    // Attributes
    public String dialName;
    /**
     * Set only when a name element's text equals dialName, ignoring case; it stays false if the
     * state element closes before any name.
     */
    public Boolean available = false;
    /**
     * Stays INVALID when no state element is seen.
     */
    public AppStatus state = AppStatus.INVALID;
    public String installUrl = null;

    // Private
    private boolean inName = false;
    private boolean inState = false;
    private StringBuilder nameBuffer;
    private StringBuilder stateBuffer;

    public DialStateParser(String dialName) {
        this.dialName = dialName;

        nameBuffer = new StringBuilder();
        stateBuffer = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException {
        // do nothing
    }

    @Override
    public void endDocument() throws SAXException {
        // do nothing
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {

        // Matches on either the local or the qualified name, since SAX may leave one of them empty
        // depending on the parser's namespace setting.
        if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("name"))
                || (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("name"))) {
            inName = true;
        } else if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("state"))
                || (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("state"))) {
            inState = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (localName.equalsIgnoreCase("name")
                && inName) {

            inName = false;
            Logger.v(TAG, "Name = " + nameBuffer.toString());

            // The whole buffered text is compared with the expected name, ignoring case.
            if (nameBuffer.toString().equalsIgnoreCase(dialName)) {
                available = true;
            }

        } else if (localName.equalsIgnoreCase("state")) {

            if (inState) {
                inState = false;
                // The buffered text, for example "running", becomes AppStatus.RUNNING through
                // parseState.
                state = parseState(stateBuffer.toString());

                Logger.v(TAG, "State = " + stateBuffer.toString() + " " + state.toString());
            }

            // Terminate parsing by triggering a success interruption exception
            throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // Text can arrive in several chunks for one element, so it is appended rather than
        // assigned.
        if (inName) {
            nameBuffer.append(ch, start, length);
        } else if (inState) {
            stateBuffer.append(ch, start, length);
        }
    }

    public AppStatus parseState(String state) {
        AppStatus appStatus;

        // Example state string: installable=URLOfPageToOpen
        String[] parts = state.split("=", 2);
        // The part before the first '=' is upper-cased and must name an AppStatus constant,
        // because valueOf throws otherwise; for example "stopped" splits into one part and gives
        // STOPPED.
        appStatus = AppStatus.valueOf(parts[0].toUpperCase());

        if (appStatus == AppStatus.INSTALLABLE) {
            // Throws ArrayIndexOutOfBoundsException when "installable" has no "=" part; a URL that
            // itself contains "=" is kept whole.
            String possibleInstallUrl = parts[1];
            if (possibleInstallUrl != null) {
                installUrl = possibleInstallUrl;
            }
        }

        return appStatus;
    }
}
