/*
 * Runs one TCP link to the device for ApWifiManager: connect() opens a channel, switches it to
 * non-blocking for a Selector and starts a ReadTask on its own pool. Received bytes and status
 * codes are posted as messages to a main-looper Handler, so handleMessage() and every listener
 * callback run on the main thread. onDataReceived() cuts the byte stream into frames by the length
 * field in each 42-byte header, and handlePacket() checks the CRC, decrypts and hands JSON to the
 * listener; buildCommand() builds the same frame shape for sending. release() closes the channels
 * and clears the static instance, so the next getInstance() builds a new client.
 */
package syledex.orvibo.com.config.accesspoint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApSocketClient implements Handler.Callback {
    private static final String tag = ApSocketClient.class.getSimpleName();
    private SocketChannel socket;

    private static ApSocketClient instance;

    /**
     * Bound to the main looper, not the creating thread, so messages posted from ReadTask or a
     * sending thread are handled on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private boolean connected = false;

    /**
     * Holds the bytes of a frame not yet complete; send() resets it to empty, so bytes of an
     * unfinished frame received before a send are dropped.
     */
    private byte[] readBuffer;

    private Selector selector;

    private ThreadPoolExecutor executor;
    private ApSocketListener listener;

    private ApSocketClient() {
    }

    public static interface ApSocketListener {

        public void onConnected();

        public void onReceive(String body);

        public void onDisconnected();

        public void onAuthRequired();

        public void onSendError();

        public void onTimeout();
    }


    public class ReadTask implements Runnable {
        @Override
        public void run() {
            try {
                // Runs until select returns 0 or throws, or the peer ends the stream, which calls
                // release and returns. Closing the selector in release() elsewhere throws
                // here, which calls release again and posts a timeout.
                while (selector.select() > 0) {
                    for (SelectionKey key : selector.selectedKeys()) {
                        if (key.isReadable()) {
                            SocketChannel socket = (SocketChannel) key.channel();
                            socket.socket().setSoTimeout(0);
                            ByteBuffer buffer = ByteBuffer.allocate(1024 * 32);
                            int count;
                            int total = 0;
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            while ((count = socket.read(buffer)) > 0) {
                                buffer.flip();
                                total += count;
                                byte[] data = new byte[count];
                                buffer.get(data);
                                os.write(data);
                            }
                            // The bytes go to the main thread as message 3, where onDataReceived()
                            // joins them into frames.
                            if (total > 0) {
                                byte[] readData = os.toByteArray();
                                Log.d(tag, "ReadThread-readData:" + ApCrypto.toHexString(readData));
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = readData;
                                handler.sendMessage(msg);
                            }
                            // A negative count means the peer closed the stream.
                            if (count < 0) {
                                release();
                                return;
                            }
                            key.interestOps(SelectionKey.OP_READ);
                        }
                        selector.selectedKeys().remove(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                release();
                // Message 4 reaches the listener as onTimeout(), which ApWifiManager reports as
                // error code 3.
                handler.sendEmptyMessage(4);
            }
        }
    }

    public static byte[] buildCommand(String jsonStr, String pkStr) {

        byte[] jsonBytes = new byte[0];
        try {
            jsonBytes = jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] encryptBytes = ApCrypto.encrypt(jsonBytes);
        byte[] command = null;
        // A failed encryption returns null from here, and no frame is built.
        if (encryptBytes == null) {
            Log.e(tag, "getCommand()-jsonBytes is empty after encrypt.");
        } else {
            String crcStr = ApCrypto.crc32Hex(encryptBytes);
            // The total length counts the header, e.g. a 100-byte encrypted body gives 142, stored
            // in header bytes 2 and 3 as 0x00 0x8E; only the low 16 bits are kept.
            int messageLength = encryptBytes.length + 42;
            byte[] header = buildHeader(messageLength, pkStr, crcStr, null);
            command = new byte[messageLength];
            System.arraycopy(header, 0, command, 0, 42);
            System.arraycopy(encryptBytes, 0, command, 42, encryptBytes.length);
        }
        return command;
    }

    /**
     * 组装一个报文头
     *
     * @param length    整个报文的长度 ，报文头为42B
     * @param shakeHand 两个字符的报文类型
     * @param crcStr    body 部分的CRC
     * @param session   自定义部分，为空时用空格填充
     */
    private static byte[] buildHeader(int length, String shakeHand,
                                      String crcStr, String session) {
        // Layout: bytes 0-1 the fixed characters "hd", 2-3 big-endian total length, 4-5 two type
        // characters, 6-9 CRC, 10-41 session text; handlePacket() reads the CRC and body from the
        // same offsets.
        byte[] header = new byte[42];
        char[] hdChars = "hd".toCharArray();
        header[0] = (byte) hdChars[0];
        header[1] = (byte) hdChars[1];
        header[2] = (byte) ((length >> 8) & 0xff);
        header[3] = (byte) (length & 0xff);

        // shakeHand needs at least two characters, or the array read throws.
        char[] heChars = shakeHand.toCharArray();
        header[4] = (byte) heChars[0];
        header[5] = (byte) heChars[1];


        byte[] crcBytes = ApCrypto.hexToBytes(crcStr);
        System.arraycopy(crcBytes, 0, header, 6,
                crcBytes.length);

        // 自定义部分 32B

        if (TextUtils.isEmpty(session)) {
            // buildCommand() always passes null, so the session area is 32 spaces; a session
            // longer than 32 UTF-8 bytes makes the copy below throw.
            String session2 = "";
            for (int i = 0; i < 32; i++) {
                session2 += " ";
            }
            session = session2;
        }
        byte[] sessionBytes = new byte[0];
        try {
            sessionBytes = session.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(sessionBytes, 0, header,
                10, sessionBytes.length);
        return header;
    }

    /**
     * Not synchronized; the instance lives until release() sets it back to null.
     */
    public static ApSocketClient getInstance() {
        if (instance == null) {
            instance = new ApSocketClient();
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 connect failure, 2 send failure, 3 received bytes, 4 read-loop failure, 5
        // connected, 6 released; returning true marks each as handled.
        switch (msg.what) {
            case 1:
                if (listener != null) {
                    listener.onAuthRequired();
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onSendError();
                }
                break;
            case 3:
                byte[] body = (byte[]) msg.obj;
                if (body != null) {
                    onDataReceived(body);
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onTimeout();
                }
                break;
            case 5:
                if (listener != null) {
                    listener.onConnected();
                }
                break;
            case 6:
                if (listener != null) {
                    listener.onDisconnected();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public boolean connect(String ip, int port) {
        try {
            // Opening with an address connects in blocking mode, so this must run off the main
            // thread, as ApWifiManager's SendCommandTask does.
            this.socket = SocketChannel.open(new InetSocketAddress(ip, port));
            Log.d(tag, "connect()-ip:" + ip);
            this.socket.socket().setKeepAlive(true);
            // Selector registration requires non-blocking mode, so the switch comes before
            // register().
            this.socket.configureBlocking(false);
            selector = Selector.open();
            this.socket.register(selector, SelectionKey.OP_READ);
            connected = true;

            if (null == executor) {
                executor = new ThreadPoolExecutor(2, 4, 3, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
            }
            // ReadTask holds one pool thread for the life of the link, until release() shuts the
            // pool down.
            executor.execute(new ReadTask());
            handler.sendEmptyMessage(5);
        } catch (AssertionError e) {
            e.printStackTrace();
            // Any failure, including an AssertionError, clears connected and posts message 1,
            // which ApWifiManager turns into onFailure(1).
            handleDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
            handleDisconnect();
        }
        return connected;
    }

    private void handleDisconnect() {
        this.connected = false;

        handler.sendEmptyMessage(1);
    }


    public void send(byte[] command) {
        // Runs on the caller's thread; a closed link or a write exception both post message 2,
        // reported to the listener as onSendError().
        if (connected) {
            try {
                readBuffer = new byte[0];
                this.socket.write(ByteBuffer.wrap(command));
                Log.d(tag, "send()-sendData:" + ApCrypto.toHexString(command));
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private void closeChannels() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
            if (this.selector != null) {
                this.selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from ApWifiManager and from ReadTask, possibly more than once; each call posts
     * message 6 again, and the listener is kept, so it still receives it.
     */
    public void release() {
        closeChannels();
        instance = null;
        handler.sendEmptyMessage(6);

        if (null != executor) {
            // shutdownNow() interrupts ReadTask if it is still running.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void onDataReceived(byte[] data) {
        try {
            if (data != null) {
                if (readBuffer != null) {
                    byte[] newBuffer = new byte[readBuffer.length
                            + data.length];
                    System.arraycopy(readBuffer, 0, newBuffer, 0,
                            readBuffer.length);
                    System.arraycopy(data, 0, newBuffer, readBuffer.length,
                            data.length);
                    readBuffer = newBuffer;
                } else {
                    readBuffer = data;
                }
            }
            // Four bytes are enough to read the length; e.g. with 150 bytes buffered and a length
            // of 142, one frame is handled, 8 bytes stay, and the recursive call with null checks
            // whether they hold another frame.
            if (readBuffer != null && readBuffer.length >= 4) {
                int totalLen = ApCrypto.readUnsignedShort(readBuffer, 2);
                if (readBuffer.length >= totalLen) {
                    byte[] receiveData = Arrays.copyOfRange(readBuffer, 0,
                            totalLen);
                    handlePacket(receiveData);
                    readBuffer = Arrays.copyOfRange(readBuffer, totalLen,
                            readBuffer.length);
                    onDataReceived(null);
                }
            }
        } catch (Exception e) {
            // Exceptions from handlePacket(), such as a frame too short for its header, end here
            // and are only printed.
            e.printStackTrace();
        }
    }

    private void handlePacket(byte[] packet) {
        // The stored CRC covers only the encrypted body after the 42-byte header, and the
        // comparison ignores case.
        String receiveCrc = ApCrypto.hexSlice(packet, 6, 4);
        byte[] body = Arrays.copyOfRange(packet, 42, packet.length);
        String crc = ApCrypto.crc32Hex(body);
        String json = null;
        if (receiveCrc != null && receiveCrc.equalsIgnoreCase(crc)) {
            byte[] jsonBytes = ApCrypto.decrypt(body);
            if (jsonBytes == null) {
                Log.e(tag, "receiveData()-jsonBytes is null after decrypt.");
            } else {
                try {
                    json = new String(jsonBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    Log.d(tag, "receiveData()-after decrypt json" + json.trim());
                }

                // Runs on the main thread, since this is reached from handleMessage().
                if (listener != null) {
                    listener.onReceive(json);
                }
            }
        } else {
            Log.e(tag,
                    "receiveData()-receiveCrc isn't equal crc:" + crc
                            + ", receiveCrc:" + receiveCrc);
        }
    }

    public void setListener(ApSocketListener listener) {
        this.listener = listener;
    }

}
