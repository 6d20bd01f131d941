/*
 * Builds a note about a web page (URL, title, snippet, annotation, comma-separated tags and a
 * share flag) and inserts it through the Reader content provider for the chosen account. Shared
 * ACTION_SEND text becomes the URL when it parses as one, and the snippet otherwise. A parsed URL
 * starts a PageInfoTask whose completion calls run(), which fills still-empty fields and applies
 * any redirect. The task crosses configuration changes through onRetainNonConfigurationInstance
 * and is picked up again in onRestoreInstanceState, with its callback detached in between. Posting
 * needs an account, and the activity finishes only after a successful insert.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.android.accounts.Account;
import com.google.android.apps.reader.R;
import com.google.android.apps.reader.preference.LocalPreferences;
import com.google.android.apps.reader.provider.ReaderContract;
import com.google.android.apps.reader.provider.ReaderStream;
import com.google.android.apps.reader.util.SoftInput;
import com.google.android.apps.reader.widget.IntentSpinner;
import com.google.android.apps.reader.widget.TagAutoCompleteAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NoteActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener, Runnable {
    private static final String TAG = "NoteActivity";

    /**
     * When this extra is present, the snippet field and its label are hidden and the extra's text
     * is posted as the snippet unchanged.
     */
    public static final String EXTRA_SNIPPET =
            "com.google.android.reader.intent.extra.SNIPPET";

    /**
     * Used by both the spinner and pickAccount, so either way the result arrives in
     * onActivityResult under the same case.
     */
    private static final int REQUEST_PICK_ACCOUNT = 1;

    /**
     * Keys under which the account, template and snippet extra survive activity recreation.
     */
    private static final String STATE_ACCOUNT = "reader:account";
    private static final String STATE_TEMPLATE = "reader:template";
    private static final String STATE_SNIPPET = "reader:snippet";

    private IntentSpinner mSpinnerAccount;
    private View mLabelSnippet;

    private EditText mEditUrl;
    private EditText mEditTitle;
    private EditText mEditSnippet;
    private EditText mEditAnnotation;
    private CheckBox mCheckBoxShare;
    private MultiAutoCompleteTextView mEditTags;

    private View mButtonPost;
    private View mButtonDiscard;

    private SharedPreferences mPreferences;
    private TagAutoCompleteAdapter mTagAdapter;
    private ArrayAdapter<CharSequence> mAccountAdapter;

    /**
     * Optional values from EXTRA_TEMPLATE, copied into the inserted row before the title and URL
     * are set.
     */
    private ContentValues mTemplate;
    /**
     * Non-null only while this instance owns a fetch started from a shared URL. It is cleared when
     * the task is handed to a new instance.
     */
    private PageInfoTask mPageInfoTask;
    /**
     * Null until an account is chosen or restored. While null, the Post button is disabled and
     * insertNote refuses to insert.
     */
    private Account mAccount;

    /** Snippet text that has been provided during activity launch. */
    private String mSnippetExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note);

        mSpinnerAccount = (IntentSpinner) findViewById(R.id.spinner_account);
        mEditUrl = (EditText) findViewById(R.id.edit_url);
        mEditTitle = (EditText) findViewById(R.id.edit_title);
        mEditSnippet = (EditText) findViewById(R.id.edit_snippet);
        mEditAnnotation = (EditText) findViewById(R.id.edit_annotation);
        mCheckBoxShare = (CheckBox) findViewById(R.id.checkbox_share);
        mEditTags = (MultiAutoCompleteTextView) findViewById(R.id.edit_tags);
        // Lets the Done key close the tag suggestions and the keyboard, as handled in
        // onEditorAction.
        mEditTags.setOnEditorActionListener(this);

        mLabelSnippet = findViewById(R.id.label_snippet);

        mPreferences = LocalPreferences.get(this);
        mTagAdapter = new TagAutoCompleteAdapter(this);
        mEditTags.setAdapter(mTagAdapter);
        // Tags are separated by commas here, matching the split in insertNote.
        mEditTags.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        mAccountAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        mSpinnerAccount.setAdapter(mAccountAdapter);
        // Tapping the spinner opens the account list, and the picked account comes back through
        // onActivityResult.
        mSpinnerAccount.setIntent(this, new Intent(this, AccountListActivity.class),
                REQUEST_PICK_ACCOUNT);

        mButtonPost = findViewById(R.id.button_post);
        mButtonPost.setOnClickListener(this);

        mButtonDiscard = findViewById(R.id.button_discard);
        mButtonDiscard.setOnClickListener(this);

        // Fields are set from the intent only on first creation. On recreation,
        // onRestoreInstanceState restores the state held outside the views instead.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final String action = intent.getAction();

            mTemplate = intent.getParcelableExtra(Intent.EXTRA_TEMPLATE);
            mSnippetExtra = intent.getStringExtra(EXTRA_SNIPPET);

            if (Intent.ACTION_SEND.equals(action)) {
                URL pageUrl = null;

                // The URL of the page to annotate.
                final CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                if (text != null) {
                    try {
                        pageUrl = new URL(text.toString());
                        mEditUrl.setText(text);
                        // Puts the cursor at the start so the beginning of a long URL is what
                        // shows.
                        mEditUrl.setSelection(0);
                    } catch (MalformedURLException e) {
                        // Assume text is a snippet
                        mEditSnippet.setText(text);
                    }
                }

                // The name of the page to annotate.
                final CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
                if (title != null) {
                    mEditTitle.setText(title);
                }

                // Fetch page info, if necessary.
                if (pageUrl != null) {
                    // The callback is this activity, so run() executes on the main thread once the
                    // fetch ends.
                    mPageInfoTask = new PageInfoTask();
                    mPageInfoTask.setCallback(this);
                    mPageInfoTask.execute(pageUrl);
                }
            }

            // Must come after mSnippetExtra is read, because visibility depends on whether it is
            // null.
            updateSnippetVisibility();

            // Restores the share choice saved by the last post, defaulting to shared.
            final boolean share = mPreferences.getBoolean("share_note", true);
            mCheckBoxShare.setChecked(share);

            // A null stored account leaves the prompt text in the spinner and Post disabled.
            changeAccount(LocalPreferences.getAccount(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_ACCOUNT, mAccount);
        outState.putParcelable(STATE_TEMPLATE, mTemplate);
        outState.putString(STATE_SNIPPET, mSnippetExtra);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Null if no account was set when the state was saved.
        final Account account = savedInstanceState.getParcelable(STATE_ACCOUNT);
        changeAccount(account);

        mSnippetExtra = savedInstanceState.getString(STATE_SNIPPET);
        mTemplate = savedInstanceState.getParcelable(STATE_TEMPLATE);
        // Returns the task that the previous instance handed over in
        // onRetainNonConfigurationInstance, or null.
        mPageInfoTask = (PageInfoTask) getLastNonConfigurationInstance();

        // If the task has finished, run the completion callback now.
        if (mPageInfoTask != null) {
            // A task that finished while detached ran onPostExecute with no callback, so its
            // results are applied here by calling run() directly. An unfinished task gets this
            // instance as its callback.
            if (mPageInfoTask.isFinished()) {
                run();
            } else {
                mPageInfoTask.setCallback(this);
            }
        }

        updateSnippetVisibility();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Detaches the callback so the task never calls into this dying instance. Clearing the
        // field also keeps onDestroy from cancelling the task being handed on.
        PageInfoTask task = null;

        if (mPageInfoTask != null) {
            task = mPageInfoTask;
            mPageInfoTask.setCallback(null);
            mPageInfoTask = null;
        }

        return task;
    }

    @Override
    protected void onDestroy() {
        // A task is still held here only when it was not handed over, so the fetch is abandoned.
        if (mPageInfoTask != null) {
            mPageInfoTask.setCallback(null);
            mPageInfoTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only Done is consumed; other actions return false and get the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mEditTags.dismissDropDown();
            SoftInput.hide(mEditTags);
            handled = true;
        }

        return handled;
    }

    /**
     * Saves the share checkbox as the default for the next note.
     */
    private void updatePreference() {
        final boolean share = mCheckBoxShare.isChecked();

        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("share_note", share);
        editor.commit();
    }

    /**
     * Returns true only when the provider insert returns a URI. A missing account returns false
     * without inserting.
     */
    private boolean insertNote() {
        final Account account = mAccount;
        if (account == null) {
            Log.e(TAG, "Account not set");
            return false;
        }

        final String url = mEditUrl.getText().toString();
        final String title = mEditTitle.getText().toString();

        final String snippet;
        // A snippet the user edited is converted from styled text to HTML, while a supplied extra
        // is used as given.
        if (isSnippetEditable()) {
            snippet = Html.toHtml(mEditSnippet.getText());
        } else {
            snippet = mSnippetExtra;
        }

        final String annotation = mEditAnnotation.getText().toString();
        final boolean share = mCheckBoxShare.isChecked();

        final String tagsInput = mEditTags.getText().toString();
        // For "news, tech,, " the split gives "news", " tech", "" and " ". Trimming drops the
        // blanks, leaving two tag IDs. An empty field yields no tags.
        final String[] tags = tagsInput.split(",");

        final ArrayList<String> tagList = new ArrayList<String>(tags.length);
        for (String tag : tags) {
            tag = tag.trim();
            if (!TextUtils.isEmpty(tag)) {
                tagList.add(ReaderStream.createTagId(tag));
            }
        }

        // Account, snippet, annotation, share flag and tags travel in the URI, while the title and
        // URL go in the row values.
        final Uri itemUri = ReaderContract.Items.insertUri(account, snippet, annotation, share, tagList);
        final ContentValues values = new ContentValues();

        // Start from the template values, if any.
        if (mTemplate != null) {
            // Template values go in first, so the title and URL put below replace any entries with
            // the same keys.
            values.putAll(mTemplate);
        }

        values.put("title_plaintext", title);
        values.put("alternate_href", url);

        final ContentResolver resolver = getContentResolver();
        return resolver.insert(itemUri, values) != null;

    }

    private void post() {
        // The share choice is saved even when the insert then fails. After a failure the activity
        // stays open.
        updatePreference();
        if (insertNote()) {
            finish();
        }
    }

    private void pickAccount() {
        final Intent intent = new Intent(this, AccountListActivity.class);
        startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonPost) {
            post();
        } else if (v == mButtonDiscard) {
            finish();
        } else if (v == mSpinnerAccount) {
            pickAccount();
        }
    }

    /**
     * Completion callback from PageInfoTask, also called directly after recreation. It expects
     * mPageInfoTask to be non-null.
     */
    @Override
    public void run() {
        final String title = mPageInfoTask.getTitle();
        final String snippet = mPageInfoTask.getDescription();

        // Only fill in fields that are still empty.
        if (title != null && TextUtils.isEmpty(mEditTitle.getText())) {
            mEditTitle.setText(title);
        }

        // The snippet is also left alone when a snippet extra has fixed it.
        if (snippet != null && isSnippetEditable() &&
                TextUtils.isEmpty(mEditSnippet.getText())) {
            mEditSnippet.setText(snippet);
        }

        // When fetching the page HTML, we followed any
        // redirects. Update the UI accordingly.
        final URL redirectUrl = mPageInfoTask.getRedirectURL();
        final CharSequence sourceUrl = mEditUrl.getText();
        final CharSequence sharedUrl = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);

        // The redirect replaces the URL only while the field still matches the shared text. Once
        // the user has edited the field, the edit stays.
        if (redirectUrl != null && TextUtils.equals(sharedUrl, sourceUrl)) {
            final String redirect = redirectUrl.toString();
            mEditUrl.setText(redirect);
            mEditUrl.setSelection(0);
        }

        // The indicator stays on while the task is running and turns off once it has finished.
        final boolean finished = mPageInfoTask.isFinished();
        setProgressBarIndeterminateVisibility(!finished);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_ACCOUNT:
                // A cancelled pick leaves the current account unchanged.
                if (resultCode == RESULT_OK) {
                    final String accountName = data.getStringExtra("authAccount");
                    // The returned name is paired with the "com.google" account type, the same
                    // type the services enumerate.
                    final Account account = new Account(accountName, "com.google");
                    changeAccount(account);
                }
                break;
        }
    }

    private void updateSnippetVisibility() {
        final boolean editable = isSnippetEditable();

        // GONE hides the label as well as the field, so no empty space is left for a fixed
        // snippet.
        final int visibility = editable ? View.VISIBLE : View.GONE;
        mEditSnippet.setVisibility(visibility);
        mLabelSnippet.setVisibility(visibility);
    }

    private boolean isSnippetEditable() {
        // The snippet is editable exactly when no snippet extra was supplied.
        return mSnippetExtra == null;
    }

    /**
     * Points tag suggestions at the account and shows its name, or the select prompt, as the
     * spinner's single entry. Post is enabled only for a non-null account.
     */
    private void changeAccount(Account account) {
        mAccount = account;

        mTagAdapter.changeAccount(account);
        mAccountAdapter.clear();
        if (account != null) {
            mAccountAdapter.add(account.name);
        } else {
            mAccountAdapter.add(getText(R.string.select_account));
        }

        mButtonPost.setEnabled(mAccount != null);
    }
}
