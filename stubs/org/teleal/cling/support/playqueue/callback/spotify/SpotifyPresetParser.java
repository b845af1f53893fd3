// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// reads the Result of BrowseSpotifyList: KeyList XML with Key1..KeyN (Name, Url, PicUrl, Source).
package org.teleal.cling.support.playqueue.callback.spotify;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpotifyPresetParser {

    /** The presets in the Result; an empty list when it does not parse. */
    public static SpotifyPresetList parse(String result) {
        SpotifyPresetList presets = new SpotifyPresetList();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (int key = 1; ; key++) {
                Element element = child(root, "Key" + key);
                if (element == null) {
                    break;
                }
                PresetItemSpotify item = new PresetItemSpotify();
                item.Name = text(element, "Name");
                item.PresetName = item.Name;
                item.SearchUrl = text(element, "Url");
                item.PicUrl = text(element, "PicUrl");
                item.Source = text(element, "Source");
                item.toneid = key;
                presets.presets.add(item);
            }
        } catch (Exception e) {
            presets.presets.clear();
        }
        return presets;
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? "" : element.getTextContent().trim();
    }
}
