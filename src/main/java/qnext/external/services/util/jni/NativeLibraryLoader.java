package qnext.external.services.util.jni;

import java.io.File;
import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;

/**
 * Native library loading mechanism. Replaces a library with a pending
 * version (library file name plus suffix) before loading, based on timestamp comparison.
 * The library folder must have a write-permission for this to work.
 */
public class NativeLibraryLoader
{
	
	/** No action taken */
	public static final int STATUS_UNCHANGED = 0;
	/** Success on rename */
	public static final int STATUS_RENAMED = 1;
	/** Error on rename */
	public static final int STATUS_FAILED = -1;
	
	/** Suffix appended to the mapped library file name of a pending new version */
	public static final String PENDING_SUFFIX = ".pending";
	
	/**
	 * @return singleton main instance
	 */
	public static final synchronized NativeLibraryLoader getInstance ()
	{
		// Synchronized so only one instance is created across threads.
		if (null == instance)
		{
			instance = new NativeLibraryLoader();
		}
		return (instance);
	}
	
	/**
	 * Loads native library.
	 * Used Java's System.mapLibraryName.
	 * @param path in which library is located
	 * @param libName denotes correct library to load (dependent on underlying java mapping).
	 * @throws SecurityException
	 * @throws UnsatisfiedLinkError
	 */
	public void loadLibrary (String path, String libName) 
	throws SecurityException, UnsatisfiedLinkError
	{
		final String libFile =
			resolveLibraryPath(path, libName);
		// System.load needs an absolute path, which resolveLibraryPath supplies.
		System.load(libFile);
	}
	
	/**
	 * Renames pending suffixed library to real name. Timestamps decide
	 * which of both files is kept; the older one is deleted.
	 * @param path in which library is located
	 * @param libName of native code library
	 * @param extension suffix of the pending file
	 * @return applyPendingUpdate status, see constants
	 */
	public int applyPendingUpdate (String path, String libName, String extension)
	{
		final String libFile = resolveLibraryPath(path, libName);
		final String altLibFile = libFile + extension;
		
		final File libTestFile = new File(altLibFile);
		int result = STATUS_UNCHANGED;
		
		try
		{
			if (true == libTestFile.exists())
			{
					final File libDest = new File(libFile);
					
					// Rename unless the installed library is newer
					boolean doRename = true;
					if (true == libDest.exists())
					{
						long libTime = libDest.lastModified();
						long patchTime = libTestFile.lastModified();
						
						//Delete the older one
						File oldFile;
						// On equal times the pending file wins and replaces the installed one.
						if (libTime > patchTime)
						{
							oldFile = libTestFile;
							doRename = false;
						}
						else
						{
							oldFile = libDest;
						}
						
						try
						{
							// delete() reports failure by returning false, not throwing; an
							// undeleted destination then makes renameTo fail and the status
							// STATUS_FAILED.
							oldFile.delete();
						}
						catch (Exception e)
						{
							Debug.logExceptionAtLevel(e, ErrorLevel.WARNING);
						}
					}
					
					if (true == doRename)
					{
						try
						{
							// Rename returns false rather than throwing on most failures, so both
							// paths map to STATUS_FAILED.
							final boolean success = libTestFile.renameTo(libDest);
							result = (success ? STATUS_RENAMED : STATUS_FAILED);
						}
						catch (Exception e)
						{
							result = STATUS_FAILED;
							Debug.logExceptionAtLevel(e, ErrorLevel.WARNING);
						}
					}
				
			}
        }
		catch (Exception e1)
		{
			result = STATUS_FAILED;
			Debug.logExceptionAtLevel(e1, ErrorLevel.ERROR);
        }

		if(STATUS_FAILED == result)
        {
			Debug.printLevel("Cannot Update Properly Native Library: "
			                 + libFile + "; from path: " + path + " and name: " + libName, ErrorLevel.ERROR, true);
        }
		
		return (result);
	}
	
	/**
	 * Decides the resulting location path for library location.
	 * @param path directory in which library file resides
	 * @param libName library name (Java mapping applies).
	 * @return absolute path of the library file
	 */
	protected String resolveLibraryPath (String path, String libName)
	{
		// Example: name "foo" maps to "libfoo.so" on Linux or "foo.dll" on Windows, under the
		// given directory.
		final String temp = new File(path, System.mapLibraryName(libName)).getAbsolutePath();		
		return (temp);
	}
	
	/** Singleton instance */
	private static NativeLibraryLoader instance = null;

	/**
	 * Private constructor; use getInstance.
	 */
	private NativeLibraryLoader ()
	{
		//NOOP
	}
	
	/** Debug flag */
	private static final boolean debug = false;
}
