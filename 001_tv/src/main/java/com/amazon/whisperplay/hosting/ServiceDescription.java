/*
 * Immutable value that can only be created through its Builder, which rejects a missing or empty
 * identifier. Every other field may stay unset: security defaults to NO_ENCRYPTION and advertised
 * to false.
 */
package com.amazon.whisperplay.hosting;

/**
 * Description of a service that an application hosts (or that discovery found): its identifier,
 * version, application data, whether it is advertised, and its security.
 */
public class ServiceDescription {

    /** Security of the service's connections; the values are those of the registrar's Security bits. */
    public enum Security {
        /**
         * The values combine as bits, 1 for external encryption and 8 for authentication, so
         * AUTHENTICATED_EXTERNAL_ENCRYPTION is 8 | 1 = 9.
         */
        NO_ENCRYPTION(0),
        EXTERNAL_ENCRYPTION(1),
        AUTHENTICATED(8),
        AUTHENTICATED_EXTERNAL_ENCRYPTION(9);

        private final int value;

        Security(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final String serviceIdentifier;
    /**
     * Boxed so that null can mean no version was given; unboxing a null version throws
     * NullPointerException.
     */
    private final Short version;
    private final String applicationData;
    private final boolean advertised;
    private final Security security;

    /**
     * Private, so the identifier check in build() cannot be bypassed. The Builder's fields are
     * copied here, so later setter calls on the Builder do not change this object.
     */
    private ServiceDescription(Builder builder) {
        this.serviceIdentifier = builder.serviceIdentifier;
        this.version = builder.version;
        this.applicationData = builder.applicationData;
        this.advertised = builder.advertised;
        this.security = builder.security;
    }

    public String getServiceIdentifier() {
        return serviceIdentifier;
    }

    /** The version, or null when none was given. */
    public Short getVersion() {
        return version;
    }

    public String getApplicationData() {
        return applicationData;
    }

    public boolean isAdvertised() {
        return advertised;
    }

    public Security getSecurity() {
        return security;
    }

    @Override
    public String toString() {
        // For identifier "x", no version, default security and advertised, this prints
        // "ServiceDescription(x, version null, NO_ENCRYPTION, advertised)".
        return "ServiceDescription(" + serviceIdentifier + ", version " + version + ", " + security
                + (advertised ? ", advertised" : "") + ")";
    }

    /**
     * Each setter returns the builder for chaining. A builder can build several descriptions, and
     * each one takes the field values as they are at its build call.
     */
    public static class Builder {
        private String serviceIdentifier;
        private Short version;
        private String applicationData;
        private boolean advertised;
        /**
         * Used when setSecurity is never called; setSecurity(null) is accepted and stores null.
         */
        private Security security = Security.NO_ENCRYPTION;

        public Builder setServiceIdentifier(String serviceIdentifier) {
            this.serviceIdentifier = serviceIdentifier;
            return this;
        }

        public Builder setVersion(Short version) {
            this.version = version;
            return this;
        }

        public Builder setApplicationData(String applicationData) {
            this.applicationData = applicationData;
            return this;
        }

        public Builder setIsAdvertised(boolean advertised) {
            this.advertised = advertised;
            return this;
        }

        public Builder setSecurity(Security security) {
            this.security = security;
            return this;
        }

        public ServiceDescription build() {
            // Only the identifier is checked, and "" fails just like null; version, application
            // data and the advertised flag pass unchecked.
            if (serviceIdentifier == null || serviceIdentifier.length() == 0) {
                throw new IllegalArgumentException("service identifier is required");
            }
            return new ServiceDescription(this);
        }
    }
}
