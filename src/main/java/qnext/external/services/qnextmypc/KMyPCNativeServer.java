/*
 * JNI wrapper that loads the native server library, registers a state-change listener with it and
 * exposes guarded start, stop, property, client and listener calls. serverLoad must succeed before
 * the other calls; each guarded call first runs a security link check and throws NativeException
 * 16 while the library is not loaded. Calls marked as needing a running server also throw code 12
 * when it is stopped. Native calls that return a nonzero status are turned into a NativeException
 * with that code. serverRelease stops the server, removes the listener and unloads the library,
 * logging any error instead of throwing.
 */
package qnext.external.services.qnextmypc;

import java.io.File;
import java.util.logging.Level;

import qnext.external.services.qnextmypc.jni.KMyPCNativeSocket;
import qnext.external.services.qnextmypc.jni.NativeException;
import qnext.external.services.qnextmypc.jni.NativeListener;
import qnext.external.services.qnextmypc.util.logging.Log;

/**
 * JNI wrapper around the native MyPC server library <br>
 */
public final class KMyPCNativeServer
{
  /**
   * The library object whose loaded state decides every status check; loaded by serverLoad and
   * unloaded by serverRelease.
   */
  private final ServerLibrary dll = new ServerLibrary();

  public static final int PROP_ID_REMOTE_KBD_PTR                   =  1 ;
  public static final int PROP_ID_LOCAL_KBD_PTR                    =  2 ;
  public static final int PROP_ID_FRAME_ON_DRAG                    =  3 ;
  public static final int PROP_ID_PREFERED_POOL_TIME_OUT_LOW       =  4 ;
  public static final int PROP_ID_PREFERED_POOL_TIME_OUT_HIGH      =  5 ;

  public static final int SET_ID_CLIENT_PERMISSION                 = 13 ;
  public static final int SET_ID_SERVER_JAR_VERSION                = 14 ;
  public static final int SET_ID_PATH_FILE_CONFIG                  = 15 ;

  public static final int GET_ID_AUTH_CLIENT_COUNT                 = 21 ;
  public static final int GET_ID_APP_MANAGER                       = 22 ;

  public static final int EVENT_ID_NEW_CLIENT                      = 31 ;
  public static final int EVENT_ID_REMOVE_CLIENT                   = 32 ;
  public static final int EVENT_ID_DELETE_SHARED_ITEM              = 33 ;
  public static final int EVENT_ID_SERVER_CHANGE_STATE             = 34 ;

  public static final int SERVER_STATE_START   = 51 ;
  public static final int SERVER_STATE_STOP    = 52 ;
  public static final int SERVER_STATE_UNDEFINED    = 53 ;

  public static final int ID_ALL_CLIENTS           =  -1 ;

  /**
   * Registered for EVENT_ID_SERVER_CHANGE_STATE when the library loads and removed again on
   * release.
   */
  private NativeListener listener;

  /**
   * Private native entry points bound by the loaded library; callers reach them only through the
   * checked wrappers below.
   */
  private native int     addClient                  ( KMyPCNativeSocket pNativeSocket, final String sInitiateStr );
  private native int     startServer                (  );
  private native void    stopServer                 (  );
  private native boolean isServerStarted            (  );
  private native int     getProperty                ( int iPropertyID );
  private native int     setProperty                ( int iPropertyID, int iPropValue );
  private native void    addDirtyRegion             ( int iStartX, int iStartY, int iWidth, int iHeight );
  private native void    killClients                ( int iClientID );
  private native int     serverSetPropertyString    ( int iPropertyID, final String sPropValue  );
  private native String  serverGetPropertyString    ( int iPropertyID );
  private native int     registerNativeListener     ( int iMessageID, NativeListener oNativeListener );
  private native int     unRegisterNativeListener   ( int iMessageID, NativeListener oNativeListener );
  private native int[]   getPosibleEvents           (  );

  KMyPCNativeServer(NativeListener listener)
  {
      this.listener = listener;
  }

  /**
   * Performs no status checks; any Throwable, including a failed native link while the library is
   * unloaded, is only logged.
   */
  final void addDirtyRegionWrap(int x, int y, int width, int height)
  {
      try {
          addDirtyRegion(x, y, width, height);
      }
      catch (Throwable ex) {
          MyPCLog.getInstance().logException("SrvJni", ex);
      }
  }

  final void serverLoad()
                    throws NativeException
  {
      checkSecurity();
      // Returns without action if the library is already loaded, so repeated calls are harmless.
      if (false == dll.isLoaded())
      {
          if (true != dll.load())
          {
              // The load error is logged with the failure code that is then thrown.
              Log.logLevelMessage(Level.WARNING, Log.MSG_NATIVE_LOAD_ERROR, Integer.toString(6));
              // A failed load is reported with code 6, and nothing else is attempted.
              throw new NativeException(6);
          }
          try {
              addListener(KMyPCNativeServer.EVENT_ID_SERVER_CHANGE_STATE, listener);
              Log.logInfoMessage(Log.MSG_NATIVE_LOADED);
          } catch (NativeException ex) {
              Log.logLevelMessage(Level.WARNING, Log.MSG_NATIVE_LOAD_ERROR, Integer.toString(ex.getCode()));
              MyPCLog.getInstance().logException("SrvJni", ex);
              // If listener registration fails, the library is unloaded again so a later
              // serverLoad starts over; a NativeException keeps its code, and any other error
              // becomes code 1.
              serverRelease();
              throw ex;
          } catch (Throwable ex) {
              Log.logLevelMessage(Level.WARNING, Log.MSG_NATIVE_LOAD_ERROR, Integer.toString(1));
              MyPCLog.getInstance().logException("SrvJni", ex);
              serverRelease();
              throw  new NativeException(1);
          }
      }
  }

  final void serverRelease(  )
  {
    checkSecurity();
    // Only a loaded library is stopped and unloaded.
    if (false == dll.isLoaded()) // Not loaded - nothing to release
    {
      return;
    }
    try {
        // The server is stopped before its listener is removed and the library unloaded; an error
        // in either step is logged and unloading still happens.
        serverEnable(false);
        removeListener(EVENT_ID_SERVER_CHANGE_STATE, listener);
    } catch (Throwable ex) {
        MyPCLog.getInstance().logException("SrvJni", ex);
    }
    dll.unload();
    Log.logInfoMessage(Log.MSG_NATIVE_RELEASED);
  }

  // method prepare server to work
  // preconditions: calles for running server.
  final void setNativeServerProps(boolean isDrag, int timePoolStop, int timePoolRun) throws NativeException
  {
      requireStarted();
      // The config path is a fixed file name placed in the directory that holds the native
      // library.
      String setPath = new File((new File(dll.getLibraryPath())).getParentFile(), "QnextMyPCSet.hsp").getAbsolutePath();
      checkError(serverSetPropertyString(SET_ID_PATH_FILE_CONFIG, setPath));
      // Each step throws on the first nonzero status, so later properties are left unset after a
      // failure.
      setFrameOnDrag(isDrag);
      checkError(serverSetPropertyString(SET_ID_SERVER_JAR_VERSION, KDynamicSource.JAR_VERSION));
      // The LOW timeout receives timePoolRun and the HIGH timeout receives timePoolStop.
      checkError(setProperty(PROP_ID_PREFERED_POOL_TIME_OUT_LOW, timePoolRun));
      checkError(setProperty(PROP_ID_PREFERED_POOL_TIME_OUT_HIGH, timePoolStop));
  }

  // method prepare server to work
  // preconditions: calles for running server.
  final void setPermissions(String permissions) throws NativeException
  {
      requireStarted();
      checkError(serverSetPropertyString(SET_ID_CLIENT_PERMISSION, permissions));
  }

  final void onNewClient(KMyPCNativeSocket pNativeSocket, String rightsXml) throws NativeException
  {
      requireStarted();
      checkError(addClient(pNativeSocket, rightsXml));
  }

  final void onKillClients( int iClientID   )
  throws NativeException
  {
      requireStarted();
      // killClients returns no status, so only the running-server precondition is checked.
      killClients(iClientID);
  }

  final void serverEnable(boolean isOn)
  throws NativeException
  {
      // Needs the library loaded but not the server running, so it can both start and stop.
      checkServerReady();
      int errCode = 0;
      if (isOn) {
          errCode = startServer();
      } else {
          // Stop is tried twice. Example: still running after the first stop, a second stop is
          // tried; still running after that, errCode becomes 12 and checkError throws.
          stopServer();
          if (isServerStarted()) {
              MyPCLog.getInstance().logSevere("SrvJni", "Cannot stop server properly first time");
              stopServer();
          }
          if (isServerStarted()) {
              MyPCLog.getInstance().logDebug("SrvJni", "Cannot stop server properly second time");
              errCode = 12;
          }
      }
      checkError(errCode);
  }

  final String getApplicationManager()
                throws NativeException
  {
      checkServerReady();
      // Requires only a loaded library; the server need not be started.
      return serverGetPropertyString(GET_ID_APP_MANAGER);
  }

  /**
   * Never throws NativeException: returns false when the library is unloaded or the native query
   * fails, though checkSecurity can still throw a SecurityException.
   */
  final boolean serverIsStarted(  )
  {
      checkSecurity();
      boolean res = false;
      if (0 == getStatusCode()) {
          try {
              res = isServerStarted();
          } catch (Throwable ex) {
              MyPCLog.getInstance().logException("SrvJni", ex);
          }
      }
      return res;
  }

  /**
   * Throws 16 through checkServerReady when the library is not loaded and 12 when the server is
   * not started.
   */
  private final void requireStarted(  )
        throws NativeException
  {
      checkServerReady();
      if (false == isServerStarted())
          throw new NativeException(12);
  }

  private void setFrameOnDrag(boolean flag) throws NativeException
  {
      requireStarted();
      int result = 0;
      if (serverIsStarted()) {
          result = setProperty(PROP_ID_FRAME_ON_DRAG, (flag) ? 1/*TRUE*/ : 0 /*FALSE*/);
      }
      checkError(result);
  }

  private int getStatusCode() {
      // Status 16 means the library is not loaded; 0 means it is.
      return (false == dll.isLoaded()) ? 16 : 0;
  }

  private void checkError(int errCode) throws NativeException
  {
      if (0 != errCode) {
          throw new NativeException(errCode);
      }
  }

  // throws NativeException if check fails
  private void checkServerReady() throws NativeException
  {
      checkSecurity();
      checkError(getStatusCode());
  }

  private void checkSecurity() {
      // When a SecurityManager is installed, checkLink throws SecurityException if linking the
      // library path is not permitted.
      SecurityManager sec = System.getSecurityManager();
      if (sec != null) {
          sec.checkLink(dll.getLibraryPath());
      }
  }

  private void checkEventSupported(int event) throws NativeException {
      checkServerReady();
      // A null list counts as no supported events, so any event then fails with code 12.
      int[] list = getPosibleEvents();
      boolean bSupported = false;
      if (null != list) {
          for (int i = 0; i < list.length; i++) {
              if (event == list[i]) {
                  bSupported = true;
                  break;
              }
          }

      }
      if (false == bSupported) {
          throw new NativeException(12);
      }
  }

  /**
   * The event must be in the library's supported list before the native unregister is attempted; a
   * nonzero result is thrown as its code.
   */
  void removeListener(int eventID, NativeListener listener)
                    throws NativeException
  {
      checkServerReady();
      checkEventSupported(eventID);
      int res = unRegisterNativeListener(eventID, listener);
      if (res !=  0) {
          throw new NativeException(res);
      }
  }

  /**
   * Same checks as removeListener, but registering the listener with the native library.
   */
  void addListener(int eventID, NativeListener listener)
                    throws NativeException
  {
      checkServerReady();
      checkEventSupported(eventID);
      int res = registerNativeListener(eventID, listener);
      if (res !=  0) {
          throw new NativeException(res);
      }
  }
}
