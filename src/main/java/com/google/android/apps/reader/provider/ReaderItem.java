/*
 * Reads an item's numeric ID from a slash-separated string by parsing the text after the last
 * slash as unsigned hexadecimal.
 */
package com.google.android.apps.reader.provider;

public class ReaderItem {
    private static long parseUnsignedLong(String s, int start, int end, int radix) {
        if (s == null) {
            throw new NullPointerException();
        }

        long result = 0;

        for (int i = start; i < end; i++) {
            char c = s.charAt(i);

            int digit = Character.digit(c, radix);

            if (digit == -1) {
                throw new NumberFormatException(s.substring(start, end));
            }

            // Sixteen hex digits fill all 64 bits, so "ffffffffffffffff" comes out as -1.
            result = (radix * result) + digit;
        }

        return result;
    }

    public static long getItemId(String itemId) {
        int separator = itemId.lastIndexOf('/');

        if (separator == -1) {
            throw new IllegalArgumentException(itemId);
        }

        // For "a/1f", separator is 1 and digits "1f" give 31; a trailing slash leaves an empty
        // range, yielding 0.
        return parseUnsignedLong(itemId, separator + 1, itemId.length(), 16);
    }

    private ReaderItem() {
    }
}
