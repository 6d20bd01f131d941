/*
 * Parses the quick-add JSON reply into a QuickAddResponse.
 */
package com.google.android.apps.reader.content;

import com.google.android.feeds.JsonContentHandler;

import org.json.JSONException;
import org.json.JSONObject;

class QuickAddContentHandler extends JsonContentHandler {

	/** {@inheritDoc} */
	@Override
	protected QuickAddResponse getContent(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		String query = object.optString("query");
		int numResults = object.optInt("numResults");
		boolean moreResults = object.optBoolean("moreResults");
		boolean webfeedConfirmation = object.optBoolean("webfeedConfirmation");
		// Missing fields become "" for query, 0 and false otherwise. streamId alone defaults to
		// null, which is what run branches on.
		String streamId = object.optString("streamId", null);
		return new QuickAddResponse(query, streamId, numResults, moreResults, webfeedConfirmation);
	}
}
