package com.amazon.storm.lightning.services.v2;

/**
 * The state event service id is the main id with ".se" appended, giving "amzn.lightning.se".
 */
public class LightningConstants {
    /** The StormLightning service id.  */
    public static final String STORM_LIGHTNING_SERVICEID = "amzn.lightning";

    /** The StormLightning service id for state events.**/
    public static final String LIGHTNING_STATEEVENT_SERVICEID = STORM_LIGHTNING_SERVICEID + ".se";

    /**
     * Touch state codes; values 1 and 2 mark which pointer is down, 0 means none.
     */
    public static final int CURSOR_TOUCH_STATE_NULL = 0;
    public static final int CURSOR_TOUCH_STATE_PRIMARY_DOWN = 1;
    public static final int CURSOR_TOUCH_STATE_SECONDARY_DOWN = 2;

}
