/*
 * Checks how BaseLogger takes its per-category levels from a config lookup, and how Debug formats
 * an input map that has no bindings.
 */
package qnext.external.services.debug;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class BaseLoggerTest
{
    @Test
    void levelsComeFromTheConfigAndIndicateDefaultsToOff()
    {
        // Each key is the prefix, then the category, then LogLevel. Gui has no key, yet the
        // assertions expect the same result as Net's 2: warnings on, all off.
        Map<String, String> cfg = Map.of("TNetLogLevel", "2", "TDbLogLevel", "4");
        BaseLogger logger = new BaseLogger("test.levels", "T", new String[] {"Net", "Db", "Gui"}, cfg::get, false);
        assertEquals(Level.OFF, logger.indicateLevel);
        assertTrue(logger.isWarningEnabled("Net"));
        assertFalse(logger.isAllEnabled("Net"));
        assertFalse(logger.isSevereEnabled("Db"));
        assertTrue(logger.isWarningEnabled("Gui"));
        assertFalse(logger.isAllEnabled("Gui"));
    }

    @Test
    void anInputMapWithoutBindingsIsFormatted()
    {
        // Carriage returns are stripped so that the check holds under either line separator.
        assertEquals("Keys\n", Debug.format("Keys", new javax.swing.InputMap(), 0, true).replace("\r", ""));
    }
}
