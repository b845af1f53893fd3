/*
 * Writes one AlbumInfo as a DIDL-Lite item and reads such an item back. createMetadata escapes
 * every value and optionally adds a res element with the play URI and a duration in whole seconds.
 * parseAlbumInfo uses a namespace-aware parser, finds the first item under the root and copies the
 * known child elements. toMillis turns the res duration back into milliseconds. A track written
 * with withResource true parses back with the same text fields, play URI and duration rounded down
 * to the second.
 */
package org.teleal.cling.support.playqueue.callback.source;

import com.galsaza.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DIDL-Lite track metadata: built from an {@link AlbumInfo} and parsed back into one.
 */
public class TrackMetadata {

    /**
     * The DIDL-Lite document of one track; withResource adds the play URI as its res element.
     */
    public static String createMetadata(AlbumInfo info, boolean withResource) {
        StringBuilder xml = new StringBuilder();
        xml.append("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"")
                .append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">");
        // When id is null the numeric song_id is used; for example, song_id 42 gives id="42".
        xml.append("<item id=\"").append(escape(info.id == null ? String.valueOf(info.song_id) : info.id)).append("\">");
        // A null value becomes an empty element, because escape returns "" for null.
        xml.append("<dc:title>").append(escape(info.title)).append("</dc:title>");
        xml.append("<dc:creator>").append(escape(info.creator)).append("</dc:creator>");
        xml.append("<upnp:artist>").append(escape(info.artist)).append("</upnp:artist>");
        xml.append("<upnp:album>").append(escape(info.album)).append("</upnp:album>");
        xml.append("<upnp:albumArtURI>").append(escape(info.albumArtURI)).append("</upnp:albumArtURI>");
        xml.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
        if (withResource) {
            // The duration is taken as milliseconds, negatives are clamped to 0, and it is divided
            // down to whole seconds. For example, 205500 becomes 205, so the half second is lost
            // on a round trip.
            xml.append("<res protocolInfo=\"http-get:*:*:*\" duration=\"")
                    .append(org.teleal.cling.model.ModelUtil.toTimeString(Math.max(0, info.duration) / 1000)).append("\">")
                    .append(escape(info.playUri)).append("</res>");
        }
        // With withResource false there is no res element, so parsing the result gives no play URI
        // and no duration.
        xml.append("</item></DIDL-Lite>");
        return xml.toString();
    }

    /**
     * Parses the first item of a DIDL-Lite document: title, creator, artist, album, album art,
     * play URI and duration. Text that is not XML throws IllegalArgumentException.
     */
    public static AlbumInfo parseAlbumInfo(String metadata) {
        AlbumInfo info = new AlbumInfo();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getLocalName return "title" for dc:title, so the element names
        // below match without their prefixes.
        factory.setNamespaceAware(true);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Android's parser knows no such feature; it loads no external entities either.
        }
        Element root;
        try {
            // A null metadata string throws inside this try, so it is also reported as
            // IllegalArgumentException.
            root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            // Not DIDL-Lite: the callers catch this and keep no album info.
            throw new IllegalArgumentException("metadata is not DIDL-Lite XML", e);
        }
        // The root's own name is not checked; only its first direct item child is read. Without
        // one, an AlbumInfo with default fields comes back.
        Element item = firstChild(root, "item");
        if (item == null) {
            return info;
        }
        if (item.hasAttribute("id")) {
            // An absent id attribute leaves info.id at its default value.
            info.id = item.getAttribute("id");
        }
        for (Node node = item.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // The node name is used when the parser gives no local name. Elements not listed here,
            // such as upnp:class, are skipped, and when an element repeats, the last one wins.
            String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
            // getTextContent undoes the escaping that createMetadata applied.
            String text = node.getTextContent().trim();
            if ("title".equals(name)) {
                info.title = text;
            } else if ("creator".equals(name)) {
                info.creator = text;
            } else if ("artist".equals(name)) {
                info.artist = text;
            } else if ("album".equals(name)) {
                info.album = text;
            } else if ("albumArtURI".equals(name)) {
                info.albumArtURI = text;
            } else if ("res".equals(name)) {
                info.playUri = text;
                String duration = ((Element) node).getAttribute("duration");
                // getAttribute returns "" when duration is absent, so this test skips it and the
                // duration stays at its default.
                if (duration != null && duration.length() > 0) {
                    info.duration = toMillis(duration);
                }
            }
        }
        return info;
    }

    /** Parses the metadata of a QPlay track, which is DIDL-Lite as well. */
    public static AlbumInfo parseQPlayAlbumInfo(String metadata) {
        try {
            // This swallows every exception and returns null, so callers must check for null
            // instead of catching an exception.
            return parseAlbumInfo(metadata);
        } catch (Exception e) {
            return null;
        }
    }

    /** "H:MM:SS[.fff]" in milliseconds; 0 when it does not parse. */
    static long toMillis(String time) {
        try {
            // Each colon-separated part is folded as base 60. For example, "0:03:25.500" gives
            // ((0·60+3)·60)+25.5 = 205.5 seconds, which is 205500 ms. "90" alone gives 90000.
            String[] parts = time.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            // The cast truncates, so fractions below a millisecond are dropped.
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            // Any part that is not a number, including an empty string, makes the whole value 0.
            return 0;
        }
    }

    private static Element firstChild(Element parent, String name) {
        // Only direct children are searched, so an item nested deeper is not found. The name is
        // compared by local name, which falls back to the node name when there is none.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(local)) {
                return (Element) node;
            }
        }
        return null;
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The quotes are escaped too because this output is also placed inside the id and
            // duration attribute values.
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
