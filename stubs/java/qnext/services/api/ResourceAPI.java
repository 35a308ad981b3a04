/* Stand-in for the host application's plug-in API (the host is not part of this project). */
package qnext.services.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceAPI
{
    /** @return the page beside the class on the class path, or null when there is none */
    public static String readHTML(Class cls, String page)
    {
        try (InputStream in = cls.getResourceAsStream(page))
        {
            return (null == in) ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
