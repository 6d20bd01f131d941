// Replaces com.google.android.accounts.Account, an outside library class that can't be had here:
// an account name and type, compared by value and passed in Bundles.
package com.google.android.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An account of a type, such as "com.google". Two accounts are equal when name and type are.
 */
public class Account implements Parcelable {

    public final String name;

    public final String type;

    public Account(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("the name must not be empty: " + name);
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("the type must not be empty: " + type);
        }
        this.name = name;
        this.type = type;
    }

    /** The same account in the platform's type. */
    android.accounts.Account toPlatform() {
        return new android.accounts.Account(name, type);
    }

    static Account fromPlatform(android.accounts.Account account) {
        return new Account(account.name, account.type);
    }

    static Account[] fromPlatform(android.accounts.Account[] accounts) {
        final Account[] result = new Account[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            result[i] = fromPlatform(accounts[i]);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        final Account other = (Account) o;
        return name.equals(other.name) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + type.hashCode();
    }

    @Override
    public String toString() {
        return "Account {name=" + name + ", type=" + type + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source.readString(), source.readString());
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
