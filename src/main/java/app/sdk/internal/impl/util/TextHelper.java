/*
 * Two string helpers: a StringBuilder seeded with text, and plain concatenation.
 */
package app.sdk.internal.impl.util;

public class TextHelper {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
