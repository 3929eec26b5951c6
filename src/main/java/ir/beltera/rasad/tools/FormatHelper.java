package ir.beltera.rasad.tools;

/**
 * Display formatting helpers.
 */
public class FormatHelper {

    /**
     * Replaces the ASCII digits 0-9 with the Persian digits ۰-۹ and leaves every other character
     * as it is. null gives "".
     */
    public static String toPersianNumber(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }
}
