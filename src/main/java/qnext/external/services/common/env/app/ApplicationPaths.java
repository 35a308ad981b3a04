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
     * @return the folder the plug-in is installed in (the one its classes are loaded from)
     */
    public static String getDirectory()
    {
        try
        {
            File code = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // A jar's location is a file, so its folder is taken; a classes folder is returned as
            // it is.
            return (code.isDirectory() ? code : code.getParentFile()).getAbsolutePath();
        }
        catch (Exception e)
        {
            // Without a code source or a file location, falls back to the working folder.
            return new File(".").getAbsolutePath();
        }
    }
}
