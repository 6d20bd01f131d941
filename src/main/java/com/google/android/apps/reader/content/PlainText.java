/*
 * Turns a string that may hold HTML into plain text, leaving it unchanged when it already looks
 * plain.
 */
package com.google.android.apps.reader.content;

import android.text.Html;

class PlainText {

	private static final String HTML_CHARACTERS = "&<>\r\n";

	/**
	 * A string is treated as HTML if it holds any of & < > CR or LF. For example "a &amp; b" fails
	 * this test.
	 */
	static boolean isPlainText(String maybePlaintext) {
		for (int i = 0; i < maybePlaintext.length(); i++) {
			char c = maybePlaintext.charAt(i);
			if (HTML_CHARACTERS.indexOf(c) != -1) {
				return false;
			}
			// Two whitespace characters in a row also count as HTML, because rendering would
			// collapse them.
			if (i > 0 && Character.isWhitespace(c)
					&& Character.isWhitespace(maybePlaintext.charAt(i - 1))) {
				return false;
			}
		}
		return true;
	}

	public static String valueOf(String maybePlaintext) {
		maybePlaintext = maybePlaintext.trim();
		if (!isPlainText(maybePlaintext)) {
			maybePlaintext = Html.fromHtml(maybePlaintext).toString();
		}
		return maybePlaintext;
	}

	private PlainText() {
	}
}
