/* Stand-in for the host application's plug-in API (the host is not part of this project). */
package qnext.services.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A developer settings file: {@code <dir>/<name>.properties}, dir being the system property
 * {@code qnext.dev.prop} or else {@code dev/prop}. A missing file means no settings.
 */
public class DebugPropertyFile
{
    private final Properties properties = new Properties();

    public DebugPropertyFile(String name) throws IOException
    {
        File file = new File(System.getProperty("qnext.dev.prop", "dev/prop"), name + ".properties");
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }
        }
    }

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }
}
