/*
 * Converts between a KeyList XML string and a list of KeyMappingItem slots. parse reads the
 * numbered Key elements in order until the first missing number. toXml writes the slots back under
 * the same numbered names with escaped text. A list written by toXml parses back in the same
 * order, with null fields coming back as empty strings.
 */
package org.teleal.cling.support.playqueue.callback.b;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The preset (key mapping) list: KeyList XML with Key1..KeyN (Name, Url, PicUrl, Metadata,
 * Source, IsRadio), parsed into slots and built back.
 */
public class KeyMappingXml {

    /** The slots of a KeyList document, in key order. */
    public static List<KeyMappingItem> parse(String keyList) throws Exception {
        List<KeyMappingItem> slots = new ArrayList<KeyMappingItem>();
        // Null, empty or blank input gives an empty list rather than a parse error.
        if (keyList == null || keyList.trim().isEmpty()) {
            return slots;
        }
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every external entity resolves to empty text, so parsing reads no file or network
        // resource named in the document.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Element root = builder
                .parse(new ByteArrayInputStream(keyList.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // Keys are read as Key1, Key2, and so on, stopping at the first number that is absent.
        // KeyNum is not consulted. For example, Key1, Key2 and Key4 give two slots, and Key4 is
        // dropped.
        for (int key = 1; ; key++) {
            Element element = child(root, "Key" + key);
            if (element == null) {
                break;
            }
            KeyMappingItem slot = new KeyMappingItem();
            slot.name = text(element, "Name");
            slot.url = text(element, "Url");
            slot.picUrl = text(element, "PicUrl");
            slot.metadata = text(element, "Metadata");
            slot.source = text(element, "Source");
            // Only the exact text "1" means radio; "0", "true" or a missing element all give
            // false.
            slot.isRadio = "1".equals(text(element, "IsRadio"));
            slots.add(slot);
        }
        return slots;
    }

    /** The KeyList document of these slots. */
    public static String toXml(List<KeyMappingItem> slots) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName>");
        // KeyNum is the list size, and keys are numbered from 1 to match parse.
        xml.append("<KeyNum>").append(slots.size()).append("</KeyNum>");
        int key = 1;
        for (KeyMappingItem slot : slots) {
            xml.append("<Key").append(key).append('>');
            xml.append("<Name>").append(escape(slot.name)).append("</Name>");
            xml.append("<Url>").append(escape(slot.url)).append("</Url>");
            xml.append("<PicUrl>").append(escape(slot.picUrl)).append("</PicUrl>");
            xml.append("<Metadata>").append(escape(slot.metadata)).append("</Metadata>");
            xml.append("<Source>").append(escape(slot.source)).append("</Source>");
            xml.append("<IsRadio>").append(slot.isRadio ? 1 : 0).append("</IsRadio>");
            xml.append("</Key").append(key).append('>');
            key++;
        }
        return xml.append("</KeyList>").toString();
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct children are searched, by exact node name, and the first match wins.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        // A missing element and an empty one both give "", and surrounding whitespace is trimmed.
        return element == null ? "" : element.getTextContent().trim();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first; done later, it would turn the entities just written
        // into text such as &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
