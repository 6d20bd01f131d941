/*
 * Finishes with a result that depends on which button was clicked; clicks on any other view id do
 * nothing.
 */
package com.google.android.apps.reader.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.reader.R;

/**
 * Shows the welcome text and the terms. Accept finishes with RESULT_OK; Decline or Back finish
 * with RESULT_CANCELED.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_accept:
                // setResult must be called before finish, or the caller will not receive this
                // result.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.button_decline:
                // RESULT_CANCELED is also what the caller gets when the user leaves with Back, so
                // the caller cannot tell the two apart.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
