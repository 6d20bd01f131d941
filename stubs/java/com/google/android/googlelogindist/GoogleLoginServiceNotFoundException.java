// Replaces com.google.android.googlelogindist.GoogleLoginServiceNotFoundException, an outside
// library exception that can't be had here.
package com.google.android.googlelogindist;

/**
 * No sign-in service is installed.
 */
public class GoogleLoginServiceNotFoundException extends Exception {

    public GoogleLoginServiceNotFoundException(String message) {
        super(message);
    }
}
