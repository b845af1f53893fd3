/*
 * Runs a small HTTP/1.1 file server. start binds a ServerSocket on MediaServerConfig.port and
 * starts a daemon acceptor thread, which hands each connection to its own thread running serve.
 * serve reads the request line and headers and keeps the Range value. It answers anything but GET
 * or HEAD with 405, maps the decoded path to a file through resolve, and lets sendFile write the
 * headers and bytes. The shared serverSocket is only replaced inside the synchronized start and
 * restart. Every reply says Connection: close, and the client socket is closed after one request.
 */
package org.lanvalia.mediaserver;

import org.lanvalia.mediaserver.audio.ScanCondition;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * The phone's embedded media server: serves over HTTP, on {@link MediaServerConfig#port}, the
 * track registered in {@link MediaRegistry} under the path "/<id>", and the album-art image whose
 * file path is the request path. GET and HEAD, with single byte ranges.
 */
public class MediaHttpServer {

    /**
     * The one listening socket. It is null before the first start and between restart's close and
     * its call to start.
     */
    private static ServerSocket serverSocket = null;

    /**
     * Starts the server unless it runs already. condition names the scan that changed the library
     * (null: the whole library); the registry is read on each request, so nothing is reloaded.
     */
    public static synchronized void start(ScanCondition condition) throws IOException {
        // A second start while a socket is open does nothing, so callers may call start
        // repeatedly; a closed socket falls through and a new one is bound.
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        // Throws IOException if the port cannot be bound, and then the field is left as it was.
        final ServerSocket socket = new ServerSocket(MediaServerConfig.port);
        serverSocket = socket;
        // The thread loops on the local socket, not the field, so after restart it ends with its
        // own closed socket while a new acceptor serves the new one.
        Thread acceptor = new Thread("MediaServer") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        // accept blocks here. Closing the socket makes it throw, the catch
                        // swallows that, and the loop test then sees isClosed and ends.
                        final Socket client = socket.accept();
                        new Thread("MediaServer-client") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException ex) {
                        // closed by a restart
                    }
                }
            }
        };
        // Daemon, so the listener does not keep the JVM alive; the client threads are not marked
        // daemon.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Restarts the server: closes the listening socket and opens it again.
     */
    public static synchronized void restart() throws IOException {
        // Closing the old socket ends its acceptor loop, and start then binds a fresh one.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            serverSocket = null;
        }
        // restart and start lock the same class and the lock is reentrant, so no other thread can
        // start a server in between.
        start(null);
    }

    private static void serve(Socket client) {
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            // "GET /12?x=1 HTTP/1.1" gives [GET, /12?x=1, HTTP/1.1]; a request line without a
            // space gives one part and the 405 below.
            String[] parts = requestLine.split(" ");
            String range = null;
            String line;
            // Reads headers up to the blank line. A later Range header overwrites an earlier one,
            // and substring(6) drops "range:" whatever its case.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                writeStatus(out, "405 Method Not Allowed");
                return;
            }
            // The query is cut before decoding, so "/a%20b.jpg?w=1" resolves as "/a b.jpg".
            String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
            File file = resolve(path);
            // Directories also get 404.
            if (file == null || !file.isFile()) {
                writeStatus(out, "404 Not Found");
                return;
            }
            sendFile(out, file, range, "HEAD".equals(parts[0]));
        } catch (IOException ex) {
            // the renderer closed the connection
        } finally {
            try {
                client.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * First looks up the registry with the leading slash removed, so "/42" looks up id "42"; a
     * registered track wins whatever its extension. Otherwise the path itself is used as the file
     * when it ends in .jpg, .jpeg or .png, or contains "albumthumbs".
     */
    private static File resolve(String path) {
        String id = path.startsWith("/") ? path.substring(1) : path;
        PlaylistEntry entry = MediaRegistry.getEntry(id);
        if (entry != null && entry.getFilePath() != null) {
            return new File(entry.getFilePath());
        }
        // Wrapping in slashes also catches ".." at either end: "../x.jpg" becomes "/../x.jpg/",
        // which contains "/../".
        if (("/" + path + "/").contains("/../")) {
            return null;
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || path.contains("albumthumbs")) {
            return new File(path);
        }
        return null;
    }

    /**
     * Sends 200 with the whole file, 206 for a single "bytes=" range, or 416 when the range lies
     * outside the file.
     */
    private static void sendFile(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        long length = file.length();
        long start = 0;
        // For an empty file end is -1: a ranged request gets 416, and a plain one gets 200 with
        // Content-Length 0.
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            // A limit of -1 keeps the empty trailing field, so "100-" gives ["100", ""].
            String[] bounds = range.substring(6).split("-", -1);
            try {
                // bytes=100-199 on a 1000-byte file gives start 100 and end 199; an end past the
                // file is clipped to length-1.
                if (bounds[0].length() > 0) {
                    start = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                        end = Math.min(end, Long.parseLong(bounds[1].trim()));
                    }
                } else if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                    // Suffix form: bytes=-300 on a 1000-byte file gives start 700 and end 999; a
                    // suffix longer than the file starts at 0.
                    start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
                }
                partial = true;
            } catch (NumberFormatException ex) {
                // A bound that is not a number turns the reply into a 200 instead of a 206.
                partial = false;
            }
            if (start > end || start >= length) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
        }
        // The bounds are inclusive: 100..199 gives 100. That is both the Content-Length and the
        // number of bytes copied.
        long count = end - start + 1;
        StringBuilder header = new StringBuilder();
        header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        header.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
        header.append("Accept-Ranges: bytes\r\n");
        header.append("Content-Length: ").append(count).append("\r\n");
        if (partial) {
            header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        }
        header.append("Connection: close\r\n\r\n");
        out.write(header.toString().getBytes("ISO-8859-1"));
        // HEAD gets the same headers, including the Content-Length of the body it does not
        // receive.
        if (!headOnly) {
            RandomAccessFile input = new RandomAccessFile(file, "r");
            try {
                input.seek(start);
                byte[] buffer = new byte[64 * 1024];
                while (count > 0) {
                    // Reads at most 64 KiB and never past count, so the int cast stays within the
                    // buffer size; -1 at end of file stops the copy.
                    int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    count -= read;
                }
            } finally {
                input.close();
            }
        }
        out.flush();
    }

    /**
     * Bodyless reply used for 405 and 404.
     */
    private static void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    /**
     * Picks the type by extension alone, ignoring case; .mp4 counts as audio, and unknown or
     * missing extensions give application/octet-stream.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".flac")) return "audio/flac";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".m4a") || lower.endsWith(".aac") || lower.endsWith(".mp4")) return "audio/mp4";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".wma")) return "audio/x-ms-wma";
        if (lower.endsWith(".ape")) return "audio/ape";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
