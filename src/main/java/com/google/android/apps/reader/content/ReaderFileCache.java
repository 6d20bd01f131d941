/*
 * Lays out cached files under one root as v/<version>/, holding per-account item HTML, friend
 * photos and shared favicons, and deletes stale parts of that tree. Path getters only build File
 * objects and never create directories. Cleanup methods read what is on disk and remove other
 * version directories, account folders outside an active set, and item HTML past a maximum age.
 */
package com.google.android.apps.reader.content;

import com.google.android.accounts.Account;

import java.io.File;

/**
 * Manages cached files.
 */
public class ReaderFileCache {
    private static final String TAG = "ReaderFileCache";
    
    private static final String PATH_VERSIONS = "v";
    private static final String PATH_ACCOUNTS = "accounts";
    private static final String PATH_ITEM_HTML = "item_html";
    private static final String PATH_FRIEND_PHOTOS = "friend_photos";
    private static final String PATH_FAVICONS = "favicons";
    
    /**
     * Matches on both name and type. Accounts rebuilt by getAccounts all carry one fixed type, so
     * an active account with the same name but another type does not match, and its folder counts
     * as inactive.
     */
    private static boolean containsAccount(Account account, Account[] accounts) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        if (accounts == null) {
            throw new NullPointerException("Account array is null");
        }

        boolean found = false;
        for (Account other : accounts) {
            if (account.name.equals(other.name) && account.type.equals(other.type)) {
                found = true;
                break;
            }
        }
        
        return found;
    }
    
    /**
     * Deletes depth first because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file, which ends the recursion. Child failures are ignored, and the result
     * reflects only the top file.
     */
    private static boolean delete(File file) {
        if (file == null) {
            throw new NullPointerException("File is null");
        }
        
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        
        return file.delete();
    }
    
    /**
     * Checks only direct children, without recursion. A subdirectory is removed only if it is
     * already empty, and a missing dir lists as null, so nothing happens.
     */
    private static void deleteExpiredFiles(File dir, long minTimestamp) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.lastModified() < minTimestamp) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * The cache directory.
     */
    private final File mCacheDir;
    
    /**
     * The current cache version.
     */
    private final String mCurrentVersion;
    
    /**
     * Creates an instance.
     * 
     * @param cacheDir The cache directory.
     * @param currentVersion The cache version number.
     */
    public ReaderFileCache(File cacheDir, int currentVersion) {
        if (cacheDir == null) {
            throw new NullPointerException("Cache directory is null");
        }
        
        mCacheDir = cacheDir;
        // The version becomes a directory name, e.g. version 3 gives cacheDir/v/3.
        // deleteDeprecatedFormats compares names against this exact string.
        mCurrentVersion = Integer.toString(currentVersion);
    }
    
    private File getVersionsDir() {
        return new File(mCacheDir, PATH_VERSIONS);
    }
    
    protected File getCurrentVersionDir() {
        return new File(getVersionsDir(), mCurrentVersion);
    }
    
    private File getAccountsDir() {
        return new File(getCurrentVersionDir(), PATH_ACCOUNTS);
    }
    
    private File getAccountDir(Account account) {
        if (account == null) {
            throw new NullPointerException("Account is null");
        }
        // The raw account name becomes one path segment, e.g. acct1 at version 3 gives
        // cacheDir/v/3/accounts/acct1.
        return new File(getAccountsDir(), account.name);
    }
    
    private File getItemHtmlDir(Account account) {
        return new File(getAccountDir(account), PATH_ITEM_HTML);
    }
    
    private File getFriendPhotoDir(Account account) {
        return new File(getAccountDir(account), PATH_FRIEND_PHOTOS);
    }
    
    private File getFaviconDir() {
        return new File(getCurrentVersionDir(), PATH_FAVICONS);
    }

    public File getFriendPhotoFile(Account account, long contactId) {
        return new File(getFriendPhotoDir(account), Long.toString(contactId));
    }
    
    public File getItemHtmlFile(Account account, long itemId) {
        return new File(getItemHtmlDir(account), Long.toString(itemId));
    }
    
    public File getFaviconFile(String domain) {
        if (domain == null) {
            throw new NullPointerException("Domain is null");
        }
        
        return new File(getFaviconDir(), domain + ".png");
    }
    
    private Account[] getAccounts() {
        Account[] accounts;
        // Accounts come from the folder names on disk. A missing folder yields an empty array.
        String[] accountNames = getAccountsDir().list();
        if (accountNames != null) {
            accounts = new Account[accountNames.length];
            for (int i = 0; i < accountNames.length; i++) {
                String accountName = accountNames[i];
                accounts[i] = new Account(accountName, "com.google");
            }
        } else {
            accounts = new Account[0];
        }
        
        return accounts;
    }
    
    /**
     * Deletes items' HTML that is older than the given maximum age.
     */
    public void deleteItemHtmlByAge(long maxAge) {
        if (maxAge < 0) {
            throw new IllegalArgumentException("Max age is less than zero");
        }
       
        // Example: maxAge 3,600,000 at now 10,000,000 deletes files last modified before
        // 6,400,000. A maxAge of zero deletes everything modified before this moment.
        long minTimestamp = System.currentTimeMillis() - maxAge;
        for (Account account : getAccounts()) {
            File dir = getItemHtmlDir(account);
            deleteExpiredFiles(dir, minTimestamp);
        }
    }
    
    /**
     * Delete previous versions of cached files.
     */
    public void deleteDeprecatedFormats() {
        File[] versionDirs = getVersionsDir().listFiles();
        if (versionDirs != null) {
            for (File versionDir : versionDirs) {
                // Any entry under v/ not named exactly as the current version is removed, plain
                // files included, so both older and newer version trees are deleted.
                if (!mCurrentVersion.equals(versionDir.getName())) {
                    delete(versionDir);
                }
            }
        }
    }
    
    /**
     * Deletes accounts no longer valid.
     */
    public void deleteInactiveAccounts(Account[] activeAccounts) {
        // An empty activeAccounts array removes every cached account folder. A null array throws
        // only once there is a cached account to check.
        for (Account cachedAccount : getAccounts()) {
            if (!containsAccount(cachedAccount, activeAccounts)) {
                File dir = getAccountDir(cachedAccount);
                delete(dir);
            }
        }
    }
}
