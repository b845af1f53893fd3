/*
 * Sends an M-SEARCH request to a multicast group on port 1900 and listens on the same socket for
 * replies, handing each to the SearchHandler to check against the search target. initialize
 * creates the socket, joins the group and sends the first request. run, executed on the handler's
 * pool, then receives until a reply matches, 15 receive timeouts pass, the socket fails, or the
 * 90-second timer calls stopSearch. When the loop ends the socket leaves the group, is closed and
 * set to null, after which send does nothing.
 */
package com.calvato.searchdevice;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class SsdpSearcher implements Runnable {

    protected static InetSocketAddress bindAddress = null;
    private SearchWorker worker;
    protected static DatagramSocket datagramSocket = null;
    private MulticastSocket multicastSocket;
    private InetAddress groupAddress;
    final private String multicastGroup = "224.0.0.251";
    protected final int port = 1900;

    /**
     * Each line ends in CRLF and a blank line ends the request, as HTTP-style headers require.
     */
    private String searchRequest =
            "M-SEARCH * HTTP/1.1\r\n" +
                    "Man: \"ssdp:discover\"\r\n" +
                    "Mx: 3\r\n" +
                    "Host: 239.255.255.250:1900 \r\n" +
                    //custom search target
                    "St: ssdp:wiimudevice\r\n" +
                    "\r\n";

    boolean listening = true;
    int elapsedSeconds = 0;
    final int maxSeconds = 90;
    private String searchTarget;

    public void setSearchTarget(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    /**
     * Synchronized and guarded by the null check, so a second call only resets the worker and the
     * listening flag without reopening the socket. Failures become IllegalArgumentException.
     */
    public synchronized void initialize(InetAddress localAddress, SearchWorker searchWorker) {
        this.worker = searchWorker;
        this.listening = true;
        try {
            SearchLog.debug("Creating bound socket (for datagram input/output) on: " + localAddress);
            if (this.multicastSocket == null) {
                createSocket();
                joinMulticastGroup();
                sendSearchRequest();
            }
            SearchLog.debug("1900 , 所在端口开启成功");
        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }

    private void createSocket() {
        try {
            multicastSocket = new MulticastSocket();
            /* add time out */
            multicastSocket.setSoTimeout(10000);
            // In Java's API, false here leaves loopback enabled. A TTL of 4 limits how many router
            // hops the multicast can cross.
            multicastSocket.setLoopbackMode(false);
            multicastSocket.setTimeToLive(4);
            groupAddress = InetAddress.getByName(multicastGroup);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void joinMulticastGroup() {
        try {
            InetAddress addr = null;
            try {
                addr = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                e.printStackTrace();  
            }  
            String localip = addr.getHostAddress().toString();
            multicastSocket.joinGroup(groupAddress);
        } catch (Exception e) {
            System.out.println("*****加入组播失败*****");
            e.printStackTrace();
        }
    }

    void sendSearchRequest() {
        try {
            byte[] buffer = searchRequest.getBytes();
            // Sent from a new thread each time, so the caller never waits on the send, and send
            // errors are only printed.
            final DatagramPacket datagramPoacket = new DatagramPacket(buffer, buffer.length, groupAddress, port);
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        multicastSocket.send(datagramPoacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
            System.out.println("*****已发送请求*****");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("*****查找出错*****");
        }
    }

    /**
     * Clearing listening ends run's loop only after the current receive returns or times out.
     */
    public synchronized void stopSearch() {
        try {
            listening = false;
            if (datagramSocket != null) {
                multicastSocket.leaveGroup(groupAddress);
                /* close */
                multicastSocket.close();
                multicastSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SearchWorker getWorker() {
        return worker;
    }

    @Override
    public void run() {
        startTimeout();
        
        
        InetAddress addr = null;
        try {
            addr = InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        String localip = addr.getHostAddress().toString();
        
        
        if (multicastSocket != null) {
            try {
                InetAddress.getLocalHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SearchLog.info("Entering blocking receiving loop, 1900 listening for UDP datagrams on: " + multicastSocket.getLocalAddress() + multicastSocket.isConnected());
            int attempts = 0;
            // Each receive timeout counts one attempt, resends the request and pauses 1 second.
            // With no replies the loop therefore ends after 15 timeouts, roughly 15 × 11 = 165
            // seconds, unless the timer stops it first.
            while (listening) {
                if (attempts >= 15) {
                    break;
                }
                try {
                    byte[] buf = new byte[640];
                    InetAddress byName = InetAddress.getByName(localip);
                    // receive overwrites this packet's address and port with the sender's, and
                    // replies longer than 640 bytes are cut to fit.
                    DatagramPacket datagramPoacket = new DatagramPacket(buf, buf.length, byName, port);
                    multicastSocket.receive(datagramPoacket);
                    Log.i("RECEIVE", "DATA: " + new String(datagramPoacket.getData()));
                    boolean matched = getWorker().getHandler().handleMatchedResponse(datagramPoacket, this.searchTarget);
                    // Non-matching replies keep the loop going; a match ends it, and the handler
                    // makes the broadcast.
                    if (matched) {
                        listening = false;
                    }
                } catch (SocketException ex) {
                    Log.e("SocketException", ex.getMessage());
                    SearchLog.info("Socket closed");
                    break;
                } catch (SocketTimeoutException e1) {
                    Log.e("SocketTimeoutException", "SocketTimeout...");
                    attempts++;
                    sendSearchRequest();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (multicastSocket != null) {
                    SearchLog.info("Closing unicast socket");
                    multicastSocket.leaveGroup(groupAddress);
                    multicastSocket.close();
                    multicastSocket = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The first tick runs at once and raises the count to 1, so the count passes 90 on the tick at
     * about 90 seconds, and the timer then cancels itself.
     */
    private void startTimeout() {
        elapsedSeconds = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                if (elapsedSeconds > maxSeconds) {
                    stopSearch();
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }


    /**
     * Does nothing once run has closed and cleared the socket.
     */
    public synchronized void send(DatagramPacket datagramPacket) {
        try {
            if (multicastSocket != null) {
                multicastSocket.send(datagramPacket);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
