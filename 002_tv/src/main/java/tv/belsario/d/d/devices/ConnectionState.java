/*
 * Service connection states, each with a three-character label for fixed-width text output.
 */
package tv.belsario.d.d.devices;

public enum ConnectionState {

    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    private final String label;

    ConnectionState(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
}
