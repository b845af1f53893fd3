package com.galsaza.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.host.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 57: from the search screen the user sends feedback; the form takes its issue types from the
 * help desk and the app's logs go to the log server (both a local server here, through their settings).
 */
public class FeedbackJobTest extends SpeakerJobTest {

    private static HttpServer server;
    private static final List<String> uploads = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        startSpeakers(57);
        server = HttpServer.create(new InetSocketAddress("127.0.57.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = "{}";
            if (exchange.getRequestURI().getPath().endsWith("/ticket_fields.json")) {
                answer = "{\"ticket_fields\":[{\"id\":1,\"title\":\"Issue Type\",\"custom_field_options\":"
                        + "[{\"id\":11,\"name\":\"Sound drops\",\"raw_name\":\"Sound drops\",\"value\":\"sound_drops\"}]}]}";
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                StringBuilder entries = new StringBuilder(exchange.getRequestURI().getPath());
                try (ZipInputStream zip = new ZipInputStream(exchange.getRequestBody())) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        entries.append(' ').append(entry.getName());
                    }
                }
                uploads.add(entries.toString());
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String here = "http://127.0.57.1:" + server.getAddress().getPort();
        System.setProperty("feedback.helpdesk.url", here + "/api/v2");
        System.setProperty("log.upload.server", here + "/logs/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void feedbackFormUploadsTheLogs() throws Exception {
        AppHost host = new AppHost(System.out, null);
        host.setPhone("HomeWiFi", phone, phone, true);
        host.launch();
        assertTrue(host.screenText(), host.runUntilShown("Found 2 devices", 15000));
        host.tap("Give us your feedback...");
        host.run(2000);
        host.type("et_name", "Ann");
        host.type("et_email", "ann@home.example");
        host.type("et_subject", "Kitchen");
        host.type("et_desc", "The sound drops.");
        host.tap("rl_issue_type");
        host.run(500);
        host.tap("Sound drops");
        host.tap("vmore");
        for (int i = 0; i < 40 && uploads.isEmpty(); i++) {
            host.run(500);
        }
        host.run(500);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).startsWith("/logs/Wi-Fi Speakers/Wi-Fi Speakers-"));
        assertTrue(uploads.get(0), uploads.get(0).contains(" App/"));
        assertEquals("Thanks for your feedback.", ShadowToast.getTextOfLatestToast());
    }
}
