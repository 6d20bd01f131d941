/*
 * Drives a list of reader items from a cursor and turns menu choices, context-menu picks and key
 * presses into actions on the item under the cursor. Flag changes and deletes go to the content
 * provider through an AsyncQueryHandler, with network sync turned off on the URI and the account
 * remembered so syncChanges can request one upload later. Flag changes are also passed to the
 * ModifiedCursor wrapper that createLoader puts around every loaded cursor, and several methods
 * cast to that type, so the adapter's cursor must come from that loader. Actions that leave the
 * app (view, send, tag, share with note) build and start intents instead.
 */
package com.google.android.apps.reader.widget;

import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.app.NoteActivity;
import com.google.android.apps.reader.provider.ReaderContract.Accounts;
import com.google.android.apps.reader.provider.ReaderContract.Items;
import com.google.android.apps.reader.util.Experiment;

/**
 * A base implementation of {@link ItemQuery} providing SELECT for all items and actions for
 * operating on a selected item.
 */
abstract class BaseItemsAdapter extends CursorAdapter implements ItemQuery {

  private static final boolean EMAIL_SUPPORTED = false;
  
  private static final String TAG = "BaseItemsAdapter";

  /**
   * Read once when the class loads; when true, the share entry sends the link instead of setting
   * the shared flag, and onPrepareOptionsMenu gives the share entry the send entry's visibility
   * and icon.
   */
  private static final boolean SHARE_IS_SEND = Experiment.GOOGLE_PLUS.isEnabled();

  /**
   * AsyncQueryHandler delivers its completion callbacks on the thread that created it. This
   * subclass uses the cookie passed with each operation as the toast text to show on success.
   */
  private static class QueryHandler extends AsyncQueryHandler {

    /**
     * Tokens tell the completion callbacks which operation finished; TOKEN_MARK_ALL_AS_READ has no
     * case in onUpdateComplete, so that completion shows nothing.
     */
    public static final int TOKEN_UPDATE = 1;
    public static final int TOKEN_DELETE = 2;
    public static final int TOKEN_MARK_ALL_AS_READ = 3;
    public static final int TOKEN_MARK_PREVIOUS_AS_READ = 4;

    private final Context mContext;
    /**
     * The last toast shown; it is cancelled before a new one appears so quick repeated actions
     * replace the message instead of queueing several.
     */
    private Toast mToast;

    public QueryHandler(Context context) {
      super(context.getContentResolver());
      mContext = context;
    }

    private void toast(CharSequence text) {
      if (mToast != null) {
        mToast.cancel();
      }
      mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
      mToast.show();
    }

    private void toast(int resId) {
      toast(mContext.getText(resId));
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
      // For TOKEN_UPDATE the cookie is the toast text from startUpdate, or null in silent mode; a
      // result of 0 means no row matched and only a log line is written.
      switch (token) {
        case TOKEN_UPDATE:
          if (result != 0) {
            if (cookie != null) {
              toast((CharSequence) cookie);
            }
          } else {
            // No item has been updated.
            Log.e(TAG, "Item was not updated");
          }
          break;
        // Here the cookie is the Account passed by markPreviousAsRead, not text, so a fixed string
        // resource is shown instead.
        case TOKEN_MARK_PREVIOUS_AS_READ:
          toast(R.string.toast_mark_previous_as_read);
          break;
      }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
      // Same rule as TOKEN_UPDATE: the cookie is toast text or null, and 0 deleted rows is only
      // logged.
      switch (token) {
        case TOKEN_DELETE:
          if (result != 0) {
            if (cookie != null) {
              toast((CharSequence) cookie);
            }
          } else {
            // No item has been deleted.
            Log.e(TAG, "Delete failed");
          }
          break;
      }
    }
  }

  /**
   * Shared by every update, delete and mark-all call made by this adapter, so all their toasts go
   * through one QueryHandler and replace each other.
   */
  private final AsyncQueryHandler mQueryHandler;

  /**
   * When true, startUpdate and startDelete drop their toast text, so completions show nothing.
   */
  private boolean mSilent;
  /**
   * Account whose local changes are written but not yet uploaded; set by syncLater and cleared by
   * syncChanges.
   */
  private Account mUnsynchronizedAccount;

  public BaseItemsAdapter(Context context) {
    // Starts with no cursor and no flags.
    super(context, null, 0 /* flags */);
    mQueryHandler = new QueryHandler(context);
  }

  /**
   * Selects the PROJECTION columns of every row under the URI, with no selection and the
   * provider's default order.
   */
  public CursorLoader createLoader(Uri uri) {
    return new CursorLoader(mContext, uri, PROJECTION, null /* selection */, null /* selectionArgs */,
        null /* sortOrder */) {
      @Override
      public Cursor loadInBackground() {
        // Wrapping happens on the loader's background thread; a null result is returned unwrapped.
        Cursor c = super.loadInBackground();
        if (c != null) {
          c = new ModifiedCursor(c);
        }
        return c;
      }
    };
  }

  /**
   * @return true if there were some changes to sync
   */
  public boolean syncChanges() {
    // Asks for one upload for the remembered account and forgets it, so a second call with no new
    // changes returns false.
    if (mUnsynchronizedAccount != null) {
      Accounts.requestSyncUpload(mContext, mUnsynchronizedAccount);
      mUnsynchronizedAccount = null;
      return true;
    }
    return false;
  }

  /**
   * Find an item with a specific ID and return the cursor positioned at that item.
   */
  public Cursor findItem(long id, int position) {
    // Checks position+offset, then position-offset, for offset 0, 1, 2 and so on. Example: start 5
    // and the id at row 3 checks rows 5, 6, 4, 7, 3 and returns at row 3. An invalid start falls
    // back to row 0. The loop ends with null once both rows are out of range. The returned object
    // is the adapter's own cursor, now moved to the match.
    Cursor cursor = getCursor();
    if (cursor != null) {
      if (!cursor.moveToPosition(position)) {
        position = 0;
      }
      // Search outward from the start position in both directions.
      for (int offset = 0; cursor.moveToPosition(position + offset)
          || cursor.moveToPosition(position - offset); offset++) {
        if (cursor.moveToPosition(position + offset) && id == getItemId(cursor)
            || cursor.moveToPosition(position - offset) && id == getItemId(cursor)) {
          return cursor;
        }
      }
    }
    return null;
  }

  public Intent newViewItemInStreamIntent(Cursor cursor, Uri uri) {
    assert Items.CONTENT_TYPE.equals(mContext.getContentResolver().getType(uri));
    // The item id is read from the cursor's current row; a null URI gives a null intent.
    Intent intent = null;
    if (uri != null) {
      long itemId = cursor.getLong(COLUMN_ITEM_ID);
      intent = new Intent("com.google.reader.intent.action.VIEW_ITEM", uri);
      intent.putExtra("item_id", itemId);
    }
    return intent;
  }

  /**
   * Before taking a different account, the previous account's pending upload is requested so it is
   * not lost when the field is overwritten. Example: with changes pending for account A, a change
   * for B uploads A now and leaves B pending. The returned URI has network sync turned off for
   * this write.
   */
  private Uri syncLater(Uri uri) {
    Account account = Accounts.getAccount(uri);
    if (!account.equals(mUnsynchronizedAccount)) {
      syncChanges();
    }
    mUnsynchronizedAccount = account;
    return Accounts.setSyncToNetwork(uri, false);
  }

  /**
   * Queues the provider update and then gives the same values to the cursor, so the list shows the
   * new flag before the write completes. The cursor must be a ModifiedCursor or the cast throws
   * ClassCastException.
   */
  private void startUpdate(Cursor cursor, String column, boolean value, CharSequence toast) {
    if (mSilent) {
      toast = null;
    }
    Uri uri = syncLater(itemUri(cursor));
    ContentValues values = new ContentValues();
    values.put(column, value);
    mQueryHandler.startUpdate(QueryHandler.TOKEN_UPDATE, toast, uri, values, null /* where */,
        null /* selectionArgs */);
    ((ModifiedCursor) cursor).put(values, this);
  }

  /**
   * Unlike startUpdate, this leaves the cursor untouched; only the provider delete is queued.
   */
  private void startDelete(Cursor cursor, CharSequence toast) {
    if (mSilent) {
      toast = null;
    }
    Uri uri = syncLater(itemUri(cursor));
    mQueryHandler.startDelete(QueryHandler.TOKEN_DELETE, toast, uri, null, null);
  }

  /**
   * Returns null when the item has no link, so callers treat a missing link as "cannot send".
   */
  private Intent createSendIntent(Cursor cursor) {
    String title = getTitle(cursor);
    String href = cursor.getString(COLUMN_ALTERNATE_HREF);
    if (href == null) {
      return null;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TEXT, href);
    return intent;
  }

  /**
   * The send intent is aimed at NoteActivity by class, so no chooser appears. The snippet and the
   * template values are added only when present, and the method returns false without starting
   * anything when the item has no link.
   */
  public boolean shareWithNote(Cursor cursor) {
    Intent shareIntent = createSendIntent(cursor);
    if (shareIntent != null) {
      String snippet = getItemHtmlAsString(cursor);
      if (snippet != null) {
        shareIntent.putExtra("com.google.android.reader.intent.extra.SNIPPET", snippet);
      }
      ContentValues values = new ContentValues();
      String sourceTitle = cursor.getString(COLUMN_SOURCE_TITLE_PLAINTEXT);
      if (sourceTitle != null) {
        values.put("source_title_plaintext", sourceTitle);
      }
      String sourceAlternateHref = cursor.getString(COLUMN_SOURCE_ALTERNATE_HREF);
      if (sourceAlternateHref != null) {
        values.put("source_alternate_href", sourceAlternateHref);
      }
      shareIntent.putExtra(Intent.EXTRA_TEMPLATE, values);
      shareIntent.setClass(mContext, NoteActivity.class);
      startActivity(shareIntent);
      return true;
    }
    return false;
  }

  /**
   * Looks up the item body in the provider by the row's account and item id.
   */
  private String getItemHtmlAsString(Cursor cursor) {
    ContentResolver resolver = mContext.getContentResolver();
    Account account = getAccount(cursor);
    long item = cursor.getLong(COLUMN_ITEM_ID);
    return Items.getHtmlAsString(resolver, account, item);
  }

  public void deleteItem(Cursor cursor) {
    String title = getTitle(cursor);
    // The delete toast includes the item title, or the no-title string when the title is empty.
    CharSequence toast = getString(R.string.toast_delete, title);
    startDelete(cursor, toast);
  }

  public void tagItem(Cursor cursor) {
    Uri uri = itemUri(cursor);
    // Started without the chooser fallback of startActivitySafely, so an ActivityNotFoundException
    // reaches the caller.
    Intent intent = new Intent("org.openintents.action.TAG", uri);
    startActivity(intent);
  }

  public void setRead(Cursor cursor, boolean read) {
    // Read and star toasts are plain text; share and like toasts below are formatted with the item
    // title.
    CharSequence toast = getText(read ? R.string.toast_mark_read : R.string.toast_keep_unread);
    startUpdate(cursor, "read", read, toast);
  }

  public void setShared(Cursor cursor, boolean shared) {
    int toastId = shared ? R.string.toast_share : R.string.toast_unshare;
    String title = getTitle(cursor);
    CharSequence toast = getString(toastId, title);
    startUpdate(cursor, "shared", shared, toast);
  }

  public void setLiked(Cursor cursor, boolean liked) {
    String title = getTitle(cursor);
    CharSequence toast = getString(liked ? R.string.toast_like : R.string.toast_unlike, title);
    startUpdate(cursor, "liked", liked, toast);
  }

  public void setStarred(Cursor cursor, boolean starred) {
    CharSequence toast = getText(starred ? R.string.toast_add_star : R.string.toast_remove_star);
    startUpdate(cursor, "starred", starred, toast);
  }

  public void toggleShare(Cursor cursor) {
    // Each toggle reads the current flag from the row and writes its opposite, treating any
    // nonzero value as set.
    boolean shared = cursor.getInt(COLUMN_SHARED) != 0;
    setShared(cursor, !shared);
  }

  public void toggleLike(Cursor cursor) {
    boolean liked = cursor.getInt(COLUMN_LIKED) != 0;
    setLiked(cursor, !liked);
  }

  public void toggleRead(Cursor cursor) {
    boolean read = cursor.getInt(COLUMN_READ) != 0;
    setRead(cursor, !read);
  }

  public void toggleStar(Cursor cursor) {
    boolean starred = cursor.getInt(COLUMN_STARRED) != 0;
    setStarred(cursor, !starred);
  }

  /**
   * These wrappers give the options-menu handler one named method per action and go through the
   * setters above.
   */
  public void addStar(Cursor cursor) {
    setStarred(cursor, true);
  }

  public void removeStar(Cursor cursor) {
    setStarred(cursor, false);
  }

  public void likeItem(Cursor cursor) {
    setLiked(cursor, true);
  }

  public void unlikeItem(Cursor cursor) {
    setLiked(cursor, false);
  }

  public void shareItem(Cursor cursor) {
    setShared(cursor, true);
  }

  public void unshareItem(Cursor cursor) {
    setShared(cursor, false);
  }

  public void markRead(Cursor cursor) {
    setRead(cursor, true);
  }

  public void keepUnread(Cursor cursor) {
    setRead(cursor, false);
  }

  public boolean isUnread(Cursor cursor) {
    return cursor.getInt(COLUMN_READ) == 0;
  }

  /**
   * Returns true whenever the item has a link, even if only the chooser fallback could be shown.
   * The item is marked read only when the direct start succeeded and the row was unread.
   */
  public boolean viewOriginal(Cursor cursor) {
    String href = cursor.getString(COLUMN_ALTERNATE_HREF);
    if (href == null) {
      return false;
    }
    Uri uri = Uri.parse(href);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    String packageName = mContext.getPackageName();
    // The extra gives the browser this app's package name.
    intent.putExtra("com.android.browser.application_id", packageName);

    if (startActivitySafely(intent) && isUnread(cursor)) {
      setRead(cursor, true);
    }
    return true;
  }

  /**
   * Has no link check, so a missing link is sent as a null text extra; the chooser fallback covers
   * a missing handler.
   */
  public void emailItem(Cursor cursor) {
    String title = getTitle(cursor);
    String href = cursor.getString(COLUMN_ALTERNATE_HREF);

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TEXT, href);
    startActivitySafely(intent);
  }

  /**
   * Always shows a chooser with no title; returns false without starting anything when there is no
   * link.
   */
  public boolean sendItem(Cursor cursor) {
    String title = getTitle(cursor);
    String href = cursor.getString(COLUMN_ALTERNATE_HREF);
    if (href == null) {
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TEXT, href);
    intent = Intent.createChooser(intent, null);
    startActivity(intent);
    return true;
  }

  public void markPreviousAsRead(Cursor cursor) {
    // Needs the row's position value and a stream URI stored in the cursor extras; without either
    // it only logs and returns.
    if (cursor.isNull(COLUMN_POSITION)) {
      Log.w(TAG, "Position is null");
      return;
    }
    int itemPosition = cursor.getInt(COLUMN_POSITION);
    Uri uri = cursor.getExtras().getParcelable("com.google.reader.cursor.extra.URI");
    if (uri == null) {
      Log.i(TAG, "Cannot mark previous as read because stream is not set");
      return;
    }
    String streamId = Items.getStreamId(uri);
    if (streamId == null) {
      Log.i(TAG, "Cannot mark previous as read because stream has no ID");
      return;
    }
    // This update does not go through syncLater, so the stream URI keeps its own sync setting and
    // mUnsynchronizedAccount is not changed. The account is passed as the cookie.
    Account account = Accounts.getAccount(uri);
    ContentValues values = new ContentValues();
    values.put("read", true);
    // The provider marks every item in the stream whose position value is at most this row's.
    // Locally, rows 0 through the current row are filled; for example, a cursor on row 4 updates
    // rows 0 to 4.
    String where = "position <= ?";
    String[] selectionArgs = new String[] {
      Integer.toString(itemPosition),
    };
    mQueryHandler.startUpdate(QueryHandler.TOKEN_MARK_PREVIOUS_AS_READ, account, uri,
        values, where, selectionArgs);
    ((ModifiedCursor) cursor).fill(values, 0, cursor.getPosition() + 1, this);
  }

  public void markAllAsRead() {
    // An offset of 0 is passed to Items.markAllAsRead.
    markAllAsRead(0L);
  }

  public void markAllAsRead(long offset) {
    // Requires a loaded cursor whose extras carry a stream URI with a stream id; otherwise it only
    // logs and returns.
    Cursor cursor = getCursor();
    if (cursor == null) {
      Log.i(TAG, "Cannot mark all as read because data is not loaded");
      return;
    }
    Uri uri = cursor.getExtras().getParcelable("com.google.reader.cursor.extra.URI");
    if (uri == null) {
      Log.i(TAG, "Cannot mark all as read because stream is not set");
      return;
    }
    String streamId = Items.getStreamId(uri);
    if (streamId == null) {
      Log.i(TAG, "Cannot mark all as read because stream has no ID");
      return;
    }
    Account account = Accounts.getAccount(uri);
    Items.markAllAsRead(mQueryHandler, QueryHandler.TOKEN_MARK_ALL_AS_READ, account, uri, offset);
    // The local rows are updated right after the provider call is handed off, without waiting for
    // its completion.
    showAllAsRead();
  }

  public void showAllAsRead() {
    // Sets read and locked on every row; locked rows get their mark-read and mark-unread menu
    // entries disabled in onPrepareOptionsMenu. The cast requires the cursor to come from
    // createLoader.
    ModifiedCursor cursor = (ModifiedCursor) getCursor();
    if (cursor != null) {
      ContentValues values = new ContentValues();
      values.put("read", true);
      values.put("locked", true);
      cursor.fill(values, 0, cursor.getCount(), this);
    }
  }

  private void startActivity(Intent intent) {
    mContext.startActivity(intent);
  }

  /**
   * Returns true only if the intent started directly. If no activity matches, the intent is
   * retried inside a chooser and false is returned; that second start is not caught.
   */
  private boolean startActivitySafely(Intent intent) {
    try {
      startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      intent = Intent.createChooser(intent, null);
      startActivity(intent);
    }
    return false;
  }

  /**
   * Populates a context menu with options for a selected item.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // CursorAdapter.getItem moves the cursor to the row and returns the cursor itself, so the
    // identity check confirms the clicked row belongs to this adapter and leaves the cursor on it;
    // a null or other object means a row this adapter does not own.
    if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      @SuppressWarnings("unchecked")
      AdapterView adapterView = (AdapterView) info.targetView.getParent();
      Object item = adapterView.getItemAtPosition(info.position);
      Cursor cursor = getCursor();
      if (item == null || item != cursor) {
        return;
      }
      MenuInflater menuInflater = new MenuInflater(view.getContext());
      menuInflater.inflate(R.menu.item_context, menu);
      // Reuses the options-menu logic, so the context menu shows the same entries for the row's
      // flags.
      onPrepareOptionsMenu(menu, cursor);
    }
  }

  /**
   * Handles an option selected from the context menu.
   */
  public boolean onContextItemSelected(MenuItem item) {
    // The row is looked up again from the menu info, since the shared cursor may have moved after
    // the menu was built.
    ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
    if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      @SuppressWarnings("unchecked")
      AdapterView adapterView = (AdapterView) info.targetView.getParent();
      Object object = adapterView.getItemAtPosition(info.position);
      Cursor cursor = getCursor();
      if (object == null || object != cursor) {
        return false;
      }
      int menuItemId = item.getItemId();
      switch (menuItemId) {
        case R.id.menu_mark_read:
          setRead(cursor, true);
          break;
        case R.id.menu_mark_unread:
          setRead(cursor, false);
          break;
        case R.id.menu_mark_previous_as_read:
          markPreviousAsRead(cursor);
          break;
        case R.id.menu_add_star:
          setStarred(cursor, true);
          break;
        case R.id.menu_remove_star:
          setStarred(cursor, false);
          break;
        case R.id.menu_like:
          setLiked(cursor, true);
          break;
        case R.id.menu_unlike:
          setLiked(cursor, false);
          break;
        case R.id.menu_share:
          // Same share rule as the options menu: send the link when SHARE_IS_SEND, otherwise set
          // the shared flag.
          if (SHARE_IS_SEND) {
            sendItem(cursor);
          } else {
            setShared(cursor, true);
          }
          break;
        case R.id.menu_unshare:
          setShared(cursor, false);
          break;
        case R.id.menu_share_with_note:
          shareWithNote(cursor);
          break;
        case R.id.menu_delete:
          deleteItem(cursor);
          break;
        case R.id.menu_tag:
          tagItem(cursor);
          break;
        default:
          return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Handles keyboard shortcuts.
   * 
   * @param cursor position of item keyboard shortcut was pressed on
   * @param keyCode pressed key
   * @param event event corresponding to the key
   * @return true if the event has been handled
   */
  public boolean onKeyDown(Cursor cursor, int keyCode, KeyEvent event) {
    boolean handled = false;
    // With the GOOGLE_PLUS experiment on, the like, share and share-with-note keys return false so
    // the event can be handled elsewhere. S toggles the star without Shift, and T sends with Shift
    // or tags without it.
    switch (keyCode) {
      case KeyEvent.KEYCODE_C:
        if (!Experiment.GOOGLE_PLUS.isEnabled() && event.isShiftPressed()) {
        }
        break;
      case KeyEvent.KEYCODE_D:
        if (event.isShiftPressed() && !Experiment.GOOGLE_PLUS.isEnabled()) {
          shareWithNote(cursor);
          handled = true;
        }
        break;
      case KeyEvent.KEYCODE_E:
        emailItem(cursor);
        handled = true;
        break;
      case KeyEvent.KEYCODE_L:
        if (!Experiment.GOOGLE_PLUS.isEnabled()) {
          toggleLike(cursor);
          handled = true;
        }
        break;
      case KeyEvent.KEYCODE_M:
        toggleRead(cursor);
        handled = true;
        break;
      case KeyEvent.KEYCODE_V:
        viewOriginal(cursor);
        handled = true;
        break;
      case KeyEvent.KEYCODE_S:
        if (event.isShiftPressed()) {
          if (!Experiment.GOOGLE_PLUS.isEnabled()) {
            toggleShare(cursor);
            handled = true;
          }
        } else {
          toggleStar(cursor);
          handled = true;
        }
        break;
      case KeyEvent.KEYCODE_T:
        if (event.isShiftPressed()) {
          sendItem(cursor);
        } else {
          tagItem(cursor);
        }
        // T is always reported as handled, with or without Shift.
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  /**
   * Creates the options menu.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the item options; which entries show is decided later in onPrepareOptionsMenu.
    MenuInflater menuInflater = new MenuInflater(mContext);
    menuInflater.inflate(R.menu.item_options, menu);
    return true;
  }

  /**
   * Prepares the options menu.
   */
  public void onPrepareOptionsMenu(Menu menu, Cursor cursor) {
    // Both item_options and item_context are passed here, so each must define all thirteen ids; a
    // missing id gives null and the setVisible calls below throw.
    MenuItem addStarMenuItem = menu.findItem(R.id.menu_add_star);
    MenuItem removeStarMenuItem = menu.findItem(R.id.menu_remove_star);
    MenuItem likeMenuItem = menu.findItem(R.id.menu_like);
    MenuItem unlikeMenuItem = menu.findItem(R.id.menu_unlike);
    MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
    MenuItem unshareMenuItem = menu.findItem(R.id.menu_unshare);
    MenuItem shareWithNoteMenuItem = menu.findItem(R.id.menu_share_with_note);
    MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);
    MenuItem markUnreadMenuItem = menu.findItem(R.id.menu_mark_unread);
    MenuItem markReadMenuItem = menu.findItem(R.id.menu_mark_read);
    MenuItem tagMenuItem = menu.findItem(R.id.menu_tag);
    MenuItem sendMenuItem = menu.findItem(R.id.menu_send);
    MenuItem emailMenuItem = menu.findItem(R.id.menu_email);

    boolean starred;
    boolean liked;
    boolean shared;
    boolean locked;
    boolean note;
    boolean read;
    boolean hasLink;
    if (cursor != null) {
      starred = cursor.getInt(COLUMN_STARRED) != 0;
      liked = cursor.getInt(COLUMN_LIKED) != 0;
      shared = cursor.getInt(COLUMN_SHARED) != 0;
      locked = cursor.getInt(COLUMN_LOCKED) != 0;
      // Items from a source link or post count as notes: notes can be deleted but not shared with
      // a note.
      note = cursor.getInt(COLUMN_SOURCE_LINK) != 0 || cursor.getInt(COLUMN_SOURCE_POST) != 0;
      read = cursor.getInt(COLUMN_READ) != 0;
      hasLink = !cursor.isNull(COLUMN_ALTERNATE_HREF);
    } else {
      // With no current item every entry is hidden and nothing else is checked.
      addStarMenuItem.setVisible(false);
      removeStarMenuItem.setVisible(false);
      likeMenuItem.setVisible(false);
      unlikeMenuItem.setVisible(false);
      shareMenuItem.setVisible(false);
      unshareMenuItem.setVisible(false);
      shareWithNoteMenuItem.setVisible(false);
      deleteMenuItem.setVisible(false);
      markUnreadMenuItem.setVisible(false);
      markReadMenuItem.setVisible(false);
      sendMenuItem.setVisible(false);
      emailMenuItem.setVisible(false);
      tagMenuItem.setVisible(false);
      return;
    }
    // Each flag shows exactly one of its pair, for example Remove star for a starred item and Add
    // star otherwise.
    addStarMenuItem.setVisible(!starred);
    removeStarMenuItem.setVisible(starred);
    likeMenuItem.setVisible(!liked);
    unlikeMenuItem.setVisible(liked);
    shareMenuItem.setVisible(!shared);
    unshareMenuItem.setVisible(shared);
    shareWithNoteMenuItem.setVisible(hasLink && !note);
    deleteMenuItem.setVisible(note);
    markUnreadMenuItem.setVisible(read);
    markReadMenuItem.setVisible(!read);
    sendMenuItem.setVisible(hasLink);
    emailMenuItem.setVisible(hasLink);
    tagMenuItem.setVisible(true);

    // Locked rows, such as those set by showAllAsRead, keep the read entries visible but disabled.
    markUnreadMenuItem.setEnabled(!locked);
    markReadMenuItem.setEnabled(!locked);

    // Applied after the flag-based visibility, so the experiment overrides it.
    if (Experiment.GOOGLE_PLUS.isEnabled()) {
      likeMenuItem.setVisible(false);
      unlikeMenuItem.setVisible(false);
      shareMenuItem.setVisible(false);
      unshareMenuItem.setVisible(false);
      shareWithNoteMenuItem.setVisible(false);
    }

    // Runs after the experiment block, so share is shown again when send was visible, even with
    // the experiment on.
    if (SHARE_IS_SEND) {
      shareMenuItem.setVisible(sendMenuItem.isVisible());
      shareMenuItem.setIcon(sendMenuItem.getIcon());
      unshareMenuItem.setVisible(false);
      sendMenuItem.setVisible(false);      
    }

    // Email is hidden last, overriding the hasLink visibility set above.
    emailMenuItem.setVisible(false);
  }

  /**
   * Handles an option selected from the options menu.
   */
  public boolean onOptionsItemSelected(MenuItem menuItem, Cursor cursor) {
    // Returns true for every known id even when the action itself did nothing, such as sendItem on
    // an item without a link.
    switch (menuItem.getItemId()) {
      case R.id.menu_mark_read:
        markRead(cursor);
        return true;
      case R.id.menu_mark_unread:
        keepUnread(cursor);
        return true;
      case R.id.menu_add_star:
        addStar(cursor);
        return true;
      case R.id.menu_remove_star:
        removeStar(cursor);
        return true;
      case R.id.menu_like:
        likeItem(cursor);
        return true;
      case R.id.menu_unlike:
        unlikeItem(cursor);
        return true;
      case R.id.menu_share:
        if (SHARE_IS_SEND) {
          sendItem(cursor);
        } else {
          shareItem(cursor);
        }
        return true;
      case R.id.menu_unshare:
        unshareItem(cursor);
        return true;
      case R.id.menu_share_with_note:
        shareWithNote(cursor);
        return true;
      case R.id.menu_delete:
        deleteItem(cursor);
        return true;
      case R.id.menu_tag:
        tagItem(cursor);
        return true;
      case R.id.menu_send:
        sendItem(cursor);
        return true;
      case R.id.menu_email:
        emailItem(cursor);
        return true;
      default:
        return false;
    }
  }

  /**
   * Silences the toasts of later startUpdate and startDelete calls; operations already queued keep
   * their toast text.
   */
  public void setSilent(boolean silent) {
    mSilent = silent;
  }

  private CharSequence getText(int resId) {
    return mContext.getText(resId);
  }

  private CharSequence getString(int resId, Object... formatArgs) {
    return mContext.getString(resId, formatArgs);
  }

  /**
   * Builds the account from the name and type columns of the current row.
   */
  protected Account getAccount(Cursor cursor) {
    String name = cursor.getString(COLUMN_ACCOUNT_NAME);
    String type = cursor.getString(COLUMN_ACCOUNT_TYPE);
    return new Account(name, type);
  }

  /**
   * Combines the row's account and item id into the item URI used for updates, deletes and
   * tagging.
   */
  public Uri itemUri(Cursor cursor) {
    Account account = getAccount(cursor);
    long id = cursor.getLong(COLUMN_ITEM_ID);
    return Items.itemUri(account, id);
  }

  public long getItemId(Cursor cursor) {
    return cursor.getLong(COLUMN_ITEM_ID);
  }

  public String getTitle(Cursor cursor) {
    return getTitle(mContext, cursor);
  }

  /**
   * Falls back to the no_title string when the title column is null or empty.
   */
  static String getTitle(Context context, Cursor cursor) {
    String title = cursor.getString(COLUMN_TITLE_PLAINTEXT);
    if (TextUtils.isEmpty(title)) {
      title = context.getString(R.string.no_title);
    }
    return title;
  }

  /**
   * Any nonzero value of the starred column counts as starred.
   */
  public boolean isStarred(Cursor cursor) {
    return cursor.getInt(COLUMN_STARRED) != 0;
  }
}
