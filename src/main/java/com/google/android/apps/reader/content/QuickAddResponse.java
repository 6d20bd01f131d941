/*
 * Immutable holder for a parsed quick-add reply. streamId is null when the reply names no stream.
 */
package com.google.android.apps.reader.content;

class QuickAddResponse {

	public final String query;
	public final String streamId;
	public final int numResults;
	public final boolean moreResults;
	public final boolean webfeedConfirmation;

	public QuickAddResponse(String query, String streamId, int numResults, boolean moreResults,
			boolean webfeedConfirmation) {
		this.query = query;
		this.streamId = streamId;
		this.numResults = numResults;
		this.moreResults = moreResults;
		this.webfeedConfirmation = webfeedConfirmation;
	}
}
