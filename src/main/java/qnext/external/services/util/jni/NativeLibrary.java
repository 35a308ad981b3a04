package qnext.external.services.util.jni;

import qnext.external.services.debug.Debug;
import qnext.external.services.debug.Debug.ErrorLevel;

/**
 * A Base Class for Holding detailed information about a native module for JNI.
 */
public class NativeLibrary 
{

	/**
	 * Constructor.
	 * @param pathToLib Path on disk for the given lib
	 * @param libName Name of the desired native module
	 */
	public NativeLibrary (String pathToLib, String libName)
	{
		this.directory = pathToLib;
		this.name = libName;
	}


	/**
	 * Loads a native lib and calls the default init method.
	 * @return True if lib was loaded and initialized successfully
	 */
	public final synchronized boolean load ()
	{
		try 
		{
			// Returns at once for a loaded module, so a pending update is applied only before the
			// first successful load.
			if (true == this.loaded)
			{
				Debug.printLevel("Native module is already loaded: " + this, ErrorLevel.VERBOSE, false);
				return (true);
			}
			//Apply updates?
			NativeLibraryLoader.getInstance().applyPendingUpdate(directory, name, NativeLibraryLoader.PENDING_SUFFIX);
			
			// Load native library
			NativeLibraryLoader.getInstance().loadLibrary(directory, name);
			// Non-zero from the native init is turned into an exception so the shared catch marks
			// the module unloaded.
			if(0 != initNative())
			{
				throw (new Exception("Cannot init static in Native code"));
			}
			
			loaded = true;
		} 
		catch (Throwable ex)
		{
			// Catches Throwable so UnsatisfiedLinkError also ends in a false return.
			loaded = false;
			Debug.printLevel("Cannot Load Native Library: " + 
			        this + " because of: " + ex.toString(), ErrorLevel.ERROR, false);
			Debug.logExceptionAtLevel(ex, ErrorLevel.WARNING);
		}
		
		return (loaded);
	}

	
	/**
	 * Check if lib is loaded.
	 * @return True if module is loaded and initialized
	 */
	public final synchronized boolean isLoaded ()
	{
		return (loaded);
	}

	
	/**
	 * Marks lib as not loaded
	 */
	public final synchronized void unload ()
	{
		// Only clears the flag; the native code stays loaded in the JVM, and a later load()
		// reloads and re-inits it.
		if(true == loaded)
		{
			loaded = false;
		}
	}

	
    /**
	 * @return text representation of lib.
	 */
	@Override
	public String toString ()
	{
		return ("Path: " + directory + "; Name: " + name);
	}
	

	/**
	 * Default initialization in the native code (override in derived
	 * classes)
	 * @return 0 on success
	 */
	protected int initNative ()
	{
		return (0);
	}
	
	
	/** loaded flag */
	private boolean loaded = false;
	/** directory of the library */
	private String directory = null;
	/** module name */
	private String name = null;
}
