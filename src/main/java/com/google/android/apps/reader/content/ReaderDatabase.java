/*
 * Defines the app's SQLite schema as a list of table descriptions and builds it through
 * SQLiteOpenHelper. The constructor calls one overridable create method per table. Each returns a
 * Table filled with Column definitions and uniqueness rules, and the constructor registers it in a
 * shared list in a fixed order. That list drives both createAllTables and dropAllTables, which
 * take their SQL from each Table. The helper calls onCreate for a new database file, and onUpgrade
 * or onDowngrade when the stored version differs. Both of those wipe and rebuild every table in
 * one transaction, so no rows survive a version change.
 */
package com.google.android.apps.reader.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Manages database creation and upgrade.
 */
public class ReaderDatabase extends SQLiteOpenHelper {
    public static final String TABLE_TAGS = "tags";
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";
    public static final String TABLE_RECOMMENDATIONS = "recommendations";
    public static final String TABLE_FRIENDS = "friends";
    public static final String TABLE_UNREAD_COUNTS = "unread_counts";
    public static final String TABLE_SUBSCRIPTION_CATEGORIES = "subscription_categories";
    public static final String TABLE_ITEMS = "items";
    public static final String TABLE_ITEM_CATEGORIES = "item_categories";
    public static final String TABLE_ITEM_LINKS = "item_links";
    public static final String TABLE_ITEM_POSITIONS = "item_positions";
    public static final String TABLE_ITEM_POSITIONS_BLACKLIST = "item_positions_blacklist";
    public static final String TABLE_USER_INFO = "user_info";
    public static final String TABLE_OVERVIEW = "overview";
    public static final String TABLE_STREAM_DETAILS = "stream_details";
    public static final String TABLE_ITEM_LISTS = "item_lists";
    public static final String TABLE_PENDING_ACTIONS = "pending_actions";
    public static final String TABLE_TIMESTAMPS = "timestamps";
    public static final String TABLE_USAGE = "usage";
    
    /**
     * Registered tables in insertion order, which is the order CREATE and DROP statements run.
     * Only addTable fills it, so a table built by a create method but never added is neither
     * created nor dropped.
     */
    private final ArrayList<Table> mTables = new ArrayList<Table>();

    /**
     * Create a new instance.
     * 
     * @param context Context
     * @param name Name of the database file
     * @param factory Cursor factory
     * @param version Version of the database schema
     */
    protected ReaderDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The superclass constructor only records these arguments and opens no database, so the
        // table list below is complete before the helper first calls onCreate or onUpgrade.
        super(context, name, factory, version);
        
        // Each create method is protected and may be overridden. An override runs during this
        // constructor, before a subclass's own field initializers, so it must not rely on subclass
        // fields.
        Table tagsTable = createTagsTable();
        Table subscriptionsTable = createSubscriptionsTable();
        Table recommendationsTable = createRecommendationsTable();
        Table friendsTable = createFriendsTable();
        Table unreadCountsTable = createUnreadCountsTable();
        Table subscriptionCategoriesTable = createSubscriptionCategoriesTable();
        Table itemsTable = createItemsTable();
        Table itemCategoriesTable = createItemCategoriesTable();
        Table itemLinksTable = createItemLinksTable();
        Table itemPositionsTable = createItemPositionsTable();
        Table itemPositionsBlacklistTable = createItemPositionsBlacklistTable();
        Table userInfoTable = createUserInfoTable();
        Table overviewTable = createOverviewTable();
        Table streamDetailsTable = createStreamDetailsTable();
        Table pendingActionsTable = createPendingActionsTable();
        Table timestampsTable = createTimestampsTable();
        Table itemListsTable = createItemListsTable();
        Table usageTable = createUsageTable();

        // The add order fixes the statement order. A subclass can append more tables with addTable
        // in its own constructor, which runs after this one.
        addTable(tagsTable);
        addTable(subscriptionsTable);
        addTable(recommendationsTable);
        addTable(friendsTable);
        addTable(unreadCountsTable);
        addTable(subscriptionCategoriesTable);
        addTable(itemsTable);
        addTable(itemCategoriesTable);
        addTable(itemLinksTable);
        addTable(itemPositionsTable);
        addTable(itemPositionsBlacklistTable);
        addTable(userInfoTable);
        addTable(overviewTable);
        addTable(streamDetailsTable);
        addTable(pendingActionsTable);
        addTable(timestampsTable);
        addTable(itemListsTable);
        addTable(usageTable);
    }
    
    /**
     * Every table in this schema has an account_name column, so rows for different accounts share
     * each table and uniqueness keys start with the account.
     */
    protected Table createTagsTable() {
        Table table = new Table(TABLE_TAGS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("id", "TEXT NOT NULL"));
        table.addColumn(new Column("label", "TEXT NOT NULL"));
        table.addColumn(new Column("sortid", "TEXT NOT NULL"));
        // ON CONFLICT IGNORE means that inserting a tag id already stored for the same account
        // keeps the existing row and silently drops the new one, without raising an error.
        table.addConstraint("UNIQUE (account_name, id) ON CONFLICT IGNORE");
        return table;
    }
    
    protected Table createSubscriptionsTable() {
        Table table = new Table(TABLE_SUBSCRIPTIONS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("id", "TEXT NOT NULL"));
        table.addColumn(new Column("title", "TEXT NOT NULL"));
        table.addColumn(new Column("sortid", "TEXT"));
        table.addColumn(new Column("firstitemmsec", "INTEGER"));
        table.addColumn(new Column("html_url", "TEXT"));
        // Unlike the raw constraint text used for tags, setUnique takes only column names. Any
        // conflict clause that comes with it is decided inside Table.
        table.setUnique("account_name", "id");
        return table;
    }
    
    protected Table createRecommendationsTable() {
        Table table = new Table(TABLE_RECOMMENDATIONS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("account_type", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("id", "TEXT NOT NULL"));
        table.addColumn(new Column("position", "INTEGER NOT NULL"));
        table.addColumn(new Column("title", "TEXT NOT NULL"));
        table.addColumn(new Column("snippet", "TEXT"));
        table.setUnique("account_name", "id");
        return table;
    }
    
    /**
     * One row per stream per account, keyed by (account_name, stream_id). All count and timestamp
     * columns are NOT NULL, so an insert must supply each of them.
     */
    protected Table createUnreadCountsTable() {
        Table table = new Table(TABLE_UNREAD_COUNTS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("stream_id", "TEXT KEY NOT NULL"));
        table.addColumn(new Column("newest_item_timestamp", "INTEGER NOT NULL"));
        table.addColumn(new Column("last_read_item_timestamp", "INTEGER NOT NULL"));
        table.addColumn(new Column("unread_count", "INTEGER NOT NULL"));
        table.addColumn(new Column("max_unread_count", "INTEGER NOT NULL"));
        table.setUnique("account_name", "stream_id");
        return table;
    }
    
    protected Table createSubscriptionCategoriesTable() {
        Table table = new Table(TABLE_SUBSCRIPTION_CATEGORIES);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("subscription_id", "TEXT NOT NULL"));
        table.addColumn(new Column("tag_id", "TEXT NOT NULL"));
        // ON CONFLICT REPLACE makes re-inserting an existing (account, subscription, tag) triple
        // delete the old row and insert the new one, so such an insert never fails as a duplicate.
        table.addConstraint("UNIQUE (account_name, subscription_id, tag_id) ON CONFLICT REPLACE");
        return table;
    }
    
    protected Table createItemsTable() {
        Table table = new Table(TABLE_ITEMS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("id", "INTEGER NOT NULL"));
        table.addColumn(new Column("external_id", "TEXT NOT NULL"));
        table.addColumn(new Column("crawl_time", "TEXT NOT NULL"));
        table.addColumn(new Column("title", "TEXT NOT NULL"));
        table.addColumn(new Column("title_plaintext", "TEXT NOT NULL"));
        table.addColumn(new Column("author", "TEXT"));
        table.addColumn(new Column("alternate_href", "TEXT"));
        table.addColumn(new Column("source_title", "TEXT NOT NULL"));
        table.addColumn(new Column("source_title_plaintext", "TEXT NOT NULL"));
        table.addColumn(new Column("source_alternate_href", "TEXT"));
        table.addColumn(new Column("source_stream_id", "TEXT"));
        table.addColumn(new Column("published", "INTEGER NOT NULL"));
        table.addColumn(new Column("updated", "INTEGER NOT NULL"));
        table.addColumn(new Column("read", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("starred", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("liked", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("shared", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("locked", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("source_link", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("source_post", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("like_count", "INTEGER NOT NULL"));
        table.addColumn(new Column("broadcaster", "TEXT"));
        table.addColumn(new Column("annotation", "TEXT"));
        table.addColumn(new Column("timestamp", "INTEGER NOT NULL"));
        // Items are unique per (account_name, id). The read, starred and other state columns are
        // NOT NULL, so every insert must give each flag a value.
        table.setUnique("account_name", "id");
        return table;
    }
    
    protected Table createItemCategoriesTable() {
        Table table = new Table(TABLE_ITEM_CATEGORIES);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("item_id", "TEXT NOT NULL"));
        table.addColumn(new Column("stream_id", "TEXT NOT NULL"));
        // The same REPLACE rule as subscription_categories applies: a repeated (account, item,
        // stream) triple replaces the existing row rather than failing or duplicating it.
        table.addConstraint("UNIQUE (account_name, item_id, stream_id) ON CONFLICT REPLACE");
        return table;
    }
    
    protected Table createItemLinksTable() {
        Table table = new Table(TABLE_ITEM_LINKS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("item_id", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("rel", "TEXT NOT NULL"));
        table.addColumn(new Column("href", "TEXT"));
        table.addColumn(new Column("type", "TEXT"));
        table.addColumn(new Column("length", "TEXT"));
        // There is no uniqueness rule, so several link rows may share an item_id and the same link
        // inserted twice is stored twice.
        return table;
    }

    protected Table createItemPositionsTable() {
        Table table = new Table(TABLE_ITEM_POSITIONS);
        table.addColumn(new Column("item_list_id", "TEXT NOT NULL"));
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("item_id", "TEXT NOT NULL"));
        table.addColumn(new Column("position", "INTEGER NOT NULL"));
        // With IGNORE, the first position stored for an item in a given list wins. A later insert
        // with a different position for the same (account, list, item) is silently dropped, so
        // changing a position needs an update or a delete first.
        table.addConstraint("UNIQUE (account_name, item_list_id, item_id) ON CONFLICT IGNORE");
        return table;
    }

    protected Table createItemPositionsBlacklistTable() {
        Table table = new Table(TABLE_ITEM_POSITIONS_BLACKLIST);
        table.addColumn(new Column("item_list_id", "TEXT NOT NULL"));
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("item_id", "TEXT NOT NULL"));
        table.addColumn(new Column("category_id", "TEXT NOT NULL"));
        // This uses the same key as item_positions, so an item is blacklisted at most once per
        // list and account, and later duplicates are ignored even if they carry a different
        // category_id.
        table.addConstraint("UNIQUE (account_name, item_list_id, item_id) ON CONFLICT IGNORE");
        return table;
    }

    protected Table createFriendsTable() {
        Table table = new Table(TABLE_FRIENDS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("photo_url", "TEXT"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("contact_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("display_name", "TEXT NOT NULL"));
        table.addColumn(new Column("photo_uri", "TEXT"));
        table.addColumn(new Column("stream", "TEXT"));
        table.addColumn(new Column("email_address", "TEXT"));
        table.addColumn(new Column("is_me", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_hidden", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_new", "INTEGER NOT NULL"));
        table.addColumn(new Column("uses_reader", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_blocked", "INTEGER NOT NULL"));
        table.addColumn(new Column("has_profile", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_ignored", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_new_follower", "INTEGER NOT NULL"));
        table.addColumn(new Column("is_anonymous", "INTEGER NOT NULL"));
        table.addColumn(new Column("has_shared_items", "INTEGER NOT NULL"));
        // No uniqueness rule is declared, so the database does not reject duplicate friend rows.
        // The flag columns are INTEGER NOT NULL and must all be supplied.
        return table;
    }

    protected Table createUserInfoTable() {
        Table table = new Table(TABLE_USER_INFO);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("user_id", "TEXT NOT NULL"));
        table.addColumn(new Column("user_name", "TEXT NOT NULL"));
        table.addColumn(new Column("user_profile_id", "TEXT NOT NULL"));
        table.addColumn(new Column("user_email", "TEXT NOT NULL"));
        table.addColumn(new Column("blogger_user", "BOOLEAN NOT NULL"));
        table.addColumn(new Column("signup_time", "INTEGER NOT NULL"));
        return table;
    }
    
    protected Table createOverviewTable() {
        Table table = new Table(TABLE_OVERVIEW);
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("account_type", "TEXT NOT NULL"));
        table.addColumn(new Column("sid", "TEXT NOT NULL"));
        table.addColumn(new Column("summary", "TEXT"));
        table.addColumn(new Column("image_url", "TEXT"));
        table.addColumn(new Column("position", "INTEGER"));
        return table;
    }
    
    protected Table createStreamDetailsTable() {
        Table table = new Table(TABLE_STREAM_DETAILS);
        table.addColumn(new Column("_id", "INTEGER NOT NULL"));
        table.addColumn(new Column("stream_id", "TEXT NOT NULL"));
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("account_type", "TEXT NOT NULL"));
        table.addColumn(new Column("subscribers", "TEXT"));
        table.addColumn(new Column("updated", "INTEGER"));
        table.addColumn(new Column("feed_url", "TEXT"));
        table.addColumn(new Column("day_chart_url", "TEXT"));
        table.addColumn(new Column("hour_chart_url", "TEXT"));
        table.addColumn(new Column("week_chart_url", "TEXT"));
        // Stream details are keyed by (account_name, stream_id). Apart from the key and account
        // columns, every field is nullable, so partial details can be stored.
        table.setUnique("account_name", "stream_id");
        return table;
    }

    protected Table createTimestampsTable() {
        Table table = new Table(TABLE_TIMESTAMPS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("url", "TEXT NOT NULL"));
        table.addColumn(new Column("timestamp", "INTEGER NOT NULL"));
        table.setUnique("account_name", "url");
        return table;
    }

    protected Table createItemListsTable() {
        Table table = new Table(TABLE_ITEM_LISTS);
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("id", "TEXT NOT NULL"));
        table.addColumn(new Column("timestamp", "INTEGER NOT NULL"));
        table.addColumn(new Column("date", "INTEGER NOT NULL"));
        table.addColumn(new Column("newest_item_timestamp", "INTEGER"));
        table.addColumn(new Column("last_read_item_timestamp", "INTEGER"));
        table.addColumn(new Column("continuation", "TEXT"));
        table.addColumn(new Column("title", "TEXT"));
        table.addColumn(new Column("description", "TEXT"));
        table.addColumn(new Column("stream_id", "TEXT"));
        table.addColumn(new Column("exclude_read", "INTEGER NOT NULL"));
        // Item lists are keyed by (account_name, id). exclude_read is the only required setting
        // beyond the key and the two timestamps.
        table.setUnique("account_name", "id");
        return table;
    }
    
    protected Table createPendingActionsTable() {
        Table table = new Table(TABLE_PENDING_ACTIONS);
        // This is the only column in the schema declared PRIMARY KEY AUTOINCREMENT. SQLite gives
        // each new row an id larger than any used before in this table, so ids follow insertion
        // order and are not reused after deletes. Every other _id here is a plain INTEGER NOT NULL
        // that callers must supply.
        table.addColumn(new Column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        table.addColumn(new Column("account_name", "TEXT NOT NULL"));
        table.addColumn(new Column("url", "TEXT NOT NULL"));
        table.addColumn(new Column("data", "TEXT NOT NULL"));
        table.addColumn(new Column("created", "INTEGER NOT NULL"));
        table.addColumn(new Column("committed", "INTEGER"));
        return table;
    }
    
    protected Table createUsageTable() {
        Table usageTable = new Table(TABLE_USAGE);
        usageTable.addColumn(new Column("account_name", "TEXT NOT NULL"));
        usageTable.addColumn(new Column("stream_id", "TEXT NOT NULL"));
        usageTable.addColumn(new Column("timestamp", "INTEGER NOT NULL"));
        usageTable.setUnique("account_name", "stream_id");
        return usageTable;
    }
    
    /**
     * Only tables passed here are created by createAllTables and dropped by dropAllTables.
     */
    protected void addTable(Table table) {
        mTables.add(table);
    }
    
    /**
     * Drop all tables.
     */
    protected void dropAllTables(SQLiteDatabase db) {
        // Drops run in registration order, with the statement text produced by each Table.
        for (Table table : mTables) {
            String sql = table.getDropTableStatement();
            // Each statement runs inside the caller's transaction, so a failure here is rolled
            // back along with the drops before it.
            db.execSQL(sql);
        }
        
        // Also drop a table that is no longer part of the schema.
        db.execSQL("DROP TABLE IF EXISTS item_contents;");
    }
    
    /**
     * Create all tables.
     */
    protected void createAllTables(SQLiteDatabase db) {
        // Runs one CREATE per registered table. If one fails, the exception escapes and the
        // enclosing transaction in the callers discards everything created so far.
        for (Table table : mTables) {
            String sql = table.getCreateTableStatement();
            db.execSQL(sql);
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // endTransaction commits only if setTransactionSuccessful was reached, so a failing CREATE
        // leaves no partial schema behind.
        db.beginTransaction();
        try {
            createAllTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // oldVersion and newVersion are ignored. Any upgrade drops every registered table plus
            // item_contents and recreates the current schema, discarding all stored rows. Because
            // drop and create share one transaction, a failure leaves the old tables untouched.
            dropAllTables(db);
            createAllTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default downgrade throws. This override instead rebuilds exactly as
        // onUpgrade does, so opening with a lower version also empties the database.
        db.beginTransaction();
        try {
            dropAllTables(db);
            createAllTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
