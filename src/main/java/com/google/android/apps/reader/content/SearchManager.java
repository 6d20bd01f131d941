package com.google.android.apps.reader.content;

/**
 * Constants for managing the search manager interface.
 */
interface SearchManager {
    /**
     * Value for {@link #SUGGEST_COLUMN_SHORTCUT_ID} indicating that the
     * suggestion should never be made into a shortcut.
     */
    String SUGGEST_NEVER_MAKE_SHORTCUT = "_-1";

    /**
     * The name of the column containing a URL shown as the second line of
     * text of a suggestion.
     */
    String SUGGEST_COLUMN_TEXT_2_URL = "suggest_text_2_url";

    /**
     * The content URI path for suggesting search results.
     */
    String SUGGEST_URI_PATH_QUERY = "search_suggest_query";

    /**
     * The query parameter key for the maximum number of suggestions to
     * return.
     */
    String SUGGEST_PARAMETER_LIMIT = "limit";

    /**
     * The name of the column containing the query.
     * <p>
     * Optional suggestions cursors should provide this to specify the query
     * text for which the search will be performed when the user clicks on a
     * suggestion.
     */
    String SUGGEST_COLUMN_QUERY = "suggest_intent_query";

    /**
     * The name of the column containing extra data for the suggested intent.
     */
    String SUGGEST_COLUMN_INTENT_EXTRA_DATA = "suggest_intent_extra_data";

    /**
     * The name of the column containing the id appended to the intent data
     * URI of a suggestion.
     */
    String SUGGEST_COLUMN_INTENT_DATA_ID = "suggest_intent_data_id";

    /**
     * Column containing an intent data URI.
     * <p>
     * This column, if present, will be used as the basis of the suggested
     * Intent's data field.
     */
    String SUGGEST_COLUMN_INTENT_DATA = "suggest_intent_data";

    /**
     * The name of the column containing the action to be used when constructing
     * the suggested intent.
     * <p>
     * Suggestions may provide this on a per-suggestion basis. If this is absent
     * then the action attribute from the searchable activity meta-data will be
     * used.
     */
    String SUGGEST_COLUMN_INTENT_ACTION = "suggest_intent_action";

    /**
     * The name of the column containing the shortcut ID of a suggestion.
     */
    String SUGGEST_COLUMN_SHORTCUT_ID = "suggest_shortcut_id";

    /**
     * The name of the column containing the flag that decides if a spinner
     * should be shown while a shortcut is being refreshed.
     */
    String SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING = "suggest_spinner_while_refreshing";

    /**
     * The name of the column containing the first icon of the suggestion.
     */
    String SUGGEST_COLUMN_ICON_1 = "suggest_icon_1";

    /**
     * The name of the column containing the second icon of the suggestion.
     */
    String SUGGEST_COLUMN_ICON_2 = "suggest_icon_2";

    /**
     * The name of the column containing the main text of a suggestion.
     */
    String SUGGEST_COLUMN_TEXT_1 = "suggest_text_1";

    /**
     * The name of the column containing the second line of text used for a
     * suggestion.
     */
    String SUGGEST_COLUMN_TEXT_2 = "suggest_text_2";

    /**
     * The name of the column containing the value for a customized background
     * color.
     */
    String SUGGEST_COLUMN_BACKGROUND_COLOR = "suggest_background_color";
}
