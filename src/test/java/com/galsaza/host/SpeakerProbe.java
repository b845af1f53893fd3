package com.galsaza.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads a stand-in speaker's state the way the app talks to it: httpapi.asp and UPnP SOAP. */
public final class SpeakerProbe {

    private SpeakerProbe() {
    }

    /** The answer of an httpapi.asp command on port 80 of the speaker's address. */
    public static String command(String ip, String command) throws IOException {
        // The command goes into the query as it is, unescaped, so it must already be valid URL
        // text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + "/httpapi.asp?command=" + command).openConnection();
        return read(c);
    }

    /** The value of a text field of the speaker's getStatusEx answer. */
    public static String status(String ip, String key) throws IOException {
        // When the key is absent or its value is not a quoted string, the pattern does not match
        // and the whole answer comes back unchanged.
        return command(ip, "getStatusEx").replaceAll("(?s).*\"" + key + "\":\"([^\"]*)\".*", "$1");
    }

    /** The SOAP answer of one action of a service (AVTransport, RenderingControl, ...) at InstanceID 0. */
    public static String soap(String ip, String service, String action, String... namesAndValues) throws IOException {
        String type = "urn:schemas-upnp-org:service:" + service + ":1";
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type + "\">"
                + "<InstanceID>0</InstanceID>");
        // Arguments are name, value pairs; a trailing name without a value is dropped. Values are
        // inserted as they are, without XML escaping.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            body.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1]).append("</").append(namesAndValues[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + ":59152/upnp/" + service + "/control").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // UPnP expects the action as a quoted "serviceType#action".
        c.setRequestProperty("SOAPACTION", "\"" + type + "#" + action + "\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /**
     * The answer frames (their text, joined) to one command sent over a speaker's MCU pass-through
     * port, framed as the app frames it; reads until the speaker stays silent for half a second.
     */
    public static String passThrough(String ip, int port, String command) throws IOException {
        try (java.net.Socket socket = new java.net.Socket(ip, port)) {
            byte[] payload = command.getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[20 + payload.length];
            // Header of 20 bytes: the fixed int, then the payload length, both little-endian;
            // bytes 8 to 19 stay zero.
            java.nio.ByteBuffer.wrap(frame).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(538482200).putInt(payload.length);
            System.arraycopy(payload, 0, frame, 20, payload.length);
            socket.getOutputStream().write(frame);
            // The timeout is set after sending, so it limits only the reading: half a second of
            // silence ends the answer.
            socket.setSoTimeout(500);
            java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
            StringBuilder answers = new StringBuilder();
            byte[] header = new byte[20];
            try {
                while (true) {
                    in.readFully(header);
                    // Each answer frame carries its text length at bytes 4 to 7 of its header,
                    // little-endian like the request.
                    byte[] text = new byte[java.nio.ByteBuffer.wrap(header, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt()];
                    in.readFully(text);
                    answers.append(new String(text, StandardCharsets.UTF_8));
                }
            } catch (java.net.SocketTimeoutException | java.io.EOFException e) {
                return answers.toString();
            }
        }
    }

    /** The text of the first element with that name in an XML answer, or null. */
    public static String element(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        // Null also when the closing tag comes before the opening one; a tag with attributes or
        // written as <name/> is not found.
        return start < 0 || end < start ? null : xml.substring(start + name.length() + 2, end);
    }

    private static String read(HttpURLConnection c) throws IOException {
        // The timeouts must be set before getResponseCode, which is what opens the connection; set
        // later, they would not apply.
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        // Error answers (400 and up) are read from the error stream and returned as text, so
        // callers see the speaker's reply and no exception is thrown.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
