// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// SOAP 1.1 control: posts an action invocation and reads its output arguments or its UPnP fault.
package org.teleal.cling.protocol;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.impl.StreamClient;
import org.w3c.dom.Element;

/**
 * Reports a failed call by returning a Failure whose message is built here. Cling's SendingAction
 * instead records an ActionException on the invocation.
 */
public class SendingAction {

    /** The outcome of one invocation: null failure means success. */
    public static class Failure {
        public final int statusCode;
        public final String statusMessage;
        public final String message;

        Failure(int statusCode, String statusMessage, String message) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.message = message;
        }
    }

    /** Sends the invocation; fills its output values on success. */
    public static Failure send(ActionInvocation invocation) {
        Service service = invocation.getAction().getService();
        String actionName = invocation.getAction().getName();
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
            xml.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
            xml.append("<u:").append(actionName).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
            // Declared input arguments in SCPD order (unset ones empty), then any other value set.
            Set<String> names = new LinkedHashSet<String>();
            for (ActionArgument argument : invocation.getAction().getInputArguments()) {
                names.add(argument.getName());
            }
            names.addAll(invocation.getInputMap().keySet());
            for (String name : names) {
                ActionArgumentValue value = invocation.getInputMap().get(name);
                xml.append('<').append(name).append('>');
                xml.append(escape(value == null ? "" : value.toString()));
                xml.append("</").append(name).append('>');
            }
            xml.append("</u:").append(actionName).append("></s:Body></s:Envelope>");

            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
            headers.put("SOAPACTION", "\"" + service.getServiceType() + "#" + actionName + "\"");
            StreamClient.Response response = StreamClient.request("POST", service.getControlURL(), headers,
                    xml.toString().getBytes(StandardCharsets.UTF_8));

            Element body = null;
            if (response.body.length > 0) {
                try {
                    body = RetrieveRemoteDescriptors.child(RetrieveRemoteDescriptors.parse(response.body).getDocumentElement(), "Body");
                } catch (Exception e) {
                    body = null;
                }
            }
            if (body == null) {
                return new Failure(response.statusCode, response.statusMessage,
                        "Error: unreadable SOAP answer, HTTP " + response.statusCode);
            }
            Element fault = RetrieveRemoteDescriptors.child(body, "Fault");
            if (fault != null || !response.isSuccess()) {
                String code = "";
                String description = "";
                if (fault != null) {
                    for (Element detail : RetrieveRemoteDescriptors.children(fault, "detail")) {
                        Element upnpError = RetrieveRemoteDescriptors.child(detail, "UPnPError");
                        if (upnpError != null) {
                            code = String.valueOf(RetrieveRemoteDescriptors.childText(upnpError, "errorCode"));
                            description = String.valueOf(RetrieveRemoteDescriptors.childText(upnpError, "errorDescription"));
                        }
                    }
                }
                return new Failure(response.statusCode, response.statusMessage,
                        "Error: " + description + " (Code: " + code + ")");
            }
            for (Element actionResponse : RetrieveRemoteDescriptors.children(body, null)) {
                for (Element argument : RetrieveRemoteDescriptors.children(actionResponse, null)) {
                    String name = argument.getLocalName() != null ? argument.getLocalName() : argument.getNodeName();
                    invocation.setOutput(name, argument.getTextContent());
                }
            }
            return null;
        } catch (Exception e) {
            return new Failure(0, "", "Error: " + e);
        }
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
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
