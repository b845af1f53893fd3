// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the containers and items of a DIDL-Lite document, with its parser.
package org.teleal.cling.support.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.protocol.RetrieveRemoteDescriptors;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.w3c.dom.Element;

public class DIDLContent {

    private final List<Container> containers = new ArrayList<Container>();
    private final List<Item> items = new ArrayList<Item>();

    public List<Container> getContainers() {
        return containers;
    }

    public List<Item> getItems() {
        return items;
    }

    /** Parses a DIDL-Lite document (a ContentDirectory Browse Result). */
    public static DIDLContent parse(String xml) throws Exception {
        // Cling does this parsing in DIDLParser; here the restricted attribute is never read, and
        // desc or writeStatus elements only end up as plain text properties.
        DIDLContent content = new DIDLContent();
        Element root = RetrieveRemoteDescriptors.parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
        for (Element element : RetrieveRemoteDescriptors.children(root, null)) {
            String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
            String upnpClass = RetrieveRemoteDescriptors.childText(element, "class");
            if ("container".equals(name)) {
                Integer childCount = null;
                if (element.hasAttribute("childCount")) {
                    try {
                        childCount = Integer.valueOf(element.getAttribute("childCount").trim());
                    } catch (NumberFormatException e) {
                        childCount = null;
                    }
                }
                Container container = new Container(element.getAttribute("id"), element.getAttribute("parentID"),
                        RetrieveRemoteDescriptors.childText(element, "title"), RetrieveRemoteDescriptors.childText(element, "creator"),
                        new DIDLObject.Class(upnpClass), childCount);
                container.setSearchable("1".equals(element.getAttribute("searchable")) || "true".equals(element.getAttribute("searchable")));
                for (Element child : RetrieveRemoteDescriptors.children(element, null)) {
                    String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    if ("searchClass".equals(childName)) {
                        container.getSearchClasses().add(new DIDLObject.Class(child.getTextContent().trim()));
                    } else if (!"title".equals(childName) && !"creator".equals(childName) && !"class".equals(childName)) {
                        container.getProperties().add(new DIDLObject.Property(childName, child.getTextContent().trim()));
                    }
                }
                content.containers.add(container);
            } else if ("item".equals(name)) {
                Item item;
                if (upnpClass != null && upnpClass.startsWith(MusicTrack.CLASS.getValue())) {
                    item = new MusicTrack();
                } else {
                    item = new Item();
                    item.setClazz(new DIDLObject.Class(upnpClass));
                }
                item.setId(element.getAttribute("id"));
                item.setParentID(element.getAttribute("parentID"));
                for (Element child : RetrieveRemoteDescriptors.children(element, null)) {
                    String childName = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    String text = child.getTextContent().trim();
                    if ("title".equals(childName)) {
                        item.setTitle(text);
                    } else if ("creator".equals(childName)) {
                        item.setCreator(text);
                    } else if ("class".equals(childName)) {
                        continue;
                    } else if ("res".equals(childName)) {
                        Long size = null;
                        try {
                            size = child.hasAttribute("size") ? Long.valueOf(child.getAttribute("size").trim()) : null;
                        } catch (NumberFormatException e) {
                            size = null;
                        }
                        // Only size and duration are read from res; protocolInfo and the other
                        // attributes are dropped, so every Res has a null MIME type, whereas
                        // Cling's parser fills in its protocol info.
                        Res res = new Res(null, size, text);
                        if (child.hasAttribute("duration")) {
                            res.setDuration(child.getAttribute("duration"));
                        }
                        item.getResources().add(res);
                    } else if (item instanceof MusicTrack && "album".equals(childName)) {
                        ((MusicTrack) item).setAlbum(text);
                    } else if (item instanceof MusicTrack && "artist".equals(childName)) {
                        ((MusicTrack) item).addArtist(new PersonWithRole(text, child.getAttribute("role")));
                    } else if (item instanceof MusicTrack && "originalTrackNumber".equals(childName)) {
                        try {
                            ((MusicTrack) item).setOriginalTrackNumber(Integer.valueOf(text));
                        } catch (NumberFormatException e) {
                            // no track number
                        }
                    } else {
                        item.getProperties().add(new DIDLObject.Property(childName, text));
                    }
                }
                content.items.add(item);
            }
        }
        return content;
    }
}
