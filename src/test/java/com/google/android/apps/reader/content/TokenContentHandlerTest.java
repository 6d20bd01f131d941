package com.google.android.apps.reader.content;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class TokenContentHandlerTest {

    /** A response with the given headers and body, as an unconnected connection hands it on. */
    private static URLConnection response(final String encoding, final String contentType,
            final byte[] body) throws IOException {
        return new URLConnection(new URL("https://127.0.0.1/api/token")) {
            @Override
            public void connect() {
            }

            @Override
            public String getHeaderField(String name) {
                return name.equalsIgnoreCase("content-encoding") ? encoding
                        : name.equalsIgnoreCase("content-type") ? contentType : null;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }
        };
    }

    private static byte[] compress(OutputStream out, ByteArrayOutputStream bytes, byte[] data)
            throws IOException {
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void tokenIsReadUncompressedInItsCharset() throws IOException {
        TokenContentHandler handler = new TokenContentHandler();
        byte[] utf8 = " caf\u00e9 \n".getBytes("UTF-8");

        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        assertEquals("caf\u00e9", handler.getContent(response("gzip",
                "text/plain; charset=UTF-8", compress(new GZIPOutputStream(gzip), gzip, utf8))));

        // Deflate bodies are raw deflate data (no zlib header).
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        assertEquals("caf\u00e9", handler.getContent(response("deflate", "text/plain;charset=UTF-8",
                compress(new DeflaterOutputStream(raw, new Deflater(9, true)), raw, utf8))));

        // No charset: ISO-8859-1.
        assertEquals("caf\u00c3\u00a9", handler.getContent(response(null, "text/plain", utf8)));
    }
}
