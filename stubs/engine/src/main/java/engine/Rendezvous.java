/*
 * Part of the stand-in for the detection engine that the GUI starts: the engine's side of the
 * rendezvous point (a file naming a loopback port, and the signal/response exchange on it). See
 * Engine for what the stand-in covers.
 */
package engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The rendezvous point. {@link #publish()} writes the file empty (reserved), waits the publish
 * delay (the engine's start-up, during which a GUI sees the point reserved), starts listening on a
 * loopback port and writes {@code 127.0.0.1:<port>} into the file (published). Each client
 * line is a signal, handled as a signal-file line is; a signal with an answer gets the response
 * {@code RESPONSE <serial> <count>} followed by its count lines, serials counting from 1 per
 * connection. {@link #close()} sends every client the one-line response
 * {@code MPSSystemShutdown}, closes the connections and removes the file.
 */
final class Rendezvous {

    /** The one line of the response that says the engine is going away. */
    static final String SHUTDOWN = "MPSSystemShutdown";

    private final Engine engine;
    private final File file;
    /** Milliseconds between reserving and publishing the point. */
    private final long publishDelay;
    private final List<Client> clients = new ArrayList<Client>();
    private ServerSocket server;
    private boolean closed;

    Rendezvous(Engine engine, File file, long publishDelay) {
        this.engine = engine;
        this.file = file;
        this.publishDelay = publishDelay;
    }

    /** One connected client. */
    private final class Client implements Runnable {
        private final Socket socket;
        private final Writer out;
        private long serial;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] answer = engine.handleSignal(line);
                    if (answer != null) {
                        respond(answer);
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            } finally {
                synchronized (Rendezvous.this) {
                    clients.remove(this);
                }
                closeSocket();
            }
        }

        synchronized void respond(String[] lines) throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append("RESPONSE ").append(++serial).append(' ').append(lines.length).append('\n');
            for (String line : lines) {
                sb.append(line.replace('\n', ' ').replace('\r', ' ')).append('\n');
            }
            out.write(sb.toString());
            out.flush();
        }

        void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** Reserves and publishes the rendezvous point, then serves its clients. */
    void publish() throws IOException {
        new FileOutputStream(file).close();
        try {
            Thread.sleep(publishDelay);
        } catch (InterruptedException e) {
            // publish at once
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        File temp = new File(file.getAbsoluteFile().getParentFile(), "." + file.getName() + ".new");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(("127.0.0.1:" + server.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write rendezvous file " + file);
        }
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "rendezvous");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (true) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return; // closed
            }
            try {
                Client c = new Client(s);
                synchronized (this) {
                    if (closed) {
                        c.closeSocket();
                        return;
                    }
                    clients.add(c);
                }
                Thread t = new Thread(c, "rendezvous-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // this client is gone already
            }
        }
    }

    /** Says goodbye to every client, stops listening and removes the file. */
    void close() {
        List<Client> all;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            all = new ArrayList<Client>(clients);
        }
        for (Client c : all) {
            try {
                c.respond(new String[] {SHUTDOWN});
            } catch (IOException e) {
                // that client is gone already
            }
            c.closeSocket();
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
        file.delete();
    }
}
