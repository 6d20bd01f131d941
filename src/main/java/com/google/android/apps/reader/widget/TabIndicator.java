/*
 * Builds a tab's indicator from the app's own layout: it inflates the layout, writes the label
 * into its label view and hands the view to the tab spec.
 */
package com.google.android.apps.reader.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.apps.reader.R;

/**
 * Sets a tab's indicator to the app's own tab view.
 */
public final class TabIndicator {

    public static void set(TabWidget tabWidget, TabHost.TabSpec spec, CharSequence label) {
        LayoutInflater inflater = LayoutInflater.from(tabWidget.getContext());
        // Inflated against tabWidget without attaching, so the view gets the widget's layout
        // parameters while the tab host adds it later.
        View view = inflater.inflate(R.layout.tab_indicator, tabWidget, false);
        TextView labelView = (TextView) view.findViewById(R.id.tab_label);
        labelView.setText(label);
        spec.setIndicator(view);
    }

    private TabIndicator() {
    }
}
