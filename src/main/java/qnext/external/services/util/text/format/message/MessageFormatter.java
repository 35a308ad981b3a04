package qnext.external.services.util.text.format.message;

/**
 * Puts arguments into {n} placeholders. Unlike java.text.MessageFormat it leaves apostrophes
 * alone, so skin strings such as "can't" stay as they are.
 */
public final class MessageFormatter
{
    private MessageFormatter()
    {
    }

    /**
     * @return the pattern with each {n} replaced by String.valueOf(args[n]); a placeholder out of
     *         range stays as it is, and a null args gives the pattern unchanged
     */
    public static String format(String pattern, Object[] args)
    {
        if ((null == pattern) || (null == args))
        {
            return pattern;
        }
        StringBuilder to = new StringBuilder(pattern.length() + 16);
        int n = 0;
        while (n < pattern.length())
        {
            char c = pattern.charAt(n);
            // close must be past n+1, so "{}" is copied unchanged.
            int close = ('{' == c) ? pattern.indexOf('}', n) : -1;
            int index = (close > n + 1) ? parseIndex(pattern.substring(n + 1, close)) : -1;
            if ((index >= 0) && (index < args.length))
            {
                to.append(String.valueOf(args[index]));
                // For example, "{0} of {2}" with the args a and b gives "a of {2}".
                n = close + 1;
            }
            else
            {
                // Only this character is copied, so a later placeholder still matches: "{{0}"
                // gives "{a".
                to.append(c);
                n++;
            }
        }
        return to.toString();
    }

    private static int parseIndex(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (false == Character.isDigit(text.charAt(i)))
            {
                return -1;
            }
        }
        // At most five digits, so parseInt cannot overflow; "{123456}" stays as it is.
        return (text.length() < 6) ? Integer.parseInt(text) : -1;
    }
}
