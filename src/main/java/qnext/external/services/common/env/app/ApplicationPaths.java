package qnext.external.services.common.env.app;

import java.io.File;

/**
 * Folders of the installed application.
 */
public final class ApplicationPaths
{
    private ApplicationPaths()
    {
    }

    /**
     * @return the folder the plug-in is installed in (the one its classes are loaded from), or
     *         the system property qnext.app.dir when set
     */
    public static String getDirectory()
    {
        String dir = System.getProperty("qnext.app.dir");
        if (null != dir)
        {
            return dir;
        }
        try
        {
            File code = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (code.isDirectory() ? code : code.getParentFile()).getAbsolutePath();
        }
        catch (Exception e)
        {
            return new File(".").getAbsolutePath();
        }
    }
}
