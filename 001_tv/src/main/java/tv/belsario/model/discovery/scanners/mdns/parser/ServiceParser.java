/*
 * Contract each mdns parser meets: it maps one resolved NsdServiceInfo to a non-null Service2
 * subtype.
 */
package tv.belsario.model.discovery.scanners.mdns.parser;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import tv.belsario.model.types.services.Service2;

public interface ServiceParser<T extends Service2> {
    @NonNull
    T parse(@NonNull final NsdServiceInfo serviceInfo);
}
