// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a small HTTP/1.1 client over plain sockets (GET, SOAP POST, GENA SUBSCRIBE/UNSUBSCRIBE).
package org.teleal.cling.transport.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StreamClient {

    public static final int CONNECT_TIMEOUT_MILLIS = 5000;
    public static final int READ_TIMEOUT_MILLIS = 10000;

    /** A received HTTP message: status code and text, upper-case headers, body. */
    public static class Response {
        public int statusCode;
        public String statusMessage = "";
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];
        /** The local address the request left from (where a device can call back). */
        public InetAddress localAddress;

        public String getHeader(String name) {
            return headers.get(name.toUpperCase(Locale.ROOT));
        }

        public String getBodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300;
        }
    }

    public static Response get(URL url) throws IOException {
        return request("GET", url, null, null);
    }

    /** Sends one request with Connection: close and reads the whole answer. */
    public static Response request(String method, URL url, Map<String, String> headers, byte[] body) throws IOException {
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        String path = url.getFile().isEmpty() ? "/" : url.getFile();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MILLIS);
            socket.setSoTimeout(READ_TIMEOUT_MILLIS);
            StringBuilder head = new StringBuilder();
            head.append(method).append(' ').append(path).append(" HTTP/1.1\r\n");
            head.append("HOST: ").append(url.getHost()).append(':').append(port).append("\r\n");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
                }
            }
            head.append("USER-AGENT: Android UPnP/1.0 Cling/1.0\r\n");
            head.append("CONNECTION: close\r\n");
            if (body != null) {
                head.append("CONTENT-LENGTH: ").append(body.length).append("\r\n");
            }
            head.append("\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            Response response = readResponse(socket.getInputStream());
            response.localAddress = socket.getLocalAddress();
            return response;
        } finally {
            socket.close();
        }
    }

    private static Response readResponse(InputStream in) throws IOException {
        Response response = new Response();
        String statusLine = readLine(in);
        if (statusLine == null || !statusLine.startsWith("HTTP/")) {
            throw new IOException("Not an HTTP response: " + statusLine);
        }
        String[] parts = statusLine.split(" ", 3);
        response.statusCode = Integer.parseInt(parts[1].trim());
        response.statusMessage = parts.length > 2 ? parts[2].trim() : "";
        readHeaders(in, response.headers);
        response.body = readBody(in, response.headers, true);
        return response;
    }

    /** Reads header lines up to the empty line; names in upper case. */
    public static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
    }

    /** Reads a body by CONTENT-LENGTH, chunked coding, or (when allowed) up to the end of the stream. */
    public static byte[] readBody(InputStream in, Map<String, String> headers, boolean untilClose) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String transferEncoding = headers.get("TRANSFER-ENCODING");
        String contentLength = headers.get("CONTENT-LENGTH");
        if (transferEncoding != null && transferEncoding.toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (size == 0) {
                    while ((sizeLine = readLine(in)) != null && !sizeLine.isEmpty()) {
                        // trailer headers are dropped
                    }
                    break;
                }
                copy(in, body, size);
                readLine(in);
            }
        } else if (contentLength != null) {
            copy(in, body, Integer.parseInt(contentLength.trim()));
        } else if (untilClose) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[4096];
        int left = length;
        while (left > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, left));
            if (n == -1) {
                throw new IOException("Connection closed before the end of the body");
            }
            out.write(buffer, 0, n);
            left -= n;
        }
    }

    /** One line without its CRLF; null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
