package tv.belsario.discovery.mdns.parser;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import tv.belsario.d.d.devices.BaseService;

/**
 * Definition for a common parser interface, which enables creating objects of type T
 * by parsing the incoming mDNS data (of {@link NsdServiceInfo}).
 *
 * @param <T> device type as supported.
 */
public interface ServiceParser<T extends BaseService>{

    /**
     * Method for creating an object of type T.
     *
     * @param serviceInfo to be parsed.
     * @return the parsed device of type T.
     */
    @NonNull
    T parse(@NonNull final NsdServiceInfo serviceInfo);
}
