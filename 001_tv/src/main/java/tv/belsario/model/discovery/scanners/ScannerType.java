package tv.belsario.model.discovery.scanners;

/**
 * Different type of discovery scanners (protocols)
 */

public enum ScannerType {
    SSDP,
    GCAST,
    MDNS,
    MSF,
    WPLAY,
    TEST,
    /**
     * ANY is a value like the others; this enum gives it no matching behaviour of its own.
     */
    ANY
}
