package com.amazon.whisperlink.platform.feature;

import android.content.Context;

import com.amazon.whisperlink.core.android.AccountInfoProviderImpl;
import com.amazon.whisperlink.core.android.AuthDataStorageProviderImpl;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.DeviceIds;
import com.amazon.whisperlink.port.android.feature.AuthenticationControl;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * Keeps the local device's account hint and friendly name in step with the account and name passed
 * to setAccountFields, and resets authentication data when the account hint changes.
 */
public class AccountHandler implements AccountSpecifier, AuthenticationFeatures {
    private static final String TAG = "AccountHandler";
    private final String defaultFriendlyName;
    private final Device localDevice;
    private final AuthDataStorageProvider authProvider;
    private String providedFriendlyName = null;
    private String providedAccount = null;
    private final AccountInfoProvider accountInfoProvider;

    private String ssoType;

    public AccountHandler(Context appContext, Device localDevice) {
        this.localDevice = localDevice;
        authProvider = new AuthDataStorageProviderImpl(appContext);
        accountInfoProvider = new AccountInfoProviderImpl(appContext,
                new AccountInfoProviderImpl.AccountProvider() {
            @Override
            public String getAccountIdentifier() {
                // Reads providedAccount through the handler on each call, so the info provider
                // always sees the account most recently set.
                return AccountHandler.this.getAccount();
            }
        });
        // Computed once here and used whenever no device name has been supplied.
        defaultFriendlyName = DeviceIds.generateDeviceName(localDevice.getExInfo().deviceClassMinor);
    }

    private String getAccount() {
        return providedAccount;
    }

    /**
     * Change the friendly name of the local device info.
     *
     * @return true if the friendly name was changed.
     */
    private boolean  updateLocalDeviceName() {
        String deviceName = getDeviceName();
        /*
         * If no friendly name is available then set the friendly name on
         * the local device to null.
         */
        if (deviceName == null) {
            if (localDevice.getFriendlyName() != null) {
                localDevice.setFriendlyName(null);
            } else {
                return false;
            }
        } else if (!deviceName.equals(localDevice.getFriendlyName())) {
            localDevice.setFriendlyName(deviceName);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the auth data provider used to persist authorization
     * relevant data for the user's account.
     */
    @Override
    public AuthDataStorageProvider getAuthDataStorageProvider() {
        return authProvider;
    }

    /**
     * Returns the account info provider implementation for Android
     */
    @Override
    public AccountInfoProvider getAccountInfoProvider() {
        return accountInfoProvider;
    }

    /**
     * Sets the account and device name.
     */
    @Override
    public void setAccountFields(AccountSpecifier.AccountFields fields) {
        boolean updateAccount = false;
        boolean updateName = false;
        boolean retVal = false;
        // The account, the name and the localDevice fields change together under the device lock,
        // so code synchronizing on localDevice never sees a new account hint with an old name.
        synchronized (localDevice) {
            providedAccount = fields.account;
            retVal = updateLocalDeviceHint();
            if (retVal) {
                Log.info(TAG, "setAccountFields(): updated AccountHint, value="
                        + (fields.account == null ? "null" : "not-null"));
                updateAccount = true;
            }

            // A null name falls back to the default, so after this call providedFriendlyName is
            // never null and the local name is never cleared here.
            providedFriendlyName = fields.deviceName != null ? fields.deviceName : defaultFriendlyName;
            retVal = updateLocalDeviceName();
            if (retVal) {
                Log.info(TAG, "setAccountFields(): updated Friendly Name, value="
                        + (fields.deviceName == null ? "null" : "not-null"));
                updateName = true;
            }
        }

        // Runs outside the lock and only when the hint changed; a name change alone keeps
        // authentication data and connections as they are.
        if (updateAccount) {
            resetAuthenticationData();
            ConnectionManager.getInstance().accountChanged();
        }
        // Re-announces once for either change; nothing is propagated when no registrar is
        // available.
        if (updateAccount || updateName) {
            Log.debug(TAG, "After refresh local device info, trigger registrar to propagate new device info");
            RegistrarService registrar = PlatformCoreManager.getPlatformManager().getRegistrar();
            if (registrar != null) {
                registrar.reAnnounceDiscoveryRecords(false);
            }
        }
    }

    /**
     * Returns the device name to be used for the local device.
     * Returns the provided name if it has been set;
     * otherwise returns the generated default name.
     */
    public String getDeviceName() {
        return providedFriendlyName != null? providedFriendlyName : defaultFriendlyName;
    }

    /**
     * Change the associated account hint of the local device info.
     *
     * @return true if the account hint was changed.
     */
    public boolean updateLocalDeviceHint() {
        // setAccountFields calls this with the localDevice lock held.
        String accountHint = getAccount();
        // If no account was provided then set the account hint to null.
        if (accountHint == null) {
            if (localDevice.getAccountHint() != null) {
                localDevice.setAccountHint(null);
            } else {
                return false;
            }
        } else {
            // The stored hint comes from the account info provider, not the raw account string.
            accountHint = accountInfoProvider.getAccountHint();
            if (!accountHint.equals(localDevice.getAccountHint())) {
                localDevice.setAccountHint(accountHint);
            } else {
                return false;
            }
        }
        return true;
    }

    // Account might have changed for this device. Reset the authentication data.
    public void resetAuthenticationData() {
        PlatformManager pm = PlatformManager.getPlatformManager();
        if (pm.isFeatureSupported(AuthenticationControl.class)) {
            AuthenticationControl authControl;
            try {
                authControl = PlatformCoreManager.getPlatformManager()
                        .getFeature(AuthenticationControl.class);
                // Revoke stored access records
                int removedStuff =
                        authControl.revokeAccessRecordsFor(1000);
                Log.info(TAG, "Removed " + removedStuff + " authorizations with other devices.");
                // Clear or load the authentication data for the new account
                if (!StringUtil.isEmpty(providedAccount)) {
                    authControl.clearOrLoadAuthenticationData(providedAccount);
                }
            } catch (WPTException e) {
                // A failure is only logged; the account change itself still stands.
                Log.error(TAG, "Error clearing tokens:" + e.getMessage());
            }
        }
    }
}
