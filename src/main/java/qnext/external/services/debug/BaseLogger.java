/*
 * Sets up and fronts a java.util.logging logger whose handlers and thresholds come from string
 * settings read through LogConfig, by default from a properties file. The constructor runs
 * configure once: it reads format, file, address and level keys (each prefixed with
 * propertyPrefix), takes the logger level as the lowest of the console, file, socket and
 * per-location levels, and attaches console, socket and file handlers that share one
 * PatternFormatter. The warning, severe and finest methods go through log, which drops a record
 * unless both the logger level and the caller's location level allow it, builds a record carrying
 * the location and thread id, and may beep. Levels are configured as 1-based indexes into a
 * four-entry table, and the formatter prints levels as numbers from that table.
 */
package qnext.external.services.debug;

import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

public class BaseLogger
{
	/**
	 * MessageFormat pattern: {2} is the level number, {3} the location and {0} the message.
	 * configure puts the logger name in front, so a logger named App with default settings prints
	 * a warning as App[2] net: text.
	 */
	private static final String defaultFormat = "[{2}] {3}: {0}";
	
	/**
	 * Positions in the levels table below; configure, the public log methods and levelName all
	 * address levels through these.
	 */
	private static final int allIndex = 0;
	private static final int warningIndex = 1;
	private static final int severeIndex = 2;
	private static final int offIndex = 3;
	
	/**
	 * Only these four levels can be configured; levelIndex maps any other level to ALL, WARNING or
	 * SEVERE.
	 */
	private static final Level[] levels = new Level[] {
		Level.ALL,
		Level.WARNING,
		Level.SEVERE,
		Level.OFF
	};
	
	/**
	 * Appended to the lowercased prefix to name the properties file that PropertiesConfig reads,
	 * e.g. prefix App gives app_dev.properties.
	 */
	protected static final String devSuffix = "_dev";

	/**
	 * Put in front of every settings key, so the file level of a logger with prefix App is read
	 * from AppLogLevelFile.
	 */
	protected final String propertyPrefix;
	/**
	 * Name passed to Logger.getLogger; it also starts the default format.
	 */
	protected final String loggerName;

	/**
	 * Maps each location name to its Level; null when the constructor got no locations, and then
	 * every location is held to SEVERE.
	 */
	private final Map locationLevels;
	/**
	 * Source of all settings; when null, every lookup yields null, even where a default is passed.
	 */
	private final LogConfig configSource;

	/**
	 * Records at or above this level make the default toolkit beep; OFF disables the beep.
	 */
	protected Level indicateLevel;
	/**
	 * Guards configure so it runs at most once per instance.
	 */
	private boolean configured = false;
	/** Holds the configured logger: the log manager keeps loggers only weakly. */
	private Logger configuredLogger;
	
	/**
	 * Supplies raw string settings by full key; the constants are suffixes that BaseLogger
	 * prefixes with propertyPrefix before calling lookup.
	 */
	public interface LogConfig
	{
		/**
		 * Level keys take the 1-based table index as a number, ADDRESS_KEY takes host:port,
		 * FILE_LIMIT_KEY a byte count and FILE_COUNT_KEY a rotation count.
		 */
		public static final String FORMAT_KEY = "LogFormat";
		public static final String CONSOLE_LEVEL_KEY = "LogLevelConsole";
		public static final String FILE_KEY = "LogFile";
		public static final String FILE_LEVEL_KEY = "LogLevelFile";
		public static final String FILE_LIMIT_KEY = "LogFileLimit";
		public static final String FILE_COUNT_KEY = "LogFileCount";
		public static final String ADDRESS_KEY = "LogAddress";
		public static final String SOCKET_LEVEL_KEY = "LogLevelSocket";
		public static final String SSL_KEY = "LogSsl";
		public static final String INDICATE_LEVEL_KEY = "LogLevelIndicate";
		
		/**
		 * Returns the value for the full key, or null when it is unset so the caller's default
		 * applies.
		 */
		public String lookup(String key);
	}

	/**
	 * Reads settings from a PropertiesConfig in the dev properties directory and uses a default
	 * log file.
	 */
	public BaseLogger(String name, String[] locations)
	{
		this(name, locations, true);
	}
	
	/**
	 * useDefaults only decides whether a log file named after the prefix is used when LogFile is
	 * unset; the properties file is still read from the default directory.
	 */
	public BaseLogger(String name, String[] locations, boolean useDefaults)
	{
		this(name, name, locations, new PropertiesConfig(name), useDefaults);
	}
	
	public BaseLogger(String name, String[] locations, LogConfig config)
	{
		this(name, name, locations, config, true);
	}
	
	/**
	 * name and propertyPrefix must be non-null. configure runs before the constructor returns, so
	 * the handlers are attached once the object exists.
	 */
	public BaseLogger(String name, String propertyPrefix, String[] locations, LogConfig config, boolean useDefaults)
	{
		this.propertyPrefix = propertyPrefix;
		this.loggerName = name;
		// Sized to the location count; stays null when locations is null.
		this.locationLevels = null != locations
		                    ? new HashMap(locations.length)
		                    : null;

		if (name == null)
			throw new NullPointerException("logger name");
		if (propertyPrefix == null)
			throw new NullPointerException("logger properties prefix");
		
		configSource = config;
		configure(locations, useDefaults);
	}
	
	/**
	 * Uses a debug folder under qnext.home, or under .qnext in the user home when that property is
	 * unset; if reading the properties throws, the relative folder debug is used.
	 */
	private static final File defaultDebugDirectory()
	{
		File directory = null;

		try
		{
			String property = System.getProperty("qnext.home");
			if (null == property)
			{
				String userHome = System.getProperty("user.home", "");
				property = new File(userHome, ".qnext").getPath();
			}
			
			directory = new File(property, "debug");
		}
		catch (Throwable ex)
		{
		}

		if (null == directory)
		{
			try {
				directory = new File("debug");
			}
			catch (Throwable ex)
			{
			}
		}

		return directory;
	}
	
	/**
	 * When the system property is unset, new File(null) throws and is ignored; the relative
	 * defaultName is then used only if it exists, else the debug directory.
	 */
	private static final File resolveDirectory(String propertyName, String defaultName)
	{
		File directory = null;

		try {
			directory = new File(System.getProperty(propertyName));
		}
		catch (Throwable ex)
		{
		}

		if (null == directory)
		{
			try {
				directory = new File(defaultName);
				if (false == directory.exists())
					directory = null;
			}
			catch (Throwable ex)
			{
				directory = null;
			}
		}

		if (null == directory)
			directory = defaultDebugDirectory();

		return directory;
	}

	/**
	 * Relative log file names are resolved against this directory.
	 */
	protected static final File devLogDirectory()
	{
		return resolveDirectory("qnext.dev.log", "dev/log");
	}

	/**
	 * PropertiesConfig looks for its file here when defaults are on.
	 */
	protected static final File devPropDirectory()
	{
		return resolveDirectory("qnext.dev.prop", "dev/prop");
	}
	
	/**
	 * Reads every setting once and wires handlers onto the logger; a failure in one handler is
	 * printed to stderr and leaves the other handlers in place.
	 */
	private final void configure(String[] locations, boolean useDefaults)
	{
		synchronized(this)
		{
			if (configured)
				return;
			configured = true;
		}
		
		Level logLevel;
		Level consoleLevel;
		Level fileLevel;
		Level socketLevel;
		
		// Logger.getLogger returns the shared logger for this name, so the handlers added here are
		// the ones getLogger sees later.
		Logger logger = configuredLogger = Logger.getLogger(loggerName);

		String format = getProperty(LogConfig.FORMAT_KEY, loggerName + defaultFormat);
		String address = getProperty(LogConfig.ADDRESS_KEY, null);
		// An empty LogFile value, or no value with useDefaults off, leaves logFilePath null and
		// adds no file handler.
		String logFile = getProperty(LogConfig.FILE_KEY, useDefaults ? propertyPrefix.toLowerCase() + ".log" : null);
		String logFilePath = null;
		
		if (null != logFile && logFile.length() > 0)
		{
			try
			{
				// A relative name such as app.log lands in the dev log directory, e.g.
				// dev/log/app.log when that folder exists.
				File logFileDescriptor = new File(logFile);
				if (false == logFileDescriptor.isAbsolute())
				{
					File logDirectory = devLogDirectory();
					if (null != logDirectory)
						logFileDescriptor = new File(logDirectory, logFile);
				}

				logFilePath = logFileDescriptor.getPath();
			}
			catch (Throwable ex)
			{
				printStackTrace(ex);
			}
		}

		// Необходимо учесть у какого уровня логирования самое низкое значение
		logLevel = levels[severeIndex];
			
		// Defaults are console SEVERE, file WARNING and socket SEVERE, so with no settings the
		// logger level comes out as WARNING.
		consoleLevel = resolveLevel(LogConfig.CONSOLE_LEVEL_KEY, levels[severeIndex]);
		fileLevel = resolveLevel(LogConfig.FILE_LEVEL_KEY, levels[warningIndex]);
		socketLevel = resolveLevel(LogConfig.SOCKET_LEVEL_KEY, levels[severeIndex]);
		
		// OFF has the largest int value, so a disabled handler never lowers the logger level.
		if (consoleLevel.intValue() < logLevel.intValue())
			logLevel = consoleLevel;
		if (fileLevel.intValue() < logLevel.intValue())
			logLevel = fileLevel;
		if (socketLevel.intValue() < logLevel.intValue())
			logLevel = socketLevel;
		
		if (null != locations)
		{
			Level mostUsefulLevel = logLevel;

			for (int i = 0; i < locations.length; ++i)
			{
				String location = locations[i];
				// Each location reads its own key, e.g. netLogLevel after the prefix, and defaults
				// to the logger level worked out above.
				Level level = resolveLevel(location + "LogLevel", logLevel);

				// A repeated name keeps its first level and is reported on stderr.
				if (null != locationLevels.get(location))
					printInternalError("Doubled location: " + location);
				else
				{
					locationLevels.put(location, level);

					if (level.intValue() < mostUsefulLevel.intValue())
						mostUsefulLevel = level;
				}
			}

			// A location below the handler levels lowers the logger and console level to it but
			// not the file or socket levels; e.g. defaults give WARNING, and netLogLevel=1 makes
			// logger and console ALL. This also turns the console on again when its own level was
			// OFF.
			if (logLevel.intValue() > mostUsefulLevel.intValue())
			{
				consoleLevel = logLevel = mostUsefulLevel;
			}
		}

		// Defaults to OFF, so there is no beep unless LogLevelIndicate is set.
		indicateLevel = resolveLevel(LogConfig.INDICATE_LEVEL_KEY, levels[offIndex]);
		
		// Becomes false when a SecurityException shows the logger cannot be controlled; no
		// handlers are added then.
		boolean accessLevel = true;
		try
		{
			logger.setLevel(logLevel);
		}
		catch (SecurityException ex)
		{
			accessLevel = false;
		}
		catch (Throwable ex)
		{
			printStackTrace(ex);
		}

		if (accessLevel)
		{
			try
			{
				// One formatter instance serves every handler; its format method is synchronized
				// because it reuses an argument array and a Date.
				PatternFormatter patternFormatter = new PatternFormatter(format);

				if (consoleLevel != Level.OFF)
				{
					try
					{
						// Records at WARNING or above go to stderr, lower ones to stdout.
						Handler consoleHandler = new ConsoleStreamHandler(levels[warningIndex],
						                                                  System.out, System.err);

						consoleHandler.setFormatter(patternFormatter);
						consoleHandler.setLevel(consoleLevel);

						logger.addHandler(consoleHandler);
					}
					catch (Exception ex)
					{
						printStackTrace(ex);
					}
				}

				// An address that does not split into exactly host and port is skipped without a
				// message; a port that fails to parse is caught below and reported.
				if (null != address && socketLevel != Level.OFF)
				{
					String[] addressParts = address.split(":");
					
					if (addressParts.length == 2)
					{
						try
						{
							int port = Integer.parseInt(addressParts[1].trim());
							String host = addressParts[0].trim();
							
							// The handler connects in its constructor, so an unreachable host
							// fails here and no socket handler is added; LogSsl accepts true or
							// false.
							Handler socketHandler = new SocketLogHandler(host, port, getBoolean(LogConfig.SSL_KEY, false));
							socketHandler.setLevel(socketLevel);
							socketHandler.setFormatter(patternFormatter);
							logger.addHandler(socketHandler);
						}
						catch (Exception ex)
						{
							printInternalError("Cannot open logger socket: " + ex.toString());
						}
					}
				}
				
				if (null != logFilePath && fileLevel != Level.OFF)
				{
					try
					{
						File fileDescriptor = new File(logFilePath);
						// Limit defaults to 1 MiB and is clamped to 1 KiB through 5 MiB, e.g.
						// 10485760 becomes 5242880 and 100 becomes 1024; the count is clamped to 1
						// through 5.
						int fileLimit = Math.max(Math.min(getInt(LogConfig.FILE_LIMIT_KEY, 1 << 20), 5 << 20), 1 << 10);
						int fileCount = Math.max(Math.min(getInt(LogConfig.FILE_COUNT_KEY, 1), 5), 1);
						
						// The path is used as a FileHandler pattern, so sequences such as %h or %g
						// in it are expanded.
						Handler fileHandler = new Utf8FileHandler(fileDescriptor, fileLimit, fileCount);
						fileHandler.setLevel(fileLevel);
						fileHandler.setFormatter(patternFormatter);
						
						logger.addHandler(fileHandler);
					}
					catch (Exception ex)
					{
						printInternalError("Cannot open logger file: " + ex.toString());
					}
				}

				// Keeps records from also reaching the parent handlers, so each record is printed
				// only by the handlers added here.
				logger.setUseParentHandlers(false);
			}
			catch (SecurityException ex)
			{
				accessLevel = false;
			}
			catch (Throwable ex)
			{
				printStackTrace(ex);
			}
		}

		if (false == accessLevel)
			printInternalError("No permissions to control logger '" + loggerName);
	}
	
	/**
	 * ALL, the lowest value, gives 0; anything up to WARNING, such as INFO or FINE, gives 1;
	 * everything above, OFF included, gives 2.
	 */
	private static final int levelIndex(Level logLevel)
	{
		if (logLevel.intValue() <= Level.ALL.intValue())
			return allIndex;

		if (logLevel.intValue() <= Level.WARNING.intValue())
			return warningIndex;

		return severeIndex;
	}
	
	// Configured values are 1-based indexes into the levels table
	private final Level resolveLevel(String keyName, Level defaultValue)
	{
		// The default is turned into its 1-based number so that an unset or unparsable key yields
		// it, e.g. default WARNING becomes 2 and resolves back to WARNING.
		int def = java.util.Arrays.asList(levels).indexOf(defaultValue);
		int levelIndex = getInt(keyName, (def >= 0 ? def : levelIndex(defaultValue)) + 1);
		// Values outside 1 through 4, such as 0 or 7, return defaultValue itself.
		return levelIndex >= 1 && levelIndex <= levels.length ? levels[levelIndex - 1] : defaultValue;
	}
	
	/**
	 * A null or unlisted location is held to SEVERE; a location set to OFF suppresses everything,
	 * otherwise the record level must be at least the location level.
	 */
	private boolean isLoggableAt(String location, Level level)
	{
		Level locationLevel = null;
		
		if (null != location && null != locationLevels)
			locationLevel = (Level)locationLevels.get(location);

		if (null == locationLevel)
			locationLevel = levels[severeIndex];

		return (locationLevel != Level.OFF) &&
		       (locationLevel.intValue() <= level.intValue());
	}
	
	public boolean isOffEnabled(String location)
	{
		// True whenever the location is not OFF, because OFF has the highest int value.
		return isLoggableAt(location, levels[offIndex]);
	}
	
	public boolean isAllEnabled(String location)
	{
		// True only for locations set to ALL.
		return isLoggableAt(location, levels[allIndex]);
	}
	
	public boolean isWarningEnabled(String location)
	{
		return isLoggableAt(location, levels[warningIndex]);
	}

	public boolean isSevereEnabled(String location)
	{
		return isLoggableAt(location, levels[severeIndex]);
	}

	/**
	 * Looks the logger up by name on each call; configuredLogger keeps the configured instance
	 * reachable, so this returns that one.
	 */
	protected Logger getLogger()
	{
		return Logger.getLogger(loggerName);
	}

	/**
	 * The full key is propertyPrefix plus name; a null from the source means unset and gives
	 * defaultValue.
	 */
	protected String lookupProperty(String name, String defaultValue)
	{
		if (null == configSource)
			return null;
		
		String fullName = propertyPrefix + name;
		
		String value = configSource.lookup(fullName);
		if (null == value)
			value = defaultValue;

		return value;
	}

	public final String getProperty(String name, String defaultValue)
	{
		return lookupProperty(name, defaultValue);
	}
	/**
	 * Only true or false, in any case, are accepted; other text keeps the default.
	 */
	public final boolean getBoolean(String key, boolean bDefValue)
	{
		boolean bValue = bDefValue;

		String svalue = getProperty(key, null);
		if (null != svalue)
		{
			if (svalue.equalsIgnoreCase("false"))
				bValue = false;
			else if (svalue.equalsIgnoreCase("true"))
				bValue = true;
		}

		return bValue;
	}
	
	/**
	 * Text that Integer.parseInt rejects, such as ' 5' with a leading space, keeps the default.
	 */
	public final int getInt(String key, int iDefValue)
	{
		int iValue = iDefValue;

		String svalue = getProperty(key, null);
		if (null != svalue)
		{
			try
			{
				iValue = Integer.parseInt(svalue);
			}
			catch (NumberFormatException ex)
			{
				iValue = iDefValue;
			}
		}

		return iValue;
	}
	
	/**
	 * Same rule as getInt, parsed with Long.parseLong.
	 */
	public final long getLong(String key, long lDefValue)
	{
		long lValue = lDefValue;

		String svalue = getProperty(key, null);
		if (null != svalue)
		{
			try
			{
				lValue = Long.parseLong(svalue);
			}
			catch (NumberFormatException ex)
			{
				lValue = lDefValue;
			}
		}

		return lValue;
	}
	
	/**
	 * Same rule, parsed with Double.parseDouble.
	 */
	public final double getDouble(String key, double fpDefValue)
	{
		double fpValue = fpDefValue;

		String svalue = getProperty(key, null);
		if (null != svalue)
		{
			try
			{
				fpValue = Double.parseDouble(svalue);
			}
			catch (NumberFormatException ex)
			{
				fpValue = fpDefValue;
			}
		}

		return fpValue;
	}

	public final void finest(String location, String message)
	{
		// Logs at ALL with no stack, so it passes only where the logger and the location are set
		// to ALL.
		log(levels[allIndex], location, message, null);
	}
	
	public final void warning(String location, String message)
	{
		log(levels[warningIndex], location, message,
		    false, 2);
	}
	
	public final void warningWithStack(String location, String message)
	{
		log(levels[warningIndex], location, message,
		    true, 2);
	}
	
	public final void warning(String location, String message, boolean printStack)
	{
		log(levels[warningIndex], location, message, printStack,
		    2);
	}
	
	public final void warningWithThrowable(String location, String message, Throwable ex)
	{
		log(levels[warningIndex], location, message, ex);
	}

	public final void warning(String location, Throwable ex)
	{
		// The message is null here; the formatter prints an empty message followed by the
		// throwable's trace.
		log(levels[warningIndex], location, null, ex);
	}
	
	public final void severeWithStack(String location, String message)
	{
		log(levels[severeIndex], location, message,
		    true, 2);
	}

	public final void severe(String location, String message)
	{
		log(levels[severeIndex], location, message,
		    false, 2);
	}

	public final void severe(String location, String message, boolean printStack)
	{
		log(levels[severeIndex], location, message, printStack,
		    2);
	}

	public final void severe(String location, String message, Throwable ex)
	{
		log(levels[severeIndex], location, message, ex);
	}

	public final void severe(String location, Throwable ex)
	{
		log(levels[severeIndex], location, null, ex);
	}

	/**
	 * The marker exception is created here, so its trace begins with this method and then the
	 * public warning or severe method; skipFrames 2 drops both, and the printed stack starts at
	 * their caller.
	 */
	protected final void log(Level level, String location, String message, boolean printStack, int skipFrames)
	{
		log(level, location, message,
		    printStack ? new SkippedFramesException(skipFrames) : null);
	}
	
	protected final void log(Level level, String location, String message, Throwable ex)
	{
		// Three filters apply in turn: the logger level, then the location level, then each
		// handler's own level when the logger publishes.
		Logger logger = getLogger();
		if (false == logger.isLoggable(level))
			return;
		
		if (false == isLoggableAt(location, level))
			return;

		logger.log(createRecord(level, location, message, ex));

		// e.g. LogLevelIndicate=3 means SEVERE, so every severe record that passed the filters
		// beeps.
		if (level.intValue() >= indicateLevel.intValue() && indicateLevel != Level.OFF)
			Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * PatternFormatter relies on this parameter order, location then thread id, when it copies
	 * parameters from slot 3.
	 */
	protected LogRecord createRecord(Level level, String location, String message, Throwable ex)
	{
		LogRecord record = new LogRecord(level, message);
		record.setThrown(ex);
		record.setParameters(new Object[] { location, String.valueOf(Thread.currentThread().getId()) });
		
		return record;
	}

	/**
	 * FileHandler that reports UTF-8 as its encoding.
	 */
	public static class Utf8FileHandler extends FileHandler
	{
		public Utf8FileHandler(File logFile, int fileLimit, int fileCount)
			throws IOException, SecurityException
		{
			// fileLimit is bytes per file and fileCount the number of rotated files; with more
			// than one file and no %g in the path, FileHandler appends the generation number.
			super(logFile.getPath(), fileLimit, fileCount);
		}
		
		public String getEncoding()
		{
			return "UTF-8";
		}
	}
	
	/**
	 * Properties table that answers lookup from a file named after the prefix; when no file is
	 * read, every lookup returns null.
	 */
	public static class PropertiesConfig extends Properties implements LogConfig
	{
		protected final String prefix;
		
		public PropertiesConfig(String prefix)
		{
			this(prefix, true);
		}
		
		public PropertiesConfig(String prefix, boolean useDefaults)
		{
			// Without defaults no directory is passed, so no file is read.
			this(prefix, useDefaults ? BaseLogger.devPropDirectory() : null);
		}
		
		public PropertiesConfig(String prefix, File directory)
			throws NullPointerException
		{
			super();

			if (null == prefix)
				throw new NullPointerException("prefix");
			
			this.prefix = prefix;
			
			if (null != directory)
			{
				// e.g. prefix App reads app_dev.properties; keys inside keep their case, such as
				// AppLogLevelFile.
				String fileName = prefix.toLowerCase() + devSuffix + ".properties";
				
				try
				{
					File file = new File(directory, fileName);
					// A missing file is not reported; only a failing read is.
					if (file.exists())
						loadFile(file);
				}
				catch (Throwable ex)
				{
				}
			}
		}
		
		protected void loadFile(File propFile)
		{
			// Read errors are printed to stderr with the prefix and path, and the stream is closed
			// whether or not loading succeeded.
			InputStream inStream = null;

			try
			{
				inStream = new FileInputStream(propFile);
				super.load(inStream);
			}
			catch (Throwable ex)
			{
				printInternalError("Logger: " + prefix +
				                   ". Cannot load properties file " +
				                   propFile + ": " + ex.toString());
			}
			finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) { }
				}
			}
		}
		
		public String lookup(String name)
		{
			return super.getProperty(name);
		}
	}
	
	/**
	 * Sends formatted records over a TCP or TLS socket opened once in the constructor; once close
	 * has run, publish drops records.
	 */
	public static class SocketLogHandler extends StreamHandler
	{
		private Socket socket;
		private final String host;
		private final int port;
		
		public SocketLogHandler(String host, int port)
			throws IOException
		{
			this(host, port, false);
		}
		
		public SocketLogHandler(String host, int port, boolean ssl)
			throws IOException
		{
			super();
			
			// Ports of 0 or less are refused before any connection is tried.
			if (port <= 0)
				throw new IllegalArgumentException("Invalid port: " + port);
			if (host == null)
				throw new NullPointerException("host");
			
			this.host = host;
			this.port = port;
			
			// Set before a stream exists, so the writer made when connect sets the output stream
			// uses UTF-8.
			setEncoding("UTF-8");
			connect(ssl);
		}
		
		private void connect(boolean ssl)
			throws IOException
		{
			if (ssl)
			{
				// Uses the JVM's default TLS socket factory with its default trust settings.
				socket = ((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(host, port);
			}
			else
			{
				socket = new Socket(host, port);
			}
			
			OutputStream out = socket.getOutputStream();
			// Buffered, so publish flushes after each record to send it right away.
			setOutputStream(new BufferedOutputStream(out));
		}
		
		public synchronized void close()
			throws SecurityException
		{
			// Closing the handler first flushes and closes its writer; the socket is closed after,
			// and the null makes later publish calls return early.
			super.close();
			
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) { }
			}
			socket = null;
		}
		
		public synchronized void publish(LogRecord record)
		{
			if (!isLoggable(record) || null == socket || socket.isClosed())
				return;
			
			super.publish(record);
			flush();
		}
	}
	
	/**
	 * Prints each formatted record straight to stdout or stderr by level rather than through the
	 * handler's own writer.
	 */
	protected static class ConsoleStreamHandler extends StreamHandler
	{
		private final Level splitLevel;
		private final PrintStream stdout;
		private final PrintStream stderr;
		
		public ConsoleStreamHandler(Level splitLevel, PrintStream stdout, PrintStream stderr)
		{
			this.splitLevel = splitLevel;
			this.stdout = stdout;
			this.stderr = stderr;
			setOutputStream(stdout);
		}
		
		public synchronized void publish(LogRecord record)
		{
			if (!isLoggable(record))
				return;
			
			try
			{
				// Records at or above the split level go to stderr
				String message = getFormatter().format(record);
				(record.getLevel().intValue() >= splitLevel.intValue() ? stderr : stdout).print(message);
			}
			catch (Exception ex)
			{
				// Formatter failures go to the handler's ErrorManager instead of reaching the
				// logger's caller.
				reportError(null, ex, ErrorManager.FORMAT_FAILURE);
			}
		}
	}
	
	// Prints the stack trace without the first skipFrames frames
	protected static class SkippedFramesException extends Exception
	{
		protected final int skipFrames;
		
		public SkippedFramesException(int skipFrames)
		{
			super();
			// Negative counts become 0, which prints the whole trace.
			this.skipFrames = 0 < skipFrames
			                ? skipFrames
			                : 0;
		}
		
		/**
		 * Prints only the at lines from skipFrames on, with no header line for the exception
		 * itself; e.g. skipFrames 2 on a five-frame trace prints three lines.
		 */
		public void printStackTrace(PrintWriter writer)
		{
			StackTraceElement[] stack = getStackTrace();
			for (int i = skipFrames; i < stack.length; ++i)
			{
				writer.println("\tat " + stack[i]);
			}
		}
		
		/**
		 * Same output for a PrintStream.
		 */
		public void printStackTrace(PrintStream writer)
		{
			StackTraceElement[] stack = getStackTrace();
			for (int i = skipFrames; i < stack.length; ++i)
			{
				writer.println("\tat " + stack[i]);
			}
		}
	}
	
	/**
	 * Formats records with a MessageFormat pattern whose slots are fixed: {0} message, {1} date,
	 * {2} level number, {3} and up the record parameters, then a newline and any throwable's
	 * trace.
	 */
	protected static class PatternFormatter extends Formatter
	{
		protected static final String newline = "\n";
		
		/**
		 * Matches {N} and {N, so slots with a format type such as {1,date} are counted too.
		 */
		private static final String parameterPattern = "\\{(\\d+)(,|\\})";

		protected static final int messageIndex = 0;
		protected static final int dateIndex = 1;
		protected static final int levelIndex = 2;
		protected static final int paramsIndex = 3;
		
		private final String pattern;
		private final Object[] arguments;
		/**
		 * One Date object is reused for every record and reset to each record's time.
		 */
		private final Date date = new Date();
		
		public PatternFormatter(String formatPattern)
			throws IllegalArgumentException
		{
			this.pattern = formatPattern;
			
			Matcher matcher = Pattern.compile(parameterPattern).matcher(formatPattern);
			
			int maxIndex = -1;
			int usedDate = 0;
			
			while (matcher.find())
			{
				int index = Integer.parseInt(matcher.group(1));
				
				if (index > maxIndex)
					maxIndex = index;
				
				if (index == dateIndex)
					usedDate = 1;
			}
			
			// A pattern without any slot, such as plain text, is rejected.
			if (maxIndex < 0)
				throw new IllegalArgumentException("At least one parameter '{X}' should be present in formatPattern" + formatPattern);
			
			// The bare {0} pattern skips MessageFormat and prints the message text as it is.
			if (true == formatPattern.equals("{0}"))
				arguments = null;
			else
			{
				// Sized to the highest slot, e.g. [{2}] {3}: {0} gives four slots; the date slot
				// is filled only when {1} occurs, which is how appendMessage knows to update it.
				arguments = new Object[maxIndex + 1];
				
				if (0 != usedDate)
					arguments[dateIndex] = date;
			}
		}

		/**
		 * Synchronized because the argument array and Date are shared between calls and between
		 * handlers.
		 */
		public final synchronized String format(LogRecord record)
		{
			StringBuilder sb = new StringBuilder(256);
			
			appendMessage(record, sb);
			sb.append(newline);
			appendThrown(record.getThrown(), sb);

			return sb.toString();
		}
		
		private void appendMessage(LogRecord record, StringBuilder sb)
		{
			String message = record.getMessage();
			
			if (null != arguments && arguments.length > 0)
			{
				// A null message, as from warning(location, ex), prints as empty.
				arguments[messageIndex] = null != message
				                        ? message
				                        : "";
				
				if (arguments.length > 1 && null != arguments[dateIndex])
					date.setTime(record.getMillis());
				
				if (arguments.length > levelIndex)
					arguments[levelIndex] = levelName(record.getLevel());
				
				Object[] recParams = record.getParameters();
				if (null != recParams && arguments.length >= paramsIndex)
				{
					// Copies only as many record parameters as the pattern has slots after index
					// 2. createRecord always supplies two (location, thread id), so {3} is the
					// location and {4} the thread id. Slots past the record's parameters are not filled.
					System.arraycopy(recParams, 0,
					                 arguments, paramsIndex,
					                 Math.min(recParams.length, arguments.length - paramsIndex));
				}
				
				sb.append(MessageFormat.format(pattern, arguments));
			}
			else if (null != message)
				sb.append(message);
		}
		
		protected String levelName(Level level)
		{
			// ALL gives 1, levels up to WARNING give 2, and SEVERE and OFF give 3.
			return String.valueOf(BaseLogger.levelIndex(level) + 1);
		}
		
		protected void appendThrown(Throwable ex, StringBuilder sb)
		{
			// Uses the throwable's own printStackTrace, so a SkippedFramesException adds only its
			// trimmed frames; errors while printing are ignored.
			if (ex != null)
			{
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					
					ex.printStackTrace(pw);
					pw.close();
					StringBuffer buf = sw.getBuffer();
					sb.append(buf, 0, buf.length());
				} catch (Exception ex2) { }
			}
		}
	}
	
	private static final void printStackTrace(Throwable ex)
	{
		// Reports the logger's own failures on stderr.
		ex.printStackTrace();
	}
	
	private static final void printInternalError(String msg)
	{
		// Writes one line to stderr, prefixed with Logger:.
		System.err.println("Logger: " + msg);
	}
}
