package com.google.android.apps.reader.content;

class Snippet {

    private static final int DEFAULT_MAX_LENGTH = 100;

    private static final String UNPRINTABLE = "\ufffc";

    private static final char ELLIPSIS = '\u2026';

    /**
     * Strips to plain text, removes U+FFFC characters and trims. Text of more than maxLength
     * characters is cut to maxLength, trimmed and ends with an ellipsis. With maxLength 100, a
     * 100-character text is returned whole.
     */
    static final String valueOf(String string, int maxLength) {
        if (string == null) {
            throw new NullPointerException();
        }
        String snippet = PlainText.valueOf(string);
        snippet = snippet.replace(UNPRINTABLE, "");
        snippet = snippet.trim();
        if (snippet.length() > maxLength) {
            snippet = snippet.substring(0, maxLength).trim();
            snippet = snippet + ELLIPSIS;
        }
        return snippet;
    }

    public static final String valueOf(String string) {
        return valueOf(string, DEFAULT_MAX_LENGTH);
    }

    private Snippet() {
    }

}
