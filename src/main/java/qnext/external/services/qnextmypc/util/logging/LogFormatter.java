/*
 * Formats each record as one line: its time as yyyy.MM.dd HH:mm:ss, the localized level name, a
 * colon, and the message after Formatter.formatMessage, ended by TextConstants.NEW_LINE.
 */
package qnext.external.services.qnextmypc.util.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import qnext.external.services.common.util.text.TextConstants;

public class LogFormatter extends Formatter {

	Date date = new Date();

	private final static String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";

	private SimpleDateFormat dateFormat;
	private Object args[] = new Object[1];

	/**
	 * Synchronized because the Date and the SimpleDateFormat are reused across calls and
	 * SimpleDateFormat is not thread-safe; the formatter is built on first use.
	 */
	@Override
	public synchronized String format(final LogRecord record) {

		final StringBuffer text = new StringBuffer();

		date.setTime(record.getMillis());
		args[0] = date;

		if (dateFormat == null)
		{
			dateFormat = new SimpleDateFormat(DATE_FORMAT);
		}

		text.append(dateFormat.format(date));
		text.append(" ");

		String message = formatMessage(record);

		text.append(record.getLevel().getLocalizedName());
		text.append(": ");
		text.append(message);
		text.append(TextConstants.NEW_LINE);

		return text.toString();
	}
}
