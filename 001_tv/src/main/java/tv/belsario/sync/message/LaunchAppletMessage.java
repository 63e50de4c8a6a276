/*
 * Builds the "launch_applet" sync message, putting the applet id into the header param.
 */
package tv.belsario.sync.message;

/**
 * Launch an applet of the receiver app; the param carries the applet id.
 */
public class LaunchAppletMessage extends SyncMessage {

    public static final String NAME = "launch_applet";

    public LaunchAppletMessage(String appletID) {
        super(NAME);
        setParam(appletID);
    }
}
