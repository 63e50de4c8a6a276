/*
 * Checks and produces account proofs. Each proof is the value EncryptionUtil.hmacEncrypt derives
 * from the two algorithm strings, a challenge and the bytes of the current account identifier. The
 * identifier is fetched from the injected AccountProvider on every call, so nothing is cached
 * between calls. The household methods delegate to the account methods, so household and account
 * proofs are identical.
 */
package com.amazon.whisperlink.core.android;

import android.content.Context;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.transport.EncryptionException;
import com.amazon.whisperlink.util.EncryptionUtil;

public class AccountInfoProviderImpl implements AccountInfoProvider {
    private static final String TAG = AccountInfoProviderImpl.class
            .getSimpleName();

    /**
     * Source of the current account; a null identifier is treated by every method here as "no
     * account".
     */
    public interface AccountProvider {
        /**
         * @return a string representing the current account
         */
        String getAccountIdentifier();
    }

    private final Context context;
    private final AccountProvider accountProvider;

    public AccountInfoProviderImpl(final Context context,
            final AccountProvider accountProvider) {
        this.context = context;
        this.accountProvider = accountProvider;
    }

    @Override
    public boolean sameAccount(final String encryptedAccountInfo,
            final String algorithmAlgo, final String algorithmName,
            long challenge) throws EncryptionException {
        final String accountIdentifier = accountProvider.getAccountIdentifier();
        // With no account, nothing is computed and the check fails.
        if (accountIdentifier == null) {
            return false;
        }
        // Recomputes the proof with the same inputs generateEncryptedAccountInfo uses, so the two
        // match only when identifier, both algorithm strings and challenge are all equal.
        final String expected = EncryptionUtil.hmacEncrypt(new String[] {
                algorithmAlgo, algorithmName }, challenge,
                accountIdentifier.getBytes());
        // A null proof is rejected instead of causing an exception.
        if (encryptedAccountInfo != null) {
            return encryptedAccountInfo.equals(expected);
        }
        return false;
    }

    @Override
    public boolean sameHousehold(final String encryptedAccountInfo,
            final String algorithmAlgo, final String algorithmName,
            long challenge) throws EncryptionException {
        return sameAccount(encryptedAccountInfo, algorithmAlgo, algorithmName,
                challenge);
    }

    @Override
    public String generateEncryptedAccountInfo(final String algorithmAlgo,
            final String algorithmName, long challenge)
            throws EncryptionException {
        final String accountIdentifier = accountProvider.getAccountIdentifier();
        // Callers must handle a null result when no account is available.
        if (accountIdentifier == null) {
            return null;
        }

        return EncryptionUtil.hmacEncrypt(new String[] { algorithmAlgo,
                algorithmName }, challenge, accountIdentifier.getBytes());
    }

    @Override
    public String generateEncryptedHouseholdInfo(final String algorithmAlgo,
            final String algorithmName, long challenge)
            throws EncryptionException {
        return generateEncryptedAccountInfo(algorithmAlgo, algorithmName,
                challenge);
    }

    @Override
    public String getAccountHint() {
        // The identifier passed to DeviceUtil may be null.
        return DeviceUtil.getAccountHint(accountProvider
                .getAccountIdentifier());
    }

    @Override
    public String getAccountIdentifier() {
        return accountProvider.getAccountIdentifier();
    }
}
