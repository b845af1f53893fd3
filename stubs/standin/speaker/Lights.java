// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): the
// light of a speaker with lights, behind the speaker's MCU pass-through TCP port. Plain JDK.
package standin.speaker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The light of one stand-in speaker: power, brightness, colour and the turn-off (Gobed) and
 * turn-on (Getup) schedules. It listens on the speaker's address at {@link #PORT} (the status's
 * uart_pass_port) for pass-through frames as the app's TcpClient writes them: a 20-byte header
 * (the frame command 538482200, the payload length, a sequence, 8 zero bytes; integers least
 * significant byte first) and then the payload, one or more commands each ending with "&". It
 * takes the light commands of light 1 ({@code MCU+PAS+IOT1+ON&}, {@code +OFF&},
 * {@code Percentage+N&}, {@code Color+RRGGBB&}, {@code Gobed+...&}, {@code Getup+...&},
 * {@code +Getlightstatus&}) and answers each in its own frame, in the form the app's
 * IOT4NormalStatus reads: {@code MCU+PAS+IOT1+001&} (on) or {@code +000&} (off),
 * {@code MCU+PAS+IOT1+Percentage+N&}, {@code MCU+PAS+IOT1+Color+RRGGBB&} and
 * {@code MCU+PAS+IOT1+Gobed+HHMMWW&} / {@code Getup+HHMMWW&} ({@code FFFF00} when none is set).
 * Other commands get no answer.
 */
class Lights {

    /** The MCU pass-through port the speaker reports. */
    static final int PORT = 8899;
    private static final int FRAME_COMMAND = 538482200;
    private static final String PREFIX = "MCU+PAS+IOT1";
    private static final String NO_SCHEDULE = "FFFF00";

    private final Speaker speaker;
    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    boolean on;
    int brightness;
    String colour;
    /** The turn-off schedule HHMMWW, or the sleep light's minutes; "" when ended. */
    String sleep;
    /** The turn-on schedule HHMMWW, or the wake-up light's minutes; "" when ended. */
    String wake;

    Lights(Speaker speaker) {
        this.speaker = speaker;
        on = false;
        brightness = 50;
        colour = "FFFFFF";
        sleep = "";
        wake = "";
    }

    void start(ExecutorService executor) throws IOException {
        server = new ServerSocket(PORT, 8, InetAddress.getByName(speaker.ip));
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    synchronized (clients) {
                        clients.add(client);
                    }
                    executor.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    void stop() {
        try {
            if (server != null) {
                server.close();
            }
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** Reads the frames of one connection until it closes. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[20];
            while (true) {
                in.readFully(header);
                int length = readInt(header, 4);
                if (length < 0 || length > 4096) {
                    return;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                ByteArrayOutputStream frames = new ByteArrayOutputStream();
                for (String command : new String(payload, StandardCharsets.UTF_8).split("&")) {
                    for (String answer : handle(command.trim())) {
                        write(frames, answer);
                    }
                }
                out.write(frames.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
        }
    }

    /** The answers to one command (without its "&"). */
    List<String> handle(String command) {
        List<String> answers = new ArrayList<>();
        if (!command.startsWith(PREFIX)) {
            return answers;
        }
        String c = command.substring(PREFIX.length());
        synchronized (speaker.all) {
            if (c.equals("+ON") || c.equals("+OFF")) {
                on = c.equals("+ON");
                answers.add(power());
            } else if (c.startsWith("Percentage+")) {
                brightness = Math.max(0, Math.min(100, Integer.parseInt(c.substring(11))));
                answers.add(PREFIX + "+Percentage+" + brightness + "&");
            } else if (c.startsWith("Color+")) {
                colour = c.substring(6).toUpperCase();
                answers.add(PREFIX + "+Color+" + colour + "&");
            } else if (c.startsWith("Gobed+")) {
                sleep = c.substring(6).equals("END") ? "" : c.substring(6);
            } else if (c.startsWith("Getup+")) {
                wake = c.substring(6).equals("END") ? "" : c.substring(6);
            } else if (c.equals("+Getlightstatus")) {
                answers.add(power());
                answers.add(PREFIX + "+Percentage+" + brightness + "&");
                answers.add(PREFIX + "+Color+" + colour + "&");
                answers.add(PREFIX + "+Gobed+" + schedule(sleep) + "&");
                answers.add(PREFIX + "+Getup+" + schedule(wake) + "&");
            }
        }
        return answers;
    }

    private String power() {
        return PREFIX + (on ? "+001&" : "+000&");
    }

    /** A schedule HHMMWW as set, or FFFF00 when none is (a sleep/wake light's minutes are no schedule). */
    private static String schedule(String value) {
        return value.length() == 6 ? value : NO_SCHEDULE;
    }

    /** Adds one answer in its own frame; the answers to one request go out in one write, as a speaker may send them. */
    private static void write(OutputStream out, String answer) throws IOException {
        byte[] payload = answer.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[20 + payload.length];
        writeInt(frame, 0, FRAME_COMMAND);
        writeInt(frame, 4, payload.length);
        System.arraycopy(payload, 0, frame, 20, payload.length);
        out.write(frame);
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static int readInt(byte[] buffer, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
