package tv.belsario.discovery.mdns.parser;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ServiceType;

/**
 * Factory for creating and caching parsers for different mDNS services.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ParserFactory {

    /**
     * Parsers are cached in memory, keyed by service type.
     */
    @VisibleForTesting
    static final Map<String, ServiceParser> parsersByType = new HashMap<>();

    /**
     * Each supported {@link ServiceType} can be converted to different instance of
     * {@link BaseService}.
     *
     * @param serviceInfo containing information of the mDNS service.
     * @return a new instance of the device in case the type is supported, otherwise {@code null}.
     */
    @Nullable
    public static BaseService parseService(@NonNull final NsdServiceInfo serviceInfo) {
        // Parsers are looked up by the service type string, which must exactly match a
        // searchTarget in createParser.
        final String type = serviceInfo.getServiceType();
        // Lookup and insert are separately synchronized, so two threads can both miss and create a
        // parser; the later put wins, which is harmless because parsers hold no state.
        ServiceParser parser = getCachedParser(type);
        if (null != parser) {
            return parser.parse(serviceInfo);
        }
        parser = createParser(type);
        if (null != parser) {
            cacheParser(type, parser);
            return parser.parse(serviceInfo);
        } else {
            // Unsupported types yield null and are not cached, so createParser runs again for each
            // such service.
            return null;
        }
    }

    @Nullable
    private synchronized static ServiceParser getCachedParser(@NonNull final String serviceType) {
        return parsersByType.get(serviceType);
    }

    private synchronized static void cacheParser(@NonNull final String type, @NonNull final ServiceParser parser) {
        parsersByType.put(type, parser);
    }

    @Nullable
    @VisibleForTesting
    static ServiceParser createParser(@NonNull final String serviceType) {
        ServiceParser parser = null;
        // Only these three search targets have parsers.
        if (ServiceType.AIRPLAY.mdnsServiceType.equals(serviceType)) {
            parser = new AirPlayParser();
        } else if (ServiceType.TIVO.mdnsServiceType.equals(serviceType)) {
            parser = new TivoParser();
        } else if( ServiceType.VIZIOCAST.mdnsServiceType.equals(serviceType)) {
            parser = new VizioParser();
        }
        return parser;
    }
}
