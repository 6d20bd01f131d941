/*
 * Part of the stand-in for the app's web service (see StandIn.java): fetches feed documents and
 * parses RSS 2.0 and Atom with the JDK's XML parser.
 */
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class Feeds {

    private static final String ATOM = "http://www.w3.org/2005/Atom";

    private static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";

    private static final String DC = "http://purl.org/dc/elements/1.1/";

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern FEED_LINK = Pattern.compile("<link[^>]+type=\"application/"
            + "(?:rss|atom)\\+xml\"[^>]*>", Pattern.CASE_INSENSITIVE);

    private static final Pattern HREF = Pattern.compile("href=\"([^\"]+)\"",
            Pattern.CASE_INSENSITIVE);

    /** A feed as one document gives it; the service merges it into what it knows. */
    static final class Feed {
        String mTitle;
        String mHtmlUrl;
        String mDescription;
        final List<Entry> mEntries = new ArrayList<Entry>();
    }

    /** An item as one document gives it. */
    static final class Entry {
        String mGuid;
        String mTitle;
        String mLink;
        String mAuthor;
        String mContent;
        boolean mSummary;
        long mPublished;
        long mUpdated;
        final List<String[]> mEnclosures = new ArrayList<String[]>();
    }

    static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + ": " + code);
        }
        InputStream in = connection.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Parses an RSS 2.0 or Atom document; null when the document is neither.
     */
    static Feed parse(byte[] document) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Fails quietly: a page that is no feed is common (quick add).
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(new ByteArrayInputStream(document)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        Feed feed = new Feed();
        if ("rss".equals(root.getLocalName()) && child(root, null, "channel") != null) {
            Element channel = child(root, null, "channel");
            feed.mTitle = text(channel, null, "title");
            feed.mHtmlUrl = text(channel, null, "link");
            feed.mDescription = text(channel, null, "description");
            for (Element item : children(channel, null, "item")) {
                Entry entry = new Entry();
                entry.mTitle = text(item, null, "title");
                entry.mLink = text(item, null, "link");
                entry.mAuthor = first(text(item, DC, "creator"), text(item, null, "author"));
                entry.mContent = text(item, CONTENT, "encoded");
                if (entry.mContent == null) {
                    entry.mContent = text(item, null, "description");
                    entry.mSummary = true;
                }
                entry.mGuid = first(text(item, null, "guid"), entry.mLink, entry.mTitle);
                entry.mPublished = date(first(text(item, null, "pubDate"),
                        text(item, DC, "date")));
                entry.mUpdated = entry.mPublished;
                for (Element enclosure : children(item, null, "enclosure")) {
                    entry.mEnclosures.add(new String[] {enclosure.getAttribute("url"),
                            enclosure.getAttribute("type"), enclosure.getAttribute("length")});
                }
                feed.mEntries.add(entry);
            }
        } else if ("feed".equals(root.getLocalName()) && ATOM.equals(root.getNamespaceURI())) {
            feed.mTitle = text(root, ATOM, "title");
            feed.mHtmlUrl = link(root, "alternate");
            feed.mDescription = text(root, ATOM, "subtitle");
            String author = author(root);
            for (Element item : children(root, ATOM, "entry")) {
                Entry entry = new Entry();
                entry.mTitle = text(item, ATOM, "title");
                entry.mLink = link(item, "alternate");
                entry.mAuthor = first(author(item), author);
                entry.mContent = html(child(item, ATOM, "content"));
                if (entry.mContent == null) {
                    entry.mContent = html(child(item, ATOM, "summary"));
                    entry.mSummary = true;
                }
                entry.mGuid = first(text(item, ATOM, "id"), entry.mLink, entry.mTitle);
                entry.mUpdated = date(text(item, ATOM, "updated"));
                entry.mPublished = date(text(item, ATOM, "published"));
                if (entry.mPublished == 0) {
                    entry.mPublished = entry.mUpdated;
                }
                for (Element link : children(item, ATOM, "link")) {
                    if ("enclosure".equals(link.getAttribute("rel"))) {
                        entry.mEnclosures.add(new String[] {link.getAttribute("href"),
                                link.getAttribute("type"), link.getAttribute("length")});
                    }
                }
                feed.mEntries.add(entry);
            }
        } else {
            return null;
        }
        return feed;
    }

    /** The title of a web page, or null. */
    static String pageTitle(byte[] page) {
        Matcher matcher = TITLE.matcher(new String(page, StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    /** The address of the feed that a web page links to, or null. */
    static String pageFeed(String pageUrl, byte[] page) {
        Matcher link = FEED_LINK.matcher(new String(page, StandardCharsets.UTF_8));
        if (link.find()) {
            Matcher href = HREF.matcher(link.group());
            if (href.find()) {
                return java.net.URI.create(pageUrl).resolve(href.group(1)).toString();
            }
        }
        return null;
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String namespace, String name) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())
                    && Objects.equals(namespace, node.getNamespaceURI())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element child(Element parent, String namespace, String name) {
        List<Element> children = children(parent, namespace, name);
        return children.isEmpty() ? null : children.get(0);
    }

    private static String text(Element parent, String namespace, String name) {
        Element child = child(parent, namespace, name);
        return child == null ? null : child.getTextContent().trim();
    }

    private static String author(Element parent) {
        Element author = child(parent, ATOM, "author");
        return author == null ? null : text(author, ATOM, "name");
    }

    /** The href of an Atom link with the given rel (a link without rel is "alternate"). */
    private static String link(Element parent, String rel) {
        for (Element link : children(parent, ATOM, "link")) {
            String linkRel = link.getAttribute("rel");
            if (rel.equals(linkRel) || (linkRel.isEmpty() && "alternate".equals(rel))) {
                return link.getAttribute("href");
            }
        }
        return null;
    }

    /** An Atom text construct as HTML. */
    private static String html(Element text) {
        if (text == null) {
            return null;
        }
        String type = text.getAttribute("type");
        if ("xhtml".equals(type)) {
            try {
                StringWriter writer = new StringWriter();
                Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                Element div = child(text, "http://www.w3.org/1999/xhtml", "div");
                for (Node node = (div != null ? div : text).getFirstChild(); node != null;
                        node = node.getNextSibling()) {
                    transformer.transform(new DOMSource(node), new StreamResult(writer));
                }
                return writer.toString().trim();
            } catch (Exception e) {
                return text.getTextContent().trim();
            }
        }
        String content = text.getTextContent().trim();
        return "html".equals(type) ? content : escape(content);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** Seconds since the epoch of an RFC 822 or RFC 3339 date, or 0. */
    private static long date(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return OffsetDateTime.parse(date).toEpochSecond();
        } catch (Exception e) {
            try {
                return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME)
                        .toEpochSecond();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    private Feeds() {
    }
}
