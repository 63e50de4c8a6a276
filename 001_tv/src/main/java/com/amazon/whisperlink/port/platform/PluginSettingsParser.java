/*
 * Reads an XML settings stream into a map from lower-cased namespace to name-value pairs.
 * loadSettings calls parse and then closes the stream whatever the outcome. parse walks the root's
 * children, records the attributes of each setting element, and uses skip to move past each
 * child's whole subtree.
 */
package com.amazon.whisperlink.port.platform;

import android.content.Context;
import android.util.Xml;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginSettingsParser {
    private static final String NAME_SPACE = null;
    private static final String TAG_ROOT = "whisperplay-component-settings";
    private static final String TAG_SETTING = "setting";
    private static final String ATTR_NAMESPACE = "namespace";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String TAG = "PluginSettingsParser";
    /**
     * Returns null for a null stream or on a parse or read error. Returns an empty map when the
     * root holds no settings. Other runtime exceptions pass through after the stream is closed.
     */
    public static Map<String, Map<String, String>> loadSettings(Context ctx, InputStream input) {
        Map<String, Map<String, String>> retval = null;
        if (input != null)
        try {
            retval = parse(input);
        } catch (XmlPullParserException e) {
            Log.error(TAG, "Fail to parse settings file.", e);
            return null;
        } catch (IOException ioe) {
            Log.error(TAG, "Error reading settings file", ioe);
            return null;
        } finally {
            try {
                // Runs on success and on both error paths. A close failure is ignored so it cannot
                // replace the result.
                input.close();
            } catch (IOException ignored) {

            }
        }
        return retval;
    }

    private static Map<String, Map<String, String>> parse(InputStream in) throws XmlPullParserException, IOException {
        Map<String, Map<String, String >> returnVal = new HashMap<String, Map<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, element names are matched as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        // Throws XmlPullParserException unless the first tag is the expected root, and
        // loadSettings turns that into null.
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, TAG_ROOT);
        // Stops at the first end tag reached at this level, which is the root's closing tag
        // because both branches consume whole subtrees.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(TAG_SETTING)) {
                String namespace = parser.getAttributeValue(null, ATTR_NAMESPACE);
                // Settings without a namespace attribute go to "applocal". Lower-casing means
                // "Foo" and "foo" share one section.
                if (StringUtil.isEmpty(namespace)) {
                    namespace = "applocal";
                }
                String namespaceLower = namespace.toLowerCase();
                Map<String, String> section = returnVal.get(namespaceLower);
                if (section == null) {
                    section = new HashMap<String, String>();
                    returnVal.put(namespaceLower, section);
                }
                // A repeated name within a namespace keeps its last value. A missing name or value
                // attribute is stored as null.
                section.put(parser.getAttributeValue(null, ATTR_NAME),
                        parser.getAttributeValue(null, ATTR_VALUE));
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return returnVal;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Starts at one because the parser sits on the start tag. For example, <a><b/></a> goes 1,
        // 2, 1, 0 and stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
