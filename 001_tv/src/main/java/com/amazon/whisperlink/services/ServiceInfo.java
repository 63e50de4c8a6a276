package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;

/**
 * A wrapper for {@link Description}
 */
public final class ServiceInfo {

    private final Description serviceDescription;

    /**
     * Stores the input {@code serviceDescription} into the service info
     * @param serviceDescription the service description
     */
    public ServiceInfo(@NotNull Description serviceDescription) {
        // Null is rejected here at runtime so that every getter can dereference the description.
        if (serviceDescription == null) {
            throw new IllegalArgumentException("Input service description is null");
        }

        this.serviceDescription = serviceDescription;
    }

    /**
     * Checks whether the service being advertised requires symmetric discovery
     * @return true if the service needs symmetric discovery
     */
    public boolean requireSymmetricDiscovery() {
        // Each check tests one enum member against the corresponding field through
        // ThriftEnumBitFieldUtil.contains.
        return ThriftEnumBitFieldUtil.contains(serviceDescription.getFlags(), Flags.REQUIRE_SYMMETRIC_DISCOVERY);
    }

    /**
     * Checks whether the service being advertised has external encryption flag set
     * @return true if the service has external encryption set
     */
    public boolean requireExternalEncryption() {
        return ThriftEnumBitFieldUtil.contains(serviceDescription.getSecurity(), Security.EXTERNAL_ENCRYPTION);
    }

    /**
     * Checks whether the service being advertised has access level for local devices only
     * @return true if the service has local access level
     */
    public boolean isLocalAccessLevel() {
        return ThriftEnumBitFieldUtil.contains(serviceDescription.getAccessLevel(), AccessLevel.LOCAL);
    }

    /**
     * Retrieves the service id of the service
     * @return the service id. It could be null
     */
    @Nullable
    public String getServiceId() {
        // Returned as stored. It is null when the wrapped Description has no sid.
        return serviceDescription.getSid();
    }


}
