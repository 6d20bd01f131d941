/*
 * Removes an account's cached reader data that is older than an age limit, then removes rows
 * orphaned by that removal. The impressions count passed to the constructor picks the limit. run
 * deletes item lists first, then each dependent table whose rows no longer point at a surviving
 * parent, all in one transaction. Afterward it compacts the database and removes old cached item
 * HTML files. The order matters, because each delete relies on the tables cleaned before it.
 */
package com.google.android.apps.reader.content;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.util.Experiment;

public class ReaderCleanup {

	private static final String TAG = "ReaderCleanup";
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms. From this, SHORT_AGE is 1 day, MEDIUM_AGE 3 days and
	 * LONG_AGE 7 days.
	 */
	private static final long DAY = 1000L * 60L * 60L * 24L;
	private static final long SHORT_AGE = DAY;
	private static final long MEDIUM_AGE = SHORT_AGE * 3L;
	private static final long LONG_AGE = SHORT_AGE * 7L;
	protected final Account mAccount;
	protected final SQLiteDatabase mDatabase;
	protected final ReaderFileCache mFileCache;
	/**
	 * Age limit in milliseconds, fixed by the constructor from impressions.
	 */
	protected final long mMaxAge;

	protected ReaderCleanup(Account account, SQLiteDatabase database, ReaderFileCache fileCache,
			int impressions) {
		if (database == null) {
			throw new NullPointerException("Database is null");
		}
		if (fileCache == null) {
			throw new NullPointerException("File cache is null");
		}
		if (account == null) {
			throw new NullPointerException("Account is null");
		}
		// impressions must be between 1 and 10 inclusive. Any other value throws
		// IllegalArgumentException.
		if (impressions < 1) {
			throw new IllegalArgumentException();
		}
		if (impressions > 10) {
			throw new IllegalArgumentException();
		}

		mAccount = account;
		mDatabase = database;
		mFileCache = fileCache;
		// The limit gets shorter as impressions rise. 1 gives 7 days, 2 to 5 give 3 days, and 6 to
		// 10 give 1 day. For example, impressions 4 gives MEDIUM_AGE = 259,200,000 ms.
		if (impressions == 1) {
			mMaxAge = LONG_AGE;
		} else if (impressions <= 5) {
			mMaxAge = MEDIUM_AGE;
		} else {
			mMaxAge = SHORT_AGE;
		}
	}

	public void run() {
		mDatabase.beginTransaction();
		try {
			// Lists go first, then positions whose list is gone, then items with no remaining
			// position, then categories and links whose item is gone. Running these in another
			// order would leave orphans until the next run.
			deleteItemLists();
			deleteItemPositions();
			deleteItems();
			deleteItemCategories();
			if (Experiment.OFFLINE_MARKING_TAGS_AND_UNREAD.isEnabled()) {
				deleteItemPositionsBlacklist();
			}
			deleteItemLinks();
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}

		// VACUUM runs after endTransaction, because SQLite does not allow it inside a transaction.
		mDatabase.execSQL("VACUUM;");
		mFileCache.deleteDeprecatedFormats();
		mFileCache.deleteItemHtmlByAge(mMaxAge);
	}

	/**
	 * Cutoff time: with a 3-day limit at time T, rows dated before T - 259,200,000 are treated as
	 * old.
	 */
	protected final long getMinDate() {
		long age = mMaxAge;
		long currentTime = System.currentTimeMillis();
		return currentTime - age;
	}

	/**
	 * Deletes the account's lists that are too old or dated in the future. A list with timestamp 0
	 * is aged by date. A list with a nonzero timestamp is aged by timestamp. Any timestamp later
	 * than now also removes the list.
	 */
	protected void deleteItemLists() {
		long minDate = getMinDate();
		long maxDate = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("account_name").append(" = ?");
		sb.append(" AND ");
		sb.append("(");
		// AND binds tighter than OR in SQL, so each timestamp test pairs with its own comparison
		// inside the parentheses.
		sb.append("timestamp").append(" = 0 AND ").append("date").append(" < ?");
		sb.append(" OR ");
		sb.append("timestamp").append(" != 0 AND ").append("timestamp").append(" < ?");
		sb.append(" OR ");
		sb.append("timestamp").append(" > ?");
		sb.append(")");
		String where = sb.toString();
		String[] whereArgs = {
				mAccount.name, String.valueOf(minDate), String.valueOf(minDate),
				String.valueOf(maxDate),
		};
		int rowCount = mDatabase.delete("item_lists", where, whereArgs);
		String.format("Deleted %d item lists", rowCount);
	}

	/**
	 * Removes positions whose list was deleted by deleteItemLists.
	 */
	private void deleteItemPositions() {
		String where = "account_name = ? AND item_positions.item_list_id NOT IN"
				+ " (SELECT id FROM item_lists WHERE account_name = ?)";
		String[] whereArgs = {
				mAccount.name, mAccount.name,
		};
		int rowCount = mDatabase.delete("item_positions", where, whereArgs);
		String.format("Deleted %d item positions", rowCount);
	}

	/**
	 * Removes items that no position of this account refers to any more.
	 */
	private void deleteItems() {
		String where = "items.account_name = ? AND items.id NOT IN"
				+ " (SELECT item_id FROM item_positions WHERE account_name = ?)";
		String[] whereArgs = {
				mAccount.name, mAccount.name
		};
		int rowCount = mDatabase.delete("items", where, whereArgs);
		String.format("Deleted %d items", rowCount);
	}

	/**
	 * Removes categories whose item was deleted by deleteItems.
	 */
	private void deleteItemCategories() {
		String where = "account_name = ? AND item_id NOT IN"
				+ " (SELECT id FROM items WHERE account_name = ?)";
		String[] whereArgs = {
				mAccount.name, mAccount.name,
		};
		int rowCount = mDatabase.delete("item_categories", where, whereArgs);
		String.format("Deleted %d item categories", rowCount);
	}

	/**
	 * Removes links whose item was deleted by deleteItems, the same way deleteItemCategories
	 * handles categories.
	 */
	private void deleteItemLinks() {
		String where = "account_name = ? AND item_id NOT IN"
				+ " (SELECT id FROM items WHERE account_name = ?)";
		String[] whereArgs = {
				mAccount.name, mAccount.name,
		};
		int rowCount = mDatabase.delete("item_links", where, whereArgs);
		String.format("Deleted %d item links", rowCount);
	}

	/**
	 * Cleans the blacklist in three passes. The first removes rows whose category matches the
	 * pattern, where % matches any user segment, when item_categories already holds that category
	 * for the item.
	 */
	private void deleteItemPositionsBlacklist() {
		StringBuilder builder = new StringBuilder();
		builder.append("account_name").append(" = ?").append(" AND ");
		builder.append("category_id")
				.append(" LIKE '")
				.append("user/%")
				.append("/state/com.google/read'").append(" AND ");
		builder.append("item_id").append(" IN (").append("SELECT ");
		builder.append("item_categories.item_id").append(" FROM ").append("item_categories").append(" WHERE ");
		builder.append("item_categories.account_name").append(" = ?").append(" AND ");
		// The subquery is correlated: it compares against the item_id and category_id of the
		// blacklist row being tested.
		builder.append("item_categories.item_id").append(" = ").append("item_positions_blacklist").append(".").append("item_id").append(" AND ");
		builder.append("item_categories.stream_id").append(" = ").append("item_positions_blacklist").append(".").append("category_id");
		builder.append(")");
		String where = builder.toString();
		String[] whereArgs = {
				mAccount.name, mAccount.name,
		};
		int rowCount = mDatabase.delete("item_positions_blacklist", where, whereArgs);
		String.format("Deleted %d unread-rows in blacklist", rowCount);

		builder = new StringBuilder();
		builder.append("account_name").append(" = ?").append(" AND ");
		builder.append("category_id")
				.append(" NOT LIKE '")
				.append("user/%")
				.append("/state/com.google/read'").append(" AND ");
		// The second pass removes rows of any other category when item_categories does not hold
		// that category for the item.
		builder.append("item_id").append(" NOT IN (").append("SELECT ");
		builder.append("item_categories.item_id").append(" FROM ").append("item_categories").append(" WHERE ");
		builder.append("item_categories.account_name").append(" = ?").append(" AND ");
		builder.append("item_categories.item_id").append(" = ").append("item_positions_blacklist").append(".").append("item_id").append(" AND ");
		builder.append("item_categories.stream_id").append(" = ").append("item_positions_blacklist").append(".").append("category_id");
		builder.append(")");
		where = builder.toString();
		String[] whereArgs2 = {
				mAccount.name, mAccount.name,
		};
		int rowCount2 = mDatabase.delete("item_positions_blacklist", where, whereArgs2);
		String.format("Deleted %d star-rows in blacklist", rowCount2);

		where = "account_name = ? AND item_id NOT IN"
				+ " (SELECT items.id FROM items WHERE items.account_name = ?)";
		String[] whereArgs3 = {
				mAccount.name, mAccount.name,
		};
		// The third pass removes blacklist rows whose item no longer exists in items.
		int rowCount3 = mDatabase.delete("item_positions_blacklist", where, whereArgs3);
		String.format("Deleted %d dangling rows in blacklist", rowCount3);
	}
}
