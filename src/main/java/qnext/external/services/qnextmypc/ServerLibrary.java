/*
 * Native library descriptor for the server side, located in the application directory under a
 * fixed base name. It caches the platform-specific absolute file path and, as its native
 * initialization, runs the static initializers of the native log and socket classes.
 */
package qnext.external.services.qnextmypc;

import java.io.File;

import qnext.external.services.common.env.app.ApplicationPaths;
import qnext.external.services.util.jni.NativeLibrary;
import qnext.external.services.qnextmypc.jni.KMyPCNativeLog;
import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;

/**
 * Helper for server part
 * Used for maintenance of native library
 */
public class ServerLibrary
    extends NativeLibrary
{
    private static final String LIBRARY_NAME = "QnextMyPCServerDll";
    private String libraryPath = null;

    public ServerLibrary()
    {
        super(ApplicationPaths.getDirectory(), LIBRARY_NAME);
    }

    /**
     * @return full path to library
     */
    public final String getLibraryPath()
    {
        // Computed on first use and cached; System.mapLibraryName adds the platform's file prefix
        // and suffix to the base name.
        if (null == libraryPath)
        {
            libraryPath = (new File(ApplicationPaths.getDirectory(), System.mapLibraryName(LIBRARY_NAME))).getAbsolutePath();
        }
        return libraryPath;
    }

    @Override
    protected int initNative() {
        // The socket initializer runs only if the log initializer returned 0; the first nonzero
        // code is logged and returned.
        int res = KMyPCNativeLog.initStatic();
        if (0 != res) {
            MyPCLog.getInstance().logSevere("SrvJni", "NativeLog init static failed: " + res);
        } else {
            res = KMyPCNativeSocket.initStatic();
            if (0 != res) {
                MyPCLog.getInstance().logSevere("SrvJni", "NativeSocket init static failed: " + res);
            }
        }
        return res;
    }
}
