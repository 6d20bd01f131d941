/*
 * Shows a stream picker fragment declared in the layout and, on first creation, passes it the data
 * URI of the launching intent. The fragment reference is captured in onAttachFragment, which runs
 * while setContentView inflates the layout, so the field is set before onCreate uses it. The
 * options-menu refresh and the search key both act on that fragment.
 */
package com.google.android.apps.reader.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.apps.reader.R;
import com.google.android.apps.reader.fragment.StreamPickerFragment;
import com.google.android.apps.reader.util.SoftInput;

public class StreamPickerActivity extends FragmentActivity {
  private StreamPickerFragment mStreamPicker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, otherwise the platform throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.stream_picker_activity);

    // Only on first creation; after recreation the fragment keeps the URI it was given before.
    if (savedInstanceState == null) {
      // If the activity is being freshly created then detect and handle any incoming intents.
      Intent intent = getIntent();
      mStreamPicker.changeUri(intent.getData());
    }
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    // Only the fragment with the picker's layout id is kept; other attached fragments are ignored.
    switch (fragment.getId()) {
      case R.id.fragment_stream_picker:
        mStreamPicker = (StreamPickerFragment) fragment;
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.stream_picker_options, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        mStreamPicker.refresh();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onSearchRequested() {
    // Show the keyboard so the list can be filtered.
    SoftInput.show(mStreamPicker.getListView());
    return true;
  }
}
