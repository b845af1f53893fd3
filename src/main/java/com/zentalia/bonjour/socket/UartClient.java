/*
 * Keeps a TCP link to a UART endpoint open, echoes each received chunk back and watches for
 * silence. connect() runs connectAndPoll on a shared cached thread pool, where a non-blocking
 * channel and selector are polled through selectReady, getSelectedKeys and handleKeys. Once the
 * connect finishes, listener.onConnected fires and a Timer-based heartbeat check starts; each
 * received chunk updates the shared Heartbeat record, is written back with send and is passed to
 * onMessage. stop clears the running flag, cancels the timer and closes the socket, and is reached
 * from disconnect, a failed finishConnect, end of stream and heartbeat timeout. Errors reach
 * onError with stage codes 1 to 4.
 */
package com.zentalia.bonjour.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.zentalia.bonjour.model.Heartbeat;
import com.zentalia.bonjour.log.Logger2;
import com.zentalia.bonjour.util.ThreadUtil;

/**
 * UART TCP client.
 */
public class UartClient {

    private String host = "";
    private int port = 8899;

    private SocketChannel channel;
    private Selector selector;
    /**
     * Created on the worker thread by each connect(); the poll loop, the timer task and stop all
     * act on the instance passed to them, so disconnect() before that task starts sees null.
     */
    private AtomicBoolean running;

    HeartbeatListener listener = null;
    /**
     * Shared by every UartClient and created by the first constructor call; later instances reuse
     * the same cached pool.
     */
    private static ExecutorService executor = null;
    /**
     * Replaced on each successful connect and cancelled by stop, so at most one heartbeat check
     * runs per client.
     */
    Timer heartbeatTimer = null;

    /**
     * Written by the poll thread in recordMessage and read by the timer thread in the heartbeat
     * task; startHeartbeat swaps in a new record on each connect.
     */
    Heartbeat heartbeat = new Heartbeat();

    public UartClient(String host, int port, HeartbeatListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    private String address(){
        return host + ":" + port;
    }

    /**
     * Synchronized with key handling and stop, so a write from another thread cannot overlap
     * teardown; the echo inside handleKeys re-enters the same lock. The string is encoded with the
     * platform default charset and written once to the non-blocking channel.
     */
    public synchronized void send(String s) {
        ByteBuffer sendBuf = ByteBuffer.wrap(s.getBytes(), 0, s.getBytes().length);
        // A null, closed or unconnected channel, or a stopped client, drops the string silently
        // with no callback; channel is checked first, so before connect the null flag is never
        // read.
        if (channel == null || !running.get() || !channel.isOpen() || !channel.isConnected()) {
            return;
        }
        try {
            channel.write(sendBuf);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", "sendCommand IOException:" + e.getLocalizedMessage());
        }

        sendBuf.clear();
    }

    public void connect() {
        if (host == null || host.length() <= 0) {
            // A null or empty host only logs, so the listener gets no callback; otherwise
            // connect() returns at once and the link runs on a pool thread.
            Logger2.log("UartPresenter", "IP不正确:" + null);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    UartClient.this.running = new AtomicBoolean(true);
                    UartClient.this.connectAndPoll(running);
                }
            });
        }
    }

    private void connectAndPoll(AtomicBoolean running) {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, port));
            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", address() + "  initClient IOException: " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 1);
            }
            // Unlike a failed finishConnect, this path does not call stop; it returns after the
            // callback and onSocketFailure.
            onSocketFailure(running);
            return;
        }

        while (running.get()) {

            // Catches a stop made during the previous key handling; closeSocket nulls or closes
            // the selector, which also ends the loop here.
            if (!running.get() || selector == null || !selector.isOpen()){
                Logger2.log("UartPresenter",address() + "  1111111111111111111, break.");
                break;
            }

            int selected = selectReady(running);
            // select waits up to 2000 ms; zero ready keys, or the 0 returned after a select
            // failure, leads to a 50 ms pause and a fresh check of the flag.
            if (selected <= 0) { // 没有需要处理的事件
                ThreadUtil.sleep(50L);
                continue;
            }

            Set<SelectionKey> selectionKeys = getSelectedKeys(running);
            if (selectionKeys == null) {
                ThreadUtil.sleep(50L);
                continue;
            }

            handleKeys(running, selectionKeys);

        }

        Logger2.log("UartPresenter", address() + "  TCP finished. " + running.get());

    }

    /**
     * Hands back the selector's own selected-key set, which handleKeys empties as it processes
     * keys; null means the client was stopped in between.
     */
    private synchronized Set<SelectionKey> getSelectedKeys(AtomicBoolean running) {
        if (running.get() && selector != null) {
            return selector.selectedKeys();
        }
        return null;
    }

    private synchronized int selectReady(AtomicBoolean running) {
        int selected = 0;

        try {
            if (running.get() && selector != null) {
                selected = selector.select(2000);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("UartPresenter", address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 2);
            }
            onSocketFailure(running);
        }
        return selected;
    }

    private synchronized void handleKeys(AtomicBoolean running, Set<SelectionKey> selectionKeys) {

        Iterator<SelectionKey> iterator = selectionKeys.iterator();

        while (running.get() && iterator.hasNext()) {
            SelectionKey selectedKey = iterator.next();
            // Removing the key right after next() keeps it from being reported again by the next
            // select.
            iterator.remove();
            SocketChannel client = (SocketChannel) selectedKey.channel();

            if (running.get() && selectedKey.isConnectable()){
                if (client.isConnectionPending()){
                    try {
                        client.finishConnect();
                        Logger2.log("UartPresenter", address() + "  connectionSuccessful");
                        if (listener != null) {
                            listener.onConnected(this);
                        }
                        // Unlike the link test, the client stays running here, so later passes of
                        // this loop handle read events on the same key.
                        startHeartbeat(running);
                        continue;
                    } catch (IOException e) {
                        if (listener != null) {
                            listener.onError(e, 3);
                        }
                        Logger2.log("UartPresenter", address() + "  finishConnect IOException:" + e.getLocalizedMessage());
                        stop(running);
                        continue;
                    }
                }else{
                    // 无正常事件可响应
                    ThreadUtil.sleep(50L);
                    continue;
                }
            }
            // Reads at most 256 bytes per event, so a longer message arrives over several events.
            // A read of -1 at end of stream is reported as a read failure and stops the client.
            if (running.get() && selectedKey.isReadable()){
                byte[] recv = new byte[256];
                ByteBuffer readbuf = ByteBuffer.wrap(recv);
                int readCount = 0;
                try {
                    readCount = client.read(readbuf);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("UartPresenter", address() + "  read() IOException:" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onError(e, 4);
                    }
                    // The loop over the current keys ends, but the running flag stays set and the
                    // poll loop goes on selecting.
                    onSocketFailure(running);
                    break;
                }
                if (readCount < 0){
                    Logger2.log("UartPresenter", address() + "  read() end of stream, disconnected.");
                    if (listener != null) {
                        listener.onError(new IOException("end of stream"), 4);
                    }
                    // stop clears the flag, so the break is followed by the poll loop's own exit
                    // check.
                    stop(running);
                    break;
                }
                if (readCount > 0){
                    // Decoded with the platform default charset from exactly readCount bytes, so
                    // stale bytes past the read are not included.
                    String readBuffer = new String(recv, 0, readCount);
                    // Recording before the echo and callbacks sets the heartbeat time to the
                    // moment of receipt, which the timer compares against.
                    recordMessage(readBuffer, System.currentTimeMillis());
                    // Echoes the chunk to the peer; the call re-enters the instance lock this
                    // method already holds.
                    send(readBuffer);

                    // Time of day only, used just for the log line below.
                    String lastResponseDate = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
                    Logger2.log("UartPresenter", address() + "  " + readBuffer + "  " + lastResponseDate);

                    if (listener != null) {
                        listener.onMessage(readBuffer);
                    }
                }

                readbuf.clear();
            }
        }

    }

    /**
     * Both branches end with the shared record holding msg and timeStamp; the null branch first
     * builds a record, then sets the same values again.
     */
    private void recordMessage(String msg, long timeStamp) {
        if (heartbeat == null) {
            heartbeat = new Heartbeat().setMessage(msg).setTime(timeStamp);
        }
        heartbeat.setMessage(msg).setTime(timeStamp);
    }

    private Heartbeat getRecord(){
        return heartbeat;
    }

    private void startHeartbeat(AtomicBoolean running){
        // Cancelling the earlier timer keeps reconnects from stacking checks, and the new
        // Heartbeat below keeps timing from a previous connection from carrying over.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        heartbeatTimer = new Timer();
        heartbeat = new Heartbeat();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Heartbeat record = getRecord();
                // The check is skipped while the record is null or its message is empty.
                if (record == null || record.getMessage().length() <= 0){
                    return;
                }
                // Example: with a message recorded as the timer is scheduled, ticks run at 500,
                // 2500, … 14500 ms and the tick at 16500 ms is the first to see more than 15000 ms
                // of silence.
                if (System.currentTimeMillis() - record.getTime() > 15 * 1000){
                    Logger2.log("UartPresenter", address() + "  heartbeatTimeout");
                    // stop cancels this very Timer, but a Timer's cancel lets the running task
                    // finish, so onHeartbeatTimeout below is still delivered.
                    stop(running);
                    if(UartClient.this.listener != null){
                        UartClient.this.listener.onHeartbeatTimeout();
                    }
                }
            }
        },500,1000*2);
    }

    /**
     * Cancels future ticks and drops the timer so a later startHeartbeat begins fresh.
     */
    private void stopHeartbeat(){
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Closes the selector before the channel and nulls each field, which the poll loop's null
     * check depends on. The isClosed checks skip shutdown calls on a socket already closed, since
     * those would throw; the finally block repeats the close for any field still set after an
     * exception in the try.
     */
    private void closeSocket() {
        Logger2.log("UartPresenter", address() + "  closeSocket");
        try {
            // 关闭selector
            if (selector != null) {
                selector.close();
                selector = null;
            }
            // 关闭客户端
            if (channel != null) {
                Socket socket = channel.socket();
                if (socket != null && !socket.isClosed()) {
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                    socket.close();
                }

                channel.close();
                channel = null;
            }
        } catch (IOException e) {
            Logger2.log("UartPresenter", address() + "  closeSocket IOException:" +  e.getLocalizedMessage());
        } finally {
            System.gc();
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("UartPresenter", address() + "  finally selector.close() IOException:" +  e.getLocalizedMessage());
                }
            }
            // 关闭客户端
            if (channel != null) {
                try {
                    Socket socket = channel.socket();
                    if (socket != null && !socket.isClosed()) {
                        if (!socket.isInputShutdown()) {
                            socket.shutdownInput();
                        }
                        if (!socket.isOutputShutdown()) {
                            socket.shutdownOutput();
                        }
                        if (!socket.isClosed()){
                            socket.close();
                        }
                    }
                    channel.close();
                    channel = null;
                } catch (IOException e) {
                    Logger2.log("UartPresenter", address() + "  finally socketChannel.close() IOException:" +  e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * The heartbeat timer is cancelled before the socket closes, so no further check runs against
     * a closed link; compareAndSet only moves true to false, so repeated stops are harmless.
     */
    private synchronized void stop(AtomicBoolean running) {
        if (running != null) {
            running.compareAndSet(true, false);
        }
        stopHeartbeat();
        closeSocket();
    }

    /**
     * Passes the current flag; before connect's task has started it is null, and stop then only
     * cancels the timer and closes whichever socket fields are set.
     */
    public synchronized void disconnect(){
        stop(running);
    }

    // 连接失败时不做任何处理
    private void onSocketFailure(AtomicBoolean running) {
    }

}
