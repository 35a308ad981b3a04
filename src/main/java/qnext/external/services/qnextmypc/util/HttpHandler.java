/*
 * Static helpers for the HTTP side of the service. serveHtmlTemplate picks an index page variant
 * from the client parameter or the User-Agent header, loads it as a resource of the given class,
 * fills its %PORT%, %SID%, %DSTID%, %URLRS% and %USERAGENT% placeholders and writes it as no-cache
 * UTF-8 HTML. sendRedirect writes a fallback page plus a Location header and returns a status line
 * prefix. getSessionId reads the session id, first tracing every header, query and parameter when
 * HTTP tracing is on.
 */
package qnext.external.services.qnextmypc.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.common.util.text.encoding.TextEncoder;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.remote.ServiceException;
import qnext.external.services.qnextmypc.wwwroot.applet.option.MyPcProtocol;
import qnext.services.api.ResourceAPI;

/**
 * Утилитные методы, обрабатывающие HTTP, принимающие значения как аргументы,
 * но не хранящие их.
 */
public final class HttpHandler {

	public final static boolean debugEnabled = false;

	private static final boolean secureOnly = false;

	/**
	 * Status number put into the line sendRedirect returns; 307 is HTTP's Temporary Redirect.
	 */
	private static final int redirectStatus = 307;
	private static final String httpStatusPrefix = "HTTP/1.1 ";
	private static final String locationHeader = "Location";

	/**
	 * Matches agents shaped like "Mozilla/x (compatible; MSIE ver; platform...)" and selects the
	 * ie_ page variant.
	 */
	private static final Pattern ieUserAgentPattern =
		Pattern.compile("Mozilla/[0-9.]+ \\(compatible; (MSIE) ([0-9.]+); ([^\\);]+)[\\);].*");

	/**
	 * Matches agents with a platform field, a single uppercase letter field and another field in
	 * parentheses, later followed by Firefox or Chrome and an optional version; selects the ff_
	 * variant.
	 */
	private static final Pattern firefoxUserAgentPattern =
		Pattern.compile("Mozilla/[0-9.]+ \\(([^;]+); [A-Z]; ([^;]+); [^\\\\)]+\\).+ (Firefox|Chrome)/*([0-9.]*).*");

	private static final String indexPage = "index.html";

	/**
	 * Returns the HTML that ResourceAPI.readHTML finds for pageUrl relative to resourceClass;
	 * selectIndexPage treats a null result as not found.
	 */
	private static final String loadPage(final String pageUrl , final Class resourceClass) {

		String html = null;

		if( null == html) {

			html = ResourceAPI.readHTML(resourceClass, pageUrl);
		}

		return html;
	}

	/**
	 * Подбирает версию HTML файла исходя из переданных параметров
	 * @param <code>client</code> параметр &?client= или null
	 * @param <code>agent</code> заголовок User-Agent или null
	 * @return содержимое HTML файла
	 */

	private static final String selectIndexPage(final String client,
												final String agent,
												final Class resourceClass) throws ServiceException {

		String pageUrl = null;

		// 1. Выбираем по параметру &client=

		if (null != client && client.length() > 0) {

			// client=base maps to the plain page; any other value becomes a prefix, so client=ff
			// gives ff_index.html.
			if (true == client.equals("base")) {

				pageUrl = indexPage;
			}
			else {

				pageUrl = new StringBuilder().append(client).append('_').append(indexPage).toString();
			}
		}

		// 2. Выбираем по заголовку "User-Agent"

		if (null == pageUrl && null != agent && agent.length() > 0) {

			// Reached only when no client parameter was given; an agent matching neither pattern
			// leaves pageUrl null, so the plain page is used.
			if (ieUserAgentPattern.matcher(agent).matches()) {

				pageUrl = "ie_" + indexPage;
			}
			else if (firefoxUserAgentPattern.matcher(agent).matches()) {

				pageUrl = "ff_" + indexPage;
			}
		}

		if (null == pageUrl) {

			pageUrl = indexPage;
		}

		String html = null;

		html = loadPage(pageUrl,resourceClass);

		if (null == html) {

			MyPCLog.getInstance().logDebug("SrvRes", "Cannot load html: " + pageUrl);

			// A missing variant falls back once to index.html; if index.html itself was the page
			// missing, no second load is tried and the exception below names it.
			if (false == pageUrl.equals(indexPage)) {

				pageUrl = indexPage;

				html = loadPage(pageUrl,resourceClass);
			}
		}

		// 3. Не загрузив базовый, мы не сможем работать

		if (html == null) {

			throw new ServiceException(ServiceException.ERROR_RESOURCE_NOT_FOUND, "Cannot find main html " + pageUrl);
		}

		return html;
	}

	/**
	 * Throws ServiceException only when no index page can be loaded; placeholders are replaced by
	 * regular expression, so every occurrence in the page is substituted.
	 */
	public static void serveHtmlTemplate(final Class resourceClass,final URL rsUrl, final HTTPConnect connect, final int sid) throws ServiceException{

		final String client = connect.request.getParam("client");
		final String userAgent = connect.request.getHeader("User-Agent");

		String html = selectIndexPage(client, userAgent,resourceClass);

		final int dstUid = connect.getDestinationUID();
		final int listeners[] = connect.getListenerPorts();

		// Builds a colon-ended list of the request port followed by each listener port in order:
		// request port 80 with listeners 5000 and 5001 gives "80:5000:5001:".
		String fullport = "" + Integer.toString(connect.request.getPort()) + ':';

		for (int i = 0; i < listeners.length; ++i) {

			fullport += Integer.toString(listeners[i]) + ':';
		}

		html = html.replaceAll("%PORT%", fullport);
		html = html.replaceAll("%SID%", Integer.toString(sid));
		html = html.replaceAll("%DSTID%", Integer.toString(dstUid));
		html = html.replaceAll("%URLRS%",rsUrl.toExternalForm());

		// The raw agent goes through TextEncoder before it is put into the page; with no agent
		// header the literal Unknown is used.
		html = html.replaceAll("%USERAGENT%", (null != userAgent) ? TextEncoder.encode(userAgent) : "Unknown");

		writeHtml(connect, html);
	}

	/**
	 * Посылает пользователю страницу с редиректом на клиент MyPC
	 * @return строку HTTP статуса
	 */
	
	public static final String sendRedirect(int sessionID, final URL rsUrl, final HTTPConnect connect) {

		// The protocol URL built from the RS address and the session id is used both as the
		// Location header and as the visible link.
		String protocol = MyPcProtocol.buildUrl(rsUrl.toExternalForm(),sessionID,"us","en");

		String html = 
			"<html>" +
			"<head><title>MyPC Client</title></head>" +
			"<body><p>You will be redirected in a moment. If it does not, open:<br>" +
			"<a href=\"" + protocol + "\">" + protocol + "</a></p></body></html>";

		connect.response.addHeader(locationHeader, protocol);

		writeHtml(connect, html);

		// Returns "HTTP/1.1 307 " with its trailing space; this method only adds headers and body,
		// it does not set the status itself.
		return httpStatusPrefix + String.valueOf(redirectStatus) + " ";
	}

	private static final void writeHtml(final HTTPConnect connect, final String html) {

		connect.response.out(html);
		connect.response.addHeader("Content-Type", "text/html;charset=UTF-8");
		connect.response.addHeader("Cache-Control", "no-cache");
	}

	private static void copyHeaders(final Request source, final Map target) {

		for (int n = 0, count = source.countHeaders(); n < count; ++n) {

			final String key = source.getHeaderKey(n);

			target.put(key, source.getHeader(key));
		}
	}

	private static void copyQuery(final Request source, final Map target) {

		for (int n = 0, count = source.countQuery(); n < count; ++n) {

			final String key = source.getQueryKey(n);

			target.put(key, source.getQuery(key));
		}
	}

	private static void copyParams(final Request source, final Map target) {

		for (int n = 0, count = source.countParams(); n < count; ++n) {

			final String key = source.getParamKey(n);

			target.put(key, source.getParam(key));
		}
	}

	/**
	 * Copies headers, then query, then form parameters into one map; a later source overwrites an
	 * entry with the same key, so a parameter wins over a header of the same name.
	 */
	private static final Map collectRequestParams(final HTTPConnect connect) {

		final Map result = new HashMap();

		copyHeaders(connect.request, result);
		copyQuery(connect.request, result);
		copyParams(connect.request, result);

		return result;
	}

	public static final int getSessionId(final HTTPConnect connect) {

		if (true == MyPCLog.traceHttp) {
			// The map is built only while HTTP tracing is on, so normal requests skip the copying.
			final Map params = collectRequestParams(connect);

			MyPCLog.getInstance().logTrace("SrvHttp", Debug.format("Http Request: ", params, 1));
		}

		int sessionId = 0;

		// If getSessionID throws NumberFormatException the warning is logged and 0 is returned, so
		// callers cannot tell a malformed id from id 0.
		try {

			sessionId = connect.getSessionID();

		} catch (final NumberFormatException exception) {

			MyPCLog.getInstance().logWarnException("SrvHttp",exception);
		}

		return sessionId;
	}
}
