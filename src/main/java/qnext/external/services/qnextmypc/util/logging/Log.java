/*
 * Records service events through its own java.util.logging logger, which writes a single file
 * through LogFormatter and is set up once when the class loads. Most callers pass an index into a
 * fixed table of MessageFormat patterns plus optional detail strings; those public variants funnel
 * through logWithLevel into writeLog, which fills the placeholders, logs the text, and mirrors it
 * to MyPCLog's trace when auth tracing is on. Failures during setup or formatting are reported to
 * MyPCLog instead of being thrown to the caller.
 */
package qnext.external.services.qnextmypc.util.logging;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.remote.Session;
import qnext.external.services.qnextmypc.remote.ServiceException;

public class Log {

	private static final boolean verbose = false;

	/**
	 * Each MSG_ constant is an index into MESSAGES below, so the constants and the array entries
	 * must stay in the same order.
	 */
	public static final int MSG_SERVICE_INITIALIZED = 0;
	public static final int MSG_SERVICE_DESTROYED = 1;
	public static final int MSG_NATIVE_LOADED = 2;
	public static final int MSG_NATIVE_RELEASED = 3;

	public static final int MSG_SERVICE_ENABLED = 4;
	public static final int MSG_SERVICE_DISABLED = 5;
	public static final int MSG_RS_AUTH = 6;
	public static final int MSG_HTTP_AUTH = 7;
	public static final int MSG_TCP_AUTH = 8;
	public static final int MSG_HTTP_NORMAL_RESPONSE = 9;
	public static final int MSG_HTTP_REJECTED = 10;
	public static final int MSG_TCP_CONNECTION = 11;
	public static final int MSG_TCP_SOCKET_CREATED = 12;
	public static final int MSG_TCP_SOCKET_CLOSED = 13;
	public static final int MSG_CLIENT_CONNECTED = 14;
	public static final int MSG_CLIENT_DISCONNECTED = 15;

	public static final int MSG_NOT_STARTED = 16;
	public static final int MSG_ACCOUNT_EXISTS = 17;
	public static final int MSG_ENABLE_ERROR = 18;
	public static final int MSG_SSL_ERROR = 19;
	public static final int MSG_INIT_ERROR = 20;
	public static final int MSG_RS_AUTH_ERROR = 21;
	public static final int MSG_HTTP_AUTH_ERROR = 22;
	public static final int MSG_TCP_AUTH_ERROR = 23;
	public static final int MSG_NATIVE_LOAD_ERROR = 24;
	public static final int MSG_DISABLE_ERROR = 25;
	public static final int MSG_ACCOUNT_UPDATE_ERROR = 26;
	public static final int MSG_APP_LIST_ERROR = 27;

	/**
	 * Expected size of MESSAGES; on a mismatch the static block only writes a debug line, and
	 * class loading carries on.
	 */
	static final int MESSAGE_COUNT = 28;

	/**
	 * Patterns use MessageFormat placeholders; {0} and {1} are filled from the details array in
	 * order, and extra details are ignored.
	 */
	private static final String[] MESSAGES = {
		"Service is initialized",
		"Service is destroyed",
		"Native libraries is loaded",
		"Native libraries is released",
		"Service is enabled",
		"Service is disabled",
		"RS authentication for account \"{0}\", session: {1}",
		"HTTP authentication for {0}",
		"TCP authentication for {0}",
		"Send normal HTTP response to {0}",
		"Send rejected HTTP response. Message: {0}",
		"Incomming TCP connection from {0} (sid={1})",
		"Create TCP socket on address {0}",
		"Close TCP socket on address {0}",
		"Connect client with {0}",
		"Disconnect client with {0}",
		"Help Desk service is not started",
		"The account {0} exist",
		"The service cannot be enabled . Error: {0}",
		"Cannot validate SSL security {0}",
		"Internal error in initialization of service: {0}",
		"Internal error in RS authentication: {0}",
		"Internal error in HTTP authentication: {0}",
		"Internal error in TCP authentication: {0}",
		"The native library cannot be loaded.. Error: {0}",
		"Service cannot be disabled.. Error: {0}",
		"The account {0} cannot be updated.",
		"List with running applications cannot be obtained.. Error: {0}"
	};

	final static File logFile = Debug.getFile(Debug.LOG_FOLDER, "qnextmypc.log");

	private final static String LOGGER_NAME = "MyPCLogger";

	private static Logger logger = null;

	/**
	 * With a file count of 1 the handler keeps a single file and starts it over once it passes
	 * this limit.
	 */
	private static final int LOG_FILE_LIMIT = 10 * 1024; // 10 KB

	static {

		if (MESSAGE_COUNT != MESSAGES.length) {

			MyPCLog.getInstance().logDebug("SrvLog", "Logger invalid static strings");
		}

		logger = Logger.getLogger(LOGGER_NAME);

		try {

			final Handler handler = new FileHandler(logFile.getPath(), LOG_FILE_LIMIT, 1);

			handler.setFormatter(new LogFormatter());

			logger.addHandler(handler);
			// Parent handlers are turned off so records reach only this file and not the root
			// logger's handlers.
			logger.setUseParentHandlers(false);

		}
		catch (final Throwable thrown) {

			// If the FileHandler cannot be created, the line above is never reached, so parent
			// handlers stay on and records go to whatever handlers the root logger has.
			MyPCLog.getInstance().logException("SrvLog", thrown);
		}
	}

	/**
	 * Uses the exception's own message instead of the MESSAGES table, with no arguments, so the
	 * text is logged unformatted.
	 */
	public static void logWarningException(final ServiceException exception) {

		writeLog(Level.WARNING, exception.getMessage(), null);
	}

	public static void logInfoMessage(final int messageId) {

		logWithLevel(Level.INFO, messageId, (String[])null);
	}

	public static void logInfoWithDetail(final int messageId, final String detail) {

		logInfoWithDetails(messageId, new String[] { detail });
	}

	public static void logInfoWithTwoDetails(final int messageId, final String detail1, final String detail2) {

		logInfoWithDetails(messageId, new String[] { detail1 , detail2 });
	}

	public static void logInfoWithDetails(final int messageId, final String[] details) {

		logWithLevel(Level.INFO, messageId, details);
	}

	public static void logLevelMessage(final Level level, final int messageId, final String detail) {

		logWithLevel(level, messageId, new String[] { detail });
	}

	public static void logWarningThrowable(final int messageId, final Throwable throwable) {

		// The detail is the throwable's class in Class.toString form, such as "class
		// java.io.IOException", followed by its message, which may print as "null".
		logLevelMessage(Level.WARNING, messageId, throwable.getClass() + " " + throwable.getMessage());
	}

	public static void logClientEvent(final int messageId, final Session client) {

		// A null client is reported as severe to MyPCLog; otherwise the detail joins account,
		// redirect-session uid and IP, so getRedirectSession() and getProperties() must not return
		// null.
		if (null == client) {

			MyPCLog.getInstance().logSevere("SrvLog", "Invalid client: " + client);

		} else {

			logInfoWithDetail(messageId, " account: " + client.getAccount() +
				" (sid=" + client.getRedirectSession().getUid() + ", address=" +
				client.getProperties().getIp() + ")");
		}
	}

	private static void logWithLevel(final Level level, final int messageId, final String[] details) {

		String message = getMessageText(messageId);

		writeLog(level, message, details);
	}

	private static String getMessageText(final int messageId) {

		String text;

		// Ids outside 0 to MESSAGES.length - 1 log a notice and yield "Unknown", so a bad id still
		// writes an entry instead of throwing.
		if (messageId < MESSAGES.length && messageId >= 0) {

			text = MESSAGES[messageId];

		} else {

			MyPCLog.getInstance().logNotice("SrvLog", "Invalid message id: " + messageId);

			text = "Unknown";
		}

		return text;
	}

	private static void writeLog(final Level level, String message, final Object[] args) {

		try {

			// Formatting runs only when details are present, so a pattern logged without details
			// keeps its braces: MSG_TCP_AUTH alone writes "TCP authentication for {0}".
			if (null != args && args.length > 0) {

				message = MessageFormat.format(message, args);
			}

			if (null != logger) {

				logger.log(level, message);
			}

			// The same text also goes to MyPCLog's SrvAuth trace whenever traceAuth is set,
			// whether or not the file logger exists.
			if (true == MyPCLog.traceAuth) {

				MyPCLog.getInstance().logTrace("SrvAuth", message);
			}

		} catch (final RuntimeException ex) {

			MyPCLog.getInstance().logWarnException("SrvLog", ex);
		}
	}
}
