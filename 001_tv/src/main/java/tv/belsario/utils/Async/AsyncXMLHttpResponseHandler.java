/*
 * Adapts the raw-bytes callbacks of AsyncHttpResponseHandler to XML. The final onSuccess runs the
 * body through a namespace-aware SAX reader that feeds the one handler given to the constructor,
 * then calls the abstract two-argument onSuccess, so results are read from that handler. A failed
 * request or a failed parse always ends in the three-argument onFailure, which subclasses may
 * override.
 */
package tv.belsario.utils.Async;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import tv.belsario.utils.Logger;

/**
 * Parses a successful response body as XML with the given SAX handler, then calls
 * onSuccess(statusCode, headers); the parsed data is in the handler. A failed request or a body
 * that does not parse goes to onFailure.
 */
public abstract class AsyncXMLHttpResponseHandler<T extends DefaultHandler> extends AsyncHttpResponseHandler {

    /**
     * Thrown by a SAX handler that has read all it needs: parsing stops and counts as a success.
     */
    public static class SAXParserSuccessInterruptionException extends SAXException {
        public SAXParserSuccessInterruptionException() {
            super("Parsing ended early by the handler");
        }
    }

    /**
     * Receives content, error, DTD and entity-lookup events for every parsed response; the same
     * instance serves each call, since the field is final.
     */
    private final T xmlHandler;

    public AsyncXMLHttpResponseHandler(T xmlHandler) {
        this.xmlHandler = xmlHandler;
    }

    public abstract void onSuccess(int statusCode, Header[] headers);

    public void onFailure(int statusCode, Header[] headers, Throwable error) {
        Logger.w(TAG, "XML request failed, status=" + statusCode + (error != null ? " error=" + error : ""));
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // An empty or null body, or a null handler, skips parsing and still counts as success.
            if (responseBody != null && responseBody.length > 0 && xmlHandler != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(xmlHandler);
                reader.setErrorHandler(xmlHandler);
                reader.setDTDHandler(xmlHandler);
                // An entity the handler does not resolve is read as empty input instead of being
                // opened from its system id.
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                        InputSource source = xmlHandler.resolveEntity(publicId, systemId);
                        return source != null ? source : new InputSource(new ByteArrayInputStream(new byte[0]));
                    }
                });
                reader.parse(new InputSource(new ByteArrayInputStream(responseBody)));
            }
        } catch (SAXParserSuccessInterruptionException e) {
            // This catch is listed before the general one because the class is a subclass of
            // Exception; an early stop still reaches onSuccess below.
            Logger.v(TAG, "XML parsing ended early by the handler");
        } catch (Exception e) {
            Logger.w(TAG, "Could not parse XML response: " + e);
            // The return keeps a failed parse from also calling onSuccess.
            onFailure(statusCode, headers, e);
            return;
        }
        onSuccess(statusCode, headers);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error);
    }
}
