package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.AuthenticationFeature;

public class AuthenticationUtil {

    private static final String TAG = "AuthenticationUtil";

    /**
     * Utility to check whether the additional processing is required for the connection when dealing with the description of the service.
     * @param serviceDescription Description of the service.
     * @param serviceVersion Vesion of the service.
     * @return Authentication result if additional processing is not required, null otherwise.
     * @throws WPTException Exception thrown when the service is not compatible because the service version provided is smaller than the minimum supported version provided in the service description.
     */
    public static AuthenticationFeature.AuthResult checkServiceDescription (Description serviceDescription, int serviceVersion) throws WPTException {
        // A missing description is treated as needing no checks and passes at once; the version
        // check below never runs for it.
        if (serviceDescription == null) {
            Log.debug(TAG, "checkServiceDescription: Service description is null");
            return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.SUCCESS, 0);
        }

        // The version floor applies only when the description sets one, and it is checked before
        // access level, so an incompatible version throws even for services with no access
        // control.
        if (serviceDescription.isSetMinSupportedVersion() && serviceVersion < serviceDescription.getMinSupportedVersion()) {
            Log.debug(TAG, "Service version provided [" + serviceVersion + "] is lesser than minimum supported version for the service [" + serviceDescription.getMinSupportedVersion() + "] for " + serviceDescription.sid);
            throw new WPTException(601,"Service version provided [" + serviceVersion + "] is lesser than minimum supported version for the service [" + serviceDescription.getMinSupportedVersion() + "] for " + serviceDescription.sid);
        }

        // If the service does not have access control, the transport authentication succeeds.
        if (!WhisperLinkUtil.serviceRequiresAuthentication(serviceDescription.accessLevel)) {
            Log.debug(TAG, "checkServiceDescription: Service " + serviceDescription.sid + " not require authentication.");
            return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.SUCCESS, 0);
        }

        Log.debug(TAG, "checkServiceDescription: Service " + serviceDescription.sid + " requires authentication, validating service access level.");
        // An encrypted service is refused here rather than passed on, since this path cannot
        // provide service-level encryption.
        if (WhisperLinkUtil.serviceRequiresEncryption(serviceDescription)) {
            Log.info(TAG, "Service level encryption is not supported in this version, failing authentication.");
            return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED, 0);
        }

        // Null tells the caller that authentication is required and must be decided elsewhere; it
        // is not a failure.
        return null;
    }

    /**
     * Check if the package id is an Amazon app.
     *
     * @param packageId The package id of connection initiator.
     * @return True if the package id is an Amazon app, false otherwise.
     */
    public static boolean isAmazonApp(@Nullable String packageId) {
        // Without the AmazonAccessLevel feature on this platform, every package, including a null
        // one, counts as not an Amazon app.
        AmazonAccessLevel amazonAccessLevel = PlatformManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        if (amazonAccessLevel != null) {
            return amazonAccessLevel.isAmazonApplication(packageId);
        } else {
            return false;
        }
    }
}
