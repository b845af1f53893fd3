// Stand-in speakers: a plain device stand-in for runs and tests, NOT a rebuild of any firmware.
// One process holds several Wi-Fi speakers, each on its own loopback address. Each answers SSDP
// (a slave does not: it is on its master's hotspot), serves a UPnP 1.0 MediaRenderer
// (description, SCPDs, SOAP control, GENA events) on port 59152
// and the httpapi.asp command API on port 80, keeping its state so that what the app reads back
// is what it wrote; with --mdns each also announces _zentalia._tcp over mDNS; a speaker given
// with --lights also has a light behind its MCU pass-through port; one given with --dueros has a
// DuerOS voice assistant (its account held like the Alexa one); one given with --unconfigured
// is off the network until the app's setup (EasyLink, or Bluetooth LE through wlanConnectApEx)
// tells it the network to join; options also
// offer a firmware update, put a speaker on external power or on its backup build. Plain JDK
// (com.sun.net.httpserver, java.net), and jmdns for --mdns.
package standin.speaker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in speakers.
 *
 * <pre>
 * java -cp target/classes standin.speaker.StandInSpeakers \
 *     --speaker 127.0.0.2,Kitchen,uuid:... --speaker 127.0.0.3,Bedroom \
 *     [--ssdp 239.255.255.250:1900] [--api-port 80] [--mdns] [--lights 127.0.0.2] [--dueros 127.0.0.2] [--unconfigured 127.0.0.3]
 *     [--new-firmware 127.0.0.2] [--charging 127.0.0.2] [--backup-build 127.0.0.3]
 * </pre>
 *
 * {@code --speaker IP,NAME[,UDN]} (repeated) adds a speaker; without a UDN one is derived from
 * the IP. {@code --ssdp ADDRESS:PORT} is where SSDP is answered and NOTIFYs go (a multicast group,
 * or a unicast address such as 127.0.0.1:1900). {@code --api-port} is the httpapi.asp port.
 * {@code --mdns} has each speaker also answer mDNS for {@code _zentalia._tcp} on its address.
 * {@code --lights IP} (repeated) gives the speaker at IP a light: its status then reports
 * lbc_support 1 and uart_pass_port {@link Lights#PORT}, where it takes the light commands.
 * {@code --dueros IP} (repeated) gives the speaker at IP the DuerOS voice assistant: its status
 * then reports dueros_ver, and its voice account (profile, token, user info) is the DuerOS one.
 * {@code --unconfigured IP} (repeated) has the speaker at IP start off the network (no router,
 * no SSDP) and listen for the EasyLink multicast ({@link EasyLinkReceiver}); it also joins a network
 * that wlanConnectApEx names.
 * {@code --new-firmware IP} (repeated) has a firmware update waiting for the speaker at IP: the
 * upgrade commands download and write it over a few seconds, then the speaker reboots (it leaves
 * the network for a moment) and comes back with the new version. {@code --charging IP} (repeated)
 * has the speaker at IP report that it is on external power. {@code --backup-build IP} (repeated)
 * has the speaker at IP run its backup build, without internet until the app has it join a network.
 * Runs until it is terminated (SIGTERM / Ctrl-C), then sends ssdp:byebye and closes every socket.
 */
public class StandInSpeakers {

    static final String SERVER = "Linux/4.4 UPnP/1.0 StandInSpeaker/1.0";

    final List<Speaker> speakers = new ArrayList<>();
    SsdpResponder ssdp;

    Speaker find(String ip) {
        for (Speaker s : speakers) {
            if (s.ip.equals(ip)) {
                return s;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        StandInSpeakers all = new StandInSpeakers();
        String ssdp = "239.255.255.250:1900";
        int apiPort = 80;
        boolean mdns = false;
        List<String> lights = new ArrayList<>();
        List<String> dueros = new ArrayList<>();
        List<String> unconfigured = new ArrayList<>();
        List<String> newFirmware = new ArrayList<>();
        List<String> charging = new ArrayList<>();
        List<String> backupBuild = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("--speaker") && value != null) {
                String[] p = value.split(",", 3);
                if (p.length < 2) {
                    usage("--speaker needs IP,NAME[,UDN]");
                }
                String udn = p.length > 2 ? p[2] : "uuid:" + UUID.nameUUIDFromBytes(("standin-speaker-" + p[0])
                        .getBytes(StandardCharsets.UTF_8));
                if (!udn.startsWith("uuid:")) {
                    udn = "uuid:" + udn;
                }
                all.speakers.add(new Speaker(all, p[0], p[1], udn));
            } else if (args[i].equals("--ssdp") && value != null) {
                ssdp = value;
            } else if (args[i].equals("--api-port") && value != null) {
                apiPort = Integer.parseInt(value);
            } else if (args[i].equals("--lights") && value != null) {
                lights.add(value);
            } else if (args[i].equals("--dueros") && value != null) {
                dueros.add(value);
            } else if (args[i].equals("--unconfigured") && value != null) {
                unconfigured.add(value);
            } else if (args[i].equals("--new-firmware") && value != null) {
                newFirmware.add(value);
            } else if (args[i].equals("--charging") && value != null) {
                charging.add(value);
            } else if (args[i].equals("--backup-build") && value != null) {
                backupBuild.add(value);
            } else if (args[i].equals("--mdns")) {
                mdns = true;
                continue;
            } else {
                usage("unknown option " + args[i]);
            }
            i++;
        }
        if (all.speakers.isEmpty()) {
            usage("no --speaker given");
        }
        for (String ip : lights) {
            Speaker s = all.find(ip);
            if (s == null) {
                usage("--lights " + ip + " names no --speaker");
            }
            s.lights = new Lights(s);
        }
        for (String ip : dueros) {
            find(all, ip, "--dueros").duerosVersion = "1.0.0";
        }
        for (String ip : newFirmware) {
            find(all, ip, "--new-firmware").newFirmware = Speaker.NEW_FIRMWARE;
        }
        for (String ip : charging) {
            find(all, ip, "--charging").charging = true;
        }
        for (String ip : backupBuild) {
            Speaker s = find(all, ip, "--backup-build");
            s.backupBuild = true;
            s.internet = false;
        }
        List<EasyLinkReceiver> receivers = new ArrayList<>();
        for (String ip : unconfigured) {
            Speaker s = all.find(ip);
            if (s == null) {
                usage("--unconfigured " + ip + " names no --speaker");
            }
            s.unconfigured = true;
            s.routerSsid = "";
            receivers.add(new EasyLinkReceiver(s));
        }
        int colon = ssdp.lastIndexOf(':');
        InetSocketAddress ssdpAddress = new InetSocketAddress(InetAddress.getByName(ssdp.substring(0, colon)),
                Integer.parseInt(ssdp.substring(colon + 1)));

        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-speaker");
            t.setDaemon(true);
            return t;
        });
        List<HttpServer> apiServers = new ArrayList<>();
        List<UpnpDevice> devices = new ArrayList<>();
        for (Speaker s : all.speakers) {
            s.upnp = new UpnpDevice(s, executor);
            devices.add(s.upnp);
            HttpServer api = HttpServer.create(new InetSocketAddress(s.ip, apiPort), 16);
            api.createContext("/httpapi.asp", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String command = query != null && query.startsWith("command=") ? query.substring(8) : "";
                String answer;
                try {
                    answer = s.command(command);
                } catch (RuntimeException e) {
                    answer = "Failed";
                }
                UpnpDevice.reply(exchange, 200, "text/plain; charset=utf-8", answer);
            });
            api.createContext("/data/sys.log", exchange -> {
                String log;
                synchronized (all) {
                    log = s.sysLog;
                }
                UpnpDevice.reply(exchange, log != null ? 200 : 404, "text/plain; charset=utf-8", log != null ? log : "");
            });
            api.setExecutor(executor);
            apiServers.add(api);
        }
        SsdpResponder responder = new SsdpResponder(all.speakers, ssdpAddress);
        all.ssdp = responder;
        MdnsResponder mdnsResponder = mdns ? new MdnsResponder(all.speakers) : null;

        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            responder.stop();
            if (mdnsResponder != null) {
                mdnsResponder.stop();
            }
            for (HttpServer api : apiServers) {
                api.stop(0);
            }
            for (UpnpDevice d : devices) {
                d.stop();
            }
            for (Speaker s : all.speakers) {
                if (s.lights != null) {
                    s.lights.stop();
                }
            }
            for (EasyLinkReceiver r : receivers) {
                r.stop();
            }
            executor.shutdownNow();
            System.out.println("stand-in speakers stopped");
            stopped.countDown();
        }));
        for (int i = 0; i < all.speakers.size(); i++) {
            apiServers.get(i).start();
            devices.get(i).start();
            Speaker s = all.speakers.get(i);
            if (s.lights != null) {
                s.lights.start(executor);
                System.out.println("speaker " + s.name + " light on " + s.ip + ":" + Lights.PORT);
            }
            System.out.println("speaker " + s.name + " " + s.udn + " at http://" + s.ip + ":" + apiPort
                    + "/httpapi.asp and " + s.upnp.location());
        }
        for (EasyLinkReceiver r : receivers) {
            r.start();
        }
        responder.start();
        if (mdnsResponder != null) {
            System.out.println("mDNS " + MdnsResponder.SERVICE_TYPE + " on each speaker's address");
        }
        System.out.println("SSDP on " + ssdp);
        stopped.await();
    }

    private static Speaker find(StandInSpeakers all, String ip, String option) {
        Speaker s = all.find(ip);
        if (s == null) {
            usage(option + " " + ip + " names no --speaker");
        }
        return s;
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: StandInSpeakers --speaker IP,NAME[,UDN] [--speaker ...]"
                + " [--ssdp ADDRESS:PORT] [--api-port PORT] [--mdns] [--lights IP ...] [--dueros IP ...] [--unconfigured IP ...]"
                + " [--new-firmware IP ...] [--charging IP ...] [--backup-build IP ...]");
        System.exit(2);
    }
}
