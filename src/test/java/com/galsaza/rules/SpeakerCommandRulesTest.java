/*
 * Checks two things with a Robolectric-run app. The first is the URL scheme that DeviceCommands
 * builds from a speaker's security field. The second is the query that SlaveDeviceActions sends to
 * a master speaker for a slave's volume, channel and name. The master is a local JDK HttpServer
 * that records each query it receives in a queue. The test then takes those queries from the queue
 * in the order it sent them.
 */
package com.galsaza.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.command.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Where the app sends a speaker's commands: http or https by the status's security field, and a
 * grouped (slave) speaker's volume, channel and name through its master's command API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerCommandRulesTest {

    private HttpServer master;
    /**
     * Queries in arrival order, filled on the server's threads and drained by poll in the test.
     */
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();

    @Before
    public void startMaster() throws Exception {
        // Port 0 lets the OS pick a free port. The test later reads that port back through
        // getAddress().
        master = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
        master.createContext("/httpapi.asp", exchange -> {
            // The raw query keeps its URL encoding, so the asserts compare the exact text sent,
            // such as %26.
            commands.add(exchange.getRequestURI().getRawQuery());
            byte[] ok = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        master.start();
    }

    @After
    public void stopMaster() {
        // The server is stopped after each test and a new one started before the next, so no
        // queries carry over.
        master.stop(0);
    }

    @Test
    public void securityFieldChoosesHttpOrHttps() {
        assertEquals("http://10.0.0.5/httpapi.asp?command=getStatusEx", DeviceCommands.buildVersionCommand(speaker("10.0.0.5", "")));
        // An empty security field also chooses the HttpClient2 client.
        assertTrue(HttpClient.getClient(speaker("10.0.0.5", "")) instanceof HttpClient2);
        assertEquals("https://10.0.0.5/httpapi.asp?command=getStatusEx", DeviceCommands.buildVersionCommand(speaker("10.0.0.5", "https")));
        // Both "https" and "https/2.0" give an https URL.
        assertEquals("https://10.0.0.5/httpapi.asp?command=getStatusEx", DeviceCommands.buildVersionCommand(speaker("10.0.0.5", "https/2.0")));
    }

    @Test
    public void slaveVolumeChannelAndNameGoThroughTheMaster() throws Exception {
        // The master's IP carries host:port, so its commands reach the local server.
        DeviceItem master = speaker("127.0.0.1:" + this.master.getAddress().getPort(), "");
        // The slave is never contacted. Its IP only appears inside the command sent to the master.
        DeviceItem slave = speaker("10.0.0.9", "");
        SlaveDeviceActions.setSlaveVolume(master, slave, 55);
        // poll waits up to 10 seconds and returns null on timeout, so a command that is never sent
        // fails the assert instead of hanging.
        assertEquals("command=multiroom:SlaveVolume:10.0.0.9:55", commands.poll(10, TimeUnit.SECONDS));
        SlaveDeviceActions.setSlaveChannel(master, slave, 2);
        assertEquals("command=multiroom:SlaveChannel:10.0.0.9:2", commands.poll(10, TimeUnit.SECONDS));
        SlaveDeviceActions.setSlaveDeviceName(master, slave, "Den & Co", new EmptyResultCallback());
        // The name is form-encoded: the spaces become + and & becomes %26, so the ampersand cannot
        // split the query.
        assertEquals("command=multiroom:SlaveName:10.0.0.9:Den+%26+Co", commands.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Sets only the IP and security fields. The method relies on a new DeviceItem already holding
     * a devStatus, since it writes into that object directly.
     */
    private static DeviceItem speaker(String ip, String security) {
        DeviceItem device = new DeviceItem();
        device.IP = ip;
        device.devStatus.security = security;
        return device;
    }
}
