package qnext.external.services.common.engine.api.text;

/**
 * Checks and cleans text against ranges of allowed characters; each range is an inclusive pair
 * {low, high} of code units.
 */
public final class MessageFormatter
{
    private MessageFormatter()
    {
    }

    /**
     * Ranges are tried in order and may overlap; an empty array matches nothing.
     */
    private static boolean isWithin(char c, int[][] ranges)
    {
        for (int[] range : ranges)
        {
            if ((c >= range[0]) && (c <= range[1]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when every character lies in one of the ranges
     */
    public static boolean isWithinRanges(String text, int[][] ranges)
    {
        // Empty text passes with any ranges, even none.
        for (int n = 0; n < text.length(); n++)
        {
            if (false == isWithin(text.charAt(n), ranges))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the text with each character outside the ranges replaced
     */
    public static String replaceOutsideRanges(String text, int[][] ranges, int replacement)
    {
        // Each character is replaced one for one, so the length never changes.
        StringBuilder to = new StringBuilder(text);
        for (int n = 0; n < to.length(); n++)
        {
            if (false == isWithin(to.charAt(n), ranges))
            {
                // Cast to char, so only the low 16 bits of the replacement are kept.
                to.setCharAt(n, (char)replacement);
            }
        }
        return to.toString();
    }
}
