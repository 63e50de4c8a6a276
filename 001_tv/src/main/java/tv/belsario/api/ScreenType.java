/*
 * Describes a kind of screen by a type name, the streaming protocol and DRM scheme it suggests,
 * and a free-form map of extra stream details. Each nested enum pairs its constants with a string
 * from getValue that can differ from the constant name, for example SMOOTH_STREAMING gives "SS"
 * and AES_128 gives "AES128". A new instance starts as "UNKNOWN" with ANY for both protocol and
 * DRM and an empty map. The setters store whatever they are given, null included.
 */
package tv.belsario.api;

import java.util.HashMap;
import java.util.Locale;

public class ScreenType {

    /* region public enumerations */
    public enum Protocol {
        /**
         * ANY is the value the ScreenType constructor assigns when no protocol has been chosen.
         */
        ANY("ANY"),
        HTTP("HTTP"),
        HLS("HLS"),
        SMOOTH_STREAMING("SS"),
        DASH("DASH"),
        OTHER("OTHER");

        private String value;

        Protocol(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public enum DRM {
        /**
         * ANY is the ScreenType default, while VideoStreamInfo starts its own DRM field at NONE.
         */
        ANY("ANY"),
        NONE("NONE"),
        PLAYREADY("PLAYREADY"),
        ADOBE_ACCESS("ADOBE_ACCESS"),
        AES_128("AES128"),
        WIDEVINE_MODULAR("WIDEVINE_MODULAR"),
        WIDEVINE_CLASSIC("WINEVINE_CLASSIC"),
        VERIMATRIX("VERIMATRIX"),
        OTHER("OTHER");

        private String value;

        DRM(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }
    /* endregion */

    /* region Private fields */
    private String typeName;
    private Protocol suggestedProtocol;
    private DRM suggestedDrm;
    /**
     * getStreamInfo returns this map by reference, so entries a caller puts into it change this
     * instance.
     */
    private HashMap<String, Object> streamInfo;
    /* endregion */

    /* region constructor */
    public ScreenType() {
        typeName = "UNKNOWN";
        suggestedProtocol = Protocol.ANY;
        suggestedDrm = DRM.ANY;
        streamInfo = new HashMap<>();
    }

    /* region Utility methods */
    @Override
    public String toString() {
        // Left-aligns the label in 20 characters, so a new instance prints "Type name           :
        // UNKNOWN". Locale.US keeps the output the same on any device locale.
        return String.format(Locale.US, "%-20s: %s", "Type name", typeName);
    }
    /* endregion */

    /* region Getters and Setters */
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Protocol getSuggestedProtocol() {
        return suggestedProtocol;
    }

    public void setSuggestedProtocol(Protocol suggestedProtocol) {
        this.suggestedProtocol = suggestedProtocol;
    }

    public DRM getSuggestedDRM() {
        return suggestedDrm;
    }

    public void setSuggestedDRM(DRM suggestedDrm) {
        this.suggestedDrm = suggestedDrm;
    }

    public HashMap<String, Object> getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(HashMap<String, Object> streamInfo) {
        this.streamInfo = streamInfo;
    }
    /* endregion */
}
