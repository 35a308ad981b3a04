/* Stand-in for the host application's web server API (the host is not part of this project). */
package qnext.client.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request as the host parses it: the path, its query, the headers and the form body. */
public class Request
{
    private final String method;
    private final String path;
    private final int port;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Reads the request from its first line on; the body is read as a form when it has a length. */
    public Request(String firstLine, BufferedReader in, int port) throws IOException
    {
        String[] parts = firstLine.split(" ");
        this.method = parts[0];
        String target = (parts.length > 1) ? parts[1] : "/";
        int q = target.indexOf('?');
        this.path = (q < 0) ? target : target.substring(0, q);
        this.port = port;
        if (q >= 0)
        {
            parse(target.substring(q + 1), query);
        }
        for (String line = in.readLine(); (null != line) && (false == line.isEmpty()); line = in.readLine())
        {
            int c = line.indexOf(':');
            if (c > 0)
            {
                headers.put(line.substring(0, c).trim(), line.substring(c + 1).trim());
            }
        }
        params.putAll(query);
        String length = headers.get("Content-Length");
        if (null != length)
        {
            char[] body = new char[Integer.parseInt(length)];
            int n = 0;
            for (int r; (n < body.length) && ((r = in.read(body, n, body.length - n)) > 0); n += r)
            {
            }
            parse(new String(body, 0, n), params);
        }
    }

    private static void parse(String text, Map<String, String> to)
    {
        for (String pair : text.split("&"))
        {
            int e = pair.indexOf('=');
            if (e > 0)
            {
                to.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public String getMethod()
    {
        return method;
    }

    public String getPath()
    {
        return path;
    }

    public int getPort()
    {
        return port;
    }

    public String getParam(String key)
    {
        return params.get(key);
    }

    public int countParams()
    {
        return params.size();
    }

    public String getParamKey(int n)
    {
        return (String)params.keySet().toArray()[n];
    }

    public String getHeader(String key)
    {
        return headers.get(key);
    }

    public int countHeaders()
    {
        return headers.size();
    }

    public String getHeaderKey(int n)
    {
        return (String)headers.keySet().toArray()[n];
    }

    public String getQuery(String key)
    {
        return query.get(key);
    }

    public int countQuery()
    {
        return query.size();
    }

    public String getQueryKey(int n)
    {
        return (String)query.keySet().toArray()[n];
    }
}
