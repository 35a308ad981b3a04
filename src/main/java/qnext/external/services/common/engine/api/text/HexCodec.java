package qnext.external.services.common.engine.api.text;

/**
 * Bytes to hexadecimal text and back, two digits a byte.
 */
public final class HexCodec
{
    private HexCodec()
    {
    }

    /**
     * @param upperCase digits A-F, else a-f
     */
    public static String toHex(byte[] bytes, int offset, int length, boolean upperCase)
    {
        String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        StringBuilder to = new StringBuilder(length * 2);
        // The range offset to offset plus length must lie within bytes, or indexing throws.
        for (int n = offset; n < offset + length; n++)
        {
            // The shift sign-extends, and the mask keeps the high digit in 0-15: byte -85 (0xAB)
            // gives "ab".
            to.append(digits.charAt((bytes[n] >> 4) & 0xF)).append(digits.charAt(bytes[n] & 0xF));
        }
        return to.toString();
    }

    /**
     * @param upperCase only digits A-F are accepted, else a-f; the other case is refused too
     * @throws IllegalArgumentException when the text is not length bytes of hexadecimal
     */
    public static byte[] fromHex(String text, int length, boolean upperCase)
    {
        // Null or a wrong length is refused before any digit is read; length 3 needs exactly 6
        // characters.
        if ((null == text) || (text.length() != length * 2))
        {
            throw new IllegalArgumentException("Expected " + (length * 2) + " hex digits");
        }
        byte[] bytes = new byte[length];
        for (int n = 0; n < length; n++)
        {
            // Two digits make one byte, the first as the high half: "7f" gives 0x7F.
            bytes[n] = (byte)((digit(text.charAt(2 * n), upperCase) << 4) | digit(text.charAt(2 * n + 1), upperCase));
        }
        return bytes;
    }

    private static int digit(char c, boolean upperCase)
    {
        if ((c >= '0') && (c <= '9'))
        {
            return c - '0';
        }
        char a = upperCase ? 'A' : 'a';
        // Only six letters count as digits, so 'g' or a letter of the other case reaches the
        // exception.
        if ((c >= a) && (c <= a + 5))
        {
            return c - a + 10;
        }
        throw new IllegalArgumentException("Not a hex digit: " + c);
    }
}
