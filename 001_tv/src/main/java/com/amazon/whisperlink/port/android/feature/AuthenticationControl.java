package com.amazon.whisperlink.port.android.feature;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformFeature;

/** Platform feature that manages the authorizations this device granted to other devices. */
public interface AuthenticationControl extends PlatformFeature {

    /** Revokes the access records of the given access level; returns how many went. */
    int revokeAccessRecordsFor(int accessLevel) throws WPTException;

    /** Clears the authentication data of another account, or loads the one of this account. */
    void clearOrLoadAuthenticationData(String account) throws WPTException;
}
