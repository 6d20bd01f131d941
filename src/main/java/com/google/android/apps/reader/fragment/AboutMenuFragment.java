/*
 * Contributes an About item to the host's options menu. When the item is picked, it builds a
 * dialog from the about layout with the installed version name filled in. The fragment keeps no
 * state and reads everything from the host activity each time the dialog opens.
 */
package com.google.android.apps.reader.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.reader.R;

/**
 * Adds the About menu item, which shows the app's version, terms and privacy notes.
 */
public class AboutMenuFragment extends Fragment {

    private static final String TAG = "AboutMenuFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu is never invoked and the item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.about_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                showAbout();
                return true;

            default:
                // Other item ids go to the superclass, so the activity and other fragments can
                // still handle them.
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAbout() {
        Context context = getActivity();
        // Inflated with a null parent because the dialog supplies the container for the view.
        View view = LayoutInflater.from(context).inflate(R.layout.about_activity, null);
        TextView version = (TextView) view.findViewById(R.id.about_version);
        version.setText(getString(R.string.about_version, getVersionName(context)));
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_about)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
            // If the package lookup fails, the error is logged and the dialog still opens with no
            // version text filled in.
            return "";
        }
    }
}
