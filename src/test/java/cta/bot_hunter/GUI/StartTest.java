/*
 * Starts the program as a user would and checks what it opens: ConfigFrame.main runs on a thread
 * of its own while the test polls the event thread for a showing ConfigFrame and for the dialogs
 * it has seen. One test passes a valid configuration directory together with a missing path, one
 * passes a single path and expects the untitled window, and one starts a separate JVM in headless
 * mode and checks its exit status and output.
 */
package cta.bot_hunter.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * J1: the start opens a window per valid configuration, a dialog per invalid one, an empty
 * window when none opened, and refuses headless mode.
 */
public class StartTest {

    /**
     * Frame state is read on the event thread; the result is the title of the first showing
     * ConfigFrame, or null while none shows, which the waits below treat as not yet.
     */
    private static String frameTitle() throws Exception {
        return GuiTestSupport.onEdt(new Callable<String>() {
                public String call() {
                    for (final java.awt.Frame f : java.awt.Frame.getFrames())
                        if (f instanceof ConfigFrame && f.isShowing())
                            return f.getTitle();
                    return null;
                }
            });
    }

    @Test
    public void opensValidAndReportsInvalid() throws Exception {
        GuiTestSupport.startDialogWatcher();
        final File dir = GuiTestSupport.makeConfig(new File("target/start/good"),
                                                   GuiTestSupport.baseKeys(3));
        // main runs off the test thread, so the test stays free to poll for the window and the
        // dialogs while main works.
        new Thread() {
            public void run() {
                ConfigFrame.main(new String[] {dir.getPath(), "target/start/missing"});
            }
        }.start();
        GuiTestSupport.waitFor("the window", 20000, new GuiTestSupport.Condition() {
                public boolean holds() throws Exception {
                    return frameTitle() != null;
                }
            });
        // The title is "BotHunter: " followed by the name of the configuration directory, here
        // "good".
        assertEquals("BotHunter: good", frameTitle());
        // The missing path is reported in a dialog that holds both "Not a directory." and the path
        // itself, checked on the next assertion.
        GuiTestSupport.waitFor("the dialog", 10000, new GuiTestSupport.Condition() {
                public boolean holds() {
                    return GuiTestSupport.sawDialog("Not a directory.");
                }
            });
        assertTrue(GuiTestSupport.sawDialog("missing"));
    }

    @Test
    public void opensEmptyWindowWhenNoneOpened() throws Exception {
        GuiTestSupport.startDialogWatcher();
        new Thread() {
            public void run() {
                ConfigFrame.main(new String[] {"target/start/none"});
            }
        }.start();
        // onEdt hands the Boolean back from the event thread; only a showing ConfigFrame titled
        // "<untitled>" ends the wait.
        GuiTestSupport.waitFor("the empty window", 20000, () -> GuiTestSupport.onEdt(() -> {
                for (final java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f instanceof ConfigFrame && f.isShowing()
                        && f.getTitle().equals("<untitled>"))
                        return true;
                return false;
            }));
    }

    @Test
    public void refusesHeadlessMode() throws Exception {
        // The child JVM uses the same java binary and class path, and the same user.home so it
        // reads the same preferences; only the headless flag differs.
        final Process p = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
            "-cp", System.getProperty("java.class.path"), "cta.bot_hunter.GUI.ConfigFrame")
            .redirectErrorStream(true).start();
        // The "\\A" delimiter makes Scanner return the whole stream as one token; reading to the
        // end before waitFor keeps the child from blocking on a full pipe.
        final String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next();
        // Exit status 2 is expected; passing out as the message shows what the child printed when
        // the check fails.
        assertEquals(out, 2, p.waitFor());
        assertTrue(out, out.contains("Headless mode not supported"));
    }
}
