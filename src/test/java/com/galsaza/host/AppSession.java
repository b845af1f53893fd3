package com.galsaza.host;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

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
 * One session of the app under Robolectric on a phone of 360 by 740 dp, driven by the lines of standard input; StartApp runs
 * it (its name keeps it out of the test run). A VIEW is a text or id name on the screen, or
 * "ID-NAME in ROW-TEXT" (that view in the list row that shows the text).
 * Lines: tap VIEW, type TEXT, slide VIEW VALUE (in ROW-TEXT), drag VIEW onto VIEW,
 * key KEY-NAME (volume_up, ...), scroll up|down|left|right, open URL (the web page shown goes there), back, wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class, qualifiers = "w360dp-h740dp")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void session() throws Exception {
        String png = System.getProperty("app.png");
        AppHost host = new AppHost(System.out, png == null || png.isEmpty() ? null : new File(png));
        String phone = System.getProperty("phone.ip", "127.0.0.1");
        host.setPhone(System.getProperty("phone.ssid", "HomeWiFi"), phone,
                System.getProperty("phone.gateway", "127.0.0.1"), Boolean.parseBoolean(System.getProperty("phone.bluetooth", "true")));
        if (Boolean.getBoolean("app.internet")) {
            StandInInternet.start(phone);
        }
        String[] ble = System.getProperty("ble.speaker", "").split(",", 2);
        StandInBleSpeaker bleSpeaker = ble.length == 2 ? new StandInBleSpeaker(ble[0], ble[1]) : null;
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
        // a wait line holds the next lines back while the app (and the Bluetooth LE speaker) run on
        long waitUntil = 0;
        while (host.topActivity() != null) {
            if (bleSpeaker != null) {
                bleSpeaker.serve();
            }
            String line = System.currentTimeMillis() < waitUntil ? null : lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.run(50);
                continue;
            }
            if (line.equals("\u0000end")) {
                break;
            }
            line = line.trim();
            System.out.println("> " + line);
            if (line.startsWith("tap ")) {
                View view = view(host, line.substring(4));
                if (view != null) {
                    host.tap(view);
                }
            } else if (line.startsWith("type ")) {
                host.type(line.substring(5));
            } else if (line.matches("slide .+ -?\\d+( in .+)?")) {
                String[] barAndRow = line.substring(6).split(" in ", 2);
                int space = barAndRow[0].lastIndexOf(' ');
                View bar = view(host, barAndRow[0].substring(0, space) + (barAndRow.length > 1 ? " in " + barAndRow[1] : ""));
                if (bar instanceof SeekBar) {
                    host.slide((SeekBar) bar, Integer.parseInt(barAndRow[0].substring(space + 1)));
                }
            } else if (line.matches("drag .+ onto .+")) {
                String[] fromAndOnto = line.substring(5).split(" onto ", 2);
                View from = view(host, fromAndOnto[0]);
                View onto = view(host, fromAndOnto[1]);
                if (from != null && onto != null) {
                    host.drag(from, onto);
                }
            } else if (line.startsWith("key ") && KeyEvent.keyCodeFromString("KEYCODE_" + line.substring(4).toUpperCase()) != 0) {
                host.key(KeyEvent.keyCodeFromString("KEYCODE_" + line.substring(4).toUpperCase()));
            } else if (line.matches("scroll (up|down|left|right)")) {
                host.scroll(line.endsWith("right") ? 1 : line.endsWith("left") ? -1 : 0,
                        line.endsWith("down") ? 1 : line.endsWith("up") ? -1 : 0);
            } else if (line.startsWith("open ")) {
                host.openInPage(line.substring(5).trim());
            } else if (line.equals("back")) {
                host.back();
            } else if (line.startsWith("wait ")) {
                waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(line.substring(5)) * 1000);
            } else if (!line.isEmpty()) {
                System.out.println("(lines: tap VIEW, type TEXT, slide VIEW VALUE, drag VIEW onto VIEW, key KEY-NAME,"
                        + " scroll up|down|left|right, open URL, back, wait SECONDS; a VIEW is a text or id name, or ID-NAME in ROW-TEXT)");
            }
            host.run(300);
        }
        System.out.println("(session ends)");
    }

    /** The view that a line names: "ID-NAME in ROW-TEXT" (that view in the row that shows the text), or a text or id name. */
    private static View view(AppHost host, String what) {
        int in = what.indexOf(" in ");
        View view = in > 0 ? host.findNear(what.substring(in + 4), what.substring(0, in)) : null;
        if (view == null) {
            view = host.find(what);
        }
        if (view == null) {
            System.out.println("(nothing shown: " + what + ")");
        }
        return view;
    }
}
