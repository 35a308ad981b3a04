package qnext.external.services.util.text.format.message;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageFormatterTest
{
    @Test
    void substitutesIndexesAndKeepsTheRest()
    {
        assertEquals("bob can't see 3 of {2} {x}", MessageFormatter.format("{0} can't see {1} of {2} {x}", new Object[] {"bob", 3}));
        assertEquals("{0}", MessageFormatter.format("{0}", null));
        assertEquals("null", MessageFormatter.format("{0}", new Object[] {null}));
    }
}
