/*
 * Runs a non-blocking TCP connection that sends and receives string messages, each framed by a
 * 20-byte header whose bytes 4..7 hold the payload length. One static cached thread pool, shared
 * by every instance, runs both the connect/select loop started by start() and each write queued by
 * send(). Read frames go to the listener's onMessage; failures go to onError with a location code:
 * 1 for opening, 2 for select, 3 for finishing the connect, 4 for reading. Read and write failures
 * call reconnect, which stops, waits two seconds and starts again with a fresh running flag.
 */
package com.zentalia.uart.net;

import com.zentalia.uart.util.ByteUtils;
import com.zentalia.common.log.LinkLog;
import com.zentalia.bonjour.util.ThreadUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class TcpClient {


    /**
     * Created by the first constructor call and then reused by every instance.
     */
    private static ExecutorService threadPool = null;

    private Selector selector;
    private SocketChannel channel;
    /**
     * Replaced by each start(); the loop, the key handler and queued writes keep the instance they
     * were given, so an old loop exits when its own flag is cleared even after a newer start.
     */
    private AtomicBoolean running;

    private String host = "";
    private int port = 8899;

    ConnectionListener listener = null;

    public TcpClient(final String host, final int port, final ConnectionListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;

        if (threadPool == null)
            threadPool = Executors.newCachedThreadPool();
    }

    private String getAddress() {
        return host + ":" + port;
    }

    /**
     * Returns quietly before start() has opened a channel or after it is closed; otherwise the
     * frame is built here and written on a pool thread.
     */
    public synchronized void send(String message) {
        if (channel == null) {
            return;
        }

        if (!running.get() || !channel.isOpen() || !channel.isConnected()) {
            LinkLog.log("UartPresenter", "sendCommand else");
            return;
        }

        // The buffer holds the 20-byte header plus the message bytes. getBytes() uses the platform
        // charset, while received data is decoded as UTF-8.
        int len = message.getBytes().length;

        // 20-byte header: command, length, sequence, then 8 zero bytes
        final byte[] buffer = new byte[20 + len];
        int command = (int) ByteUtils.encode(538482200);
        // The length field carries the payload's byte count: "hi" gives 2 and a 22-byte buffer.
        int length = (int) ByteUtils.encode(len);
        int sequence = (int) ByteUtils.encode(0);


        ByteUtils.writeInt(buffer, 0, command);
        ByteUtils.writeInt(buffer, 4, length);
        ByteUtils.writeInt(buffer, 8, sequence);

        for (int i = 12; i < 20; i++) {
            buffer[i] = 0x00;
        }


        byte[] m = message.getBytes();
        for (int i = 0; i < m.length; i++) {
            buffer[20 + i] = m[i];
        }

        char[] charObj = new char[20 + m.length];

        for (int i = 0; i < charObj.length; i++)
            charObj[i] = (char) buffer[i];
        // Wraps exactly header plus payload for the write.
        final ByteBuffer bb = ByteBuffer.wrap(buffer, 0, 20 + m.length);
        // Captured now so the queued write uses this channel and flag even if a reconnect replaces
        // the fields before it runs.
        final SocketChannel ch = channel;
        final AtomicBoolean flag = running;

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    ch.write(bb);

                } catch (IOException e1) {
                    e1.printStackTrace();
                    LinkLog.log("UartPresenter", "sendCommand IOException:" + e1.getLocalizedMessage());
                    // Reconnects only while this connection's flag is still set, so a write
                    // failing after disconnect does not restart the client.
                    if (flag.get())
                        reconnect(flag);
                } finally {
                    bb.clear();
                }
            }
        });
    }

    public void start() {
        // An empty or null host only logs; no flag is created and nothing connects.
        if (host != null && host.length() > 0) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    running = new AtomicBoolean(true);
                    runLoop(running);
                }
            });
        } else {
            LinkLog.log("UartPresenter", "IP不正确:" + null);
        }
    }

    private void runLoop(AtomicBoolean running) {
        try {
            // If opening or registering fails, location 1 is reported and no loop or reconnect
            // follows.
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, port));
            selector = Selector.open();
            // The attached buffer holds one header plus the largest accepted payload, 256 bytes,
            // and keeps partial frames between reads.
            channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ, ByteBuffer.allocate(20 + 256));
        } catch (IOException e) {
            e.printStackTrace();
            LinkLog.log("UartPresenter", getAddress() + "  initClient IOException: " + e.getLocalizedMessage());
            if (listener != null)
                listener.onError(e, 1);
            return;
        }

        // Each select waits up to two seconds; no ready keys or a closed selector brings a 5 ms
        // pause and another check of the flag.
        while (running.get()) {
            // Also ends the loop once closeSocket has closed or nulled the selector.
            if (!running.get() || selector == null || !selector.isOpen()) {
                LinkLog.log("UartPresenter", getAddress() + "  1111111111111111111, break.");
                break;
            }

            int num = select2(running);
            if (num <= 0) {
                ThreadUtil.sleep(5);
                continue;
            }


            Set<SelectionKey> keys = selectedKeys(running);
            if (keys == null) {
                ThreadUtil.sleep(5);
                continue;
            }
            handleKeys(running, keys);
        }

        LinkLog.log("UartPresenter", getAddress() + "  TCP finished. " + running.get());
    }

    private synchronized Set<SelectionKey> selectedKeys(AtomicBoolean running) {
        if (!running.get() || selector == null) {
            return null;
        }
        return selector.selectedKeys();
    }

    private int select2(AtomicBoolean running) {
        int num = 0;
        // A local copy, because closeSocket can null the field between the check and the select.
        Selector sel = selector;
        try {
            if (!running.get() || sel == null)
                return 0;
            num = sel.select(2000);
        } catch (ClosedSelectorException e) {
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            LinkLog.log("UartPresenter", getAddress() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null)
                listener.onError(e, 2);
        }
        return num;
    }

    /**
     * Synchronized with stop, so the channel and selector are not closed while a batch of keys is
     * being handled.
     */
    private synchronized void handleKeys(AtomicBoolean running, Set<SelectionKey> keys) {
        Iterator<SelectionKey> it = keys.iterator();
        while (running.get() && it.hasNext()) {
            SelectionKey key = it.next();
            // Removed so the same readiness is not handled twice on the next select.
            it.remove();
            SocketChannel channel = (SocketChannel) key.channel();

            if (!running.get())
                break;

            if (key.isConnectable()) {
                if (channel.isConnectionPending()) {
                    try {
                        // Success notifies onConnected; failure reports location 3 and stops
                        // without reconnecting.
                        channel.finishConnect();
                        LinkLog.log("UartPresenter", getAddress() + "  connectionSuccessful");
                        if (listener != null)
                            listener.onConnected(this);
                    } catch (IOException e1) {
                        if (listener != null)
                            listener.onError(e1, 3);
                        LinkLog.log("UartPresenter", getAddress() + "  finishConnect IOException:" + e1.getLocalizedMessage());
                        stop(running);
                    }
                } else {
                    ThreadUtil.sleep(5);
                }

            } else if (key.isReadable()) {//this channel is ready for reading
                if (running.get()) {
                    ByteBuffer bb = (ByteBuffer) key.attachment();
                    byte[] buffer = bb.array();
                    try {
                        // Appends after any bytes left from an earlier read; -1 means the peer
                        // closed and goes to the reconnect path below.
                        int numBytesRead = channel.read(bb);
                        if (numBytesRead < 0)
                            throw new IOException("end of stream");
                        while (running.get() && bb.position() >= 20) {
                            // The payload length is read from header offset 4. Bytes are kept
                            // across reads until a whole frame is present, and each complete frame
                            // is delivered in turn. A length outside 0..256 discards what is
                            // buffered.
                            int length = ByteUtils.readInt(buffer, 4);
                            if (length > 256 || length < 0)
                            {
                                bb.clear();
                                break;
                            }
                            if (bb.position() < 20 + length)
                                break;

                            byte[] dataByte = new byte[length];
                            for (int i = 0; i < length; i++) {
                                // Always true, since length is at most 256 and the array holds 276
                                // bytes.
                                if (i + 20 < buffer.length)
                                    dataByte[i] = buffer[i + 20];
                                else
                                    break;
                            }
                            String message = null;
                            try {
                                message = new String(dataByte, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (listener != null)
                                listener.onMessage(message);
                            // Drops the delivered frame and keeps the rest: with 30 bytes buffered
                            // and length 5, flip sets the limit to 30, position moves to 25, and
                            // compact shifts the 5 leftover bytes to the front, leaving position 5
                            // for the next read.
                            bb.flip();
                            bb.position(20 + length);
                            bb.compact();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        LinkLog.log("UartPresenter", getAddress() + "  read() IOException:" + e2.getLocalizedMessage());
                        if (listener != null) {
                            listener.onError(e2, 4);
                        }
                        // Runs on the loop thread, so the two-second wait blocks this loop; its
                        // flag is now false, so it ends once the new loop is scheduled.
                        reconnect(running);
                        break;
                    }


                }
            }
        }
    }

    /**
     * Closing the selector first makes a select in progress return and later selects fail, which
     * ends the loop.
     */
    private void closeSocket() {
        LinkLog.log("UartPresenter", getAddress() + "  closeSocket");
        try {
            if (selector != null) {
                selector.close();
                selector = null;
            }
            if (channel != null) {
                Socket socket = channel.socket();
                if (socket != null && !socket.isClosed()) {
                    if (!socket.isInputShutdown())
                        socket.shutdownInput();
                    if (!socket.isOutputShutdown())
                        socket.shutdownOutput();
                    socket.close();
                }

                channel.close();
                channel = null;
            }
        } catch (IOException e) {
            LinkLog.log("UartPresenter", getAddress() + "  closeSocket IOException:" + e.getLocalizedMessage());
        } finally {
            System.gc();

            // Repeats the cleanup for anything left open when the try block threw partway.
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LinkLog.log("UartPresenter", getAddress() + "  finally selector.close() IOException:" + ex.getLocalizedMessage());
                }
            }
            if (channel != null) {
                try {
                    Socket socket = channel.socket();
                    if (socket != null && !socket.isClosed()) {
                        if (!socket.isInputShutdown())
                            socket.shutdownInput();
                        if (!socket.isOutputShutdown())
                            socket.shutdownOutput();
                        if (!socket.isClosed())
                            socket.close();
                    }

                    channel.close();
                    channel = null;
                } catch (IOException ex) {
                    LinkLog.log("UartPresenter", getAddress() + "  finally socketChannel.close() IOException:" + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * compareAndSet clears the flag only if set, so repeated stops are harmless; the socket is
     * closed either way.
     */
    private synchronized void stop(AtomicBoolean running) {
        if (running != null) {
            running.compareAndSet(true, false);
        }

        closeSocket();
    }


    /**
     * Before any start() the flag is null, and only the socket cleanup runs.
     */
    public synchronized void disconnect() {
        stop(running);
    }

    /**
     * Called from a pool thread after a read or write failure; the fresh loop from start() gets a
     * new flag and reopens the channel and selector.
     */
    private void reconnect(AtomicBoolean running) {
        stop(running);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        start();
    }

}
