/*
 * Maps a resolved service's mdns type string to a parser, creating parsers lazily through
 * createParser and caching them in the static parsers map, so later services of the same type
 * reuse one instance. A type with no parser gives null.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;

/**
 * Parses resolved mdns services into Service objects.
 *
 * A parser is picked by the mdns service type. Each parser is created on first use and cached
 * in a service type to parser mapping.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ServiceParserRegistry {

    @VisibleForTesting
    static final Map<String, ServiceParser> parsers = new HashMap<>();

    @Nullable
    public static Service2 parse(@NonNull final NsdServiceInfo serviceInfo) {
        String serviceType = serviceInfo.getServiceType();
        ServiceParser parser = getParser(serviceType);
        if (parser != null) {
            return parser.parse(serviceInfo);
        } else {
            // An unknown type makes createParser return null and nothing is cached, so each later
            // service of that type goes through createParser again and also yields null.
            parser = createParser(serviceType);
            if (parser != null) {
                registerParser(serviceType, parser);
                return parser.parse(serviceInfo);
            }
        }
        return null;
    }

    @Nullable
    private static synchronized ServiceParser getParser(@NonNull final String serviceType) {
        return parsers.get(serviceType);
    }

    private static synchronized void registerParser(@NonNull final String serviceType, @NonNull ServiceParser parser) {
        parsers.put(serviceType, parser);
    }

    @Nullable
    @VisibleForTesting
    static ServiceParser createParser(@NonNull final String serviceType) {
        @Nullable ServiceParser parser = null;
        // Matching is exact string equality against each ServiceType's mdnsServiceType, checked in
        // the order AIRPLAY, TIVO, VIZIOCAST.
        if (ServiceType.AIRPLAY.mdnsServiceType.equals(serviceType)) {
            parser = new AirPlayParser();
        } else if (ServiceType.TIVO.mdnsServiceType.equals(serviceType)) {
            parser = new TivoParser();
        } else if (ServiceType.VIZIOCAST.mdnsServiceType.equals(serviceType)) {
            parser = new VizioParser();
        }
        return parser;
    }
}
