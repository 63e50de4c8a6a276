/*
 * Checks that removing a mix of set and unset Security flags from a bitfield clears only the flags
 * that were set, leaving exactly the one remaining flag.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Security;
import org.junit.Test;

public class ThriftEnumBitFieldUtilTest {

    @Test
    public void removeClearsOnlyFieldsThatAreSet() {
        int bits = ThriftEnumBitFieldUtil.newBitfield(Security.EXTERNAL_ENCRYPTION, Security.AUTHENTICATED);
        // SERVICE_ENCRYPTION was never set, so removing it must leave its bit at zero rather than
        // turning it on.
        bits = ThriftEnumBitFieldUtil.remove(bits, Security.SERVICE_ENCRYPTION, Security.AUTHENTICATED);
        assertEquals(Security.EXTERNAL_ENCRYPTION.getValue(), bits);
        assertTrue(ThriftEnumBitFieldUtil.containsOnly(bits, Security.EXTERNAL_ENCRYPTION));
        assertFalse(ThriftEnumBitFieldUtil.containsAny(bits, Security.SERVICE_ENCRYPTION, Security.AUTHENTICATED));
    }
}
