/*
 * Provides process-wide debug support: it prints level-filtered messages to System.err, keeps a
 * registry of named output streams, reads typed settings from a lazily loaded debug property file,
 * works out a debug folder, formats stack traces, and passes other formatting on to
 * DebugFormatter. The global errorLevel is the threshold that every ErrorLevel.isEnabled check
 * compares against, so setErrorLevel changes which printLevel and logException calls produce
 * output. During class initialization, stackTraceMax and errorLevel are read from the property
 * file first, and then the System.out stream under "D" and a buffering stream under "BufStr" are
 * registered. The streams map is shared and guarded by synchronizing on it, while the properties
 * and folder fields are each filled once under their own lock.
 */
package qnext.external.services.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.SwingUtilities;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.services.api.DebugPropertyFile;

/**
  * This class provides a debug support methods.
  */
public final class Debug
{
    /**
     * A run of tabs: substring(0, n) gives n tabs of indentation, and an n above its length throws
     * StringIndexOutOfBoundsException.
     */
    private static final String padding = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    public static final boolean enabled = true;

    private static final boolean verbose = true;

    /**
     * Used as the print level by every print wrapper, so a wrapper's output passes any stream
     * level threshold.
     */
    public static final int maxValue = java.lang.Integer.MAX_VALUE;
    /**
     * Used both as a zero indent and as a zero stream level threshold, which lets every print
     * level through.
     */
    public static final int NO_INDENT = 0;
    public static final String DEFAULT_STREAM_KEY = "D";
    public static final String BUFFER_STREAM_KEY = "BufStr";
    /**
     * The only folder type getFolder recognises; any other type gets the same folder plus a
     * warning on System.err.
     */
    public static final int LOG_FOLDER = 1;

    private static final String NEWLINE = "\n";

    /**
     * Null until initFolder resolves it, after which it never changes for the life of the class.
     */
    private static String folder = null;
    private static final Object folderLock = new Object();
    private static final Object propertyLock = new Object();
    /**
     * Created on first use by getProperty under propertyLock; it stays null while creation keeps
     * failing, so each later call retries.
     */
    private static DebugPropertyFile properties;
    private static final String PROPERTY_FILE_NAME = "kdbg";
    /**
     * Maps a stream key to its DebugStream. Every access synchronizes on the map, which makes the
     * put and the close in registerFileStream one step as seen by other callers.
     */
    private static final Hashtable streams = new Hashtable();
    /**
     * Defaults to Integer.MAX_VALUE - 5, which in effect means every frame. With the mark of 3
     * that formatStackTrace passes, mark + methodLines comes to Integer.MAX_VALUE - 2 and does not
     * overflow.
     */
    private static int	stackTraceMax 	= Debug.getIntProperty("StackTraceMax", maxValue - 5);
    /**
     * Read from the property file while the class initializes; a missing or unparsable value gives
     * ERROR (3), and the ErrorLevel constructor turns an out-of-range value such as 7 into 3.
     */
    private static ErrorLevel	errorLevel 		= new ErrorLevel(Debug.getIntProperty("ErrorLevel", ErrorLevel.ERROR.value));

    /**
     * Runs after the field initializers above, so errorLevel and streams are already set when
     * isEnabled and the puts use them.
     */
    static
    {
        if (true == ErrorLevel.VERBOSE.isEnabled()) System.out.println("Init Error Level = " + errorLevel.value);
        DebugStream defaultStream = new DebugStream(System.out, NO_INDENT);

        synchronized (streams)
        {
            Debug.streams.put(Debug.DEFAULT_STREAM_KEY, defaultStream);
		}

		// The level argument is the stream's threshold, so with 0 every print to "BufStr" is kept
		// in the buffer until the stream is flushed.
		BufferedDebugStream bufStr = new BufferedDebugStream(NO_INDENT);
        synchronized (streams)
        {
			Debug.streams.put(Debug.BUFFER_STREAM_KEY, bufStr);
		}
	}

    private Debug()
    {
    }

    /**
      * Sets a global error level for logging messages. The default value is ERROR.
      * @param level the minimum level of message that will be logged.
      */
    public static void setErrorLevel(ErrorLevel level)
    {
        // No null check is made, and every later isEnabled call reads this field, so a null level
        // would make them fail.
        errorLevel = level;
		System.out.println("Error Level = " + errorLevel.value);
	}

	public static ErrorLevel getErrorLevel()
	{
		return errorLevel;
	}

    /**
      * Logs a error level message with a message.
      * @param message the message string.
      */
    public static void logError(String message)
    {
        Debug.printLevel(message, ErrorLevel.ERROR, false);
    }

    /**
     * Writes the level tag, then the message, then an optional stack trace, as one println to
     * System.err, and does so only when the level is at or above the global threshold. For
     * example, with a WARNING threshold an ERROR message prints as "[3] text".
     */
    public static void printLevel(String message, ErrorLevel level, boolean stackTrace)
    {
        if (true == level.isEnabled())
        {
            String logString = level.toString();
            if (null != message) logString += message;

            // With mark 1 the trace starts at whoever called printLevel, for example at
            // checkEventDispatchThread when the call comes from there.
            if (true == stackTrace) logString += NEWLINE
                                                 + Debug.formatStackTrace(1, Debug.stackTraceMax, false, true);

            System.err.println(logString);
        }
	}

    public static void printLevelWithObject(String message, Object object, ErrorLevel level, boolean stackTrace)
    {
        // The check is made before the string is built, so a disabled level does no concatenation;
        // a null message or object appears as "null".
        if (true == level.isEnabled())
        {
            String logString = message + NEWLINE + object;
            Debug.printLevel(logString, level, stackTrace);
        }
	}

    /**
      * Prints a exception to the system error stream.
      * @param ex the exception.
      */
    public static void logException(Throwable ex)
    {
        Debug.logExceptionWithMessage(ex,"");
    }

    /**
      * Prints a exception with a message to the system error stream.
      * @param ex the exception.
      * @param message an additional message
      */
    public static void logExceptionWithMessage(Throwable ex, String message)
    {
        Debug.logExceptionWithLevel(ex, message, ErrorLevel.ERROR);
    }

    /**
      * Prints a exception with a error level to the system error stream.
      * @param ex the exception.
      */
    public static void logExceptionAtLevel(Throwable ex, ErrorLevel level)
    {
        Debug.logExceptionWithLevel(ex, "", level);
    }

    /**
      * Prints a exception with a message and a error level to the system error stream.
      * @param ex the exception.
	  * @param message an additional message
      */
    public static void logExceptionWithLevel(Throwable ex, String message, ErrorLevel level)
    {
        // With the default empty message this prints a "[n] " tag line and then the exception's
        // own trace; a null ex would throw here.
        if (true == level.isEnabled())
        {
            Debug.printLevel(message, level, false);
            ex.printStackTrace(System.err);
		}
	}

    /**
      * Checks if the current thread is the event dispatch thread
      */
    public static void checkEventDispatchThread()
    {
        if (false == SwingUtilities.isEventDispatchThread())
        {
            Debug.printLevel("Not Event Dispatch Thread", ErrorLevel.WARNING, true);
		}
	}

    /**
      * Appends a string to a file, indenting as necessary.
      * @param line the line to write
      * @param file the file to which the line is to be written
      * @param indent the number of tabs to put before the line
      * @param followIt true to end the line with a line separator
      */
	public static void appendToFile(String line, File file, int indent, boolean followIt)
	{
		// The file is opened in append mode and written as UTF-8. Any failure, including an indent
		// beyond the padding length, is logged only at VERBOSE, so it stays silent under the
		// default ERROR threshold.
		try
        {
			FileOutputStream fos = new FileOutputStream(file, true);

			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);

            bw.write(Debug.padding.substring(Debug.NO_INDENT, indent) + line);

            if (true == followIt) bw.newLine();
			bw.close();
		}
        catch (Exception ex)
        {
            Debug.logExceptionAtLevel(ex, ErrorLevel.VERBOSE);
		}
	}

    /**
      * Creates a intermediate stream that will buffer the content and write
      * to the System.out stream when flushed.
      */
    public static PrintStream createBufferStream()
    {
        // Each call makes a new stream that is not put in the registry; its text reaches
        // System.out only when the returned stream is flushed.
        return new BufferedDebugStream().stream;
	}

    private static DebugStream getStream(String key)
    {
        DebugStream stream = null;

        // Guards against Hashtable, which throws on a null key; a null key simply finds no stream.
        if (null == key) return null;

        synchronized (streams)
        {
            stream = (DebugStream)streams.get(key);
		}

		return stream;
	}

    /**
      * Removes a printing stream
      */
    private static void removeStream(String key)
    {
        if (null == key) return;

        synchronized (streams)
        {
            streams.remove(key);
		}
	}

    /**
      * Registers a print stream as a new printing stream
      */
    public static void registerStream(String key, PrintStream stream, int indent)
    {
        // The indent argument becomes the stream's level threshold that writeLine compares
        // against, not an indentation. An existing stream under the same key is replaced without
        // being closed.
        DebugStream newStream = new DebugStream(stream, indent);

        synchronized (streams)
        {
            streams.put(key, newStream);
		}
	}

    /**
      * Registers a file as a new printing stream
      */
    public static void registerFileStream(String key, String path, int indent)
    {
        try {
            // Opens the file afresh, truncating any earlier content. If this throws, the registry
            // is left unchanged.
            DebugStream newStream = new DebugStream(path, indent);

            synchronized (streams)
            {
                DebugStream replaced = (DebugStream)streams.put(key, newStream);
                // A file stream replaced under the same key is closed.
                if (null != replaced && null != replaced.fileName) replaced.stream.close();
			}
		}
        catch (IOException ex)
        {
            // I/O failures such as an unwritable path are logged at WARNING; anything else is
            // logged at ERROR.
            Debug.logExceptionAtLevel(ex, ErrorLevel.WARNING);
		}
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, ErrorLevel.ERROR);
		}
	}

    /**
      * Removes a printing stream and release its resources.
      * If it is a file, the file will be closed and deleted.
      */
    public static void closeStream(String key)
    {
        // Only file-backed streams are closed and have their file deleted; a stream such as
        // System.out is removed from the registry but left open.
        DebugStream aStream = Debug.getStream(key);

        if (null == aStream) return;

        if (null != aStream.fileName)
        {
            aStream.stream.close();

            File streamFile = new File(aStream.fileName);

            if (true == streamFile.exists()) streamFile.delete();
		}

        Debug.removeStream(key);
	}

    /**
      * Sets the level of the specified stream.
      */
    public static void setStreamLevel(String key, int level)
    {
        DebugStream aStream = Debug.getStream(key);

        if (null == aStream) return;

        // Later prints to this key are dropped unless their print level is at least this value;
        // the wrappers pass maxValue, so only printToStream callers with a smaller print level are
        // affected.
        aStream.level = level;
	}

    /**
     * Looks the key up, then writes through writeLine. A missing key is reported only at VERBOSE,
     * so under the default threshold the text is silently dropped.
     */
    public static void printToStream(String key, int printLevel, String line, int level, boolean followIt)
    {
        DebugStream aStream = Debug.getStream(key);

        if (null != aStream)
        {
            String prefix = "";
            // Output sent to System.out is tagged with its key, so println("hi") shows as "#D: hi"
            // and can be told apart from other streams that share the console.
            if (true == aStream.stream.equals(System.out)) prefix = "#" + key + ": ";

            Debug.writeLine(aStream.stream, printLevel, aStream.level, line, level, followIt, prefix);
		}
		else Debug.printLevel("KDbg: Cannot find stream " + key, ErrorLevel.VERBOSE, false);
	}

    private static void writeLine(PrintStream s, int printLevel, int streamLevel, String line, int level, boolean followIt, String header)
    {
		// The filter passes when printLevel >= streamLevel. For example, a stream at level 5 drops
		// printLevel 3 and prints printLevel maxValue.
		if(printLevel >= streamLevel)
		{
            // The level argument is the number of tab characters; a level beyond the padding
            // length throws here and the exception reaches the caller.
            String logString = header + Debug.padding.substring(Debug.NO_INDENT, level) + line;
            if (true == followIt) s.println(logString);
            else s.print(logString);
		}
	}

    public static void printlnIndented(String key, String line, int level)
    {
        Debug.printToStream(key, Debug.maxValue, line, level, true);
    }

    public static void printlnDefault(String line, int level)
    {
        Debug.printToStream(Debug.DEFAULT_STREAM_KEY, Debug.maxValue, line, level, true);
    }

    public static void printlnTo(String key, String line)
    {
        Debug.printToStream(key, Debug.maxValue, line, NO_INDENT, true);
    }

	public static void println(String line)
	{
        Debug.printToStream(Debug.DEFAULT_STREAM_KEY, Debug.maxValue, line, NO_INDENT, true);
	}

    public static void printTo(String key, String line)
    {
        Debug.printToStream(key, Debug.maxValue, line, NO_INDENT, false);
    }

	public static void print(String line)
	{
        Debug.printToStream(Debug.DEFAULT_STREAM_KEY, Debug.maxValue, line, NO_INDENT, false);
	}

    /**
     * Any Throwable from loading or reading the file is swallowed, and a missing or null value
     * gives defaultValue. The file is created under the lock, but the read itself happens outside
     * it.
     */
    public static String getProperty(String key, String defaultValue)
    {
        String value = defaultValue;

        try
        {
            synchronized (propertyLock)
            {
                if (null == properties)
                {
                    properties = new DebugPropertyFile(PROPERTY_FILE_NAME);
				}
			}

            value = properties.getProperty(key);
		}
        catch (Throwable t)
        {
		}

        if (null == value) value = defaultValue;

        return value;
	}

    public static boolean getBooleanProperty(String key, boolean defaultValue)
    {
        boolean result = defaultValue;

        String value = Debug.getProperty(key, null);

        if (null != value)
        {
            // Matching ignores case; any other text, such as "yes", keeps the default.
            if (true == value.equalsIgnoreCase("false")) result = false;
            else if (true == value.equalsIgnoreCase("true")) result = true;
		}

        return result;
	}

    public static int getIntProperty(String key, int defaultValue)
    {
        int result = (int)defaultValue;

        String value = Debug.getProperty(key, null);

        if (null != value)
        {
            try
            {
                // Text that does not parse, such as "12a", keeps the default.
                result = Integer.parseInt(value);
			}
            catch (NumberFormatException e)
            {
			}
		}

        return result;
	}

    /**
     * The value is read as hexadecimal with alpha in the top byte, so "80FF0000" becomes alpha
     * 0x80 with red 0xFF. Six digits such as "FF0000" give alpha 0, which is fully transparent,
     * and text that is not hex keeps the default.
     */
    public static Color getColorProperty(String key, Color defaultValue)
    {
        Color result = defaultValue;

        String value = Debug.getProperty(key, null);

        if (null != value)
        {
            try
            {
                // Parsing as long allows eight hex digits above 7FFFFFFF; the cast keeps the low
                // 32 bits as the ARGB value.
                long rgb = Long.parseLong(value, 16);
                if ((rgb >= 0) || (rgb <= -1)) result = new Color((int)rgb, true);			}
            catch (Exception ex)
            {
			}
		}

        return result;
	}

    public static long getLongProperty(String key, long defaultValue)
    {
        long result = defaultValue;

        String value = Debug.getProperty(key, null);

        if (null != value)
        {
            try
            {
                result = Long.parseLong(value);
			}
            catch (NumberFormatException e)
            {
			}
		}

        return result;
	}

    public static double getDoubleProperty(String key, double defaultValue)
    {
        double result = defaultValue;

        String value = Debug.getProperty(key, null);

        if (null != value)
        {
            try
            {
                result = Double.parseDouble(value);
			}
            catch (NumberFormatException e)
            {
			}
		}

        return result;
	}

    /**
     * Resolves the folder in this order: the qnext.dev.log system property, then qnext.home/debug,
     * then user.home/.qnext/debug, and finally the relative path "debug". Once it is set, later
     * changes to these properties have no effect.
     */
    private static void initFolder()
    {
        synchronized (folderLock)
        {
            if (null != folder) return;

            String foldName = null;
            try {foldName = System.getProperty("qnext.dev.log");}
            catch(Throwable t) {}

            if (null == foldName)
            {
                try {
                    String qnextHome = System.getProperty("qnext.home");
                    if(qnextHome == null) {
                        String userDir = System.getProperty("user.home", "");
                        qnextHome = new File(userDir,".qnext").getPath();
                    }
                    foldName = new File(qnextHome,"debug").getPath();
                }
                catch(Throwable t) {}
                // Reached only if building the path threw, in which case foldName stays null.
                if (foldName == null) foldName = "debug";
            }

            folder = foldName;
        }
	}

    public static String getFolder(int type)
    {
        Debug.initFolder();
        String foldName;

        switch (type)
        {
            case Debug.LOG_FOLDER: foldName = folder; break;

            default:
                System.err.println("Unknown folder type: " + type);

                foldName = folder;
                break;
		}

		return foldName;
	}

    /**
     * Only builds the path; it neither creates the folder nor checks that the file exists.
     */
    public static File getFile(int type, String name)
    {
        return new File(Debug.getFolder(type), name);
	}

    /** dummy exception class used to access run-time stack trace information. */
    private static class StackProbe extends java.lang.Exception {}

    /**
     * Captures the current stack trace.
     */
    private static StackTraceElement[] captureStackTrace()
    {
        // Capturing the trace through a throwable that is never thrown gives the current call
        // stack as elements.
        StackProbe probe = new StackProbe();
        return probe.getStackTrace();
    }

    /**
     * Writes stack trace elements starting at mark, at most methodLines of them.
     * @param wholeLine true to print class and method names only, false to print whole stack trace lines.
     * @param total true to note how many elements were left out.
     */
    private static void writeStackTrace(StackTraceElement trace[], PrintWriter out, int mark, int methodLines, boolean wholeLine, boolean total)
    {
        // The loop prints trace[mark] up to, but not including, trace[mark + methodLines], clipped
        // at the array end. For example, with length 10, mark 3 and 4 lines it prints indices 3 to
        // 6, and with total set it appends "remains: 3 elements.".
        int index = mark;

        for (; index < trace.length && index < mark + methodLines; index++)
        {
            // In this mode each entry ends with ", ", including the last one, and no line break is
            // written.
            if (wholeLine)
            {
                out.print(formatClassName(trace[index].getClassName()));
                out.print('.');
                out.print(trace[index].getMethodName());
                out.print(", ");
            }
            else
            {
                out.print("	at " + trace[index]);
                // A line break is written only between entries, so the result has no trailing
                // newline unless the remains note follows.
                if (index < trace.length-1 && index < (mark + methodLines) - 1) out.println();
            }
        }

        if (index < trace.length && true == total)
        {
            out.println();
            out.print("	 ... remains: ");
            out.print(trace.length - index);
            out.print(" elements.");
        }
    }

    private static String formatStackTrace(int mark, int methodLines, boolean wholeLine, boolean total)
    {
        StackTraceElement trace[] = Debug.captureStackTrace();
        // The capacity of about 120 characters per frame is only a sizing hint; the StringWriter
        // grows as needed.
        StringWriter message = new StringWriter(trace.length * 120);

        PrintWriter out = new PrintWriter(message);

        // The +2 skips the captureStackTrace and formatStackTrace frames. Public callers pass
        // 1 as mark, which also drops their own frame, so output starts at whoever called them.
        Debug.writeStackTrace(trace, out, mark+2, methodLines, wholeLine, total);

        return message.toString();
    }

    public static String getStackTrace(int methodLines)
    {
        return Debug.formatStackTrace(1, methodLines, false, true);
    }


    /**
     * Returns the class and method names of the current call point with a specific number of stack trace levels.
     * @param methodLines the number of stack traces lines to include.
     */
    public static String getMethodNames(int methodLines)
    {
        return Debug.formatStackTrace(1, methodLines, true, false);
    }

	/**
     * Returns the class and method names of the current call point.
     */
	public static String getCallerMethod()
    {
        // With stackTraceMax as the limit, this lists every frame from the caller outward, as
        // "Class.method, " pairs.
        return Debug.formatStackTrace(1, Debug.stackTraceMax, true, false);
    }

     /**
     * Returns the stack trace of the current call point.
     */
    public static String getStackTraceAll()
    {
        return Debug.formatStackTrace(1, Debug.stackTraceMax, false, true);
    }

    public static String describeCaller()
    {
        return DebugFormatter.describeSystemProperties();
	}

    public static String describe()
    {
        return DebugFormatter.describeMemory();
	}

    /**
     * The format overloads from here on pass their arguments to DebugFormatter without any checks;
     * the layout of their output and their handling of null are decided there.
     */
    public static String format(int[] numbers)
    {
        return DebugFormatter.formatIntArray(numbers);
    }

    public static String format(int numbers[], int tabs, int start, String name)
    {
        return DebugFormatter.formatIntRange(numbers, tabs, start, name);
    }

    public static String format(float numbers[], int tabs, int start, String name)
    {
        return DebugFormatter.formatFloatRange(numbers, tabs, start, name);
    }

	public static String format(char glyphs[], int tabs, int start, char separator)
    {
        return DebugFormatter.formatCharRange(glyphs, tabs, start, separator);
    }

    public static String format(byte numbers[], boolean includeName)
    {
        return DebugFormatter.formatByteArray(numbers, includeName);
    }

    public static String format(byte numbers[], int tabs, int start, boolean includeName)
    {
        return DebugFormatter.formatByteRange(numbers, tabs, start, includeName);
    }

    public static String format(String name, byte numbers[], int tabs, int start, int count, boolean includeName)
    {
        return DebugFormatter.formatByteArray(name, numbers, tabs, start, count, includeName);
    }

    public static String format(String name, byte numbers[], boolean includeName)
    {
        return DebugFormatter.formatByteArray(name, numbers, includeName);
    }

    public static String format(DataFlavor flavor)
    {
        return DebugFormatter.formatDataFlavor(flavor);
    }

    public static String formatInt(int number)
    {
        return DebugFormatter.toHex(number);
    }

	public static String format(Object object)
    {
        return DebugFormatter.identityString(object);
    }

    public static String formatHex(int hex)
    {
        return DebugFormatter.indent(hex);
    }

    public static String format(Class targetClass)
    {
        return DebugFormatter.simpleName(targetClass);
    }

    public static String format(Class targetClass, int excessCount)
    {
        return DebugFormatter.simpleName(targetClass, excessCount);
    }

	public static void format(StringBuilder builder, String text, int level)
    {
        DebugFormatter.appendLine(builder, text, level);
    }

    public static String format(Iterator iterator)
    {
        return DebugFormatter.join(iterator);
    }

    public static String format(String name, Node node, int level)
	{
        return DebugFormatter.formatNode(name, node, level);
	}

    public static String format(String name, NamedNodeMap map, int level)
	{
        return DebugFormatter.formatNamedNodeMap(name, map, level);
	}

    public static String format(String name, Map map, int level)
	{
        return DebugFormatter.formatMap(name, map, level);
	}

    public static String format(String name, Collection collection, int level)
	{
        return DebugFormatter.formatCollection(name, collection, level);
	}

    public static String format(String name, Iterator iterator, int level)
	{
        return DebugFormatter.formatIterator(name, iterator, level);
	}

    public static String format(String name, Object[] array, int level)
    {
        return DebugFormatter.formatObjectArray(name, array, level);
	}

    public static String format(String name, Enumeration enumerator, int level)
	{
        return DebugFormatter.formatEnumeration(name, enumerator, level);
	}

    public static String format(String name, Class targetClass, int level)
    {
        return DebugFormatter.describeClass(name, targetClass, level);
    }

    public static String format(String header, Class targetClass, boolean name, boolean superClasses, boolean interfaces, boolean constructors, int level)
	{
        return DebugFormatter.describeClass(header, targetClass, name, superClasses, interfaces, constructors, level);
	}

	public static String format(Color color)
	{
        return DebugFormatter.formatColor(color);
	}

    public static String format(String title, InputMap map, int level, boolean proceeded)
	{
        // The last two arguments are passed in the other order: proceeded comes before level.
        return DebugFormatter.formatInputMap(title, map, proceeded, level);
	}

    public static String format(String name, Container container, int level)
	{
        return DebugFormatter.formatContainer(name, container, level);
	}

    public static String format(String name, Component component, int level)
	{
        return DebugFormatter.formatComponent(name, component, level);
	}

    public static String format(String name, Rectangle bounds)
	{
        return DebugFormatter.formatRectangle(name, bounds);
	}

    public static String format(InetAddress address)
	{
        return DebugFormatter.formatInetAddress(address);
	}

	public static String format(Object object, int arraySize, boolean includeName)
    {
        return DebugFormatter.describeObject(object, arraySize, includeName);
    }

    public static String format(Object object, boolean inspectEveryField)
    {
        return DebugFormatter.describeObject(object, inspectEveryField);
    }

    public static String formatObject(Object object)
    {
        return DebugFormatter.describeObject(object);
    }

    public static String formatIndent(String text, int count)
    {
        return DebugFormatter.simpleName(text, count);
    }

    public static String formatClassName(String name)
    {
        return DebugFormatter.simpleName(name);
    }

	/**
	 * Ties a BufferingPrintStream to the registry's DebugStream record; its int argument is the
	 * stream's level threshold.
	 */
	protected static class BufferedDebugStream extends Debug.DebugStream
	{
        public BufferedDebugStream()
        {
            super(new BufferingPrintStream(), Debug.NO_INDENT);
        }

        public BufferedDebugStream(int level)
        {
            super(new BufferingPrintStream(), level);
        }
	}

	/**
	 * A PrintStream without autoflush, so printed text stays in the BufferOutputStream until flush
	 * is called on this stream.
	 */
	protected static class BufferingPrintStream extends PrintStream
	{
		public BufferingPrintStream()
		{
			super(new BufferOutputStream());
		}
	}

	protected static class BufferOutputStream extends java.io.OutputStream
    {
        /**
         * Shared between write and flush and guarded by synchronizing on this object.
         */
        private StringBuilder buffer = new StringBuilder();

        @Override
		public void write(int b) throws IOException
		{
			// Each byte is stored as the char with the same value, from 0 to 255, so a character
			// that the charset encodes in several bytes is stored as several chars.
			char c = (char)b;

			synchronized (this)
            {
                buffer.append(c);
			}
		}

        /**
         * Takes a snapshot under the lock and prints it outside the lock; an empty buffer prints
         * an empty line. The length it returns tells flush how much to remove.
         */
        protected int printBuffer()
        {
            String content;

            synchronized (this)
            {
                content = buffer.toString();
			}

			System.out.println(content);
			return content.length();
		}

        @Override
        public void flush()
		{
			// Flush prints the accumulated text as one line and then removes the printed text, keeping
			// what was written meanwhile.
			int len = printBuffer();

			synchronized (this)
            {
                buffer.delete(0, len);
			}
		}

        @Override
        public void close()
		{
			// Prints what remains and then drops the buffer, so close must be the last call: a
			// later write or flush would find a null buffer.
			flush();

			synchronized (this)
            {
                buffer = null;
			}
		}

    }

    /**
     * A registry record. A non-null fileName marks the stream as file-backed, which closeStream
     * and registerFileStream rely on to decide whether to close it.
     */
    private static class DebugStream
    {
        public PrintStream stream = null;
        public String fileName = null;
        /**
         * The threshold that writeLine compares print levels against.
         */
        public int level = 0;

        public DebugStream(String path, int level) throws IOException
        {
            File file = new File(path);
            // FileOutputStream without append, so any earlier content at the path is discarded.
            OutputStream fs = new FileOutputStream(file);
            this.stream = new PrintStream(fs, false, "UTF-8");
            this.fileName = path;
            this.level = level;
        }

        public DebugStream(PrintStream stream, int level)
        {
            this.stream = stream;
            this.fileName = null;
            this.level = level;
        }
    }

    /**
     * Orders levels by their number from VERBOSE (1) to FATAL (4). Equality and hashing use that
     * number, so a level built from the property value 3 equals ERROR.
     */
    public static final class ErrorLevel implements Comparable
    {
        private int value;

        public static final ErrorLevel VERBOSE = new ErrorLevel(1);
        public static final ErrorLevel WARNING = new ErrorLevel(2);
        public static final ErrorLevel ERROR = new ErrorLevel(3);
        public static final ErrorLevel FATAL = new ErrorLevel(4);

        /**
         * Leaves value at 0; it is reached only through the int constructor, which then sets a
         * value from 1 to 4.
         */
        private ErrorLevel()
        {
        }

        private ErrorLevel(int value)
        {
            this();

            // values outside VERBOSE..FATAL fall back to ERROR
            if (value < 1 || value > 4) value = 3;
            this.value = value;
		}

        public boolean isEnabled()
        {
            // Compares with the global threshold. For example, under WARNING (2), ERROR (3) is
            // enabled and VERBOSE (1) is not.
            return this.value >= errorLevel.value;
		}

		/**
		 * Uses compareTo, so passing null or a non-ErrorLevel throws instead of returning false.
		 */
		public boolean equals(Object another)
		{
			return 0 == this.compareTo(another);
		}

		public int hashCode()
		{
			return this.value;
		}

		/**
		 * This tag is the prefix printLevel puts in front of each message.
		 */
		public String toString()
		{
			return "[" + this.value + "] ";
		}

        public int compareTo(Object another)
        {
            // The cast throws ClassCastException for anything that is not an ErrorLevel.
            int anotherValue = ((ErrorLevel)another).value;

            return (this.value < anotherValue) ? -1 : (this.value > anotherValue) ? 1 : 0;
		}
	}
}
