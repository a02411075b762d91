package com.sri.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the outside library's client side of a rendezvous point: the file through which
 * an engine that runs elsewhere tells where it listens, and the connection over which the GUI
 * sends it signals and gets its responses.
 * <p>
 * The protocol:
 * <ul>
 * <li>Rendezvous file: absent is {@link #NOT_PUBLISHED}; present without an address line is
 * {@link #RESERVED}; holding a line <code>host:port</code> whose host is a loopback address
 * (e.g. <code>127.0.0.1:40123</code>, <code>localhost:40123</code>, <code>[::1]:40123</code>)
 * is {@link #PUBLISHED}. Blank lines are skipped; the first other line is the address line. The
 * engine writes that line in one write, after it listens on the port.</li>
 * <li>Connection: TCP to that host and port; while it is open the state is {@link #CONNECTED}.
 * Client to engine: each signal is one line of UTF-8 text ended by '\n'.</li>
 * <li>Engine to client: each response is a header line <code>RESPONSE &lt;serial&gt;
 * &lt;count&gt;</code> followed by &lt;count&gt; content lines (UTF-8, '\n' or "\r\n" ended);
 * serials count from 1 on each connection. Other lines are skipped.</li>
 * <li>On shutdown the engine sends the response of the one line <code>MPSSystemShutdown</code>,
 * closes the socket and deletes the file. The client sees the closed socket (the state goes back
 * to what the file says) and then the deleted file ({@link #NOT_PUBLISHED}).</li>
 * </ul>
 * While a state-change callback is registered, a daemon thread reads the file every
 * {@link #POLL_INTERVAL} ms; {@link #getState()} reads it too. Each change of state is passed to
 * the state-change callbacks, on the thread that noticed it. A reader thread per connection
 * passes each response to the response callbacks and, once {@link #beginResponseQueueing()} has
 * been called, queues it for {@link #waitForResponse(long)}.
 */
public class SignalerRendezvous {
    /** No rendezvous file. */
    public static final String NOT_PUBLISHED = "NotPublished";
    /** Rendezvous file without an address. */
    public static final String RESERVED = "Reserved";
    /** Rendezvous file with a loopback address, not connected. */
    public static final String PUBLISHED = "Published";
    /** Connected to the engine. */
    public static final String CONNECTED = "Connected";
    /** What {@link #sendSignal(String)} gives once the signal is sent. */
    public static final String SUCCESS = "Success";

    /** Milliseconds between reads of the rendezvous file. */
    public static final long POLL_INTERVAL = 250;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private File path = null;
    private String state = NOT_PUBLISHED;
    private Socket socket = null;
    private Writer out = null;
    private LoggerThread watcher = null;
    /** Keeps two connects from opening two connections. */
    private final Object connect_lock = new Object();
    private final List<SignalerRendezvousClientStateChange> state_callbacks =
        new CopyOnWriteArrayList<SignalerRendezvousClientStateChange>();
    private final List<SignalerRendezvousResponseCall> response_callbacks =
        new CopyOnWriteArrayList<SignalerRendezvousResponseCall>();
    /** Responses for {@link #waitForResponse(long)}; also the lock of {@link #queueing}. */
    private final LinkedList<SignalerRendezvousResponse> queue =
        new LinkedList<SignalerRendezvousResponse>();
    private boolean queueing = false;

    public SignalerRendezvous() {
    }

    /**
     * @param file_name path of the rendezvous file
     */
    public synchronized void set_path(String file_name) {
        path = new File(file_name);
    }

    /**
     * @return the rendezvous file, or null before {@link #set_path(String)}
     */
    public synchronized File get_path() {
        return path;
    }

    /**
     * @return the state now, one of the state constants
     */
    public String getState() {
        update();
        synchronized (this) {
            return state;
        }
    }

    /**
     * @return the state now, one of the state constants
     */
    public String get_client_state() {
        return getState();
    }

    public void addStateChangeCallback(SignalerRendezvousClientStateChange callback) {
        if (callback == null || state_callbacks.contains(callback)) return;
        state_callbacks.add(callback);
        synchronized (this) {
            if (watcher == null) {
                watcher = new LoggerThread("SignalerRendezvous-" + hashCode()) {
                    public void run() {
                        while (!terminated()) {
                            update();
                            try {
                                sleep(POLL_INTERVAL);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                };
                watcher.setDaemon(true);
                watcher.start();
            }
        }
    }

    /**
     * Removes a state-change callback; the file is no longer watched once none is left.
     */
    public void deleteStateChangeCallback(SignalerRendezvousClientStateChange callback) {
        state_callbacks.remove(callback);
        synchronized (this) {
            if (state_callbacks.isEmpty() && watcher != null) {
                watcher.terminate();
                watcher = null;
            }
        }
    }

    public void addResponseCallback(SignalerRendezvousResponseCall callback) {
        if (callback != null && !response_callbacks.contains(callback)) {
            response_callbacks.add(callback);
        }
    }

    public void deleteResponseCallback(SignalerRendezvousResponseCall callback) {
        response_callbacks.remove(callback);
    }

    /**
     * Connects to the engine whose address the rendezvous file holds, unless connected already.
     *
     * @return the state after trying: {@link #CONNECTED} when the engine listens, otherwise what
     *         the file says ({@link #NOT_PUBLISHED} when there is none)
     */
    public String connect() {
        synchronized (connect_lock) {
            boolean connected;
            synchronized (this) {
                connected = socket != null;
            }
            InetSocketAddress address = connected ? null : address();
            if (address != null) {
                final Socket s = new Socket();
                try {
                    s.connect(address, CONNECT_TIMEOUT);
                    final BufferedReader in =
                        new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    synchronized (this) {
                        socket = s;
                        out = new OutputStreamWriter(s.getOutputStream(), UTF8);
                    }
                    Thread reader = new Thread("SignalerRendezvous-reader-" + address.getPort()) {
                        public void run() {
                            read_responses(s, in);
                        }
                    };
                    reader.setDaemon(true);
                    reader.start();
                    Logger.Log(2, "Rendezvous point connected to " + address);
                } catch (IOException e) {
                    Logger.Log(2, "Rendezvous point connect to " + address + " failed: " + e);
                    close_quietly(s);
                }
            }
        }
        return getState();
    }

    /**
     * Sends one signal line to the connected engine.
     *
     * @param signal the signal, a single line
     * @return {@link #SUCCESS} once sent, otherwise why not
     */
    public String sendSignal(String signal) {
        Writer writer;
        synchronized (this) {
            writer = out;
        }
        if (writer == null) return "Not connected";
        try {
            synchronized (writer) {
                writer.write(signal + "\n");
                writer.flush();
            }
            return SUCCESS;
        } catch (IOException e) {
            return "Send failed: " + e.getMessage();
        }
    }

    /**
     * From now on, responses are also queued for {@link #waitForResponse(long)}.
     */
    public void beginResponseQueueing() {
        synchronized (queue) {
            queueing = true;
        }
    }

    /**
     * Drops the queued responses.
     */
    public void responseQueueClear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Takes the oldest queued response, waiting for one at most the given time.
     *
     * @param ms most milliseconds to wait
     * @return the response, or null when none came in time
     * @throws InterruptedException when the waiting thread is interrupted
     */
    public SignalerRendezvousResponse waitForResponse(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (queue) {
            while (queue.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                queue.wait(left);
            }
            return queue.removeFirst();
        }
    }

    /**
     * Closes the connection, if any; the state goes back to what the file says.
     */
    public void close_connection() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) disconnect(s);
    }

    /**
     * Sets the state from the connection and the file, and tells the callbacks of a change.
     */
    private void update() {
        String old_state;
        String new_state;
        synchronized (this) {
            old_state = state;
            new_state = socket != null ? CONNECTED : file_state();
            state = new_state;
        }
        if (new_state != old_state) {
            Logger.Log(2, "Rendezvous point " + path + ": " + old_state + " -> " + new_state);
            for (SignalerRendezvousClientStateChange callback : state_callbacks) {
                try {
                    callback.rendezvous_client_state_change(new_state, old_state, this);
                } catch (Throwable t) {
                    Logger.Log(4, "Rendezvous state-change callback failed: " + t);
                }
            }
        }
    }

    private String file_state() {
        File file = get_path();
        if (file == null || !file.exists()) return NOT_PUBLISHED;
        return address() == null ? RESERVED : PUBLISHED;
    }

    /**
     * @return the loopback address in the rendezvous file, or null when it holds none
     */
    private InetSocketAddress address() {
        File file = get_path();
        if (file == null) return null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) continue;
                int colon = line.lastIndexOf(':');
                if (colon <= 0) return null;
                String host = line.substring(0, colon);
                int port = Integer.parseInt(line.substring(colon + 1));
                if (host.startsWith("[") && host.endsWith("]")) {
                    host = host.substring(1, host.length() - 1);
                }
                InetAddress ip;
                if (host.equalsIgnoreCase("localhost")) {
                    ip = InetAddress.getLoopbackAddress();
                } else if (host.matches("[0-9.]+|[0-9a-fA-F.]*:[0-9a-fA-F:.]*")) {
                    // An address literal: no name lookup.
                    ip = InetAddress.getByName(host);
                } else {
                    return null;
                }
                return ip.isLoopbackAddress() ? new InetSocketAddress(ip, port) : null;
            }
        } catch (IOException e) {
            // Unreadable: no address.
        } catch (IllegalArgumentException e) {
            // Bad port number: no address.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Body of a connection's reader thread: reads responses until the connection closes.
     */
    private void read_responses(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] header = line.trim().split("\\s+");
                if (header.length != 3 || !header[0].equals("RESPONSE")) continue;
                long serial;
                int count;
                try {
                    serial = Long.parseLong(header[1]);
                    count = Integer.parseInt(header[2]);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (count < 0) continue;
                String[] content = new String[count];
                for (int i = 0; i < count; i++) {
                    content[i] = in.readLine();
                    if (content[i] == null) throw new IOException("Connection closed in a response");
                }
                deliver(new SignalerRendezvousResponse(content, serial));
            }
        } catch (IOException e) {
            Logger.Log(2, "Rendezvous point connection ended: " + e);
        }
        disconnect(s);
    }

    private void deliver(SignalerRendezvousResponse response) {
        synchronized (queue) {
            if (queueing) {
                queue.add(response);
                queue.notifyAll();
            }
        }
        for (SignalerRendezvousResponseCall callback : response_callbacks) {
            try {
                callback.signaler_response(response, this);
            } catch (Throwable t) {
                Logger.Log(4, "Rendezvous response callback failed: " + t);
            }
        }
    }

    /**
     * Closes the given connection and, if it is the current one, forgets it.
     */
    private void disconnect(Socket s) {
        synchronized (this) {
            if (socket == s) {
                socket = null;
                out = null;
            }
        }
        close_quietly(s);
        update();
    }

    private static void close_quietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
