/*
 * Four service states, each with a three-character label that fills the three-wide status column
 * in Service2's row formats.
 */
package tv.belsario.model.types.services;

public enum ServiceStatus {

    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    final private String label;

    ServiceStatus(String p) {
        label = p;
    }

    public String getLabel() {
        return label;
    }

}
