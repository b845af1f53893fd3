package com.galsaza.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * One session of the app under Robolectric, driven by the lines of standard input; StartApp runs
 * it (its name keeps it out of the test run).
 * Lines: tap TEXT-OR-ID-NAME, type TEXT, back, wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void session() throws Exception {
        String png = System.getProperty("app.png");
        AppHost host = new AppHost(System.out, png == null || png.isEmpty() ? null : new File(png));
        host.setPhone(System.getProperty("phone.ssid", "HomeWiFi"), System.getProperty("phone.ip", "127.0.0.1"),
                System.getProperty("phone.gateway", "127.0.0.1"), Boolean.parseBoolean(System.getProperty("phone.bluetooth", "true")));
        host.launch();
        host.run(500);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                // end of input
            }
            lines.add("\u0000end");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (host.topActivity() != null) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.run(50);
                continue;
            }
            line = line.trim();
            if (line.equals("\u0000end")) {
                break;
            }
            System.out.println("> " + line);
            if (line.startsWith("tap ")) {
                host.tap(line.substring(4));
            } else if (line.startsWith("type ")) {
                host.type(line.substring(5));
            } else if (line.equals("back")) {
                host.back();
            } else if (line.startsWith("wait ")) {
                host.run((long) (Double.parseDouble(line.substring(5)) * 1000));
            } else if (!line.isEmpty()) {
                System.out.println("(lines: tap TEXT-OR-ID, type TEXT, back, wait SECONDS)");
            }
            host.run(300);
        }
        System.out.println("(session ends)");
    }
}
