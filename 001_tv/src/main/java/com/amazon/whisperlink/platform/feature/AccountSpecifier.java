package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/** Platform feature through which the application tells the account and name of the device. */
public interface AccountSpecifier extends PlatformFeature {

    void setAccountFields(AccountFields fields);

    /** The account (null: none) and the friendly name (null: the default one) of the device. */
    class AccountFields {
        public String account;
        public String deviceName;
    }
}
