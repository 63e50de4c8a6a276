/*
 * Lists the service kinds that discovery knows, each tied to the ScannerType transport that finds
 * it. Some mDNS kinds also carry their mDNS service name; the one-argument constructor stores an
 * empty string there instead.
 */
package tv.belsario.d.d.devices;

import androidx.annotation.NonNull;

import tv.belsario.model.discovery.scanners.ScannerType;

public enum ServiceType {
    UPNP_ROOT(ScannerType.SSDP),
    WAN_DEVICE(ScannerType.SSDP),
    WIFI_DEVICE(ScannerType.SSDP),
    AV_TRANSPORT(ScannerType.SSDP),
    MEDIA_RENDERER(ScannerType.SSDP),
    CONNECTION_MANAGER(ScannerType.SSDP),
    RENDERING_CONTROL(ScannerType.SSDP),
    DIAL(ScannerType.SSDP),
    ECP(ScannerType.SSDP),
    UDAP(ScannerType.SSDP),
    LG_WEBOS(ScannerType.SSDP),
    SONY_IRCC(ScannerType.SSDP),
    SONY_SCALAR_WEB_API(ScannerType.SSDP),
    SAMSUNG_MSF(ScannerType.MSF),
    WHISPERPLAY(ScannerType.MDNS),
    GOOGLECAST(ScannerType.GCAST),
    AIRPLAY(ScannerType.MDNS, "_airplay._tcp."),
    TEST(ScannerType.TEST),
    TIVO(ScannerType.MDNS, "_tivo-device._tcp."),
    VIZIOCAST(ScannerType.MDNS, "_viziocast._tcp."),
    UNKNOWN(ScannerType.ANY);

    public final ScannerType transport;
    public final String mdnsServiceType;

    ServiceType(ScannerType transport) {
        this(transport, "");
    }

    ServiceType(@NonNull ScannerType transport, @NonNull String mdnsServiceType) {
        this.transport = transport;
        this.mdnsServiceType = mdnsServiceType;
    }

    /**
     * True only for SSDP transports; UNKNOWN uses ScannerType.ANY, so it counts as neither SSDP
     * nor MSF.
     */
    public boolean isSsdp() {
        if(transport == ScannerType.SSDP) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Widens the SSDP set by the MSF transport, which only SAMSUNG_MSF uses.
     */
    public boolean isSsdpOrMsf() {
        if((transport == ScannerType.SSDP) || (transport == ScannerType.MSF)) {
            return true;
        }
        else {
            return false;
        }
    }
}
