/*
 * Tests the rendezvous states with the test acting as the engine's end of the point. The test
 * listens on a loopback ServerSocket with a free port and writes that host and port into the
 * rendezvous file. It then reads the signals the window sends one line at a time and writes
 * replies as "RESPONSE 1 n" followed by n lines. Each test opens a mode 1 configuration with a
 * publish delay of 0 through RendezvousRunTest's helpers, starts no engine, and moves the file
 * between empty (reserved), published and deleted. The output polling keys set once for the class
 * bound how long the window waits for a reply.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cta.bot_hunter.GUI.interaction.RestartInputSignal;
import cta.bot_hunter.GUI.parser.StatusCode;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11's branches, with the test as the engine's end of the rendezvous point: the states the
 * window follows (NotPublished, Reserved, Published, Connected), the shutdown response, the
 * restart count, and a response that never comes.
 */
public class RendezvousStateTest {

    /**
     * Fresh for each test, and closed in close().
     */
    private ServerSocket server;
    private File point;
    /**
     * The accepted connection from the window. It stays null when a test never publishes the
     * point.
     */
    private Socket engine;
    private BufferedReader signals;

    @BeforeClass
    public static void setUp() {
        GuiTestSupport.startDialogWatcher();
        // A request waits 3 x 100 ms for its response.
        SharedProperties.getInstance().setProperty("output_appear_polling", "100");
        SharedProperties.getInstance().setProperty("output_appear_max_tries", "3");
    }

    @Before
    public void listen() throws Exception {
        // Port 0 takes a free port, with a backlog of 5, bound only to the loopback address.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept throws after 10 s if the window never connects, instead of hanging the test.
        server.setSoTimeout(10000);
    }

    @After
    public void close() throws Exception {
        // point is set by open. Deleting it after each test leaves no published point behind.
        point.delete();
        server.close();
        if (engine != null)
            engine.close();
    }

    /** A window on a mode 1 configuration with the point, and no engine. */
    private ConfigFrame open(final String name) throws Exception {
        final File dir = RendezvousRunTest.config(name, RendezvousRunTest.liveKeys(0));
        point = new File(dir, "rendezvous.point");
        final ConfigFrame frame = RendezvousRunTest.open(dir);
        GuiTestSupport.waitFor("Run offered", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionLiveRun.isEnabled();
                }
            });
        return frame;
    }

    /** Writes the rendezvous file whole. */
    private void write(final String text) throws Exception {
        // The text goes into a .new file that is then renamed over the point, so the window never
        // reads a half-written file. An empty text marks the point as reserved.
        final File temp = new File(point.getPath() + ".new");
        final OutputStream out = new FileOutputStream(temp);
        out.write(text.getBytes("UTF-8"));
        out.close();
        assertTrue(temp.renameTo(point));
    }

    /** Publishes the point and takes the window's connection; the first signal it sends. */
    private String connected() throws Exception {
        // The point holds "host:port" and a newline. accept blocks until the window connects, and
        // the 5 s read timeout makes a missing signal fail the test.
        write("127.0.0.1:" + server.getLocalPort() + "\n");
        engine = server.accept();
        engine.setSoTimeout(5000);
        signals = new BufferedReader(new InputStreamReader(engine.getInputStream(), "UTF-8"));
        return signals.readLine();
    }

    private void respond(final String... lines) throws Exception {
        // The header carries the line count. For example, respond("date;input_records", "...;7")
        // sends "RESPONSE 1 2", then the two lines.
        final StringBuilder sb = new StringBuilder("RESPONSE 1 " + lines.length + "\n");
        for (final String line : lines)
            sb.append(line).append('\n');
        engine.getOutputStream().write(sb.toString().getBytes("UTF-8"));
        engine.getOutputStream().flush();
    }

    @Test
    public void followsTheStates() throws Exception {
        final ConfigFrame frame = open("states");
        write(""); // Reserved: someone else is starting the engine
        GuiTestSupport.waitFor("the remote start alert", 5000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return RendezvousRunTest.alert(frame).equals("BotHunter being remotely started")
                        && !frame.ActionLiveRun.isEnabled();
                }
            });
        assertFalse(frame.ActionLiveShutdown.isEnabled());
        // Published: the window connects at once and asks for the status there.
        final String signal = connected();
        // On connecting, the first signal the window sends is an info request naming
        // output_name='java.lang.String'.
        assertTrue(signal, signal.startsWith("info ")
                   && signal.contains("output_name='java.lang.String'"));
        // One line of field names split by ';', then a line of values, so input_records becomes
        // "7".
        respond("date;input_records", "2026/12/18 10:00:00 UTC;7");
        RendezvousRunTest.waitRunning(frame); // Connected
        RendezvousRunTest.waitStatus(frame);
        assertEquals("7", RendezvousRunTest.status(frame, StatusCode.input_records));
        // Removing the point and closing the socket together return the window to offering Run.
        point.delete(); // NotPublished once the connection ends
        engine.close();
        GuiTestSupport.waitFor("Run offered again", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionLiveRun.isEnabled() && !frame.ActionLiveShutdown.isEnabled();
                }
            });
    }

    @Test
    public void shutdownResponseClosesTheConnection() throws Exception {
        final ConfigFrame frame = open("shutdown-response");
        connected();
        respond("MPSSystemShutdown");
        // The window closes its end and shows no status for it.
        assertEquals(-1, signals.read());
        assertNull(RendezvousRunTest.status(frame, StatusCode.date));
    }

    @Test
    public void restartCountInDialog() throws Exception {
        final ConfigFrame frame = open("restart");
        connected();
        respond("date", "2026/12/18 10:00:00 UTC");
        RendezvousRunTest.waitStatus(frame);
        // The restart request goes over the same connection. The reply "3;" sets the count that
        // appears in the dialog.
        new RestartInputSignal(frame).start();
        assertEquals("restart_input", signals.readLine());
        respond("3;");
        GuiTestSupport.waitFor("the restart dialog", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("BotHunter has restarted snort 3 times.");
                }
            });
    }

    @Test
    public void responseThatNeverComes() throws Exception {
        final ConfigFrame frame = open("no-response");
        connected(); // the status request goes unanswered
        GuiTestSupport.waitFor("the stderr action", 5000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return frame.ActionLiveFetchStderr.isEnabled();
                }
            });
        // The three tries of 100 ms make 300 ms the shortest wait before the request gives up, and
        // 3000 ms leaves room for scheduling.
        final long start = System.currentTimeMillis();
        RendezvousRunTest.click(frame.getToolbarPanel(), "show snort stderr");
        assertEquals("show_input_cmd_stderr", signals.readLine());
        GuiTestSupport.waitFor("the request to give up", 5000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    // Giving up shows as an empty alert and the default cursor, with no stderr
                    // dialog.
                    return RendezvousRunTest.alert(frame).equals("")
                        && frame.getCursor().getType() == Cursor.DEFAULT_CURSOR;
                }
            });
        final long waited = System.currentTimeMillis() - start;
        assertTrue("waited " + waited + " ms", waited >= 300 && waited < 3000);
        assertFalse(GuiTestSupport.sawDialog("stderr"));
        // The request has ended, so the action sends again.
        RendezvousRunTest.click(frame.getToolbarPanel(), "show snort stderr");
        assertEquals("show_input_cmd_stderr", signals.readLine());
    }
}
