/*
 * Stand-in for the app's feed-reading web service, which can't be had here. It is not the real
 * service: a small HTTPS server on 127.0.0.1 (the JDK's HttpsServer, with the key that the build
 * makes in target/service.p12) that does the service's work in memory for the tests and the
 * start harness. Service.java holds the work, Feeds.java fetches and parses feed documents.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in service and serves the feed documents of tests and runs. The app's
 * <code>ReaderUri</code> reads the service's address once, from the system property
 * <code>reader.service.base</code>: the tests' JVM is given it with a free port (pom.xml), and
 * {@link #start()} listens there; elsewhere call {@link #start()} before ReaderUri loads, and it
 * sets the property. The service's state lasts as long as its class loader (a Robolectric
 * sandbox serves many tests): {@link #reset()} starts a test from an empty service.
 */
public final class StandIn {

    private static final String TAG = "StandIn";

    private static final Logger LOG = Logger.getLogger(TAG);

    /** The app's setting for the service's base address (ReaderUri.PROPERTY_BASE). */
    private static final String PROPERTY_BASE = "reader.service.base";

    private static final String KEYSTORE = "target/service.p12";

    private static final String PASSWORD = "changeit";

    private static final String AUTH = "GoogleLogin auth=";

    private static final String TEXT = "text/plain; charset=UTF-8";

    private static volatile Service sService = new Service();

    /** Documents served under /feeds/, by path. */
    private static final Map<String, byte[]> sDocuments = new ConcurrentHashMap<String, byte[]>();

    private static HttpsServer sServer;

    /**
     * Starts the service once per class loader on 127.0.0.1, at the port of the property
     * <code>reader.service.base</code> when that is set and free, else at a free port, and
     * points the app at it.
     *
     * @return the base address, <code>https://127.0.0.1:PORT/api</code>
     */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                if (System.getProperty("javax.net.ssl.trustStore") == null) {
                    System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
                    System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                }
                String keystore = System.getProperty("javax.net.ssl.trustStore");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(keystore);
                try {
                    keys.load(in, PASSWORD.toCharArray());
                } finally {
                    in.close();
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(
                        KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keys, PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(factory.getKeyManagers(), null, null);
                String base = System.getProperty(PROPERTY_BASE);
                int port = base != null ? Math.max(URI.create(base).getPort(), 0) : 0;
                HttpsServer server;
                try {
                    server = HttpsServer.create(
                            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                } catch (BindException e) {
                    // The stand-in of another class loader (sandbox) has the port.
                    server = HttpsServer.create(
                            new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                }
                server.setHttpsConfigurator(new HttpsConfigurator(context));
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, TAG);
                    thread.setDaemon(true);
                    return thread;
                }));
                server.createContext("/api/", StandIn::api);
                server.createContext("/feeds/", StandIn::document);
                // The server's dispatcher thread takes the daemon state of the thread that
                // starts it: a daemon, so that runs end when their main thread does.
                Thread starter = new Thread(server::start, TAG);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sServer = server;
            } catch (Exception e) {
                throw new IllegalStateException("Unable to start the stand-in service", e);
            }
            System.setProperty(PROPERTY_BASE, address("/api"));
        }
        return address("/api");
    }

    private static String address(String path) {
        return "https://127.0.0.1:" + sServer.getAddress().getPort() + path;
    }

    /**
     * Serves a document (an RSS 2.0 or Atom feed, or a web page) at
     * <code>https://127.0.0.1:PORT/feeds/&lt;path&gt;</code>, replacing any document there. A
     * feed is crawled at once, so the service knows it (directory search, recommendations) and
     * its subscribers see its new items.
     *
     * @return the document's address; its stream id is <code>"feed/" + address</code>
     */
    public static String serve(String path, String document) {
        start();
        String url = address("/feeds/" + path);
        sDocuments.put("/feeds/" + path, document.getBytes(StandardCharsets.UTF_8));
        sService.crawl(url);
        return url;
    }

    /**
     * Forgets every user, feed, item and served document.
     */
    public static synchronized void reset() {
        sService = new Service();
        sDocuments.clear();
    }

    private static void document(HttpExchange exchange) {
        byte[] document = sDocuments.get(exchange.getRequestURI().getPath());
        if (document == null) {
            respond(exchange, 404, TEXT, new byte[0]);
        } else {
            String start = new String(document, 0, Math.min(document.length, 512),
                    StandardCharsets.UTF_8).toLowerCase();
            String type = start.contains("<html") ? "text/html" : "application/xml";
            respond(exchange, 200, type + "; charset=UTF-8", document);
        }
    }

    private static void api(HttpExchange exchange) {
        Object result;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith(AUTH) || auth.length() == AUTH.length()) {
                result = 401;
            } else {
                Map<String, List<String>> params = new HashMap<String, List<String>>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                if ("POST".equals(exchange.getRequestMethod())) {
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    parse(new String(body, StandardCharsets.UTF_8), params);
                }
                String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
                result = sService.handle(auth.substring(AUTH.length()), endpoint,
                        new Service.Request(params));
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed: " + exchange.getRequestURI(), e);
            result = 500;
        }
        if (result instanceof Integer) {
            int code = (Integer) result;
            respond(exchange, code, TEXT, (code == 200 ? "OK" : "Error " + code)
                    .getBytes(StandardCharsets.UTF_8));
        } else if (result instanceof byte[]) {
            respond(exchange, 200, "application/x-protobuf", (byte[]) result);
        } else if (result instanceof JSONObject) {
            respond(exchange, 200, "application/json; charset=UTF-8",
                    result.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 200, TEXT, result.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds the fields of a query string or form body. */
    private static void parse(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String field : form.split("&")) {
            int equals = field.indexOf('=');
            String name = equals < 0 ? field : field.substring(0, equals);
            String value = equals < 0 ? "" : field.substring(equals + 1);
            params.computeIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    key -> new ArrayList<String>())
                    .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) {
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Unable to answer " + exchange.getRequestURI(), e);
        } finally {
            exchange.close();
        }
    }

    private StandIn() {
    }
}
