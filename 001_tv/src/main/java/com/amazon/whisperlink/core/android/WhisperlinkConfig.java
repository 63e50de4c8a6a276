/*
 * Parses an app's service-declaration XML into lazily startable service descriptions.
 * processConfigs records the package name and then drives parseXML. parseXML walks the root
 * element's children and hands each service element to parseServiceTag, and skip discards any
 * unrecognised subtree. Results accumulate in the public services list, and the list is not
 * cleared between calls. servicesFound is rebuilt on every parse and used only for a log line.
 */
package com.amazon.whisperlink.core.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.platform.DescriptionFactory;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhisperlinkConfig {
    private static final String TAG = WhisperlinkConfig.class.getSimpleName();
    public static final String WP_METADATA_TAG = "whisperplay";
    private static final String WP_TAG = "whisperplay";
    private static final String START_ACTION_TAG = "startAction";
    private static final String STOP_ACTION_TAG = "stopAction";
    private static final String SERVICES_TAG = "services";
    private static final String SERVICE_TAG = "service";
    private static final String SID_TAG = "sid";
    private static final String ACCESS_LEVELS_TAG = "accessLevels";
    private static final String ACCESS_LEVEL_TAG = "accessLevel";
    private static final String SECURITIES_TAG = "securities";
    private static final String SECURITY_TAG = "security";
    private static final String FLAGS_TAG = "flags";
    private static final String START_SERVICE_TAG = "startService";
    private static final String VERSION_TAG = "version";
    private static final String APP_DATA_TAG = "appData";
    private static final String DIAL_TAG = "dial";
    private static final String APPLICATION_TAG = "application";
    private static final String DIAL_ID_TAG = "dialid";
    private static final String OPTIONAL_INFO_TAG = "optionalInfo";
    private static final String AUTHORIZED_TAG = "authorizedDomain";

    /**
     * Package names containing any of these words, case-insensitively, are kept out of the "Found
     * services" log.
     */
    private final List<String> appPrivacyBlackList = Arrays.asList("netflix",
            "hulu", "youtube", "facebook");
    private final Context baseContext;
    private final DescriptionFactory descriptionFactory;

    /**
     * Each processConfigs call appends to this list.
     */
    public List<LazyStartableServiceDescription> services = new LinkedList<LazyStartableServiceDescription>();
    public List<LazyStartable> dialServices = new LinkedList<LazyStartable>();

    /**
     * Set by processConfigs before parsing; copied into every service's parameters and checked
     * against the blacklist.
     */
    private String targetPackage;
    private String servicesFound;

    public WhisperlinkConfig(final Context baseContext,
            final DescriptionFactory descriptionFactory) {
        this.baseContext = baseContext;
        this.descriptionFactory = descriptionFactory;
    }

    /**
     * Substring match, e.g. a package containing one of the words in any letter case returns true.
     */
    private static boolean isPkgNameLeakPrivacy(List<String> blacklist,
            String pkgName) {
        for (String b : blacklist) {
            if (pkgName.toLowerCase().contains(b.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void parseXML(final XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        int eventType;

        // The first event is discarded; the code expects the second event to be the root start
        // tag.
        parser.next();
        servicesFound = "";
        if (parser.next() == XmlPullParser.START_TAG
                && parser.getName().equals(WP_TAG)) {
            // Iterates the root's child elements; stops at the first event that is not a start
            // tag, normally the root's end tag.
            while (parser.next() == XmlPullParser.START_TAG) {
                String name;

                name = parser.getName();
                if (name.equals(SERVICES_TAG)) {
                    // Reads consecutive service elements; stops when the services element's end
                    // tag is reached.
                    while (parser.next() == XmlPullParser.START_TAG
                            && parser.getName().equals(SERVICE_TAG)) {
                        services.add(parseServiceTag(parser));
                    }
                } else {
                    // skip leaves the parser on the child's end tag, so the next call to next()
                    // moves to its sibling.
                    skip(parser);
                }
            }
            boolean isPrivacyLeakPkgName = isPkgNameLeakPrivacy(
                    appPrivacyBlackList, targetPackage);
            if (!isPrivacyLeakPkgName) {
                Log.info(TAG, "Found services: " + servicesFound
                        + " for package: " + targetPackage);
            }

            // After the loop the parser should sit on the root end tag; the parser is closed in
            // both branches.
            eventType = parser.getEventType();
            if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals(WP_TAG)) {
                parser.close();
            } else {
                Log.error(TAG, "Invalid Whisperplay XML, aborting");
                parser.close();
            }
        } else {
            Log.error(TAG, "Invalid Whisperplay XML, aborting");
        }
    }

    /**
     * Reads one service element, child by child, until its end tag. Each child sets or appends a
     * field of a fresh ServiceDescriptionParameters. Single and grouped access-level and security
     * tags append to the same lists. Names that findByName does not know are logged and dropped.
     * Returns null when no service ID is given.
     */
    private LazyStartableServiceDescription parseServiceTag(
            final XmlResourceParser parser) throws XmlPullParserException,
            IOException {
        String name;
        String version;

        ServiceDescriptionParameters parameters = new ServiceDescriptionParameters();
        // The context and package are carried so the resulting description can launch the app
        // later.
        parameters.baseContext = baseContext;
        parameters.targetPackage = targetPackage;

        while (parser.next() == XmlPullParser.START_TAG) {
            name = parser.getName();

            if (name.equals(SID_TAG)) {
                // nextText consumes the text and leaves the parser on this element's end tag, so
                // the loop's next() reaches the following sibling.
                parameters.sid = parser.nextText();
            } else if (name.equals(ACCESS_LEVEL_TAG)) {
                AccessLevel access = AccessLevel.findByName(parser.nextText());
                if (access != null) {
                    parameters.accessLevels.add(access);
                } else {
                    Log.error(TAG,
                              "Invalid Whisperplay XML, Access Level Not Parsed");
                }
            } else if (name.equals(ACCESS_LEVELS_TAG)) {
                // Every child of the group is read as a value, whatever its tag name; the loop
                // ends at the group's end tag.
                while (parser.next() == XmlPullParser.START_TAG) {
                    AccessLevel access = AccessLevel.findByName(parser
                            .nextText());
                    if (access != null) {
                        parameters.accessLevels.add(access);
                    } else {
                        Log.error(TAG,
                                  "Invalid Whisperplay XML, Access Level Not Parsed");
                    }
                }
            } else if (name.equals(SECURITY_TAG)) {
                Security security = Security.findByName(parser.nextText());
                if (security != null) {
                    parameters.security.add(security);
                } else {
                    Log.error(TAG,
                              "Invalid Whisperplay XML, Security Level Not Parsed");
                }
            } else if (name.equals(SECURITIES_TAG)) {
                while (parser.next() == XmlPullParser.START_TAG) {
                    Security security = Security.findByName(parser.nextText());
                    if (security != null) {
                        parameters.security.add(security);
                    } else {
                        Log.error(TAG,
                                  "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (name.equals(START_ACTION_TAG)) {
                parameters.action = parser.nextText();
            } else if (name.equals(START_SERVICE_TAG)) {
                parameters.service = parser.nextText();
            } else if (name.equals(FLAGS_TAG)) {
                // Same pattern as the grouped access levels, collecting flags.
                while (parser.next() == XmlPullParser.START_TAG) {
                    Flags flag = Flags.findByName(parser.nextText());
                    if (flag != null) {
                        parameters.flags.add(flag);
                    } else {
                        Log.error(TAG,
                                  "Invalid Whisperplay XML, Security Level Not Parsed");
                    }
                }
            } else if (name.equals(VERSION_TAG)) {
                version = parser.nextText();
                try {
                    // Accepts a 16-bit integer: "3" gives 3, while "1.0" or "40000" throws and
                    // leaves version unchanged.
                    parameters.version = Short.valueOf(version);
                } catch (NumberFormatException e) {
                    Log.error(TAG,
                              "Invalid Whisperplay XML, Version Level Not Parsed:"
                                      + version);
                }
            } else if (name.equals(APP_DATA_TAG)) {
                parameters.appData = parser.nextText();
            } else {
                // Unknown tags are discarded together with their whole subtree.
                Log.error(TAG, "Imparseable Tag " + name);
                skip(parser);
            }
        }

        // A missing or empty sid drops the service and keeps it out of servicesFound.
        if (StringUtil.isEmpty(parameters.sid)) {
            Log.error(TAG,
                    "Invalid Whisperplay XML, Service ID must be specified");
            return null;
        }

        // Builds a list with a trailing separator, e.g. "a, b, ".
        servicesFound += parameters.sid + ", ";
        return descriptionFactory
                .createLazyStartableServiceDescription(parameters);
    }

    /**
     * Precondition: the parser is on a start tag. Counts nesting depth until the matching end tag.
     * For <x><y/></x>, depth goes 1, 2 at y, 1 at y's end, then 0 at x's end, where the parser
     * stops.
     */
    private void skip(XmlResourceParser parser) throws XmlPullParserException,
            IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                --depth;
                break;
            case XmlPullParser.START_TAG:
                ++depth;
                break;
            default:
                break;
            }
        }
    }

    //
    // Public methods
    //
    public void processConfigs(final XmlResourceParser parser,
            final String appPackage) throws Resources.NotFoundException,
            PackageManager.NameNotFoundException, XmlPullParserException,
            IOException {

        // Must be set before parsing, because parseServiceTag and the privacy check both read it.
        targetPackage = appPackage;
        parseXML(parser);
    }
}
