/*
 * Shows a list of service definitions in a spinner, one text row per definition holding its name.
 * The closed spinner and its drop-down both go through one binding method and differ only in the
 * platform layout it inflates. The list reference is kept as passed, and getItem returns the
 * stored definition itself.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.feedreader.rpc.Storage.SubscriptionBundles.LocaleGroup.ServiceDefinition;

import java.util.List;

/**
 * Spinner rows naming the services whose URL patterns turn a user's input into a feed address.
 * Each item is the service definition itself.
 */
public class ServiceSpinnerAdapter extends BaseAdapter {

    private final List<ServiceDefinition> mServices;

    public ServiceSpinnerAdapter(List<ServiceDefinition> services) {
        mServices = services;
    }

    public int getCount() {
        return mServices.size();
    }

    public ServiceDefinition getItem(int position) {
        return mServices.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same service only while the list
        // keeps its order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent,
                android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses a recycled row as it is, and otherwise inflates one from resId. Either way the row
     * must contain a TextView with id text1, which both platform spinner layouts provide.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int resId) {
        View view = convertView;
        if (view == null) {
            Context context = parent.getContext();
            // Not attached to parent: the spinner adds the row itself, and parent only lends its
            // layout parameters.
            view = LayoutInflater.from(context).inflate(resId, parent, false);
        }
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        // Only the name is shown; a position outside the list throws from the list lookup.
        text1.setText(getItem(position).getName());
        return view;
    }
}
