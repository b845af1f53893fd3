package com.galsaza.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in speakers (stubs/standin/speaker) in their own process, as a run starts them: each
 * speaker on its own loopback address, SSDP answered on 127.0.0.1 at the given port.
 */
public final class StandInSpeakerProcess implements AutoCloseable {

    public final int ssdpPort;
    private final Process process;

    /** speakers: "IP,NAME" each. */
    public StandInSpeakerProcess(int ssdpPort, String... speakers) throws IOException, InterruptedException {
        this.ssdpPort = ssdpPort;
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(new File(System.getProperty("basedir", "."), "target/classes").getAbsolutePath());
        command.add("standin.speaker.StandInSpeakers");
        for (String speaker : speakers) {
            command.add("--speaker");
            command.add(speaker);
        }
        command.add("--ssdp");
        command.add("127.0.0.1:" + ssdpPort);
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The app's crash handler ends the JVM without @AfterClass: the speakers go with it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("SSDP on")) {
                break;
            }
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (IOException e) {
                // process ended
            }
        }, "stand-in speakers output");
        drain.setDaemon(true);
        drain.start();
        if (!process.isAlive()) {
            throw new IOException("the stand-in speakers did not start");
        }
    }

    /** Points the app's discovery and setup address at this machine. */
    public void pointAppHere(String softApAddress) {
        System.setProperty("upnp.ssdp.address", "127.0.0.1");
        System.setProperty("upnp.ssdp.port", String.valueOf(ssdpPort));
        System.setProperty("speaker.softap.address", softApAddress);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
