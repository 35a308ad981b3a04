package qnext.external.services.util;

import qnext.external.services.debug.Debug;

/**
 * All debug related flags.
 */
public interface DebugConfig
{
    // Base Debug Enablers
    /**
     * Enables Debug Sub-system.
     */
    public static final boolean debugLogEnabled  = false;
    /**
     * If Enabled even really low level notes are recorded.
     */
    public static final boolean verboseLogging = false;
    /**
     * Sets the Name of the log file.
     */
    public static final String logFileName = "qnext.log";
    /**
     * Sets the File Prefix of debug log files.
     */
    public static final String debugFilePrefix = "./services/KDbg_";
    /**
     * Sets the File Extension.
     */
    public static final String logFileExtension = ".log";

    // Advanced Debug Enablers
    /**
     * Enables Dump Logging.
     */
    public static final boolean dumpEnabled = false;
    /**
     * Enables File Trace Logging.
     */
    public static final boolean traceEnabled = false;
    /**
     * Enables Error Reporting.
     */
    public static final boolean errorReportingEnabled = false;
    /**
     * Enables Various Timing Code.
     */
    public static final boolean timingEnabled = false;
    /**
     * IPC Tag.
     */
    public static final String ipcTag = "NIPL";

    /** Turns off any graphical/UI representation. */
    public static final boolean headlessMode = false;
    /**
     * Disables sanity checks.
     */
    public static final boolean skipCheckEnabled = false;
    /** Enables safe mode. */
    public static final boolean safeModeEnabled = false;
    /**
     * Fallback Path/File Prefix.
     */
    public static final String fallbackPath = null;

   /** Enables measuring of image ROI extraction; read from the "MeasureImageROIExtract" property. */
   public static final boolean measureRoiExtractEnabled = Debug.getBooleanProperty("MeasureImageROIExtract", false);
   /**
    * Enables forced reloading.
    */
   public static final boolean forceReloadEnabled = false;
   /**
    * Override Path; unused while null.
    */
   public static final String overridePath = null;

   /**
    * IPC Tag For Flash IPC games.
    */
   public static final String flsTag = "FLS";
   /**
    * Enables build test mode.
    */
   public static final boolean buildTestEnabled = false;
   /** Enables strict mode. */
   public static final boolean strictModeEnabled = false;
   /** Profiling On: Records execution profile. */
   public static final boolean profileEnabled = false;
   /** Enables Caching in runtime. */
   public static final boolean cacheEnabled = false;
   /** Enables verbose errors. */
   public static final boolean verboseErrors = false;
}
