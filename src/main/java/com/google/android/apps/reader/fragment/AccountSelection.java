/*
 * Lets fragments read and replace the account their host activity shows; callers treat a null
 * getAccount as no account chosen yet.
 */
package com.google.android.apps.reader.fragment;

import com.google.android.accounts.Account;

/**
 * Implemented by an activity that shows the content of one account at a time.
 */
public interface AccountSelection {

    Account getAccount();

    void setAccount(Account account);
}
