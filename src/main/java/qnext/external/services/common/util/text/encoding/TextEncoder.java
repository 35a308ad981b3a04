/*
 * Escapes the five HTML-significant characters as entities, so text can go into element content or
 * quoted attribute values; every other character is copied unchanged.
 */
package qnext.external.services.common.util.text.encoding;

/**
 * Makes text safe to put into an HTML page.
 */
public final class TextEncoder
{
    private TextEncoder()
    {
    }

    public static String encode(String text)
    {
        // The extra 16 is only an initial capacity for the entity expansions, and a null text
        // fails here with a NullPointerException.
        StringBuilder to = new StringBuilder(text.length() + 16);
        for (int n = 0; n < text.length(); n++)
        {
            char c = text.charAt(n);
            switch (c)
            {
                case '<': to.append("&lt;"); break;
                case '>': to.append("&gt;"); break;
                case '&': to.append("&amp;"); break;
                case '"': to.append("&quot;"); break;
                case '\'': to.append("&#39;"); break;
                default: to.append(c);
            }
        }
        return to.toString();
    }
}
