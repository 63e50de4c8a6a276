package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.transport.EncryptionException;

/**
 * The account of the device, and proofs that another device has the same account (or household)
 * without sending the account itself: each side encrypts its account info with a challenge.
 */
public interface AccountInfoProvider {

    boolean sameAccount(String encryptedAccountInfo, String algorithmAlgo, String algorithmName, long challenge)
            throws EncryptionException;

    boolean sameHousehold(String encryptedAccountInfo, String algorithmAlgo, String algorithmName, long challenge)
            throws EncryptionException;

    String generateEncryptedAccountInfo(String algorithmAlgo, String algorithmName, long challenge)
            throws EncryptionException;

    String generateEncryptedHouseholdInfo(String algorithmAlgo, String algorithmName, long challenge)
            throws EncryptionException;

    /** Short hint of the account, advertised with the device. */
    String getAccountHint();

    String getAccountIdentifier();
}
