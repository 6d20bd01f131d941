/*
 * Downloads a connection's body into a temporary file beside the destination and renames it onto
 * the destination only after the copy finishes and is synced, so a failed read never leaves a
 * partial file at the destination path. getContent first calls createTempFile, which also creates
 * the parent directory if it is missing, and then always returns null.
 */
package com.google.android.apps.reader.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Saves the content of a connection to a file.
 */
public final class FileOutputContentHandler extends ContentHandler {

    private static final int BUFFER_SIZE = 4096;

    private final File mFile;

    /**
     * Sets the destination file.
     */
    public FileOutputContentHandler(File file) {
        if (file == null) {
            throw new NullPointerException();
        }
        mFile = file;
    }

    private File createTempFile() throws IOException {
        String prefix = mFile.getName();
        // File.createTempFile rejects prefixes shorter than three characters, so short names are
        // padded; for example "a" becomes "a__".
        while (prefix.length() < 3) {
            prefix = prefix + "_";
        }

        // A null suffix makes createTempFile use ".tmp".
        String suffix = null;

        // Save the file to the same directory as the destination file.
        File parent = mFile.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                // mkdirs returns false if the directory appeared concurrently, so existence is
                // checked again before failing.
                if (!parent.exists()) {
                    throw new IOException(
                            "Unable to create parent directory: " + parent.getAbsolutePath());
                }
            }
        }

        File file = File.createTempFile(prefix, suffix, parent);
        file.deleteOnExit();
        return file;
    }

    /**
     * Saves the content of the connection to the destination file.
     *
     * @param connection to read from
     * @return always null
     * @throws IOException if failed to read or write file
     */
    @Override
    public Void getContent(URLConnection connection) throws IOException {
        boolean successful = false;
        File tempFile = createTempFile();
        try {
            InputStream input = connection.getInputStream();
            try {
                FileOutputStream output = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    for (int l = input.read(buffer); l != -1; l = input.read(buffer)) {
                        output.write(buffer, 0, l);
                    }

                    output.flush();
                    // sync forces the bytes onto the device before the rename, so a crash cannot
                    // leave a renamed but incomplete file.
                    output.getFD().sync();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            // Reached only if both streams closed without error; the finally block uses it to
            // choose rename or delete.
            successful = true;
        } finally {
            if (successful) {
                // The old destination is removed first because renameTo can fail when the target
                // exists.
                mFile.delete();
                if (!tempFile.renameTo(mFile)) {
                    throw new IOException("Unable to rename " + tempFile.getAbsolutePath()
                            + " to " + mFile.getAbsolutePath() + ".");
                }
            } else {
                tempFile.delete();
            }
        }
        return null;
    }
}
