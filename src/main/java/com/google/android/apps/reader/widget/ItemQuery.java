/*
 * Lists the columns an item query requests and gives each its index in that projection, so cursor
 * reads go by position. Each COLUMN_ constant must equal its column's position in PROJECTION:
 * "_id" sits at index 0 with no constant, so COLUMN_ITEM_ID is 1 for "id". Adding, removing or
 * reordering a column means renumbering every constant after it.
 */
package com.google.android.apps.reader.widget;

interface ItemQuery {

    /**
     * The trailing comma adds no element; the array has 27 entries, indices 0 to 26.
     */
    String[] PROJECTION = new String[] {
            "_id",
            "id",
            "source_stream_id",
            "title_plaintext",
            "read",
            "starred",
            "locked",
            "liked",
            "shared",
            "source_link",
            "source_post",
            "source_title_plaintext",
            "alternate_href",
            "photo_uri",
            "display_name",
            "is_me",
            "broadcaster",
            "author",
            "updated",
            "like_count",
            "account_name",
            "account_type",
            "title",
            "source_title",
            "position",
            "annotation",
            "source_alternate_href",
    };

    int COLUMN_ITEM_ID = 1;
    int COLUMN_SOURCE_STREAM_ID = 2;
    int COLUMN_TITLE_PLAINTEXT = 3;
    int COLUMN_READ = 4;
    int COLUMN_STARRED = 5;
    int COLUMN_LOCKED = 6;
    int COLUMN_LIKED = 7;
    int COLUMN_SHARED = 8;
    int COLUMN_SOURCE_LINK = 9;
    int COLUMN_SOURCE_POST = 10;
    int COLUMN_SOURCE_TITLE_PLAINTEXT = 11;
    int COLUMN_ALTERNATE_HREF = 12;
    int COLUMN_PHOTO_URI = 13;
    int COLUMN_DISPLAY_NAME = 14;
    int COLUMN_IS_ME = 15;
    int COLUMN_BROADCASTER = 16;
    int COLUMN_AUTHOR = 17;
    int COLUMN_UPDATED = 18;
    int COLUMN_LIKE_COUNT = 19;
    int COLUMN_ACCOUNT_NAME = 20;
    int COLUMN_ACCOUNT_TYPE = 21;
    int COLUMN_TITLE = 22;
    int COLUMN_SOURCE_TITLE = 23;
    int COLUMN_POSITION = 24;
    int COLUMN_ANNOTATION = 25;
    int COLUMN_SOURCE_ALTERNATE_HREF = 26;
}
