/*
 * Checks reading a small file backward line by line from its end, including across a CRLF ending,
 * and then reading forward again after a seek.
 */
package qnext.external.services.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReverseLineReaderTest
{
    @Test
    void readsBackwardToTheShortFirstLineThenForward(@TempDir File dir) throws Exception
    {
        File f = new File(dir, "log.txt");
        Files.writeString(f.toPath(), "ab\r\nheader\nentry\n");
        try (ReverseLineReader r = new ReverseLineReader(f, "r"))
        {
            // The file is 17 bytes long, so this starts on the final newline, and the first
            // backward read gives an empty line.
            r.seek(r.length() - 1);
            assertEquals("", r.readLineBackward());
            assertEquals("entry", r.readLineBackward());
            assertEquals("header", r.readLineBackward());
            assertEquals("ab", r.readLineBackward());
            assertNull(r.readLineBackward());
            // Offset 4 is just past "ab\r\n", which is where header starts.
            r.seek(4);
            assertEquals("header", r.readLine());
        }
    }
}
