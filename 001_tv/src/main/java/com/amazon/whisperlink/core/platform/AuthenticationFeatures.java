/*
 * Platform feature interface that exposes the two providers device authentication uses: account
 * info and stored authentication data.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

/** Platform feature giving what authentication between devices needs: account info and the record store. */
public interface AuthenticationFeatures extends PlatformFeature {

    AuthDataStorageProvider getAuthDataStorageProvider();

    AccountInfoProvider getAccountInfoProvider();
}
