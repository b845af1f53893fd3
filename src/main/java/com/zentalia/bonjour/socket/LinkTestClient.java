/*
 * Checks whether a TCP endpoint accepts connections. connect() hands the work to a shared cached
 * thread pool, where connectAndPoll opens a non-blocking channel, registers it with a selector and
 * loops over selectReady, getSelectedKeys and handleKeys. When the pending connect completes, the
 * listener gets onConnected and stop clears the running flag and closes the socket, so a
 * successful attempt ends the test instead of keeping the link open. Failures reach
 * listener.onError with a stage code: 1 for opening or registering, 2 for select, 3 for finishing
 * the connect. The methods that touch the selector, along with stop, are synchronized on the
 * instance.
 */
package com.zentalia.bonjour.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.zentalia.bonjour.log.Logger2;
import com.zentalia.bonjour.util.ThreadUtil;

/**
 * 用于测试连接的TCP客户端。
 */
public class LinkTestClient {

    private String host = "";
    private int port = 8899;

    private SocketChannel channel;
    private Selector selector;
    /**
     * Created on the worker thread for each connect() and passed down through every poll step, so
     * stop() ends exactly the loop that owns this flag.
     */
    private AtomicBoolean running;

    LinkCallback listener = null;
    /**
     * Shared by every LinkTestClient and created by the first constructor call; later instances
     * reuse the same cached pool, which adds threads on demand.
     */
    private static ExecutorService executor = null;

    public LinkTestClient(String host, int port, LinkCallback listener) {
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

    public void connect() {
        // A null or empty host only logs, so the listener gets no callback; otherwise connect()
        // returns at once and the attempt runs on a pool thread.
        if (host == null || host.length() <= 0) {
            Logger2.log("LinkTestPresenter", "IP不正确:" + null);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LinkTestClient.this.running = new AtomicBoolean(true);
                    LinkTestClient.this.connectAndPoll(running);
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
            // Both connect and read readiness are registered, but handleKeys acts only on the
            // connect event.
            channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", address() + "  initClient IOException: " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 1);
            }
            return;
        }

        while (running.get()) {

            // Catches a stop made while the previous iteration was handling keys; closeSocket
            // nulls or closes the selector, which also ends the loop here.
            if (!running.get() || selector == null || !selector.isOpen()){
                Logger2.log("LinkTestPresenter",address() + "  1111111111111111111, break.");
                break;
            }

            int selected = selectReady(running);
            // select waits up to 2000 ms, so an idle endpoint costs about 2050 ms per pass; the 0
            // returned after a select failure lands here too and the next check of the flag exits.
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

        Logger2.log("LinkTestPresenter", address() + "  TCP finished. " + running.get());

    }

    /**
     * Returns the selector's own selected-key set, not a copy, which is why handleKeys removes
     * each key as it goes; null means the client was stopped in between.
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
            Logger2.log("LinkTestPresenter", address() + "  select() IOException:" + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError(e, 2);
            }
            // The method still returns 0 after this, and the poll loop then sees the cleared flag
            // and ends.
            stop(running);
        }
        return selected;
    }

    private synchronized void handleKeys(AtomicBoolean running, Set<SelectionKey> selectionKeys) {

        // Removing each key right after next() keeps it from being reported again by the next
        // select.
        Iterator<SelectionKey> iterator = selectionKeys.iterator();

        while (running.get() && iterator.hasNext()) {
            SelectionKey selectedKey = iterator.next();
            iterator.remove();
            SocketChannel client = (SocketChannel) selectedKey.channel();

            if (running.get() && selectedKey.isConnectable()){
                if (client.isConnectionPending()){
                    try {
                        client.finishConnect();
                        Logger2.log("LinkTestPresenter", address() + "  connectionSuccessful");
                        if (listener != null) {
                            listener.onConnected(this);
                        }
                        // Success and failure both call stop, so the loop ends after the first
                        // connect outcome and the key set is not walked further.
                        stop(running);
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e, 3);
                        }
                        Logger2.log("LinkTestPresenter", address() + "  finishConnect IOException:" + e.getLocalizedMessage());
                        stop(running);
                        continue;
                    }
                }else{
                    // 无正常事件可响应
                    ThreadUtil.sleep(50L);
                    continue;
                }
            }

            // 无正常事件可响应
            ThreadUtil.sleep(50L);
        }

    }

    /**
     * Closes the selector before the channel and nulls each field, which the poll loop's null
     * check depends on. The finally block repeats the close for any field still set, so if for
     * example shutdownInput throws in the try, the channel is still non-null and its close is
     * attempted again there.
     */
    private void closeSocket() {
        Logger2.log("LinkTestPresenter", address() + "  closeSocket");
        try {
            // 关闭selector
            if (selector != null) {
                selector.close();
                selector = null;
            }
            // 关闭客户端
            if (channel != null) {
                Socket socket = channel.socket();
                if (socket != null) {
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
            e.printStackTrace();
            Logger2.log("LinkTestPresenter", address() + "  closeSocket IOException:" +  e.getLocalizedMessage());
        } finally {
            System.gc();
            if (selector != null) {
                try {
                    selector.close();
                    selector = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", address() + "  finally selector.close() IOException:" +  e.getLocalizedMessage());
                }
            }
            // 关闭客户端
            if (channel != null) {
                try {
                    Socket socket = channel.socket();
                    if (socket != null) {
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
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("LinkTestPresenter", address() + "  finally socketChannel.close() IOException:" +  e.getLocalizedMessage());
                }
            }
        }
    }

    private synchronized void stop(AtomicBoolean running) {
        // compareAndSet only moves true to false, so repeated stops keep the flag false;
        // closeSocket runs on every call, and once both fields are null a second call does nothing
        // but log.
        if (running != null) {
            running.compareAndSet(true, false);
        }
        closeSocket();
    }

}
