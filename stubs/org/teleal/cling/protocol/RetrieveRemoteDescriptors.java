// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// fetches a device description and each service's SCPD (actions and their arguments) and builds
// the meta model (DOM parsing).
package org.teleal.cling.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.impl.StreamClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the description and every SCPD on the calling thread and returns the built device. Cling's
 * RetrieveRemoteDescriptors is instead a Runnable protocol started by the UPnP service, which adds
 * the finished device to the registry itself.
 */
public class RetrieveRemoteDescriptors {

    /** Builds the device tree from the description at the identity's URL; throws when any part fails. */
    public static RemoteDevice retrieve(RemoteDeviceIdentity identity) throws Exception {
        URL location = identity.getDescriptorURL();
        Element root = fetch(location).getDocumentElement();
        URL base = location;
        String urlBase = childText(root, "URLBase");
        if (urlBase != null && !urlBase.isEmpty()) {
            base = new URL(urlBase);
        }
        Element device = child(root, "device");
        if (device == null) {
            throw new IOException("No <device> in " + location);
        }
        return readDevice(device, identity, base, true);
    }

    private static RemoteDevice readDevice(Element element, RemoteDeviceIdentity rootIdentity, URL base, boolean root) throws Exception {
        String udn = childText(element, "UDN");
        if (udn == null || udn.isEmpty()) {
            throw new IOException("Device without UDN");
        }
        RemoteDeviceIdentity identity = root ? rootIdentity
                : new RemoteDeviceIdentity(new UDN(udn), rootIdentity.getMaxAgeSeconds(), rootIdentity.getDescriptorURL());
        if (root && !new UDN(udn).equals(rootIdentity.getUdn())) {
            throw new IOException("Description UDN " + udn + " is not the advertised " + rootIdentity.getUdn());
        }
        DeviceDetails details = new DeviceDetails(childText(element, "friendlyName"), childText(element, "manufacturer"),
                childText(element, "modelName"));
        RemoteDevice device = new RemoteDevice(identity, new DeviceType(childText(element, "deviceType")), details);
        Element serviceList = child(element, "serviceList");
        if (serviceList != null) {
            for (Element serviceElement : children(serviceList, "service")) {
                URL scpd = new URL(base, childText(serviceElement, "SCPDURL"));
                Service service = new Service(childText(serviceElement, "serviceType"), childText(serviceElement, "serviceId"),
                        new URL(base, childText(serviceElement, "controlURL")),
                        new URL(base, childText(serviceElement, "eventSubURL")));
                readScpd(fetch(scpd).getDocumentElement(), service);
                device.addService(service);
            }
        }
        Element deviceList = child(element, "deviceList");
        if (deviceList != null) {
            for (Element embedded : children(deviceList, "device")) {
                device.addEmbeddedDevice(readDevice(embedded, rootIdentity, base, false));
            }
        }
        return device;
    }

    /**
     * Reads only action names and whether each argument is an input. Cling's SCPD reading also
     * builds the service state table and links each argument to its related state variable.
     */
    private static void readScpd(Element scpd, Service service) {
        Element actionList = child(scpd, "actionList");
        if (actionList != null) {
            for (Element actionElement : children(actionList, "action")) {
                List<ActionArgument> arguments = new ArrayList<ActionArgument>();
                Element argumentList = child(actionElement, "argumentList");
                if (argumentList != null) {
                    for (Element argument : children(argumentList, "argument")) {
                        arguments.add(new ActionArgument(childText(argument, "name"),
                                "in".equalsIgnoreCase(childText(argument, "direction"))));
                    }
                }
                service.addAction(new Action(childText(actionElement, "name"), arguments));
            }
        }
    }

    private static Document fetch(URL url) throws Exception {
        StreamClient.Response response = StreamClient.get(url);
        if (!response.isSuccess()) {
            throw new IOException("GET " + url + ": " + response.statusCode + " " + response.statusMessage);
        }
        return parse(response.body);
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(xml));
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(node))) {
                return (Element) node;
            }
        }
        return null;
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(node)))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    public static String childText(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
