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
        this(ssdpPort, false, speakers);
    }

    /** speakers: "IP,NAME" each; with mdns each also answers mDNS for _zentalia._tcp (jmdns). */
    public StandInSpeakerProcess(int ssdpPort, boolean mdns, String... speakers) throws IOException, InterruptedException {
        this(ssdpPort, mdns, java.util.Collections.emptyList(), speakers);
    }

    /** The same, with more options of StandInSpeakers (e.g. "--lights", IP). */
    public StandInSpeakerProcess(int ssdpPort, boolean mdns, List<String> options, String... speakers)
            throws IOException, InterruptedException {
        this.ssdpPort = ssdpPort;
        List<String> command = new ArrayList<>();
        // The child process uses the same Java installation as this JVM.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        // Class path: the compiled main classes under basedir (the current directory by default),
        // plus the jmdns and slf4j jars found on this JVM's class path.
        command.add(new File(System.getProperty("basedir", "."), "target/classes").getAbsolutePath()
                + File.pathSeparator + jarOf("javax/jmdns/JmDNS.class") + File.pathSeparator + jarOf("org/slf4j/Logger.class"));
        command.add("standin.speaker.StandInSpeakers");
        if (mdns) {
            command.add("--mdns");
        }
        for (String speaker : speakers) {
            command.add("--speaker");
            command.add(speaker);
        }
        command.addAll(options);
        command.add("--ssdp");
        command.add("127.0.0.1:" + ssdpPort);
        // Standard error is merged into standard output so that a single reader drains everything.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The app may end the JVM (System.exit): the speakers end with it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the speakers report SSDP ready. If the process ends first, readLine returns
        // null, the loop ends and the isAlive check below reports the failure.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("SSDP on")) {
                break;
            }
        }
        // The output must keep being read; once the pipe fills, the child's writes would block.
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

    /** The jar on the test's class path that holds the given class file. */
    private static String jarOf(String classFile) {
        // Expects a "jar:file:...!/path" URL; the part between "jar:" and "!/" is the jar's file
        // URI. A class that lies in a directory, or is missing, throws here.
        String url = ClassLoader.getSystemResource(classFile).toString();
        try {
            return new File(new java.net.URI(url.substring("jar:".length(), url.indexOf("!/")))).getAbsolutePath();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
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
        // A polite stop gets five seconds before the process is killed.
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
