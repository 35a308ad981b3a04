/* Stand-in for the host application's web server API (the host is not part of this project). */
package qnext.client.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Records the headers and body an application gives; a Location header makes it a 307 redirect. */
public class Response
{
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final StringBuilder body = new StringBuilder();

    public void addHeader(String key, String value)
    {
        headers.put(key, value);
    }

    public void out(String text)
    {
        body.append(text);
    }

    public int getStatus()
    {
        return headers.containsKey("Location") ? 307 : 200;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + getStatus() + (307 == getStatus() ? " Temporary Redirect" : " OK") + "\r\n");
        for (Map.Entry<String, String> h : headers.entrySet())
        {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(data.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }
}
