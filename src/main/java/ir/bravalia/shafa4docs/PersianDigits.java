/*
 * Static, stateless digit mapping done one character at a time; the string length never changes.
 */
package ir.bravalia.shafa4docs;

/**
 * Converts digits between Latin (0-9) and Persian (۰-۹); other characters stay as they are.
 */
public class PersianDigits {

    public static String toPersianDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Relies on the Persian digits being consecutive code points: '7' becomes '۰' + 7,
            // that is '۷'.
            builder.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        }
        return builder.toString();
    }

    /**
     * Persian and Arabic-Indic digits both become Latin digits.
     */
    public static String toEnglishDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') {
                c = (char) ('0' + (c - '۰'));
            } else if (c >= '٠' && c <= '٩') {
                c = (char) ('0' + (c - '٠'));
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
