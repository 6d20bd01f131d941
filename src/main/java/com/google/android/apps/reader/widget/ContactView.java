package com.google.android.apps.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * A person's picture that opens the platform's quick contact card for the person's email address.
 */
public class ContactView extends QuickContactBadge {

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The contact is looked up only when the picture is tapped; a null address clears it.
     */
    public void assignContactFromEmail(String emailAddress) {
        assignContactFromEmail(emailAddress, true);
    }
}
