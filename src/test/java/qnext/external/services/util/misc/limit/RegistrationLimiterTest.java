/*
 * Expects a limiter made with last argument 2 to block a key after two registrations but not other
 * keys, and to unblock that key after a 300 ms sleep.
 */
package qnext.external.services.util.misc.limit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegistrationLimiterTest
{
    @Test
    void blocksAfterMaxCountAndForgetsAfterTheWindow() throws Exception
    {
        RegistrationLimiter limiter = new RegistrationLimiter(RegistrationLimiter.POLICY_REMOVE, 200, 100000, 2);
        assertFalse(limiter.isBlocked("host"));
        limiter.register("host");
        limiter.register("host");
        assertTrue(limiter.isBlocked("host"));
        assertFalse(limiter.isBlocked("other"));
        Thread.sleep(300);
        assertFalse(limiter.isBlocked("host"));
        // without a count nothing is ever blocked
        RegistrationLimiter unlimited = new RegistrationLimiter();
        // Because || skips the second call when the first returns true, the assertion passes only
        // if both calls return false.
        assertFalse(unlimited.register("host") || unlimited.register("host"));
    }
}
