// Stand-in web services: the outside services that the app's feedback and Alexa jobs call, on this
// machine, for runs and tests. The help desk and the log server are small working replacements of
// just the calls that the app makes: the help desk lists the issue types given on the command line
// and keeps each ticket that it is sent, the log server keeps each logs' zip in a folder, and both
// print what they take. Amazon's splash, sign-in page and token service are a plain stand-in, NOT
// a sign-in service: the splash always asks for sign-in, the sign-in page only links to the app's
// redirect, and the token service hands the same tokens for any code. Plain JDK (com.sun.net.httpserver).
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.speaker.Speaker;

/**
 * Starts the stand-in web services.
 *
 * <pre>
 * java -cp target/classes standin.web.StandInWebServices --address 127.0.0.1:8000 \
 *     --issue-type "Sound drops" --issue-type "No sound" [--folder target/web]
 * </pre>
 *
 * Paths, each the address of a setting of the app:
 * {@code /api/v2} the help desk ({@code feedback.helpdesk.url}: {@code ticket_fields.json},
 * {@code tickets.json}), {@code /logs/} the log server ({@code log.upload.server}: a PUT of a zip),
 * {@code /alexasplash} ({@code alexa.splash.url}), {@code /ap/oa} ({@code alexa.signin.url}),
 * {@code /auth/o2/token} ({@code alexa.token.url}). Tickets and zips are kept under the folder.
 */
public class StandInWebServices implements AutoCloseable {

    /** The id of the help desk's issue-type field; its options are numbered after it. */
    private static final int ISSUE_TYPE_FIELD = 1;

    private final HttpServer server;
    private final List<String> issueTypes;
    private final File folder;
    private final PrintStream out;
    private final AtomicInteger tickets = new AtomicInteger();

    public StandInWebServices(InetSocketAddress address, List<String> issueTypes, File folder, PrintStream out) throws IOException {
        this.issueTypes = issueTypes;
        this.folder = folder;
        this.out = out;
        server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (RuntimeException | IOException e) {
                out.println("(web) " + exchange.getRequestURI() + ": " + e);
                answer(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.endsWith("/ticket_fields.json")) {
            answer(exchange, 200, "application/json", ticketFields());
        } else if (path.endsWith("/tickets.json") && "POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 201, "application/json", ticket(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/logs/") && "PUT".equals(exchange.getRequestMethod())) {
            String kept = path.substring("/logs/".length());
            keepUpload(kept, body);
            answer(exchange, 201, "text/plain", kept);
        } else if (path.startsWith("/alexasplash")) {
            out.println("alexa splash: " + query);
            answer(exchange, 200, "application/json", "{\"status\":0}");
        } else if (path.equals("/ap/oa")) {
            String redirect = parameter(query, "redirect_uri");
            out.println("alexa sign-in page: redirect " + redirect);
            // The code comes from System.nanoTime() with no sign-in, and client_id and any state
            // parameter are ignored. An OAuth 2.0 authorization endpoint signs the user in first,
            // and must send state back on the redirect when the request had one.
            answer(exchange, 200, "text/html", "<html><body><p>Stand-in sign-in page</p><a href=\""
                    + redirect + "?code=" + Long.toHexString(System.nanoTime()) + "\">Sign in</a></body></html>");
        } else if (path.equals("/auth/o2/token")) {
            String form = new String(body, StandardCharsets.UTF_8);
            out.println("alexa token: " + parameter(form, "grant_type") + " code " + parameter(form, "code"));
            // The same fixed tokens come back for any code and any grant_type, so a refresh gives
            // the very tokens it started from. An OAuth 2.0 token endpoint checks the code or
            // refresh token it is given and rejects one that is not valid.
            answer(exchange, 200, "application/json",
                    "{\"access_token\":\"Atza-1\",\"refresh_token\":\"Atzr-1\",\"token_type\":\"bearer\",\"expires_in\":\"3600\"}");
        } else {
            answer(exchange, 404, "text/plain", "not found");
        }
    }

    /** The help desk's fields: the issue-type field, with the types given, in the form that the app parses. */
    private String ticketFields() {
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < issueTypes.size(); i++) {
            String name = quote(issueTypes.get(i));
            String value = quote(issueTypes.get(i).toLowerCase().replaceAll("[^a-z0-9]+", "_"));
            options.append(i == 0 ? "" : ",").append("{\"id\":").append(ISSUE_TYPE_FIELD * 100 + i + 1)
                    .append(",\"name\":").append(name).append(",\"raw_name\":").append(name)
                    .append(",\"value\":").append(value).append('}');
        }
        return "{\"ticket_fields\":[{\"id\":" + ISSUE_TYPE_FIELD + ",\"type\":\"tagger\",\"title\":\"Issue Type\","
                + "\"raw_title\":\"Issue Type\",\"custom_field_options\":[" + options + "]}]}";
    }

    /** Keeps a sent ticket ({"ticket":{...}}) in the folder, prints it, and answers it with its new id and subject. */
    private String ticket(String json) throws IOException {
        int id = tickets.incrementAndGet();
        folder.mkdirs();
        Files.write(new File(folder, "ticket-" + id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        String subject = string(json, "subject");
        String comment = string(json, "body");
        Matcher issueType = Pattern.compile("\\{[^{}]*\"id\"\\s*:\\s*\"?" + ISSUE_TYPE_FIELD + "\"?\\s*[,}][^{}]*\\}").matcher(json);
        out.println("ticket " + id + ": subject \"" + subject + "\", issue type \""
                + (issueType.find() ? string(issueType.group(), "value") : "") + "\", comment \"" + comment + "\"");
        return "{\"ticket\":{\"id\":" + id + ",\"subject\":" + quote(subject) + ",\"description\":" + quote(comment)
                + ",\"status\":\"new\"}}";
    }

    /** Keeps an uploaded zip under the folder at its path, and prints its entries. */
    private void keepUpload(String path, byte[] zip) throws IOException {
        File file = new File(folder, path.replace("..", "_"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), zip);
        StringBuilder entries = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.append("\n  ").append(entry.getName());
            }
        }
        out.println("logs upload " + file + ":" + entries);
    }

    /** The first string value of this key in a JSON text, unescaped; "" when it has none. */
    private static String string(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        String raw = m.group(1);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char e = raw.charAt(++i);
                if (e == 'u' && i + 4 < raw.length()) {
                    text.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    text.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    private static String quote(String text) {
        return '"' + Speaker.jsonEscape(text) + '"';
    }

    /** A parameter of a query or form text, decoded; "" when it has none. */
    private static String parameter(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1:8000";
        List<String> issueTypes = new ArrayList<>();
        File folder = new File("target/web");
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("--address") && value != null) {
                address = value;
            } else if (args[i].equals("--issue-type") && value != null) {
                issueTypes.add(value);
            } else if (args[i].equals("--folder") && value != null) {
                folder = new File(value);
            } else {
                System.err.println("usage: StandInWebServices [--address HOST:PORT] [--issue-type NAME ...] [--folder DIR]");
                System.exit(2);
            }
            i++;
        }
        int colon = address.lastIndexOf(':');
        new StandInWebServices(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                issueTypes, folder, System.out);
        String here = "http://" + address;
        System.out.println("web services on " + here + ", tickets and logs kept in " + folder);
        System.out.println("  --set feedback.helpdesk.url=" + here + "/api/v2 --set log.upload.server=" + here + "/logs/");
        System.out.println("  --set 'alexa.splash.url=" + here + "/alexasplash?appname=%s&ostype=%s'"
                + " --set 'alexa.signin.url=" + here + "/ap/oa?client_id=%s' --set alexa.token.url=" + here + "/auth/o2/token");
    }
}
